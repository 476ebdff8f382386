/*
 * Wraps a SmartPOS instance for the payment screen: it starts transactions and cancellations on
 * background threads, forwards activity results and listeners, and can stand in as the installment
 * calculator. During a transaction each callback value from SmartPOS is routed by its runtime
 * type, either to a Bitmap observer or to the CallbackPOS success, error or change methods.
 * Callbacks reach the caller on whatever thread SmartPOS uses, so UI code must switch threads
 * itself.
 */
package br.com.belveto.android.smartpos.domain.ui.pagamento;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.ViewModel;

import br.com.belveto.android.smartpos.domain.model.CallbackPOS;
import br.com.belveto.contrato.smartpos.SmartPOS;
import br.com.belveto.contrato.smartpos.app.CalcularParcelasUserCase;
import br.com.belveto.contrato.smartpos.domain.exceptions.POSException;
import br.com.belveto.contrato.smartpos.domain.model.Item;
import br.com.belveto.contrato.smartpos.domain.model.Observer;
import br.com.belveto.contrato.smartpos.domain.model.Transacao;
import br.com.belveto.java.utils.NumberUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PagamentoViewModel extends ViewModel implements CalcularParcelasUserCase {

    /**
     * The single SmartPOS dependency that every method below delegates to.
     */
    private final SmartPOS smartPOS;

    public PagamentoViewModel(final SmartPOS smartPOS) {
        this.smartPOS = smartPOS;
    }

    /**
     * When padrao is false, this object is registered as the calculator, so SmartPOS will call
     * calcularParcelas below; when true, the no-argument overload is used instead.
     */
    public void configurarCalculoParcelas(boolean padrao) {
        if (!padrao) {
            smartPOS.configurarCalculoParcelas(this);
        } else {
            smartPOS.configurarCalculoParcelas();
        }
    }

    /**
     * Runs the transaction off the caller's thread and returns at once; results arrive only
     * through callbackPOS and observer.
     */
    public void executarTransacao(final Transacao transacao, final CallbackPOS<Transacao> callbackPOS, final Observer<Bitmap> observer) {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            try {
                // The result type tells which kind of update the terminal sent
                smartPOS.executarTransacao(transacao, result -> {
                    if (result instanceof Bitmap) {
                        observer.update((Bitmap) result);
                    } else if (result instanceof Transacao) {
                        callbackPOS.onSuccess((Transacao) result);
                    } else if (result instanceof POSException) {
                        callbackPOS.onError((POSException) result);
                    } else if (result instanceof String) {
                        callbackPOS.onChanges((String) result);
                    }
                });
            } catch (POSException e) {
                // Failures thrown synchronously by executarTransacao reach the same onError path
                // as failures reported through the callback. Any other exception is wrapped with
                // the code "ERROR".
                callbackPOS.onError(e);
            } catch (Exception e) {
                callbackPOS.onError(new POSException(e.getMessage(), "ERROR"));
            }
        });
        // shutdown lets the already submitted task finish and then releases the worker thread; it
        // does not interrupt the transaction.
        executor.shutdown();
    }

    /**
     * A failed cancel is reported as a modal dialog. The dialog is built on the main looper
     * because the failure happens on a worker thread and AlertDialog must be shown from the UI
     * thread.
     */
    public void cancelarOperacao(Context context) {
        Executors.newSingleThreadExecutor().execute(() -> {
            try {
                smartPOS.cancelarOperacao();
            } catch (POSException e) {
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

    public void configurarFormaPagamento() {
        smartPOS.configurarFormasPagamento();
    }

    @Override
    public void calcularParcelas(final double valor, final Observer<List<Item<Integer>>> observer) throws POSException {
        final List<Item<Integer>> parcelas = new ArrayList<>();
        for (int quantidadeParcelas = 2; quantidadeParcelas <= 12; quantidadeParcelas++) {
            final String descricao = String.format("%sX de %s", quantidadeParcelas, NumberUtils.toRealBrasil(valor / quantidadeParcelas));
            final String detalhe = String.format("Total: %s", NumberUtils.toRealBrasil(valor));
            final Item<Integer> parcela = new Item<>(quantidadeParcelas, descricao, detalhe);
            parcelas.add(parcela);
        }
        observer.update(parcelas);
    }

    public void setContext(final Activity context) {
        smartPOS.setContexto(context);
    }

    public void onResultSuccess(final Transacao transacao) {
        smartPOS.onResultSuccess(transacao);
    }

    public void onResultError(final String erro) {
        smartPOS.onResultError(erro);
    }

    public void setUltimaTransacaoAutorizada(Object body) {
        smartPOS.setUltimaTransacaoAutorizada(body);
    }

    public void setListeners(final Observer<Transacao> autenticadorObserver, final Observer<POSException> errorObserver) {
        // The error listener gets plain messages, which are wrapped into POSException with the
        // code "ERROR" so errorObserver sees the same type as other failures.
        smartPOS.setListener(autenticadorObserver, mensagem -> errorObserver.update(new POSException(mensagem, "ERROR")));
    }

    public boolean isConnecttef() {
        // True exactly when SmartPOS exposes a non-null terminaisUserCase.
        return smartPOS.terminaisUserCase() != null;
    }
}
