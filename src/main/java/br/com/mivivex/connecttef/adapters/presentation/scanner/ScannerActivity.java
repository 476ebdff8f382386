/*
 * Shows the list of scanned codes kept in the private "scanners" preferences, where each key is a
 * scanned code and its value is a Gson-serialized ScannedItem holding that code's count. Scan
 * results arrive in onActivityResult, which adds or increments the entry and at once relaunches
 * ColetorActivity for the next single read. Both onResume and item removal show the loading view
 * and start a LoadScannedItemsTask with this activity to refill the list. Button clicks go to
 * listener objects built with this activity, and the header and buttons take a main color saved in
 * the app's preferences.
 */
package br.com.mivivex.connecttef.adapters.presentation.scanner;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.mivivex.coletor.ColetorActivity;
import br.com.mivivex.connecttef.R;

import com.google.gson.Gson;

import scanner.BarcodeScanClickListener;
import scanner.ExitScannerClickListener;
import scanner.LoadScannedItemsTask;
import scanner.QrScanClickListener;
import scanner.ScannedItem;
import scanner.ScannedItemAdapter;
import scanner.SendItemsClickListener;

import app.validation.TextUtils;
import ui.ShapeDrawables;

public class ScannerActivity extends AppCompatActivity {

    /**
     * Store of scanned items keyed by code; it and the adapter are public, so the helper objects
     * handed this activity can reach them.
     */
    public SharedPreferences prefs;
    public ScannedItemAdapter adapter;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scanner);

        this.prefs = getSharedPreferences("scanners", MODE_PRIVATE);

        // Runs when the adapter reports an item and asks before deleting it. On "Sim" the key is
        // removed with apply(), which updates the in-memory map at once, so the reload started
        // right after no longer sees the item.
        Observer<ScannedItem> observer = scannedItem -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(ScannerActivity.this);
            builder.setTitle(String.format("Deseja remover o item '%s'?", scannedItem.code));
            builder.setPositiveButton("Sim", (dialog, which) -> {
                dialog.dismiss();
                prefs.edit().remove(scannedItem.code).apply();

                findViewById(R.id.loading).setVisibility(View.VISIBLE);
                LoadScannedItemsTask loadScannedItemsTask = new LoadScannedItemsTask(this);
                loadScannedItemsTask.start();
            });
            builder.setNegativeButton("Não", (dialog, which) -> dialog.dismiss());
            builder.show();
        };

        this.adapter = new ScannedItemAdapter(observer);

        RecyclerView recyclerView = findViewById(R.id.recyclerViewItensColetados);
        recyclerView.setLayoutManager(new LinearLayoutManager(ScannerActivity.this));
        recyclerView.setAdapter(this.adapter);

        findViewById(R.id.buttonLerBarra).setOnClickListener(new BarcodeScanClickListener(this));
        findViewById(R.id.buttonLerQr).setOnClickListener(new QrScanClickListener(this));
        findViewById(R.id.buttonEnviarItens).setOnClickListener(new SendItemsClickListener(this));
        findViewById(R.id.buttonSairTela).setOnClickListener(new ExitScannerClickListener(this));

        try {
            SharedPreferences pref = getSharedPreferences(
                    "mivivex::preferencia_app",
                    MODE_PRIVATE);

            String corPrincipal = pref.getString("mivivex::TAG_COR_PRINCIPAL", null);

            // A missing or blank color keeps the layout defaults. A malformed value such as
            // "verde" makes Color.parseColor throw before any view changes, and the catch below
            // only logs it. The exit button gets an oval background built from the raw string
            // instead of a flat color.
            if (!TextUtils.isBlank(corPrincipal)) {
                int corPrincipalInt = Color.parseColor(corPrincipal);
                findViewById(R.id.header).setBackgroundColor(corPrincipalInt);
                findViewById(R.id.buttonLerBarra).setBackgroundColor(corPrincipalInt);
                findViewById(R.id.buttonLerQr).setBackgroundColor(corPrincipalInt);
                findViewById(R.id.buttonSairTela).setBackground(ShapeDrawables.createOvalBackground(corPrincipal));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Runs after onCreate and on every return to this screen, such as after a scan, so the
        // list is reloaded from the preferences each time.
        findViewById(R.id.loading).setVisibility(View.VISIBLE);
        LoadScannedItemsTask loadScannedItemsTask = new LoadScannedItemsTask(this);
        loadScannedItemsTask.start();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // requestCode is not checked, so any OK result that carries data counts as a scan.
        if (resultCode == RESULT_OK && data != null) {
            String code = data.getStringExtra("codigo");
            String json = prefs.getString(code, null);
            Gson gson = new Gson();
            ScannedItem scannedItem;

            // The first read of code "789" stores code 789 with count 1. A second read of the same
            // code parses that JSON and saves count 2.
            if (json != null) {
                scannedItem = gson.fromJson(json, ScannedItem.class);
                scannedItem.count++;
            } else {
                scannedItem = new ScannedItem();
                scannedItem.code = code;
                scannedItem.count = 1;
            }

            prefs.edit().putString(code, gson.toJson(scannedItem)).apply();
            // Relaunches the collector in single-read mode right after saving, so reads chain one
            // after another, and each result returns here through this method.
            Intent intent = new Intent(this, ColetorActivity.class);
            intent.putExtra("coletaUnica", true);
            startActivityForResult(intent ,0);
            Toast.makeText(this, "Leitura realizada com sucesso. Volte para tela anterior para conferir a lista de itens coletados", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public final void onBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(ScannerActivity.this);
        builder.setTitle("Cancelar operação");
        builder.setMessage("Deseja descartar todos os itens e cancelar a coleta?");
        builder.setPositiveButton("Sim", (dialog, which) -> {
            dialog.dismiss();
            // clear() removes every key in the "scanners" file, so all collected items are gone
            // before RESULT_OK with an empty intent is returned.
            prefs.edit().clear().apply();
            setResult(RESULT_OK, new Intent());
            finish();
        });
        builder.setNegativeButton("Não", (dialog, which) -> dialog.dismiss());
        builder.show();
    }

}
