/*
 * Click handler tied to one ScannerActivity that starts the collector activity for a result.
 */
package scanner;

import android.content.Intent;
import android.view.View;

import br.com.mivivex.coletor.ColetorActivity;
import br.com.mivivex.connecttef.adapters.presentation.scanner.ScannerActivity;

/**
 * Opens the collector for a single read; its result comes back to ScannerActivity.onActivityResult.
 */
public final class QrScanClickListener implements View.OnClickListener {

    public final ScannerActivity activity;

    public QrScanClickListener(ScannerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Same launch as the barcode button, so both reads come back with request code 0 and look
        // alike to onActivityResult.
        this.activity.startActivityForResult(new Intent(this.activity, ColetorActivity.class).putExtra("coletaUnica", true), 0);
    }
}
