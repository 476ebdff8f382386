/*
 * Returns the trimmed plate and km values to the caller as the placa and km extras, or acts like
 * back when both are empty.
 */
package app.quavetor.listeners;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import br.com.mivivex.connecttef.adapters.presentation.quavetor.SolicitarPlacaKmActivity;

public final class SolicitarPlacaKmConfirmListener implements View.OnClickListener {
    public final SolicitarPlacaKmActivity activity;

    public SolicitarPlacaKmConfirmListener(SolicitarPlacaKmActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        String placa = activity.placaInput.getText().toString().trim();
        String km = activity.kmInput.getText().toString().trim();

        // Either field alone is enough. Placa "ABC1234" with an empty km still returns RESULT_OK,
        // with km sent as an empty string.
        if (!placa.isEmpty() || !km.isEmpty()) {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("placa", placa);
            returnIntent.putExtra("km", km);
            activity.setResult(Activity.RESULT_OK, returnIntent);
            activity.finish();
        } else {
            // With nothing entered, no result is set here and the screen is left through
            // onBackPressed.
            activity.onBackPressed();
        }
    }
}
