/*
 * Shows a QR code used to link this terminal. When the button is pressed, it refreshes terminal
 * data behind a loading dialog that cannot be cancelled, then closes. onResume asks the view model
 * for the QR text, and configurarQrCode renders it into a 256 by 256 bitmap. The refresh callbacks
 * run on a worker thread, so view changes go through runOnUiThread. When started from
 * TerminaisActivity, that screen reloads its list on resume after this one finishes.
 */
package br.com.belveto.android.smartpos.domain.ui.terminais;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import br.com.belveto.android.componentes.button.ButtonRound;
import br.com.belveto.android.smartpos.R;
import br.com.belveto.android.smartpos.infra.theme.POSAppearnce;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.HashMap;

public class VinculacaoActivity extends AppCompatActivity {

    private ImageView imageView;
    private TerminaisViewModel viewModel;
    private Dialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        final var colorPrimary = Color.parseColor(POSAppearnce.getColorPrimaryCode());
        getWindow().setStatusBarColor(colorPrimary);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vinculacao);

        viewModel = new ViewModelProvider(this, new TerminaisViewModelFactory(this)).get(TerminaisViewModel.class);
        imageView = findViewById(R.id.qrcodeView);

        ButtonRound buttonVincular = findViewById(R.id.buttonVincular);
        buttonVincular.setColorEnabled(POSAppearnce.getColorPrimaryCode());
        buttonVincular.setOnClickListener(v -> {
            // The field is reassigned on each tap, and the callbacks read the field, so they
            // dismiss the most recently shown dialog.
            loadingDialog = exibirLoading();
            viewModel.atualizarTerminais(
            resultado -> {
                loadingDialog.dismiss();
                finish();
            },
                    mensagem -> {
                        // Error callback: the message is shown only if the loading layout contains
                        // textViewMensagem.
                        View viewMensagem = loadingDialog.findViewById(R.id.textViewMensagem);
                        // Called from a worker thread: the view must be updated on the UI thread
                        if (viewMensagem != null)
                            runOnUiThread(() -> ((TextView) viewMensagem).setText(mensagem));
                        // The worker thread waits two seconds so the error stays readable before
                        // the dialog and screen close. An interrupt becomes a RuntimeException on
                        // that thread.
                        try {
                            Thread.sleep(2000);
                        } catch (InterruptedException e) {
                            throw new RuntimeException(e);
                        }
                        loadingDialog.dismiss();
                        finish();
                    }
            );
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Requested on every resume, so the code is regenerated whenever the screen returns to the
        // foreground.
        viewModel.obterQrCode(this::configurarQrCode);
    }

    public void configurarQrCode(String qrcode) {
        // Null or empty text leaves the image view as it was.
        if (qrcode == null || qrcode.isEmpty()) return;

        try {
            final var hints = new HashMap<EncodeHintType, Object>();
            // L is the lowest error-correction level, leaving the most room for the payload in a
            // given symbol size.
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.L); // Nível de correção de erro

            QRCodeWriter qrCodeWriter = new QRCodeWriter();
            // The matrix is requested at exactly 256 by 256, so the loops below map each matrix
            // cell to one pixel: set cells are black, the rest white.
            BitMatrix bitMatrix = qrCodeWriter.encode(qrcode, BarcodeFormat.QR_CODE, 256, 256, hints);
            Bitmap bitmap = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);

            for (int x = 0; x < 256; x++) {
                for (int y = 0; y < 256; y++) {
                    bitmap.setPixel(x, y, bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }

            // The use case answers on its worker thread; the view is set on the UI thread.
            runOnUiThread(() -> imageView.setImageBitmap(bitmap));

        } catch (WriterException e) {
            // An encoding failure is only logged, and the image stays empty.
            e.printStackTrace();
        }
    }

    private Dialog exibirLoading() {
        // Inflated without a parent, because the Dialog supplies its own container.
        final var view = LayoutInflater.from(this).inflate(R.layout.layout_loading, null);
        final var loadingDialog = new Dialog(this);
        loadingDialog.setContentView(view);
        loadingDialog.setCancelable(false); // Evita o cancelamento ao tocar fora

        final var window = loadingDialog.getWindow();
        // A transparent window background leaves only the loading layout's own drawing visible.
        window.setBackgroundDrawableResource(android.R.color.transparent);
        loadingDialog.show();
        return loadingDialog;
    }

}
