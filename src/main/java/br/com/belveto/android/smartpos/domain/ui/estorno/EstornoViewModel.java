/*
 * Wraps a SmartPOS, supplied by EstornoViewModelFactory, for the estorno screen: estornar and
 * cancelarOperacao each run their SmartPOS call on a new single-thread executor, while the other
 * methods pass straight through. Results of estornarTransacao arrive untyped and are routed to the
 * CallbackPOS by their runtime type.
 */
package br.com.belveto.android.smartpos.domain.ui.estorno;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.ViewModel;

import br.com.belveto.android.smartpos.domain.model.CallbackPOS;
import br.com.belveto.contrato.smartpos.SmartPOS;
import br.com.belveto.contrato.smartpos.domain.exceptions.POSException;
import br.com.belveto.contrato.smartpos.domain.model.Transacao;

import java.util.concurrent.Executors;

public class EstornoViewModel extends ViewModel {

    private final SmartPOS smartPOS;

    public EstornoViewModel(SmartPOS smartPOS) {
        this.smartPOS = smartPOS;
    }

    /**
     * A String result is a progress message, a Transacao is success and a POSException is an
     * error; any other type is dropped, and no switch to the main thread happens here.
     */
    public void estornar(Transacao transacao, CallbackPOS<Transacao> callback){

        Executors.newSingleThreadExecutor().execute(() -> {
            try {
                smartPOS.estornarTransacao(transacao, resultado -> {
                    if(resultado instanceof String) callback.onChanges((String) resultado);
                    else if(resultado instanceof Transacao) callback.onSuccess((Transacao) resultado);
                    else if(resultado instanceof POSException) callback.onError((POSException) resultado);
                });
            } catch (POSException e) {
                // A POSException thrown directly by estornarTransacao reaches the same onError.
                callback.onError(e);
            }
        });
    }

    public void cancelarOperacao(Context context) {
        Executors.newSingleThreadExecutor().execute(() -> {
            try {

                smartPOS.cancelarOperacao();

            } catch (Exception e) {
                // The failure is caught on the executor thread, so the dialog is posted to the
                // main looper; the context must be a live activity for show to work.
                new Handler(Looper.getMainLooper()).post(() -> {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle("Erro");
                    builder.setMessage(e.getMessage());
                    builder.setPositiveButton("OK", null);
                    builder.setCancelable(false);
                    builder.show();
                });
            }
        });
    }

    public void setContext(Activity activity){
        smartPOS.setContexto(activity);
    }

    /**
     * True when the SmartPOS exposes a terminal use case, which makes EstornoActivity require a
     * terminal uuid.
     */
    public boolean isConnecttef(){
        return smartPOS.terminaisUserCase() != null;
    }

    public void setUltimaTransacaoAutorizada(Object transacaoAutorizada){
        smartPOS.setUltimaTransacaoAutorizada(transacaoAutorizada);
    }

}
