/*
 * Supplies SignInViewModel instances through the base factory, taking the terminal linker from the
 * application's DomainModule.
 */
package app.factory;

import android.content.Context;

import androidx.lifecycle.ViewModel;

import app.login.SignInViewModel;

import checkout.DomainModule;

public final class HistoryViewModelFactory extends BaseViewModelFactory {
    public HistoryViewModelFactory(Context context) {
        super(context);
    }

    /**
     * Builds a new SignInViewModel that needs only the DomainModule's terminal linker.
     */
    @Override
    public final ViewModel createViewModel() {
        return new SignInViewModel(
                ((DomainModule) injector.applicationModule().domainModule()).terminalLinker
        );
    }

}
