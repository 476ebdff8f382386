/*
 * Builds SmartPOSViewModel with one list entry per TipoOperacaoPOS constant, in declaration order,
 * plus the SmartPOS instance supplied by the application.
 */
package br.com.belveto.android.smartpos.domain.ui.smartpos;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import br.com.belveto.android.componentes.adapter.ItemAdapter;
import br.com.belveto.android.smartpos.domain.model.TipoOperacaoPOS;
import br.com.belveto.contrato.smartpos.app.SmartPOSDeps;

import java.util.ArrayList;
import java.util.List;

public class SmartPOSViewModelFactory implements ViewModelProvider.Factory {

    private final Context context;

    public SmartPOSViewModelFactory(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // The application class must implement SmartPOSDeps; otherwise this cast throws
        // ClassCastException.
        SmartPOSDeps smartPOSDeps = (SmartPOSDeps) context;
        List<ItemAdapter<TipoOperacaoPOS>> operacoes = new ArrayList<>();

        for (TipoOperacaoPOS operacao : TipoOperacaoPOS.values()) {
            // Each entry pairs the enum value with its title and description for display.
            operacoes.add(new ItemAdapter<>(operacao, operacao.getTitulo(), operacao.getDescricao()));
        }

        // modelClass.cast throws ClassCastException if the requested class is neither
        // SmartPOSViewModel nor one of its supertypes.
        T viewModel = modelClass.cast(new SmartPOSViewModel(operacoes, smartPOSDeps.getSmartPOS()));
        if(viewModel != null) return viewModel;
        throw new IllegalArgumentException("Unknown ViewModel class");
    }
}
