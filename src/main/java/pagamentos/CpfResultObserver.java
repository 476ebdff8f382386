/*
 * Applies the result of the document-entry screen to the stored sale. It reads the "cpfcnpj"
 * extra, keeps it only when TextUtils.isValidDocument accepts it, saves the sale and reloads the
 * payment list.
 */
package pagamentos;

import android.content.Intent;

import androidx.activity.result.ActivityResult;
import androidx.lifecycle.Observer;

import app.validation.TextUtils;

import br.com.mivivex.connecttef.adapters.presentation.pagamento.MultiplosPagamentosActivity;
import br.com.mivivex.core.domain.model.DomainModelIntpos;

public final class CpfResultObserver implements Observer {

    public final MultiplosPagamentosActivity activity;

    public CpfResultObserver(final MultiplosPagamentosActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onChanged(final Object data) {
        final ActivityResult result = (ActivityResult) data;
        final Intent intent = result.getData();
        String cpf = null;

        if (intent != null && intent.getExtras() != null) {
            cpf = intent.getStringExtra("cpfcnpj");
        }

        // Requires a sale already saved in PaymentStore; otherwise getVenda returns null and the
        // next line throws.
        DomainModelIntpos intpos = activity.paymentStore.getVenda();
        // A missing or rejected document sets null, clearing any document stored earlier.
        intpos.setDocumentoPessoa(TextUtils.isValidDocument(cpf) ? cpf : null);
        activity.paymentStore.saveVenda(intpos);
        activity.reloadPayments();
    }
}
