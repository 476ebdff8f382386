/*
 * Periodic task on a Handler's looper that keeps the sync manager's database listener attached. It
 * creates the listener if needed, re-registers it on listRef, and posts itself again a minute
 * later.
 */
package checkout;

import android.os.Handler;

import app.sync.OperationSyncManager;
import app.sync.SyncDataListener;

public final class ConnectionRenewer implements Runnable {
    public final FirebaseLoginObserver loginObserver;
    public final Handler handler;

    public ConnectionRenewer(FirebaseLoginObserver loginObserver, Handler handler) {
        this.loginObserver = loginObserver;
        this.handler = handler;
    }

    // Re-registers the database listener and schedules itself again every minute.
    @Override
    public void run() {
        final OperationSyncManager syncManager = loginObserver.initThread.terminal.connection;
        if (syncManager.listener == null) {
            syncManager.listener = new SyncDataListener(syncManager);
        }
        // Removing before adding keeps a single registration of the same listener instead of
        // stacking one more each minute.
        syncManager.listRef.removeEventListener(syncManager.listener);
        syncManager.listRef.addValueEventListener(syncManager.listener);
        // This self-post is the only scheduling, so the cycle lasts as long as the handler's
        // looper runs.
        handler.postDelayed(this, 60000);
    }
}
