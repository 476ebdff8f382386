/*
 * On each click, builds and shows a dialog in which the user can paste a QR code as text.
 */
package app.configuracoes.handlers;

import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import br.com.mivivex.connecttef.adapters.presentation.configuracoes.ConfiguracoesActivity;

public final class QrCodeDialogListener implements View.OnClickListener {
    public final ConfiguracoesActivity activity;

    public QrCodeDialogListener(ConfiguracoesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // A new EditText is made per click, so every dialog starts empty. The same instance goes
        // to QrCodeConfirmListener, which reads its text when Confirmar is pressed.
        EditText input = new EditText(activity.getApplicationContext());
        input.setHint("Digite o QR Code");

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Cole o QR Code")
                .setView(input)
                .setPositiveButton("Confirmar", new QrCodeConfirmListener(this, input))
                .setNegativeButton("Cancelar", new DismissDialogListener());
        builder.show();
    }
}
