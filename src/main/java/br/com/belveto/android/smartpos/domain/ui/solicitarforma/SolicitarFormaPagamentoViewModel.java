/*
 * Loads payment methods from the use case and publishes them as list items for the selection
 * screen. listarFormasPagamento turns each Item into an ItemAdapter of its data, title and
 * description, then posts the whole list to the LiveData that getFormasPagamento exposes.
 */
package br.com.belveto.android.smartpos.domain.ui.solicitarforma;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import br.com.belveto.android.componentes.adapter.ItemAdapter;
import br.com.belveto.contrato.smartpos.app.FormasPagamentoUserCase;
import br.com.belveto.contrato.smartpos.domain.model.Item;

import java.util.ArrayList;
import java.util.List;

public class SolicitarFormaPagamentoViewModel extends ViewModel {

    private final FormasPagamentoUserCase formasPagamentoUserCase;
    private final MutableLiveData<List<ItemAdapter<String>>> formasPagamento = new MutableLiveData<>();

    public SolicitarFormaPagamentoViewModel(FormasPagamentoUserCase formasPagamentoUserCase) {
        this.formasPagamentoUserCase = formasPagamentoUserCase;
    }

    public void listarFormasPagamento() {
        // postValue, unlike setValue, may be called from any thread; the list is delivered on the
        // main thread, and only the latest posted list is kept.
        formasPagamentoUserCase.listarFormasPagamento(list -> {

            List<ItemAdapter<String>> adapters = new ArrayList<>();

            for (Item item : list) {
                // Item data must be a String; anything else throws ClassCastException inside this
                // callback.
                ItemAdapter<String> adapter = new ItemAdapter<>((String) item.getData(),
                        item.getTitle(),
                        item.getDescription());
                adapters.add(adapter);
            }

            formasPagamento.postValue(adapters);
        });
    }

    public LiveData<List<ItemAdapter<String>>> getFormasPagamento() {
        return formasPagamento;
    }

}
