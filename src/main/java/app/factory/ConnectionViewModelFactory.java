/*
 * Builds a ConnectViewModel from the PosController that the application module's moduleExternal()
 * returns, using its operation store, auth manager, SmartPOS instance and sync store.
 */
package app.factory;

import android.content.Context;

import androidx.lifecycle.ViewModel;

import connect.ConnectViewModel;

import checkout.PosController;

public final class ConnectionViewModelFactory extends BaseViewModelFactory {
    public ConnectionViewModelFactory(Context context) {
        super(context);
    }

    @Override
    public final ViewModel createViewModel() {
        // moduleExternal() is fetched and cast again for each argument; a result that is not a
        // PosController fails with ClassCastException.
        return new ConnectViewModel(
                ((PosController) injector.applicationModule().moduleExternal()).operationStore,
                ((PosController) injector.applicationModule().moduleExternal()).authManager,
                ((PosController) injector.applicationModule().moduleExternal()).smartPOSDeps.getSmartPOS(),
                ((PosController) injector.applicationModule().moduleExternal()).syncStore
        );
    }
}
