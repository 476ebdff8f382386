/*
 * Feeds statuses to the app's operation store and reads back the current operation, the last
 * execution, and the JSON entries in its hashStore and pendingStore preferences. Each test starts
 * with another app's activity faked on top and the started-activity queue drained, so any activity
 * start seen afterwards was caused by updateStatus.
 */
package app.storage;

import static br.com.mivivex.core.domain.model.DomainModelStatusOperacao.AUTORIZADA_ADIQUIRENTE;
import static br.com.mivivex.core.domain.model.DomainModelStatusOperacao.ENVIADA_ADIQUIRENTE;
import static br.com.mivivex.core.domain.model.DomainModelStatusOperacao.NEGADA_ADIQUIRENTE;
import static br.com.mivivex.core.domain.model.DomainModelStatusOperacao.RECEBIDA_POS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;

import br.com.mivivex.connecttef.ConnectTEFActivity;
import br.com.mivivex.core.app.injector.Injector;
import br.com.mivivex.core.domain.model.DomainModelIntpos;
import checkout.Terminal;
import com.google.gson.Gson;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The operation slot: intermediate statuses keep it, final ones record the result and free it. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class OperationStoreTest {
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Taken from the application module, so it uses the same preference stores as the running app.
     */
    final OperationStore store = ((Terminal) ((Injector) app).applicationModule()).external.getOperationStore();

    /** Another app on top: a final status then brings the app's own screen back. */
    public static void foreignAppOnTop() {
        Application app = RuntimeEnvironment.getApplication();
        ActivityManager.RunningTaskInfo info = new ActivityManager.RunningTaskInfo();
        // Any package other than the app's own will do here.
        info.topActivity = new ComponentName("com.other", "com.other.Main");
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(List.of(info));
    }

    @Before
    public void setUp() {
        // Fakes the foreign task, then pops every queued activity start, so getNextStartedActivity
        // later returns only starts caused by the test.
        foreignAppOnTop();
        while (shadowOf(app).getNextStartedActivity() != null) ;
    }

    /**
     * Uses the same string for identificacao and hash, so result(id) finds the stored entry under
     * the id.
     */
    static DomainModelIntpos op(String id) {
        DomainModelIntpos op = new DomainModelIntpos();
        op.setIdentificacao(id);
        op.setHash(id);
        op.setHeader("CRT");
        return op;
    }

    DomainModelIntpos result(String hash) {
        // Parses the JSON kept under the hash with Gson. A missing key gives null JSON, and Gson
        // then returns null.
        return new Gson().fromJson(store.hashStore.getString(hash, null), DomainModelIntpos.class);
    }

    @Test
    public void intermediateStatusKeepsTheOperationCurrentAndUnfinished() {
        DomainModelIntpos sale = op("O1");
        store.updateStatus(sale, RECEBIDA_POS);
        store.updateStatus(sale, ENVIADA_ADIQUIRENTE);
        DomainModelIntpos current = store.getCurrentOperation();
        assertEquals(ENVIADA_ADIQUIRENTE, current.getStatusOperacao());
        assertFalse(current.isExecutada());
        // Each status is appended in the order given, each one followed by ||.
        assertEquals("RECEBIDA_POS||ENVIADA_ADIQUIRENTE||", current.getHistorico());
        // After the second update, the stored result still holds the first status, RECEBIDA_POS.
        assertEquals(RECEBIDA_POS, result("O1").getStatusOperacao());
        // Intermediate statuses start no activity, even with another app on top.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void finalStatusRecordsTheResultAndFreesTheSlotUnlessConfirmationIsAwaited() {
        DomainModelIntpos sale = op("F1");
        // commit() writes synchronously, so the pending entry exists before updateStatus runs.
        store.pendingStore.edit().putString("F1", "{}").commit();
        store.updateStatus(sale, AUTORIZADA_ADIQUIRENTE);
        // With aguardarConfirmacao left at its default, the final status marks the operation
        // executed but keeps it current.
        assertTrue(store.getCurrentOperation().isExecutada());

        sale.setAguardarConfirmacao(false);
        store.updateStatus(sale, AUTORIZADA_ADIQUIRENTE);
        // With no confirmation awaited, the slot is freed and F1 becomes the last execution.
        assertNull(store.getCurrentOperation());
        assertEquals("F1", store.getLastExecution().getIdentificacao());
        assertEquals(AUTORIZADA_ADIQUIRENTE, result("F1").getStatusOperacao());
        assertTrue(result("F1").isExecutada());
        // The pending entry for F1 is removed once its result is recorded.
        assertFalse(store.pendingStore.contains("F1"));
        // Because com.other is on top, the final status brings ConnectTEFActivity forward.
        assertEquals(ConnectTEFActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // a denied charge that was queued for the operator stays queued, with no result to deliver
        DomainModelIntpos charge = op("N1");
        // naoExecutar is what sets this charge apart from F1.
        charge.naoExecutar = true;
        store.pendingStore.edit().putString("N1", "{}").commit();
        store.updateStatus(charge, NEGADA_ADIQUIRENTE);
        assertTrue(store.pendingStore.contains("N1"));
        assertNull(store.hashStore.getString("N1", null));
    }
}
