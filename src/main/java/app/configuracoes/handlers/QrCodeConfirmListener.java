/*
 * Handles Confirmar in the QR code input dialog. The trimmed text from the dialog's EditText goes
 * to the sign-in screen as the qrcode extra. If only whitespace was typed, a toast asks for input
 * instead.
 */
package app.configuracoes.handlers;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Toast;

import br.com.mivivex.connecttef.R;
import br.com.mivivex.connecttef.adapters.presentation.login.SignInActivity;

public final class QrCodeConfirmListener implements DialogInterface.OnClickListener {
    public final EditText input;
    public final QrCodeDialogListener owner;

    public QrCodeConfirmListener(QrCodeDialogListener owner, EditText input) {
        this.owner = owner;
        this.input = input;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Trimming first means input such as "   " counts as empty and goes to the toast branch.
        String qrCode = input.getText().toString().trim();

        if (!qrCode.isEmpty()) {
            Intent intent = new Intent(owner.activity, SignInActivity.class);
            intent.putExtra("qrcode", qrCode);
            owner.activity.startActivity(intent);
            // Uses the same slide transition the settings screen uses when it opens sign-in
            // directly.
            owner.activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        } else {
            Toast.makeText(owner.activity, "Por favor, insira um QR Code", Toast.LENGTH_SHORT).show();
        }
    }
}
