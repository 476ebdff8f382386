/*
 * Base screen for subclasses that drive a card or PIX operation: they receive progress through
 * CallbackPOS and show the terminal's messages, a card prompt, a progress bar or a QR code.
 * onCreate themes the views and builds a card label from the Intent extras. onChanges then
 * switches between the card image with the cancel option and the progress bar, based on keywords
 * in each message, and closes any open QR dialog. Errors end the activity with RESULT_CANCELED and
 * a "mensagem" extra. Cancelling leads to the cancelarOperacao hook, which does nothing here, so
 * subclasses supply the actual cancel.
 */
package br.com.belveto.android.smartpos.domain.ui.processor;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import br.com.belveto.android.componentes.progressbar.ProgressbarIndeterminate;
import br.com.belveto.android.smartpos.R;
import br.com.belveto.android.smartpos.domain.model.CallbackPOS;
import br.com.belveto.android.smartpos.infra.theme.POSAppearnce;
import br.com.belveto.contrato.smartpos.domain.exceptions.POSException;
import br.com.belveto.contrato.smartpos.domain.model.FormaPagamento;
import br.com.belveto.contrato.smartpos.domain.model.Transacao;

public abstract class ProcessorActivity<T> extends AppCompatActivity implements CallbackPOS<T>, View.OnClickListener {

    public static final String REQUEST_KEY_DESCRICAO_TRANSACAO = "REQUEST_KEY_DESCRICAO_TRANSACAO";
    public static final String REQUEST_KEY_HOLDER = "REQUEST_KEY_HOLDER";
    public static final String REQUEST_KEY_CARD_BRAND = "REQUEST_KEY_CARD_BRAND";

    protected Intent currentIntent;
    /**
     * Read by the QR cancel button to decide whether to close the screen; subclasses are expected
     * to set it.
     */
    protected Transacao transacao;

    private String descricao;
    private String holder;
    private String cardBrand;

    /**
     * The QR dialog currently shown, if any, kept so that ocultarQRCode can close it.
     */
    private AlertDialog alert;

    protected RelativeLayout relativeLayoutCartao;
    protected ProgressbarIndeterminate progressBar;
    protected TextView textViewMensagem, textViewTitulo, textViewSubtitulo;
    protected View linearLayoutCancelarOperacao;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final int primaryColor = Color.parseColor(POSAppearnce.getColorPrimaryCode());
        final int primaryColorDark = Color.parseColor(POSAppearnce.getColorPrimaryDarkCode());

        final Window window = getWindow();
        if (window != null) {
            window.setStatusBarColor(primaryColorDark);
        }

        setContentView(R.layout.layout_processor);

        currentIntent = getIntent();

        descricao = currentIntent.getStringExtra(REQUEST_KEY_DESCRICAO_TRANSACAO);
        holder = currentIntent.getStringExtra(REQUEST_KEY_HOLDER);
        cardBrand = currentIntent.getStringExtra(REQUEST_KEY_CARD_BRAND);

        // Extras may carry the literal text "null" as well as a real null or an empty string; all
        // three count as absent.
        final boolean hasCardBrand = cardBrand != null && !cardBrand.isEmpty() && !cardBrand.equals("null");
        final boolean hasHolder = holder != null && !holder.isEmpty() && !holder.equals("null");
        final boolean hasDescricao = descricao != null && !descricao.isEmpty() && !descricao.equals("null");

        String cartao = "";
        if (hasDescricao) {
            cartao += descricao;
        }
        if (hasCardBrand) {
            cartao += " - " + cardBrand;
        }
        if (hasHolder) {
            cartao += " - " + holder;
        }

        // Strips the leading separator left when the description is missing. With brand "VISA",
        // holder "ANA" and no description, the label starts as " - VISA - ANA" and becomes "VISA -
        // ANA".
        if (cartao.startsWith(" - ")) {
            cartao = cartao.substring(3);
        }

        relativeLayoutCartao = findViewById(R.id.relativeLayoutCartao);
        progressBar = findViewById(R.id.progressBar);
        ImageView imageViewFlavor = findViewById(R.id.imageViewFlavor);
        textViewMensagem = findViewById(R.id.textViewMensagem);
        textViewTitulo = findViewById(R.id.textViewTitulo);
        textViewSubtitulo = findViewById(R.id.textViewSubtitulo);
        linearLayoutCancelarOperacao = findViewById(R.id.linearLayoutCancelarOperacao);
        TextView textViewCancelarOperacao = findViewById(R.id.textViewCancelarOperacao);

        imageViewFlavor.setColorFilter(primaryColor);
        textViewMensagem.setTextColor(primaryColor);
        textViewTitulo.setTextColor(primaryColorDark);
        textViewSubtitulo.setTextColor(primaryColor);
        textViewCancelarOperacao.setTextColor(primaryColorDark);

        progressBar.setCenterColor(POSAppearnce.getColorPrimaryDarkCode());
        progressBar.setStartColor(POSAppearnce.getColorPrimaryDarkCode());
        progressBar.setEndColor(POSAppearnce.getColorPrimaryCode());

        linearLayoutCancelarOperacao.setOnClickListener(this);

        // The subtitle is set only when a brand or holder is present, so a label with just a
        // description is never shown.
        if (hasCardBrand || hasHolder) {
            textViewSubtitulo.setText(String.format("ESTORNO - %s", cartao.toUpperCase()));
        }
    }

    @Override
    public void onChanges(String message) {
        // Callbacks may come from a worker thread, so all view changes are posted to the UI
        // thread.
        runOnUiThread(() -> {
            // Any new message means the terminal has moved past the QR step, so a visible QR
            // dialog is closed first.
            ocultarQRCode();

            // Card prompts show the card image and the cancel option; anything else shows progress
            if (message.toLowerCase().contains("aproxime") || message.toLowerCase().contains("insira") || message.toLowerCase().contains("deslize") || message.toLowerCase().contains("passe") || message.toLowerCase().contains("chip")) {
                relativeLayoutCartao.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                linearLayoutCancelarOperacao.setVisibility(View.VISIBLE);
            } else if (message.toLowerCase().contains("recebida com sucesso no terminal")) {
                relativeLayoutCartao.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                linearLayoutCancelarOperacao.setVisibility(View.VISIBLE);
            } else {
                linearLayoutCancelarOperacao.setVisibility(View.GONE);
                relativeLayoutCartao.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
            }
            textViewMensagem.setText(message);
        });
    }

    @Override
    public void onError(final POSException exception) {
        // Ends the screen at once, passing the exception message back to the caller under
        // "mensagem".
        currentIntent.putExtra("mensagem", exception.getMessage());
        setResult(RESULT_CANCELED, currentIntent);
        finish();
    }

    @Override
    public void onClick(View v) {
        // Hides the cancel option first so that it cannot be pressed again while the cancel is
        // under way.
        linearLayoutCancelarOperacao.setVisibility(View.GONE);
        cancelarOperacao();
    }

    protected void ocultarQRCode() {
        if (alert != null && alert.isShowing()) {
            alert.dismiss();
        }
    }

    /**
     * Does nothing here; subclasses override it to cancel on the terminal. Both the cancel option
     * and the QR dialog button call it.
     */
    protected void cancelarOperacao() {

    }

    /**
     * The dialog cannot be dismissed by back or outside touch; it closes only through its button
     * or ocultarQRCode. Only the last dialog shown is remembered in alert.
     */
    protected void exibirQRCode(final Bitmap qrcode) {
        ImageView imageView = new ImageView(this);
        imageView.setImageBitmap(qrcode);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setView(imageView);
        builder.setNegativeButton("Cancelar operação", (dialog, which) -> {
            dialog.dismiss();

            cancelarOperacao();

            // Only a PIX transaction closes the screen after cancelling from the QR dialog; for
            // other payment forms the activity stays open and waits for further callbacks.
            if (transacao != null && transacao.getFormaPagamento() != null && transacao.getFormaPagamento() == FormaPagamento.PIX) {
                currentIntent.putExtra("mensagem", "Operação cancelada pelo usuário");
                setResult(RESULT_CANCELED, currentIntent);
                finish();
            }
        });
        alert = builder.show();
    }
}
