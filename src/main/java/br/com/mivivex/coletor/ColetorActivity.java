/*
 * Runs a camera barcode reader in one of two modes: it either returns one scanned code to the
 * caller, or, in collection mode, records each scan through ViewModel and shows the growing list
 * in BottomSheetColetas. The "coletaUnica" intent extra chooses the mode at creation. Scans arrive
 * in handleResult, and destravarLeitor re-arms the reader after a result or after the camera was
 * stopped for a sheet. ViewModel callbacks come back on worker threads, so each UI change they
 * cause here is posted with runOnUiThread. Results go back through the launching intent with the
 * extras "codigo", "path" or "cancelado".
 */
package br.com.mivivex.coletor;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.paging.PagedList;

import br.com.mivivex.coletor.database.ItemEntity;
import br.com.mivivex.coletor.database.ViewModelFactory;
import br.com.mivivex.coletor.popups.BottomSheetColetas;
import br.com.mivivex.coletor.popups.BottomSheetErrorFinalizacao;
import br.com.mivivex.coletor.popups.BottomSheetExcluirItem;
import br.com.mivivex.coletor.popups.BottomSheetQuantidade;

import com.google.zxing.Result;

import java.lang.reflect.Field;

import me.dm7.barcodescanner.core.CameraWrapper;
import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class ColetorActivity extends AppCompatActivity implements ZXingScannerView.ResultHandler {

    private ZXingScannerView scannerView;

    private ToneGenerator toneGenerator;

    private ViewModel viewModel;

    private BottomSheetColetas bottomSheetColetas;

    /**
     * True when the activity is launched to read one code only. In that mode the list sheet is
     * never shown, and the first non-empty scan ends the activity.
     */
    private boolean coletaUnica;

    /**
     * The last distinct code that was registered. Scanning the same code again adjusts the last
     * item through the sheet instead of registering it again.
     */
    private String ultimoCodigo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coletor);
        scannerView = findViewById(R.id.zxingScannerView);

        final ViewModelFactory viewModelFactory = new ViewModelFactory(this);
        viewModel = new ViewModelProvider(this, viewModelFactory).get(ViewModel.class);
        coletaUnica = getIntent().getBooleanExtra("coletaUnica", false);
        setAutoFocus();
        scannerView.setOnClickListener(v -> {
            alterarEstadoFlash();
        });
        // ToneGenerator creation can throw a runtime exception. When it does, toneGenerator stays
        // null and scans play no beep, because handleResult checks for null.
        try {
            toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME);
        } catch (Exception e) {
            e.printStackTrace();
        }

        bottomSheetColetas = new BottomSheetColetas(this, new ColetaListener() {
            @Override
            public void onClickFlash() {
                alterarEstadoFlash();
            }

            @Override
            public void onClickItem(ItemEntity item) {
                // The camera stays stopped while the quantity sheet is open. destravarLeitor,
                // below, restarts it once the callback fires.
                scannerView.stopCamera();
                BottomSheetQuantidade bottomSheetQuantidade = new BottomSheetQuantidade(ColetorActivity.this, item, atual -> {
                    // Nothing is saved if the chosen quantity equals the stored one. For example,
                    // with 3 stored, choosing 5 saves 5, while choosing 0 asks for a delete
                    // instead.
                    if (item.getQuantidade() != atual) {
                        if (atual == 0) {
                            BottomSheetExcluirItem bottomSheetExcluir = new BottomSheetExcluirItem(ColetorActivity.this, item.getValor(), new Observer<Boolean>() {
                                @Override
                                public void onChanged(Boolean excluir) {
                                    if (excluir) {
                                        viewModel.removerItem(item);
                                    } else {
                                        // Declining the delete reopens the quantity sheet for the
                                        // same item, which stops the camera again.
                                        onClickItem(item);
                                    }
                                }
                            });
                            bottomSheetExcluir.show();
                        } else {
                            item.setQuantidade(atual);
                            viewModel.atualizarItem(item);
                        }
                    }
                    // Runs whenever this callback fires, including the zero case, so the reader
                    // restarts while the delete confirmation is still showing.
                    destravarLeitor();
                });
                bottomSheetQuantidade.show();
            }

            @Override
            public void removerTodosItens() {
                viewModel.removerTodosItens();
            }

            @Override
            public void cancelarColeta() {
                bottomSheetColetas.dismiss();
                final ProgressDialog dialog = new ProgressDialog(ColetorActivity.this);
                dialog.setMessage("Cancelando coleta...");
                dialog.show();
                // The callback runs on the ViewModel's worker thread after all items are deleted,
                // so dismissing the dialog and finishing are posted to the UI thread. The
                // launching intent is reused as result data, so its own extras go back along with
                // "cancelado".
                viewModel.cancelarColeta(unused -> runOnUiThread(() -> {
                    dialog.dismiss();
                    Intent data = getIntent();
                    data.putExtra("cancelado", true);
                    setResult(Activity.RESULT_OK, data);
                    finish();
                }));
            }

            @Override
            public void interromperColeta() {
                scannerView.stopCamera();
            }

            @Override
            public void retornarColeta() {
                destravarLeitor();
            }

            @Override
            public void finalizarColeta() {
                final ProgressDialog dialog = new ProgressDialog(ColetorActivity.this);
                dialog.setMessage("Finalizando coleta...");
                dialog.show();
                // On success the exported file path goes back under "path". On failure the stack
                // trace is printed and an error sheet offers a retry.
                viewModel.finalizarColeta(path -> runOnUiThread(() -> {
                    dialog.dismiss();
                    Intent data = getIntent();
                    data.putExtra("path", path);
                    setResult(Activity.RESULT_OK, data);
                    finish();
                }), exception -> runOnUiThread(() -> {
                    dialog.dismiss();
                    exception.printStackTrace();
                    new BottomSheetErrorFinalizacao(ColetorActivity.this, value -> {
                        // Tenta finalizar novamente
                        if (value) {
                            // Calls this listener's finalizarColeta again, which shows a new
                            // progress dialog and repeats the whole export.
                            finalizarColeta();
                        }
                    }).show();
                }));
            }
        });
        if (!coletaUnica) {
            bottomSheetColetas.show();
        }
        // getItens yields a LiveData that holds the paged LiveData, so the outer observer
        // subscribes to the inner one once it is posted. Each new page list refreshes the sheet
        // and starts a sum query, whose result arrives on a worker thread.
        viewModel.getItens().observe(this, data -> data.observe(this, new Observer<PagedList<ItemEntity>>() {
            @Override
            public void onChanged(PagedList<ItemEntity> itemEntities) {
                bottomSheetColetas.atualizarItens(itemEntities);
                viewModel.somarQuantidadeItens(new Observer<Integer>() {
                    @Override
                    public void onChanged(Integer integer) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                bottomSheetColetas.alterarQuantidadeItens(integer);
                            }
                        });
                    }
                });
            }
        }));
    }

    /**
     * Toggles the torch. It is reached by tapping the preview or through the sheet's flash action.
     */
    private void alterarEstadoFlash() {
        scannerView.setFlash(!scannerView.getFlash());
    }

    @Override
    public void onResume() {
        super.onResume();
        start();
    }

    @Override
    public void onPause() {
        super.onPause();
        scannerView.stopCamera();
    }

    /**
     * Asks for the camera permission first and the storage permission second, one per call. The
     * reader is armed only when both are granted. Because onResume calls this method, it runs
     * again each time the activity resumes.
     */
    private void start() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 0);
        } else if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        } else {
            destravarLeitor();
        }
    }

    @Override
    public void handleResult(Result rawResult) {
        String codigo = rawResult.getText();
        if (codigo.isEmpty()) {
            destravarLeitor();
        } else if (coletaUnica) {
            Intent data = getIntent();
            data.putExtra("codigo", codigo);
            setResult(Activity.RESULT_OK, data);
            finish();
        } else {
            if (codigo.equals(ultimoCodigo)) {
                bottomSheetColetas.alterarQuantidadeItemUltimoItem();
            } else {
                // The reader is re-armed before the beep and before registrarItem, which runs on
                // its own thread.
                destravarLeitor();
                ultimoCodigo = codigo;
                if (toneGenerator != null) toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP, 150);
                viewModel.registrarItem(rawResult.getText());
            }
        }
    }

    /**
     * Sets this activity back as the scanner's result handler and starts the camera. It is used
     * after results and after the camera was stopped for a sheet.
     */
    private void destravarLeitor() {
        scannerView.setResultHandler(this);
        scannerView.startCamera();
    }

    /**
     * Ativa o foco contínuo acessando, por reflexão, a câmera interna do leitor.
     */
    private void setAutoFocus() {
        // getDeclaredFields sees only fields declared by the view's runtime class, not inherited
        // ones. The first CameraWrapper field that holds a non-null value ends the search, whether
        // or not its camera is open, while a null value moves on to the next field.
        Field[] declaredFields = scannerView.getClass().getDeclaredFields();

        for (Field field : declaredFields) {
            if (field.getType() == CameraWrapper.class) {
                field.setAccessible(true);
                try {
                    CameraWrapper cameraWrapper = (CameraWrapper) field.get(scannerView);

                    if (cameraWrapper != null) {
                        if (cameraWrapper.mCamera != null) {
                            try {
                                Camera.Parameters params = cameraWrapper.mCamera.getParameters();
                                params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                                cameraWrapper.mCamera.setParameters(params);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    }
                } catch (IllegalAccessException e) {
                    // An access failure stops the search without changing the focus mode.
                    e.printStackTrace();
                    break;
                }
            }
        }
    }
}
