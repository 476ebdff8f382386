/*
 * Runs terminal activation on a new single-thread executor and relays each observer message from
 * SmartPOS to the callback's onChanges. If ativarTerminal returns without throwing,
 * onSuccess(true) follows. A POSException goes to onError instead. Every callback runs on the
 * worker thread, so callers must move UI work to the main thread themselves.
 */
package br.com.belveto.android.smartpos.domain.ui.ativacao;

import android.app.Activity;

import androidx.lifecycle.ViewModel;

import br.com.belveto.android.smartpos.domain.model.CallbackPOS;
import br.com.belveto.contrato.smartpos.SmartPOS;
import br.com.belveto.contrato.smartpos.domain.exceptions.POSException;
import br.com.belveto.contrato.smartpos.domain.model.Observer;

import java.util.concurrent.Executors;

public class AtivacaoViewModel extends ViewModel {

    private final SmartPOS smartPOS;

    public AtivacaoViewModel(SmartPOS smartPOS) {
        this.smartPOS = smartPOS;
    }

    public void ativar(String codigo, CallbackPOS<Boolean> callback) {
        Executors.newSingleThreadExecutor().execute(() -> {
            try {
                smartPOS.ativarTerminal(codigo, new Observer<String>() {
                    @Override
                    public void update(String mensagem) {
                        callback.onChanges(mensagem);
                    }
                });
                callback.onSuccess(true);
            } catch (POSException exception) {
                callback.onError(exception);
            }
        });
    }

    public void setContext(Activity activity) {
        smartPOS.setContexto(activity);
    }
}
