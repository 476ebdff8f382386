/*
 * Continues terminal start-up once Terminal.signInAndNotify reports a signed-in Firebase app.
 * onFirebaseReady saves the user id and points the sync manager at the user's
 * "operacoes_terminais" node and the shared "operacoes_gerenciadores" node. It then starts the
 * server connection and switches to the UI thread. startTerminalService schedules
 * ConnectionRenewer, starts the service, closes the loading dialog opened by InitThread and
 * attaches the sync listener. The references are assigned before the listener is added, which this
 * order needs.
 */
package checkout;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import app.sync.OperationSyncManager;
import app.sync.SyncDataListener;

import br.com.belveto.contrato.smartpos.domain.model.Observer;
import br.com.mivivex.connecttef.services.MiviVexService;

import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.Objects;

public final class FirebaseLoginObserver implements Observer {

    public final InitThread initThread;
    public final SharedPreferences preferences;

    public FirebaseLoginObserver(InitThread initThread, SharedPreferences preferences) {
        this.initThread = initThread;
        this.preferences = preferences;
    }

    @Override
    public void update(Object o) {
        onFirebaseReady((FirebaseApp) o);
    }

    public void onFirebaseReady(FirebaseApp app) {
        final FirebaseUser currentUser = FirebaseAuth.getInstance(app).getCurrentUser();
        // Relies on a current user existing. signInAndNotify only calls update after a successful
        // sign-in or when an anonymous user is already present.
        final String uid = currentUser.getUid();
        preferences.edit().putString("uuid", uid).apply();
        final FirebaseDatabase database = FirebaseDatabase.getInstance(app);
        final DatabaseReference databaseReference = database.getReference("operacoes_terminais").child(uid);
        final DatabaseReference dbAdmin = database.getReference("operacoes_gerenciadores");
        initThread.terminal.connection.listRef = databaseReference;
        initThread.terminal.connection.remoteRef = dbAdmin;
        initThread.terminal.connection.currentUser = currentUser;
        // The adapter built in Terminal and carried by InitThread is set on the controller before
        // iniciarConexao uses it.
        initThread.terminal.external.server = initThread.serverAdapter;
        initThread.terminal.external.server.iniciarConexao();
        // Runs on the UI thread because startTerminalService builds a Handler on the calling
        // thread's looper and dismisses a dialog.
        initThread.terminal.domain.activityLauncher.activity.runOnUiThread(() -> startTerminalService(initThread.context));
    }

    public void startTerminalService(Context context) {
        // Called through runOnUiThread, so myLooper is the main looper. On a thread without a
        // looper, requireNonNull would throw.
        final Handler handler = new Handler(Objects.requireNonNull(Looper.myLooper()));
        // The first renewal comes one minute after start, and ConnectionRenewer then repeats every
        // minute.
        handler.postDelayed(new ConnectionRenewer(this, handler), 60000);
        final Intent serviceIntent = new Intent();
        serviceIntent.setComponent(new ComponentName(context, MiviVexService.class));
        // From API 26, a service started with startForegroundService must call startForeground
        // shortly after starting.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(serviceIntent);
        } else {
            context.startService(serviceIntent);
        }
        initThread.terminal.loadingDialog.dismiss();
        final OperationSyncManager syncManager = initThread.terminal.connection;
        if (syncManager.listener == null) {
            syncManager.listener = new SyncDataListener(syncManager);
        }
        // Same remove-then-add as ConnectionRenewer, so repeated calls leave a single
        // registration.
        syncManager.listRef.removeEventListener(syncManager.listener);
        syncManager.listRef.addValueEventListener(syncManager.listener);
    }
}
