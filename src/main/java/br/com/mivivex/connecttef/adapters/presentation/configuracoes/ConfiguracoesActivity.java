/*
 * Builds the settings screen. On create it binds the views, shows the support contact and applies
 * an optional primary color from the app preferences, then wires each container and button to a
 * handler object that is given this activity. On each resume it points the view model's activity
 * launcher at this screen and starts a QrCodeGeneratorThread. If another screen returned an
 * activation code, it also shows a blocking wait dialog while the view model activates that code.
 * The fields are public, so code outside this class can reach the views and the activation state.
 */
package br.com.mivivex.connecttef.adapters.presentation.configuracoes;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import br.com.belveto.android.componentes.progressbar.ProgressbarIndeterminate;
import br.com.mivivex.connecttef.R;

import app.configuracoes.handlers.ActivationCodeObserver;
import app.configuracoes.handlers.ActivationViewModel;
import app.configuracoes.handlers.ConfiguracoesBackButtonListener;
import app.configuracoes.handlers.ConfiguracoesBackListener;
import app.configuracoes.handlers.ConfiguracoesSignInListener;
import app.configuracoes.handlers.ExitAppListener;
import app.configuracoes.handlers.NovoCodigoAtivacaoListener;
import app.configuracoes.handlers.QrCodeDialogListener;
import app.configuracoes.handlers.QrCodeGeneratorThread;

import app.factory.PaymentViewModelFactory;

import tef.guard.TefActivityLauncher;

import app.validation.TextUtils;

import ui.ShapeDrawables;

public class ConfiguracoesActivity extends AppCompatActivity {

    /**
     * Set only by onActivityResult, and only to a non-blank code; null means no code is waiting to
     * be activated.
     */
    public String codigoAtivacao = null;
    public ProgressbarIndeterminate progressBar;

    @Override
    public final void onResume() {
        super.onResume();

        // On every resume the launcher held by the view model is pointed back at this activity,
        // with a callback that does nothing and returns null.
        TefActivityLauncher activityHolder = (TefActivityLauncher) viewModel.activityLauncher;
        activityHolder.activity = this;
        activityHolder.callback = activity -> null;

        // A new generator thread is created and started on every resume, not only the first one.
        Thread qrCodeGeneratorThread = new QrCodeGeneratorThread(this);
        qrCodeGeneratorThread.start();

        // onActivityResult runs before onResume when this screen comes back to the front, so a
        // code returned there is picked up here. dialogShowed stays set until the observer has
        // handled the answer.
        if (codigoAtivacao != null && !dialogShowed) {

            // This is set before the dialog appears, so a later onResume with the same code does
            // not start a second activation.
            dialogShowed = true;


            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Atualizando código de ativação");
            builder.setMessage("Aguarde...");
            // The wait dialog cannot be dismissed by the user; it is passed to the observer
            // together with this activity.
            builder.setCancelable(false);

            final AlertDialog dialog = builder.show();

            this.viewModel.activate(codigoAtivacao, new ActivationCodeObserver(this, dialog));
        }
    }


    @Override
    public final void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a RESULT_OK answer to request code 407 that carries data is used. A blank or
        // missing code leaves any earlier codigoAtivacao in place.
        if(requestCode == 407 && resultCode == Activity.RESULT_OK && data != null) {
            String code = data.getStringExtra("codigoAtivacao");
            if (!TextUtils.isBlank(code)) {
                this.codigoAtivacao = code;
            }
        }
    }

    public ActivationViewModel viewModel;
    public TextView serialText, cpfCnpjText;
    public TextView redeText;
    public TextView enderecoIpText;
    public ImageView qrCodeImage;
    public TextView contatoSuporteText;
    /**
     * False by default; it guards the activation block in onResume.
     */
    public boolean dialogShowed;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_configuracoes);

        progressBar = findViewById(R.id.progressbarIndeterminate);

        // Built through PaymentViewModelFactory, which receives this activity. The provider
        // returns the same instance for later requests with this activity as owner.
        this.viewModel = new ViewModelProvider(this, new PaymentViewModelFactory(this)).get(ActivationViewModel.class);

        serialText = findViewById(R.id.textViewSerial);
        cpfCnpjText = findViewById(R.id.textViewCPFCNPJ);
        redeText = findViewById(R.id.textViewRede);
        enderecoIpText = findViewById(R.id.textViewEnderecoIp);

        qrCodeImage = findViewById(R.id.imageViewQrCode);
        contatoSuporteText = findViewById(R.id.textViewContatoSuporte);

        // A placeholder number is shown when no contact is stored.
        String tel = getSharedPreferences("mivivex::preferencia_app", Context.MODE_PRIVATE)
                .getString("mivivex::contato", "(00) 0000-0000");

        contatoSuporteText.setText(tel);


        findViewById(R.id.buttonSairTelaConfiguracoes).setOnClickListener(new ConfiguracoesBackListener(this));

        // The trace button is hidden every time this screen is created.
        findViewById(R.id.buttonEnviarTrace).setVisibility(View.GONE);

        findViewById(R.id.containerVincularPDV).setOnClickListener(new ConfiguracoesSignInListener(this));

        findViewById(R.id.containerColarQrCode).setOnClickListener(new QrCodeDialogListener(this));

        findViewById(R.id.buttonSalvarConfiguracoes).setOnClickListener(new ConfiguracoesBackButtonListener(this));

        // Color.parseColor throws IllegalArgumentException on a string it cannot parse. Parsing
        // runs before any view changes, so a bad value leaves the default colors and the screen
        // still opens. The header and save button get a flat color; the exit button gets an oval
        // built from the same string.
        try {
            String corPrincipal = getSharedPreferences("mivivex::preferencia_app", Context.MODE_PRIVATE)
                    .getString("mivivex::TAG_COR_PRINCIPAL", null);
            if (!TextUtils.isBlank(corPrincipal)) {
                int cor = Color.parseColor(corPrincipal);
                findViewById(R.id.header).setBackgroundColor(cor);

                findViewById(R.id.buttonSalvarConfiguracoes).setBackgroundColor(cor);

                Drawable drawable = ShapeDrawables.createOvalBackground(corPrincipal);

                findViewById(R.id.buttonSairTelaConfiguracoes).setBackground(drawable);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        findViewById(R.id.containerEncerrar).setOnClickListener(new ExitAppListener());
        findViewById(R.id.containerAtualizarCodigoAtivacao).setOnClickListener(new NovoCodigoAtivacaoListener(this));
    }
}
