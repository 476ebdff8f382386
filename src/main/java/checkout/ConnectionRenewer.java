package checkout;

import android.os.Handler;

import app.sync.OperationSyncManager;
import app.sync.SyncDataListener;

public final class ConnectionRenewer implements Runnable {
    public final FirebaseLoginObserver host;
    public final Handler handler;

    public ConnectionRenewer(FirebaseLoginObserver host, Handler handler) {
        this.host = host;
        this.handler = handler;
    }

    // Re-registers the database listener and schedules itself again every minute.
    @Override
    public void run() {
        final OperationSyncManager smartDatabaseAdapter = host.launcher.terminal.connection;
        if (smartDatabaseAdapter.listener == null) {
            smartDatabaseAdapter.listener = new SyncDataListener(smartDatabaseAdapter);
        }
        smartDatabaseAdapter.listRef.removeEventListener(smartDatabaseAdapter.listener);
        smartDatabaseAdapter.listRef.addValueEventListener(smartDatabaseAdapter.listener);
        handler.postDelayed(this, 60000);
    }
}
