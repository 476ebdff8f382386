package app.cobranca.ui;

import android.widget.SearchView;

import br.com.mivivex.connecttef.adapters.presentation.cobrancas.CobrancasActivity;

public final class SearchQueryListener implements SearchView.OnQueryTextListener {

    public final CobrancasActivity activity;

    public SearchQueryListener(CobrancasActivity activity) {
        this.activity = activity;
    }

    @Override // android.widget.SearchView.OnQueryTextListener
    public final boolean onQueryTextSubmit(String str) {
        this.activity.filtroTexto = str;
        String str2 = (String) this.activity.spinnerFiltro.getSelectedItem();
        if (str2 == null) {
            str2 = (String) activity.itensFiltro.get(0);
        }
        CobrancasActivity.filtrarCobrancas(this.activity, str2);
        return true;
    }

    @Override // android.widget.SearchView.OnQueryTextListener
    public final boolean onQueryTextChange(String str) {
        this.activity.filtroTexto = str;
        String str2 = (String) this.activity.spinnerFiltro.getSelectedItem();
        if (str2 == null) {
            str2 = (String) activity.itensFiltro.get(0);
        }
        CobrancasActivity.filtrarCobrancas(this.activity, str2);
        return true;
    }
}
