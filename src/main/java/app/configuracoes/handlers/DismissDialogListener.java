/*
 * Dialog button handler that only closes the dialog; the QR code input dialog uses it for
 * Cancelar.
 */
package app.configuracoes.handlers;

import android.content.DialogInterface;

public final class DismissDialogListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
