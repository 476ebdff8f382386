/*
 * Holds the installment options for SolicitarParcelasActivity, computing them through the injected
 * use case and exposing them as LiveData. calcularParcelas is called from the activity's worker
 * thread. The use case's callback is re-posted to the main looper, where each Item becomes an
 * ItemAdapter and the list is published.
 */
package br.com.belveto.android.smartpos.domain.ui.solicitarparcelas;

import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import br.com.belveto.android.componentes.adapter.ItemAdapter;
import br.com.belveto.contrato.smartpos.app.CalcularParcelasUserCase;
import br.com.belveto.contrato.smartpos.domain.exceptions.POSException;
import br.com.belveto.contrato.smartpos.domain.model.Item;

import java.util.ArrayList;
import java.util.List;

public class SolicitarParcelasViewModel extends ViewModel {

    private final MutableLiveData<List<ItemAdapter<Integer>>> parcelas = new MutableLiveData<>();
    private final CalcularParcelasUserCase calcularParcelasUserCase;

    public SolicitarParcelasViewModel(CalcularParcelasUserCase calcularParcelasUserCase) {
        this.calcularParcelasUserCase = calcularParcelasUserCase;
    }

    /**
     * A POSException from the use case reaches the caller unchanged. Data, title and description
     * are copied one-to-one into each ItemAdapter, keeping the use case's order.
     */
    public void calcularParcelas(double valor) throws POSException {
        calcularParcelasUserCase.calcularParcelas(valor, items -> new Handler(Looper.getMainLooper()).post(() -> {
            List<ItemAdapter<Integer>> list = new ArrayList<>();
            for (Item<Integer> item : items) {
                list.add(new ItemAdapter<>(item.getData(), item.getTitle(), item.getDescription()));
            }
            parcelas.postValue(list);
        }));
    }

    public LiveData<List<ItemAdapter<Integer>>> getParcelas() {
        return parcelas;
    }

}
