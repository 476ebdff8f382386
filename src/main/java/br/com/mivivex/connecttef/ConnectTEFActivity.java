/*
 * Guides terminal setup each time the screen resumes. verificarPermissoes runs a chain in a fixed
 * order: camera permission, a blocked-access notice, a reactivation notice, getting a CPF/CNPJ
 * (from a child screen or a migrated value), getting an activation code, and finally either
 * activation through the view model or a CnpjAuthTask for an already stored document. The child
 * screens return through onActivityResult, which fills cpfcnpj and codigoAtivacao, and the next
 * onResume moves the chain one step further. onCreate builds the view model and the preferences
 * that the chain reads, and starts a ReconnectTask in the background.
 */
package br.com.mivivex.connecttef;

import actions.ActivityCallback;
import actions.RestartAppRunnable;
import actions.ResetAppRunnable;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;

import br.com.belveto.android.smartpos.infra.theme.POSAppearnce;
import br.com.mivivex.connecttef.adapters.presentation.quavetor.SolicitarCPFCNPJActivity;
import br.com.mivivex.connecttef.adapters.presentation.solicitarativacao.SolicitarCodigoAtivacaoActivity;
import app.factory.ConnectionViewModelFactory;
import app.storage.OperationStore;
import app.validation.TextUtils;

import connect.CnpjAuthTask;
import connect.ConnectViewModel;
import connect.ReconnectTask;

import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class ConnectTEFActivity extends AppCompatActivity {

    /**
     * After the permission dialog closes, the activity resumes, so onResume runs the whole check
     * again.
     */
    private static final int REQUEST_CODE_CAMERA = 0;
    public SharedPreferences sharedPreferences;
    /**
     * Values chosen in this session; they last from onActivityResult until the next onResume reads
     * them.
     */
    String cpfcnpj = null;
    String codigoAtivacao = null;
    private ConnectViewModel viewModel;
    private TextView textViewStatus;
    /**
     * Set by ativarTerminal and never cleared in this class; it blocks a second activation and the
     * document prompt while activation runs.
     */
    boolean ativandoApp;

    public final void verificarPermissoes() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA}, REQUEST_CODE_CAMERA);
        } else {
            var aviso = sharedPreferences.getString("mivivex::mensagem", "");
            // The blocked flag wins over every later step; Continuar posts a RestartAppRunnable 2
            // s later.
            if (sharedPreferences.getBoolean("mivivex::acesso_bloqueado", false)) {
                textViewStatus.setText(aviso);
                var builder = new AlertDialog.Builder(this);
                builder.setTitle("Atenção");
                builder.setMessage(aviso);
                builder.setPositiveButton("Continuar", (d, w) -> {
                    d.dismiss();
                    new Handler().postDelayed(new RestartAppRunnable(), 2000);
                });
                builder.show();
                return;
            }
            var documento = sharedPreferences.getString("DOCUMENTO", "");
            var migration = sharedPreferences.getString("migration", null);
            // Reactivation only applies when a document is stored; Continuar wipes all preferences
            // before a ResetAppRunnable runs 2 s later.
            if (sharedPreferences.getBoolean("mivivex::reativar_aplicacao", false) && !TextUtils.isBlank(documento)) {
                textViewStatus.setText(aviso);
                var builder = new AlertDialog.Builder(this);
                builder.setTitle("Atenção");
                builder.setMessage(aviso);
                builder.setPositiveButton("Continuar", (d, w) -> {
                    sharedPreferences.edit().clear().apply();
                    d.dismiss();
                    new Handler().postDelayed(new ResetAppRunnable(), 2000);
                });
                builder.show();
                return;
            }
            // The document is asked for only when none is stored and none was picked in this
            // session.
            if (TextUtils.isBlank(documento) && TextUtils.isBlank(cpfcnpj)) {
                if (ativandoApp) return;
                if (TextUtils.isBlank(migration)) {
                    POSAppearnce.setColorPrimaryCode("#585D78");
                    var intent = new Intent(this, SolicitarCPFCNPJActivity.class);
                    startActivityForResult(intent, 401);
                    return;
                }
                // The migrated document is reused; its first six characters act as activation code
                cpfcnpj = migration;
                // Example: a migration value "12345678000190" gives the code "123456".
                codigoAtivacao = migration.substring(0, 6);
            }
            // Second step: a document is known but no code has been entered yet.
            if (cpfcnpj != null && codigoAtivacao == null) {
                var intent = new Intent(this, SolicitarCodigoAtivacaoActivity.class);
                startActivityForResult(intent, 406);
                return;
            }
            // Reached once both values are set; repeated resumes call ativarTerminal, which
            // ignores calls while ativandoApp is true.
            if (codigoAtivacao != null) {
                ativarTerminal();
                return;
            }
            // Only reached with a stored document and no values from this session; the check
            // starts with no delay unless an error extra arrived.
            long espera = 0;
            if (getIntent().hasExtra("mivivex::erro")) {
                var error = getIntent().getStringExtra("mivivex::erro");
                System.out.println(error);
                ((OperationStore) viewModel.repository).recordError(error);
                // the check waits 3 s on its worker, not on the main thread
                espera = 3000;
            }
            var executor = Executors.newSingleThreadScheduledExecutor();
            executor.schedule(new CnpjAuthTask(viewModel, documento, new ActivityCallback(this)), espera, TimeUnit.MILLISECONDS);
            // Shutting down does not cancel the delayed task, because a scheduled executor still
            // runs delayed tasks after shutdown by default.
            executor.shutdown();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        var factory = new ConnectionViewModelFactory(this);
        viewModel = new ViewModelProvider(this, factory).get(ConnectViewModel.class);
        sharedPreferences = getSharedPreferences("mivivex::preferencia_app", Context.MODE_PRIVATE);
        textViewStatus = findViewById(R.id.textViewStatus);
        // ReconnectTask runs once per onCreate, off the main thread.
        var executor = Executors.newSingleThreadScheduledExecutor();
        executor.execute(new ReconnectTask(viewModel));
        executor.shutdown();
    }

    private void ativarTerminal() {
        if (ativandoApp) return;
        ativandoApp = true;
        // The configuration container is shown before the async call, so it is visible while
        // activation runs.
        var containerConfiguracaoTerminal = findViewById(R.id.containerConfiguracaoTerminal);
        containerConfiguracaoTerminal.setVisibility(View.VISIBLE);
        var observer = new AtivacaoObserver(this);
        viewModel.runAsync(cpfcnpj, codigoAtivacao, observer);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A document that fails isValidDocument drops through to the reset below.
        if (requestCode == 401 && resultCode == RESULT_OK && data != null) {
            var cpfcnpj = data.getStringExtra("cpfcnpj");
            if (TextUtils.isValidDocument(cpfcnpj)) {
                this.cpfcnpj = cpfcnpj;
                return;
            }
        }
        if (requestCode == 406 && resultCode == RESULT_OK && data != null) {
            var autorizacao = data.getStringExtra("codigoAtivacao");
            if (!TextUtils.isBlank(autorizacao)) {
                this.codigoAtivacao = autorizacao;
                return;
            }
        }
        // A cancel, an empty result or an unknown request code clears both values. For example,
        // cancelling the code screen (406) also drops the chosen document, so the chain restarts
        // at the document prompt.
        this.codigoAtivacao = this.cpfcnpj = null;
        Toast.makeText(this, "Operação canceclada", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onResume() {
        super.onResume();
        verificarPermissoes();
    }
}
