/*
 * Builds a CobrancasViewModel, taking the operation store and SmartPOS instance from the
 * PosController and the activity launcher and receipt builder from the DomainModule.
 */
package app.factory;

import android.content.Context;

import androidx.lifecycle.ViewModel;

import app.cobranca.ui.CobrancasViewModel;

import checkout.DomainModule;
import checkout.PosController;

public final class OperationViewModelFactory extends BaseViewModelFactory {

    public OperationViewModelFactory(Context context) {
        super(context);
    }

    @Override
    public final ViewModel createViewModel() {
        // Each argument resolves its module again and casts it, so both casts must hold or
        // creation fails with ClassCastException.
        return new CobrancasViewModel(
                ((PosController) injector.applicationModule().moduleExternal()).operationStore,
                ((DomainModule) injector.applicationModule().domainModule()).activityLauncher,
                ((PosController) injector.applicationModule().moduleExternal()).smartPOSDeps.getSmartPOS(),
                ((DomainModule) injector.applicationModule().domainModule()).receiptBuilder
        );
    }


}
