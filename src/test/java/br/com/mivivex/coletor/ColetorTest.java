/*
 * Tests the barcode collector in two ways: its ViewModel against an in-memory Room database, and
 * ColetorActivity through its scanner view and the sheet dialog that shows the count and the list.
 * Database work finishes off the test thread, so the tests poll with esperar, which also advances
 * the main looper so UI updates can land. abrir empties the per-process database and grants the
 * camera and storage permissions before each screen test. ultima returns the newest dialog, so a
 * test can tell the sheet apart from the dialogs opened over it.
 */
package br.com.mivivex.coletor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.room.Room;

import br.com.mivivex.coletor.database.ColetorDatabase;
import br.com.mivivex.coletor.database.RoomItemDao;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = Application.class)
public class ColetorTest {

    /**
     * Polls up to 500 times, each time sleeping 10 ms and advancing the main looper by 10 ms,
     * about 5 s in all. It then asserts the condition, so a timeout fails the test.
     */
    private static void esperar(BooleanSupplier condicao) throws InterruptedException {
        for (int i = 0; i < 500 && !condicao.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        assertTrue(condicao.getAsBoolean());
    }

    private static ActivityController<ColetorActivity> abrir(boolean coletaUnica) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // a fresh install: the database is one per process, and the process outlives a test
        Executors.newSingleThreadExecutor().submit(ColetorDatabase.getInstance(app)::clearAllTables).get();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // setup() runs through resume, so the reader is on when the test starts delivering codes.
        return Robolectric.buildActivity(ColetorActivity.class,
                new Intent(app, ColetorActivity.class).putExtra("coletaUnica", coletaUnica)).setup();
    }

    private static Dialog ultima() {
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void registraSomaRemoveEExportaEmPaginas() throws Exception {
        // allowMainThreadQueries lets the polled lambdas call the dao directly on the test thread.
        ColetorDatabase db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), ColetorDatabase.class)
                .allowMainThreadQueries().build();
        RoomItemDao dao = db.itemDao();
        ViewModel viewModel = new ViewModel(dao);
        viewModel.registrarItem("A");
        // Each registration finishes asynchronously, so the sum is polled.
        esperar(() -> dao.somarQuantidade() == 1);
        viewModel.registrarItem("A");
        // A repeated code raises the quantity of its entry instead of adding another entry.
        esperar(() -> dao.buscarItem("A").getQuantidade() == 2);
        for (int i = 0; i < 11; i++) viewModel.registrarItem("C" + i);
        // Eleven more codes, C0 to C10: A's 2 plus 11 gives 13.
        esperar(() -> dao.somarQuantidade() == 13);
        viewModel.removerItem(dao.buscarItem("C0"));
        esperar(() -> dao.buscarItem("C0") == null);

        String[] saida = new String[1];
        // The array lets both callbacks assign the outcome. An error is stored too, so the wait
        // ends either way.
        viewModel.finalizarColeta(path -> saida[0] = path, e -> saida[0] = "erro " + e);
        esperar(() -> saida[0] != null);
        List<String> linhas = Files.readAllLines(Paths.get(saida[0]));
        // one line per item over two pages of 10, oldest first
        assertEquals(11, new HashSet<>(linhas).size());
        assertEquals(11, linhas.size());
        assertEquals("A", linhas.get(0));
        assertFalse(linhas.contains("C0"));
        // Finishing empties the table: the sum is 0 and the first page is empty.
        assertEquals(0, dao.somarQuantidade());
        assertTrue(dao.buscarItens(10, 0).isEmpty());

        // scans of one code in quick succession, each on its own thread, all count, in one entry
        for (int i = 0; i < 20; i++) viewModel.registrarItem("D");
        esperar(() -> dao.somarQuantidade() == 20);
        assertEquals(20, dao.buscarItem("D").getQuantidade());
        db.close();
    }

    @Test
    public void leituraUnicaDevolveOCodigo() throws Exception {
        ActivityController<ColetorActivity> controle = abrir(true);
        ColetorActivity tela = controle.get();
        ZXingScannerView leitor = tela.findViewById(R.id.zxingScannerView);
        // paused under another screen, the reader is off
        controle.pause();
        // A code delivered while the screen is paused is ignored, so the screen stays open.
        leitor.deliver("123");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(tela.isFinishing());
        controle.resume();
        // An empty code is ignored too.
        leitor.deliver("");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(tela.isFinishing());
        // A real code finishes a single-read screen at once and is returned under codigo.
        leitor.deliver("7891234567895");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(tela.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(tela).getResultCode());
        assertEquals("7891234567895", shadowOf(tela).getResultIntent().getStringExtra("codigo"));
    }

    @Test
    public void coletaSomaEditaExcluiLimpaEFinaliza() throws Exception {
        ColetorActivity tela = abrir(false).get();
        // The sheet is the dialog open right after setup; later dialogs are compared against it.
        Dialog folha = ultima();
        TextView total = folha.findViewById(R.id.textViewCountItens);
        RecyclerView lista = folha.findViewById(R.id.recyclerViewColetas);
        ZXingScannerView leitor = tela.findViewById(R.id.zxingScannerView);
        leitor.deliver("A");
        // The total on the sheet follows each new code.
        esperar(() -> "1".contentEquals(total.getText()));
        leitor.deliver("B");
        esperar(() -> "2".contentEquals(total.getText()) && lista.getChildCount() == 2);
        // the same code again opens the quantity of the newest item
        leitor.deliver("B");
        // A new dialog over the sheet shows that the quantity editor has opened.
        esperar(() -> ultima() != folha);
        // The editor names the item it edits, here B.
        assertTrue(((TextView) ultima().findViewById(R.id.txtDescricaoItem)).getText().toString().contains(" B "));
        // One more on B's quantity takes the total from 2 to 3.
        ultima().findViewById(R.id.maisQuantidade).performClick();
        ultima().findViewById(R.id.btnConfirmar).performClick();
        esperar(() -> "3".contentEquals(total.getText()));
        // a tap on A (now second), quantity 0, confirmed: A goes
        lista.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertTrue(((TextView) ultima().findViewById(R.id.txtDescricaoItem)).getText().toString().contains(" A "));
        ultima().findViewById(R.id.btnExcluirItem).performClick();
        ultima().findViewById(R.id.btnConfirmar).performClick();
        // Deleting A leaves B's quantity of 2.
        esperar(() -> "2".contentEquals(total.getText()));
        // list mode, remove all, back to reading
        folha.findViewById(R.id.textViewExibirItens).performClick();
        folha.findViewById(R.id.textViewExibirItens).performClick();
        // Confirms the remove-all dialog, after which the sheet shows its empty view.
        ultima().findViewById(R.id.btnConfirmar).performClick();
        esperar(() -> folha.findViewById(R.id.noData).getVisibility() == View.VISIBLE);
        // Reading works again after the clear.
        leitor.deliver("C");
        esperar(() -> "1".contentEquals(total.getText()));
        // Finishing is confirmed in a dialog before the screen closes with the file's path.
        folha.findViewById(R.id.linearLayoutFinalizarColeta1).performClick();
        ultima().findViewById(R.id.btnConfirmar).performClick();
        esperar(tela::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(tela).getResultCode());
        String path = shadowOf(tela).getResultIntent().getStringExtra("path");
        // The file holds one line per item left, here only C.
        assertTrue(path.endsWith("/Documents/Coletor/coleta.txt"));
        assertEquals(List.of("C"), Files.readAllLines(Paths.get(path)));
    }

    @Test
    public void lanternaECancelamento() throws Exception {
        ColetorActivity tela = abrir(false).get();
        Dialog folha = ultima();
        ZXingScannerView leitor = tela.findViewById(R.id.zxingScannerView);
        // A click on the scanner view turns the flash on.
        leitor.performClick();
        assertTrue(leitor.getFlash());
        // A down event at (-1,-1), outside the sheet's views, turns the flash off again.
        folha.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, -1, -1, 0));
        assertFalse(leitor.getFlash());

        leitor.deliver("X");
        esperar(() -> "1".contentEquals(((TextView) folha.findViewById(R.id.textViewCountItens)).getText()));
        // Cancelling also asks for confirmation.
        folha.findViewById(R.id.iconCancelarColeta).performClick();
        ultima().findViewById(R.id.btnConfirmar).performClick();
        esperar(tela::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(tela).getResultCode());
        // A cancel still reports RESULT_OK. The caller reads cancelado to tell it apart.
        assertTrue(shadowOf(tela).getResultIntent().getBooleanExtra("cancelado", false));
        RoomItemDao dao = ColetorDatabase.getInstance(tela).itemDao();
        // The shared database is emptied on cancel. The sum is read on an executor, because Room
        // rejects main-thread queries on this database.
        assertEquals(0, (int) Executors.newSingleThreadExecutor().submit(dao::somarQuantidade).get());
    }
}
