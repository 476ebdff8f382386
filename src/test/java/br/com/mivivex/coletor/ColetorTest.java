package br.com.mivivex.coletor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.room.Room;

import br.com.mivivex.coletor.database.ColetorDatabase;
import br.com.mivivex.coletor.database.RoomItemDao;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = Application.class)
public class ColetorTest {

    private static void esperar(BooleanSupplier condicao) throws InterruptedException {
        for (int i = 0; i < 500 && !condicao.getAsBoolean(); i++) Thread.sleep(10);
        assertTrue(condicao.getAsBoolean());
    }

    @Test
    public void registraSomaRemoveEExportaEmPaginas() throws Exception {
        ColetorDatabase db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), ColetorDatabase.class)
                .allowMainThreadQueries().build();
        RoomItemDao dao = db.itemDao();
        ViewModel viewModel = new ViewModel(dao);
        viewModel.registrarItem("A");
        esperar(() -> dao.somarQuantidade() == 1);
        viewModel.registrarItem("A");
        esperar(() -> dao.buscarItem("A").getQuantidade() == 2);
        for (int i = 0; i < 11; i++) viewModel.registrarItem("C" + i);
        esperar(() -> dao.somarQuantidade() == 13);
        viewModel.removerItem(dao.buscarItem("C0"));
        esperar(() -> dao.buscarItem("C0") == null);

        String[] saida = new String[1];
        viewModel.finalizarColeta(path -> saida[0] = path, e -> saida[0] = "erro " + e);
        esperar(() -> saida[0] != null);
        List<String> linhas = Files.readAllLines(Paths.get(saida[0]));
        // one line per item over two pages of 10, oldest first
        assertEquals(11, new HashSet<>(linhas).size());
        assertEquals(11, linhas.size());
        assertEquals("A", linhas.get(0));
        assertFalse(linhas.contains("C0"));
        assertEquals(0, dao.somarQuantidade());
        assertTrue(dao.buscarItens(10, 0).isEmpty());
        db.close();
    }

    @Test
    public void leituraUnicaDevolveOCodigo() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ColetorActivity tela = Robolectric.buildActivity(ColetorActivity.class,
                new Intent(app, ColetorActivity.class).putExtra("coletaUnica", true)).setup().get();
        ZXingScannerView leitor = tela.findViewById(R.id.zxingScannerView);
        leitor.deliver("");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(tela.isFinishing());
        leitor.deliver("7891234567895");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(tela.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(tela).getResultCode());
        assertEquals("7891234567895", shadowOf(tela).getResultIntent().getStringExtra("codigo"));
    }
}
