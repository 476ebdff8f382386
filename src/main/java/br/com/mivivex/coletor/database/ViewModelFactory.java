/*
 * Supplies the collector's ViewModel, wired to the shared database's item DAO.
 */
package br.com.mivivex.coletor.database;

import android.content.Context;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

public class ViewModelFactory implements ViewModelProvider.Factory {

    private final Context context;

    public ViewModelFactory(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        // Always builds the coletor ViewModel; asking for any other class makes cast throw
        // ClassCastException.
        return modelClass.cast(new br.com.mivivex.coletor.ViewModel(ColetorDatabase.getInstance(context).itemDao()));
    }
}
