/*
 * Asks the user to rate the service on a five-step scale, from "Péssimo" to "Muito bom". The
 * activity is itself the click listener for the five option views. Picking one stores a rating
 * string from "1" to "5", shows the matching image and label, hides the options and reveals the
 * continue button. The screen therefore switches between an options state and a confirmation
 * state, and onBackPressed tells them apart by the visibility of the opcoes view. Cancel and
 * continue are handled by separate listener objects constructed with this activity.
 */
package br.com.mivivex.connecttef.adapters.presentation.quavetor;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import br.com.mivivex.connecttef.R;

import app.quavetor.listeners.SolicitarAvaliacaoBackListener;
import app.quavetor.listeners.SolicitarAvaliacaoConfirmListener;

import app.validation.TextUtils;

public class SolicitarAvaliacaoActivity extends AppCompatActivity  implements View.OnClickListener {

    /**
     * These are public, so the listeners constructed with this activity can reach the views and
     * the chosen rating.
     */
    public View muitoRuimButton, ruimButton, regularButton, bomButton, muitoBomButton;
    public ImageView confirmationImage;
    public TextView selectedText;
    /**
     * This stays null until an option is clicked. Returning to the options does not clear it, so
     * it keeps the last pick.
     */
    public String rating = null;

    // Hides the selected rating and shows the rating options again
    public final void showRatingOptions(DialogInterface dialog, int which) {
        // The signature matches DialogInterface.OnClickListener, which lets the skip dialog use
        // this method by reference as its negative button. The which argument is ignored.
        dialog.dismiss();

        this.confirmationImage.setVisibility(View.GONE);
        this.selectedText.setVisibility(View.GONE);
        findViewById(R.id.buttonContinuar).setVisibility(View.GONE);
        findViewById(R.id.opcoes).setVisibility(View.VISIBLE);

        findViewById(R.id.buttonCancelarOperacao).setVisibility(View.VISIBLE);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_solicitar_avaliacao);

        this.muitoRuimButton = findViewById(R.id.muitoRuim);
        this.ruimButton = findViewById(R.id.ruim);
        this.regularButton = findViewById(R.id.regular);
        this.bomButton = findViewById(R.id.bom);
        this.muitoBomButton = findViewById(R.id.muitoBom);

        this.confirmationImage = findViewById(R.id.confirmacao);
        this.selectedText = findViewById(R.id.textViewSelecionado);

        this.muitoRuimButton.setOnClickListener(this);
        this.ruimButton.setOnClickListener(this);
        this.regularButton.setOnClickListener(this);
        this.bomButton.setOnClickListener(this);
        this.muitoBomButton.setOnClickListener(this);

        findViewById(R.id.buttonCancelarOperacao).setOnClickListener(new SolicitarAvaliacaoBackListener(this));
        findViewById(R.id.buttonContinuar).setOnClickListener(new SolicitarAvaliacaoConfirmListener(this));

        // This uses the same theming as the other request screens: an unparsable stored color is
        // only logged, and the default colors stay.
        try {
            SharedPreferences prefs = getSharedPreferences("mivivex::preferencia_app", Context.MODE_PRIVATE);
            String corPrincipal = prefs.getString("mivivex::TAG_COR_PRINCIPAL", null);

            if(!TextUtils.isBlank(corPrincipal)) {
                findViewById(R.id.background_header).setBackgroundColor(Color.parseColor(corPrincipal));
                findViewById(R.id.buttonContinuar).setBackgroundColor(Color.parseColor(corPrincipal));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {

        // These checks are plain ifs rather than else-ifs, but the five option views are distinct
        // objects, so at most one branch runs. For example, a tap on bomButton sets rating to "4"
        // and the label to "Bom".
        if(v == this.muitoRuimButton) {
            this.confirmationImage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.muito_ruim));
            this.rating = "1";
            this.selectedText.setText("Péssimo");
        }

        if(v == this.ruimButton) {
            this.confirmationImage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ruim));
            this.rating = "2";
            this.selectedText.setText("Ruim");
        }

        if(v == this.regularButton) {
            this.confirmationImage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.regular));
            this.rating = "3";
            this.selectedText.setText("Regular");
        }

        if(v == this.bomButton) {
            this.confirmationImage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.bom));
            this.rating = "4";
            this.selectedText.setText("Bom");
        }

        if(v == this.muitoBomButton) {
            this.confirmationImage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.muito_bom));
            this.rating = "5";
            this.selectedText.setText("Muito bom");
        }

        // This runs after any branch and switches to the confirmation state. The listener is
        // registered only on the five options, so a rating has always just been set when this
        // point is reached.
        this.confirmationImage.setVisibility(View.VISIBLE);
        this.selectedText.setVisibility(View.VISIBLE);
        findViewById(R.id.buttonContinuar).setVisibility(View.VISIBLE);
        findViewById(R.id.opcoes).setVisibility(View.GONE);
    }

    @Override
    public final void onBackPressed() {

        // opcoes is GONE only in the confirmation state. There, back undoes the selection locally,
        // doing the same as showRatingOptions without a dialog to dismiss, and returns without
        // prompting.
        if(findViewById(R.id.opcoes).getVisibility() == View.GONE) {
            this.confirmationImage.setVisibility(View.GONE);
            this.selectedText.setVisibility(View.GONE);
            findViewById(R.id.buttonContinuar).setVisibility(View.GONE);
            findViewById(R.id.opcoes).setVisibility(View.VISIBLE);

            findViewById(R.id.buttonCancelarOperacao).setVisibility(View.VISIBLE);
            return;
        }

        // Cancel stays hidden while the skip dialog is up. The negative button, back or a tap
        // outside brings it back through showRatingOptions.
        findViewById(R.id.buttonCancelarOperacao).setVisibility(View.GONE);

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle("Deseja realmente pular a avaliação?");
        alertDialog.setMessage("Sua opinião é muito importante para melhorarmos nosso atendimento. Leva menos de 5 segundos! Mesmo assim, quer cancelar?");
        // Skipping finishes with RESULT_OK and an Intent carrying no rating or other extras.
        alertDialog.setPositiveButton("Sim, pular avaliação", (dialog, which) -> {
            dialog.dismiss();

            setResult(Activity.RESULT_OK, new Intent());
            finish();
        });
        alertDialog.setNegativeButton("Não, quero avaliar", this::showRatingOptions);
        // Dismissing the dialog with back or an outside tap is treated as the negative choice, so
        // the options and the cancel button come back in that case too.
        alertDialog.setOnCancelListener(dialog -> showRatingOptions(dialog, DialogInterface.BUTTON_NEGATIVE));

        AlertDialog finalDialog = alertDialog.create();
        // The positive button can be reached only after the dialog is shown, hence the red tint in
        // the show listener.
        finalDialog.setOnShowListener(dialogInterface -> finalDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(this, android.R.color.holo_red_dark)));

        finalDialog.show();
    }
}
