/*
 * Runs barcode reads and data collection, each call on its own new single-thread executor, and
 * forwards what SmartPOS reports through its result listener to the callback. The listener's value
 * is dispatched by type: a String is progress, a List is the final result, and a POSException is a
 * failure. Any other type is dropped without a callback. A POSException thrown by the SmartPOS
 * call itself also goes to onError. Callbacks run off the UI thread. isConnecttef tells the
 * activity whether a terminal use case exists.
 */
package br.com.belveto.android.smartpos.domain.ui.coletor;

import android.app.Activity;

import androidx.lifecycle.ViewModel;

import br.com.belveto.android.smartpos.domain.model.CallbackPOS;
import br.com.belveto.contrato.smartpos.SmartPOS;
import br.com.belveto.contrato.smartpos.domain.exceptions.POSException;

import java.util.List;
import java.util.concurrent.Executors;

public class ColetorViewModel
        extends ViewModel {

    private final SmartPOS smartPOS;

    public ColetorViewModel(SmartPOS smartPOS) {
        this.smartPOS = smartPOS;
    }

    public void lerCodigoBarra(String uuidTerminal, CallbackPOS<List<String>> callback) {
        Executors.newSingleThreadExecutor().execute(() -> {
            try {
                smartPOS.lerCodigoBarra(uuidTerminal, result -> {
                    if (result instanceof String) {
                        callback.onChanges((String) result);
                    } else if (result instanceof List) {
                        // The cast is unchecked, so list element types are not verified here.
                        callback.onSuccess((List<String>) result);
                    } else if (result instanceof POSException) {
                        callback.onError((POSException) result);
                    }
                });
            } catch (POSException exception) {
                callback.onError(exception);
            }
        });
    }

    /**
     * Same dispatch as lerCodigoBarra, but it calls coletarDados on SmartPOS.
     */
    public void coletarDados(String uuidTerminal, CallbackPOS<List<String>> callback) {
        Executors.newSingleThreadExecutor().execute(() -> {
            try {
                smartPOS.coletarDados(uuidTerminal, result -> {
                    if (result instanceof String) {
                        callback.onChanges((String) result);
                    } else if (result instanceof List) {
                        callback.onSuccess((List<String>) result);
                    } else if (result instanceof POSException) {
                        callback.onError((POSException) result);
                    }
                });
            } catch (POSException exception) {
                callback.onError(exception);
            }
        });
    }

    public void setContext(Activity activity) {
        smartPOS.setContexto(activity);
    }

    public boolean isConnecttef() {
        // A non-null terminals use case means TEF mode, in which the activity requires a
        // uuidTerminal.
        return smartPOS.terminaisUserCase() != null;
    }
}
