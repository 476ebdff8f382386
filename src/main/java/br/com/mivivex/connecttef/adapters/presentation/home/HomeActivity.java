/*
 * Shows the terminal's home screen and mirrors the state of the current operation on it. A
 * background thread started in onResume polls every half second. It reads the stored operation
 * response, or the repository's current operation when none is stored, and switches between four
 * panels: home, pending, approved and declined. onPause clears the volatile running flag so the
 * loop ends. updateScreen runs on resume and again through the activity launcher's callback. It
 * refreshes the pending count and leaves for ConnectTEFActivity when the acesso_bloqueado or
 * reativar_aplicacao flag is set. Otherwise it reloads the logo and shows any stored message. The
 * cancel dialog and the receipt dialog share one dialog field, so only one of them is open at a
 * time.
 */
package br.com.mivivex.connecttef.adapters.presentation.home;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import br.com.mivivex.connecttef.ConnectTEFActivity;
import br.com.mivivex.connecttef.R;
import br.com.mivivex.connecttef.adapters.presentation.cobrancas.CobrancasActivity;
import br.com.mivivex.connecttef.adapters.presentation.configuracoes.ConfiguracoesActivity;
import br.com.mivivex.core.domain.model.DomainModelIntpos;
import br.com.mivivex.core.domain.model.DomainModelStatusOperacao;
import br.com.mivivex.player.domain.Player;

import com.google.gson.Gson;

import app.home.HomeResultCallback;
import app.home.HomeViewModel;

import tef.guard.TefActivityLauncher;

import pagamentos.PaymentStore;

import app.factory.SettingsViewModelFactory;

import app.storage.OperationStore;

import app.validation.TextUtils;

import checkout.PosController;

import java.io.File;

public class HomeActivity extends AppCompatActivity {

    public HomeViewModel viewModel;
    public AlertDialog dialog;
    public PaymentStore paymentStore;
    public Player player;

    /**
     * Written on the UI thread in onResume and onPause and read by the polling thread, which is
     * why it is volatile.
     */
    public volatile boolean running = true;

    /**
     * Static and reassigned in each onCreate, so it holds the launcher of the most recently
     * created HomeActivity.
     */
    public static ActivityResultLauncher activityResultLauncher;

    public final void updateScreen() {

        // The count is read on whatever thread calls this method; only the view work below is
        // posted to the UI thread.
        int pendingOperationsCount = ((OperationStore) this.viewModel.repository).getPendingOperations().size();

        runOnUiThread(() -> {
            TextView contador = findViewById(R.id.textViewContador);

            contador.setText(String.valueOf(pendingOperationsCount));

            // A count of zero hides the badge instead of showing 0.
            if( pendingOperationsCount == 0 ) {
                contador.setVisibility(View.GONE);
            } else {
                contador.setVisibility(View.VISIBLE);
            }


            SharedPreferences preferences = getSharedPreferences("mivivex::preferencia_app", Context.MODE_PRIVATE);

            String mensagem = preferences.getString("mivivex::mensagem", "");
            boolean bloqueado = preferences.getBoolean("mivivex::acesso_bloqueado", false);
            boolean reativacaoPendente = preferences.getBoolean("mivivex::reativar_aplicacao", false);

            // Either flag opens ConnectTEFActivity and closes this screen, and the logo and
            // message steps are then skipped.
            if (bloqueado || reativacaoPendente) {
                startActivity(new Intent( this, ConnectTEFActivity.class ));
                finish();
            } else {

                String cor1 = preferences.getString("mivivex::TAG_COR_PRINCIPAL", null);
                String cor2 = preferences.getString("mivivex::TAG_COR_SECUNDARIA", null);

                // The logo file is reloaded only when a primary color is stored. The previous
                // bitmap is recycled before the new decode; without a file the shown one stays.
                if (!TextUtils.isBlank(cor1)) {
                    try {
                        File file = new File(getFilesDir(), "logo.png");

                        if (this.logoBitmap != null && file.exists()) {
                            this.logoBitmap.recycle();
                        }

                        if (file.exists()) {
                            this.logoBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                            this.logoImage.setImageBitmap(this.logoBitmap);

                            logoCenterImage.setImageBitmap(this.logoBitmap);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // The message dialog appears again on every call for as long as a non-blank
                // message stays stored.
                if (!TextUtils.isBlank(mensagem)) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("Atenção");

                    builder.setMessage(mensagem);

                    builder.setPositiveButton("Continuar", (dialog, which) -> dialog.dismiss());

                    builder.show();

                }
            }
        });
    }

    public ImageView logoImage;
    public ImageView logoCenterImage;
    public TextView versaoText;
    public static Observer observer;
    public Bitmap logoBitmap;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        this.paymentStore = new PaymentStore(this);

        // The Activity Result API requires registration before the activity is started, so it
        // happens here in onCreate. Results go to HomeResultCallback.
        HomeActivity.activityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                new HomeResultCallback()
        );

        versaoText = findViewById(R.id.textViewVersao);
        String versao = getSharedPreferences("mivivex::preferencia_app", Context.MODE_PRIVATE).getString("VERSION_NAME", "0.0.0.0");
        versaoText.setText(versao);


        this.player = findViewById(R.id.player);

        viewModel = new ViewModelProvider(this, new SettingsViewModelFactory(this)).get(HomeViewModel.class);


        findViewById(R.id.buttonConfiguracoes).setOnClickListener(view -> {
            startActivity(new Intent(this, ConfiguracoesActivity.class));
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        });

        findViewById(R.id.buttonFila).setOnClickListener(view -> {

            startActivity(new Intent(this, CobrancasActivity.class));
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

        });

        // Both cancel buttons open the same confirmation dialog.
        findViewById(R.id.cancelarOperacaoAndamento).setOnClickListener(this::showCancelDialog);
        findViewById(R.id.cancelarOperacaoAndamentoError).setOnClickListener(this::showCancelDialog);

        this.logoImage = findViewById(R.id.imageViewLogo);
        this.logoCenterImage = findViewById(R.id.imageViewLogoCenter);

    }

    public final void showCancelDialog(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle("Deseja cancelar a operação ?");

        builder.setPositiveButton("Sim", this::cancelOperation);
        builder.setNegativeButton("Não", (dialog, which) -> dialog.dismiss());

        this.dialog = builder.create();
        // Once closed, the cancel dialog no longer holds the field, so the receipt dialog comes back.
        this.dialog.setOnDismissListener(d -> this.dialog = null);

        this.dialog.show();
    }

    public final void cancelOperation(DialogInterface dialog, int which) {

        // With no current operation the dialog simply closes. Otherwise the operation is marked
        // NEGADA_ADIQUIRENTE with an operator message, a status the polling loop shows in the
        // declined panel.
        DomainModelIntpos intpos = this.viewModel.repository.getCurrentOperation();
        if( intpos != null ) {

            intpos.setTextoEspecialOperador("Operação cancelada pelo usuário");
            this.viewModel.repository.updateStatus(intpos, DomainModelStatusOperacao.NEGADA_ADIQUIRENTE);

        }

        dialog.dismiss();
    }

    @Override
    public final void onResume() {
        super.onResume();

        player.onResume(this);

        // Both cancel buttons are hidden again on every resume; the delayed task below shows them
        // after 30 seconds.
        findViewById(R.id.cancelarOperacaoAndamento).setVisibility(View.GONE);
        findViewById(R.id.cancelarOperacaoAndamentoError).setVisibility(View.GONE);

        // Requested again from the provider, which returns the instance created in onCreate for
        // this activity.
        viewModel = new ViewModelProvider(this, new SettingsViewModelFactory(this)).get(HomeViewModel.class);
        TefActivityLauncher activityHolder = (TefActivityLauncher) viewModel.activityLauncher;
        activityHolder.activity = this;

        // The launcher calls this to refresh the screen when it reports back.
        activityHolder.callback = activity -> {
            updateScreen();
            return null;
        };

        updateScreen();

        // running is set back to true before the polling thread starts. A thread still alive from
        // before the last pause goes on instead of a second one.
        running = true;
        startPolling(); // Iniciar o método de polling

        // Handler para esperar 30 segundos antes de mostrar o botão invisível
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(() -> {
            try {
                findViewById(R.id.cancelarOperacaoAndamento).setVisibility(View.VISIBLE);
                findViewById(R.id.cancelarOperacaoAndamentoError).setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, 30000); // 30000 milissegundos = 30 segundos

        // When the payment store holds a sale, the charges list opens at once by clicking its
        // button.
        if( this.paymentStore.getVenda() != null ) {
            findViewById(R.id.buttonFila).performClick();
        }
    }

    public Thread pollingThread;

    /**
     * Synchronized like keepPolling, so a stopping thread cannot clear pollingThread while this
     * method checks whether it is alive.
     */
    public final synchronized void startPolling() {

        if (pollingThread == null || !pollingThread.isAlive()) {
            pollingThread = new Thread(this::pollOperationStatus);
            pollingThread.start();
        }
    }

    /** Whether the polling thread goes on; one that stops frees its place under startPolling's lock. */
    public final synchronized boolean keepPolling() {
        if (!running) {
            pollingThread = null;
        }
        return running;
    }

    public final void pollOperationStatus() {

        // Each pass reads the state, updates the panels and sleeps 500 ms. The show methods that
        // sleep make a pass longer; for example, a new decline keeps the loop away for about 5.5
        // seconds.
        while (keepPolling()) {

            OperationStore operationStore = (OperationStore) this.viewModel.repository;

            String jsonResponse = operationStore.stateStore.getString("mivivex::operacao_response_ui", null);

            // Gson returns null for a null string, so a missing stored response falls through to
            // the repository.
            DomainModelIntpos transacao = operationStore.gson.fromJson(jsonResponse, DomainModelIntpos.class);

            if( transacao == null ) {
                transacao = this.viewModel.repository.getCurrentOperation();
            }

            if (transacao == null) {
                showHome();
            } else {

                if (transacao.getStatusOperacao() == DomainModelStatusOperacao.AUTORIZADA_ADIQUIRENTE) {

                    // With reimprimirComprovante set, the response is kept. Later passes see the
                    // same authorization and call showReceiptDialog again, which returns early
                    // while a dialog is open. The approved panel is shown in either case, after
                    // the receipt method's 3-second sleep.
                    if( transacao.reimprimirComprovante ) {
                        showReceiptDialog(transacao);
                    } else {
                        ((OperationStore) this.viewModel.repository).clearResponse();
                    }

                    showApproved("Transação autorizada com sucesso!");

                } else if (transacao.getStatusOperacao() == DomainModelStatusOperacao.OPERACAO_CANCELADA
                        || transacao.getStatusOperacao() == DomainModelStatusOperacao.NEGADA_ADIQUIRENTE
                        || transacao.getStatusOperacao() == DomainModelStatusOperacao.NAO_CONFIRMADA_ADIQUIRENTE) {
                    // Cancelled, denied and unconfirmed operations share the declined panel. It
                    // shows the operator text, and the stored response is then cleared.
                    showDeclined(transacao.getTextoEspecialOperador());
                    ((OperationStore) this.viewModel.repository).clearResponse();
                } else if( transacao.getStatusOperacao() == DomainModelStatusOperacao.CANCELADA_ADIQUIRENTE ) {

                    showApproved("Transação cancelada com sucesso!");
                    ((OperationStore) this.viewModel.repository).clearResponse();

                } else if( transacao.getStatusOperacao() == DomainModelStatusOperacao.RECEBIDA_POS ||
                        transacao.getStatusOperacao() == DomainModelStatusOperacao.ENVIADA_ADIQUIRENTE) {
                    // Received and sent operations show the pending panel; any other status leaves
                    // the panels as they are.
                    showPending();
                }
            }

            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public final void showHome() {

        // Each show method checks visibility on the polling thread and returns early if its panel
        // is already visible. Repeated passes therefore post nothing, and for approved and
        // declined they also skip the 5-second sleep.
        if (findViewById(R.id.linearLayoutHome).getVisibility() == View.VISIBLE) {
            return;
        }

        runOnUiThread(() -> {
            findViewById(R.id.linearLayoutHome).setVisibility(View.VISIBLE);
            findViewById(R.id.includeTransacaoPendente).setVisibility(View.GONE);
            findViewById(R.id.includeTransacaoNegada).setVisibility(View.GONE);
            findViewById(R.id.includeTransacaoAprovada).setVisibility(View.GONE);
        });
    }

    public final void showDeclined( String mensagem ) {

        if (findViewById(R.id.includeTransacaoNegada).getVisibility() == View.VISIBLE) {
            return;
        }

        runOnUiThread(() -> {

            TextView mensagemFalha = findViewById(R.id.mensagem_falha);

            // A blank operator message is replaced with a generic one.
            mensagemFalha.setText(TextUtils.isBlank(mensagem) ? "Tem algo errado! Verifique se tudo está correto." : mensagem);

            findViewById(R.id.includeTransacaoPendente).setVisibility(View.GONE);
            findViewById(R.id.includeTransacaoNegada).setVisibility(View.VISIBLE);
            findViewById(R.id.includeTransacaoAprovada).setVisibility(View.GONE);
            findViewById(R.id.linearLayoutHome).setVisibility(View.GONE);
        });

        try {
            // Sleeps on the calling thread, which is the polling thread, after posting the UI
            // change. This holds the result on screen for at least five seconds before the next
            // pass.
            Thread.sleep(5000);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    public final void showApproved( String mensagem ) {

        if (findViewById(R.id.includeTransacaoAprovada).getVisibility() == View.VISIBLE) {
            return;
        }

        runOnUiThread(() -> {

            findViewById(R.id.includeTransacaoPendente).setVisibility(View.GONE);
            findViewById(R.id.includeTransacaoNegada).setVisibility(View.GONE);
            findViewById(R.id.includeTransacaoAprovada).setVisibility(View.VISIBLE);
            findViewById( R.id.linearLayoutHome).setVisibility(View.GONE);

            TextView textViewmensagemSucesso = findViewById(R.id.textViewmensagemSucesso);
            textViewmensagemSucesso.setText(mensagem);
        });

        // The same five-second hold as in showDeclined.
        try {
            Thread.sleep(5000);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    public final void showPending() {

        if (findViewById(R.id.includeTransacaoPendente).getVisibility() == View.VISIBLE) {
            return;
        }

        runOnUiThread(() -> {

            // As in the other show methods, exactly one of the four panels is left visible.
            findViewById(R.id.includeTransacaoPendente).setVisibility(View.VISIBLE);
            findViewById(R.id.includeTransacaoNegada).setVisibility(View.GONE);
            findViewById(R.id.includeTransacaoAprovada).setVisibility(View.GONE);
            findViewById(R.id.linearLayoutHome).setVisibility(View.GONE);

        });
    }

    public final void showReceiptDialog(DomainModelIntpos intpos) {

        // Only one dialog at a time: an open receipt or cancel dialog suppresses this. dismissAndReset,
        // printReceipt and the cancel dialog's dismissal set the field back to null.
        if( this.dialog != null ) {
            return;
        }

        // The field is set only when the UI thread runs this task; meanwhile the polling thread
        // sleeps 3 seconds before its next step.
        runOnUiThread(() -> {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setCancelable(false);

            builder.setTitle("Escolha a via para imprimir");
            // Item index 0 is the client copy and index 1 the store copy, matching the which
            // values printReceipt tests.
            builder.setItems(new String[]{"Imprimir via do cliente", "Imprimir via do estabelecimento"}, (dialog, which) -> printReceipt(intpos, dialog, which));

            builder.setNegativeButton("Cancelar", this::dismissAndReset);

            dialog = builder.show();
        });

        try {
            Thread.sleep(3000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public final void dismissAndReset(DialogInterface dialog, int which) {

        dialog.dismiss();
        // Clearing the stored response keeps the poller from reopening the receipt dialog on its
        // next pass.
        this.dialog = null;

        ((OperationStore) this.viewModel.repository).clearResponse();
    }

    public final void printReceipt(DomainModelIntpos intpos, DialogInterface dialog, int which) {

        dialog.dismiss();
        this.dialog = null;

        // Prints through the POS controller's smart POS, using the activity its launcher currently
        // holds. The operation is then written back as JSON under mivivex::operacao_response_ui in
        // the mivivex::operacao_em_execucao preferences.
        if (which == 0) {

            PosController posController = (PosController) this.viewModel.controller;
            posController.smartPOS.imprimirSegundaViaCartaoCliente(((TefActivityLauncher) posController.activityHolder).activity, true);

            SharedPreferences operacaoEmExecucaoSharedPreferences = getSharedPreferences("mivivex::operacao_em_execucao", Context.MODE_PRIVATE);

            operacaoEmExecucaoSharedPreferences.edit()
                    .putString("mivivex::operacao_response_ui", new Gson().toJson(intpos))
                    .apply();

        } else if (which == 1) {

            PosController posController = (PosController) this.viewModel.controller;
            posController.smartPOS.imprimirSegundaViaCartaoLoja(((TefActivityLauncher) posController.activityHolder).activity, true);

            SharedPreferences operacaoEmExecucaoSharedPreferences = getSharedPreferences("mivivex::operacao_em_execucao", Context.MODE_PRIVATE);

            operacaoEmExecucaoSharedPreferences.edit()
                    .putString("mivivex::operacao_response_ui", new Gson().toJson(intpos))
                    .apply();
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Only signals the polling thread. It finishes its current pass and then clears
        // pollingThread in keepPolling.
        running = false;
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // While the static observer is set, results are not passed on to the view model.
        if( HomeActivity.observer != null ) {
            return;
        }

        this.viewModel.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // The player is told of the destruction after the superclass call.
        this.player.onDestroy();
    }
}
