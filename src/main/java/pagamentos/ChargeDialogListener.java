/*
 * Click listener that shows the given sale in a dialog, reusing the itemview_cobranca layout and
 * ComandaViewHolder binding as the dialog's content.
 */
package pagamentos;

import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import app.cobranca.ui.ComandaViewHolder;

import br.com.mivivex.connecttef.R;
import br.com.mivivex.connecttef.adapters.presentation.pagamento.MultiplosPagamentosActivity;
import br.com.mivivex.core.domain.model.DomainModelIntpos;

public final class ChargeDialogListener implements View.OnClickListener {

    public final MultiplosPagamentosActivity activity;
    public final DomainModelIntpos intpos;

    public ChargeDialogListener(final MultiplosPagamentosActivity activity, final DomainModelIntpos intpos) {
        this.activity = activity;
        this.intpos = intpos;
    }

    @Override
    public final void onClick(final View v) {
        // The view is inflated with no parent so it can be handed to the dialog, which means the
        // root's XML layout parameters are not applied.
        final View view = LayoutInflater.from(activity).inflate(R.layout.itemview_cobranca, null, false);
        final ComandaViewHolder comanda = new ComandaViewHolder(view, ContextCompat.getColor(activity, R.color.background_home));
        comanda.bind(intpos, null);
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(view);
        // show() builds and displays the dialog in one step; no buttons are added, so it closes
        // through back or an outside touch.
        builder.show();
    }
}
