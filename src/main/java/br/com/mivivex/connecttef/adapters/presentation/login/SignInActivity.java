/*
 * Links the device to an account by a code. On creation it tints the header from a stored color,
 * then signs in with the "qrcode" extra or, if that is blank, opens ColetorActivity to read a code
 * and signs in with its result. signIn starts a SignInThread with the stored IP and document,
 * passing this screen as the SignInView callback. showSuccess and showError post to the main
 * looper and show a dialog whose button closes the screen. The view model's view field always
 * points to the newest instance, so results reach a recreated screen.
 */
package br.com.mivivex.connecttef.adapters.presentation.login;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import br.com.mivivex.coletor.ColetorActivity;
import br.com.mivivex.connecttef.R;

import app.callback.SignInView;
import app.factory.HistoryViewModelFactory;
import app.login.SignInThread;
import app.login.SignInViewModel;
import app.validation.TextUtils;

import java.util.Objects;

public class SignInActivity extends AppCompatActivity implements SignInView {

    /**
     * Comes from ViewModelProvider, so a recreated screen gets the same instance, and its view
     * field carries over.
     */
    public SignInViewModel viewModel;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign);
        viewModel = new ViewModelProvider(this,
                new HistoryViewModelFactory(this)).get(SignInViewModel.class);

        // Color.parseColor throws IllegalArgumentException for a string it can't read; the catch
        // keeps the layout's header color in that case.
        try {
            SharedPreferences preferences = getSharedPreferences("mivivex::preferencia_app", MODE_PRIVATE);
            String colorCode = preferences.getString("mivivex::TAG_COR_PRINCIPAL", null);
            // A missing or blank preference leaves the header as the layout defines it.
            if (!TextUtils.isBlank(colorCode)) {
                int color = Color.parseColor(colorCode);
                findViewById(R.id.background_header).setBackgroundColor(color);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A screen recreated in this process takes over the sign-in or the collector that its
        // first instance started, and their result comes to it.
        boolean recriada = viewModel.view != null;
        viewModel.view = this;
        if (recriada) return;

        String qrcode = getIntent().getStringExtra("qrcode");

        // A blank or absent extra means no code was passed in, so one is collected first.
        if (!TextUtils.isBlank(qrcode)) {
            signIn(qrcode);
        } else {
            Intent i = new Intent(SignInActivity.this, ColetorActivity.class);
            i.putExtra("coletaUnica", true);
            // The request code is not checked in onActivityResult, so any result returned here is
            // handled as the collector's.
            startActivityForResult(i, 0);
        }
    }

    /**
     * An unset "mivivex::current_ip" reaches the thread as an empty string, and an unset
     * "DOCUMENTO" as null.
     */
    public final void signIn(String qrcode) {
        SharedPreferences preferences = getSharedPreferences("mivivex::preferencia_app", MODE_PRIVATE);
        new SignInThread(viewModel, preferences.getString("mivivex::current_ip", ""),
                preferences.getString("DOCUMENTO", null), qrcode,
                SignInActivity.this).start();
    }

    @Override
    public final void showSuccess() {
        // Dialogs must be built on the UI thread, so the work is posted to the main looper and
        // these callbacks can be invoked from any thread.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> {
            // A destroyed screen hands the result to the one recreated in its place, if any.
            if (isDestroyed()) {
                if (viewModel.view != this) viewModel.view.showSuccess();
                return;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(SignInActivity.this);
            LayoutInflater inflater = getLayoutInflater();
            View dialogView = inflater.inflate(R.layout.dialog_layout, null);
            View progressBar = dialogView.findViewById(R.id.progress_circular);
            progressBar.setVisibility(View.GONE);
            ((TextView) dialogView.findViewById(R.id.textViewMensagem)).setText("Vinculação realizada com sucesso");
            builder.setPositiveButton("Continuar", (dialog, which) -> {
                dialog.dismiss();
                // RESULT_OK is set only on this path; showError finishes without setting a result,
                // so the caller gets RESULT_CANCELED.
                setResult(RESULT_OK);
                finish();
            });
            builder.setView(dialogView);
            // Not cancelable, so the screen closes only through "Continuar".
            builder.setCancelable(false);
            AlertDialog dialog = builder.create();
            dialog.show();
        });
    }

    @Override
    public final void showError(String message) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> {
            // Same hand-over as in showSuccess when this instance has been destroyed.
            if (isDestroyed()) {
                if (viewModel.view != this) viewModel.view.showError(message);
                return;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(SignInActivity.this);
            LayoutInflater inflater = getLayoutInflater();
            View dialogView = inflater.inflate(R.layout.dialog_layout, null);
            View progressBar = dialogView.findViewById(R.id.progress_circular);
            progressBar.setVisibility(View.GONE);
            ((TextView) dialogView.findViewById(R.id.textViewMensagem)).setText(message);
            builder.setPositiveButton("Continuar", (dialog, which) -> {
                dialog.dismiss();
                // No result is set, so the caller receives RESULT_CANCELED.
                finish();
            });
            builder.setView(dialogView);
            builder.setCancelable(false);
            AlertDialog dialog = builder.create();
            dialog.show();
        });
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any non-OK result, including backing out of the collector, ends as the "Vinculação
        // cancelada" error and closes the screen.
        if (resultCode == RESULT_OK) {
            // An OK result with no data Intent throws NullPointerException here. A missing
            // "codigo" extra is passed to signIn as null.
            String codigo = Objects.requireNonNull(data).getStringExtra("codigo");
            signIn(codigo);
        } else {
            showError("Vinculação cancelada");
        }
    }
}
