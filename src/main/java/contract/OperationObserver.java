package contract;

/**
 * Implemented by app.sync.OperationSyncManager; users cast to it.
 */
public interface OperationObserver {
}
