/*
 * Holds the operation list for the POS screen and runs the two start-up checks, establishment
 * authorization and device communication, off the main thread. Progress, the result or a
 * POSException reach the given CallbackPOS from a background thread, so the receiver must switch
 * threads itself.
 */
package br.com.belveto.android.smartpos.domain.ui.smartpos;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import br.com.belveto.android.componentes.adapter.ItemAdapter;
import br.com.belveto.android.smartpos.domain.model.CallbackPOS;
import br.com.belveto.android.smartpos.domain.model.TipoOperacaoPOS;
import br.com.belveto.contrato.smartpos.SmartPOS;
import br.com.belveto.contrato.smartpos.domain.exceptions.POSException;

import java.util.List;
import java.util.concurrent.Executors;

public class SmartPOSViewModel extends ViewModel {

    /**
     * Set once in the constructor. Because postValue delivers on the main thread, observers get
     * the list only after that post runs.
     */
    private final MutableLiveData<List<ItemAdapter<TipoOperacaoPOS>>> operacoes = new MutableLiveData<>();

    public SmartPOSViewModel(List<ItemAdapter<TipoOperacaoPOS>> operacoes, SmartPOS smartPOS) {
        this.operacoes.postValue(operacoes);
        this.smartPOS = smartPOS;
    }

    public void validarCNPJ(final String cnpj, CallbackPOS<Boolean> callbackPOS) {
        // Each call creates a new single-thread executor, so overlapping calls run concurrently
        // and are not ordered.
        Executors.newSingleThreadExecutor().execute(() -> {
            try {
                callbackPOS.onChanges("Verificando autorizações...");
                Boolean autorizado = smartPOS.cnpjAutorizado(cnpj);
                callbackPOS.onSuccess(autorizado);
            } catch (POSException error) {
                callbackPOS.onError(error);
            }
        });
    }

    public void inicializar(CallbackPOS<Boolean> callbackPOS) {
        Executors.newSingleThreadExecutor().execute(() -> {
            try {
                // The device's progress messages go straight to onChanges. True is reported only
                // if iniciarComunicacao returns without throwing.
                smartPOS.iniciarComunicacao(callbackPOS::onChanges);
                callbackPOS.onSuccess(true);
            } catch (POSException error) {
                callbackPOS.onError(error);
            }
        });
    }

    private final SmartPOS smartPOS;

    public LiveData<List<ItemAdapter<TipoOperacaoPOS>>> getOperacoes() {
        return operacoes;
    }
}
