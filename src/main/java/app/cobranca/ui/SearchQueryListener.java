/*
 * Applies the search text to the charge list on every keystroke and on submit. Each callback
 * stores the text on the activity, then refilters using the spinner's current comanda choice.
 */
package app.cobranca.ui;

import android.widget.SearchView;

import br.com.mivivex.connecttef.adapters.presentation.cobrancas.CobrancasActivity;

public final class SearchQueryListener implements SearchView.OnQueryTextListener {

    public final CobrancasActivity activity;

    public SearchQueryListener(CobrancasActivity activity) {
        this.activity = activity;
    }

    @Override // android.widget.SearchView.OnQueryTextListener
    public final boolean onQueryTextSubmit(String texto) {
        this.activity.filtroTexto = texto;
        String filtro = (String) this.activity.spinnerFiltro.getSelectedItem();
        // With no spinner selection, the first filter entry is used, as in ComandaSpinnerListener.
        if (filtro == null) {
            filtro = (String) activity.itensFiltro.get(0);
        }
        CobrancasActivity.filtrarCobrancas(this.activity, filtro);
        // Returning true tells SearchView the listener handled the submit, so its default search
        // action is skipped.
        return true;
    }

    @Override // android.widget.SearchView.OnQueryTextListener
    public final boolean onQueryTextChange(String texto) {
        this.activity.filtroTexto = texto;
        String filtro = (String) this.activity.spinnerFiltro.getSelectedItem();
        if (filtro == null) {
            filtro = (String) activity.itensFiltro.get(0);
        }
        CobrancasActivity.filtrarCobrancas(this.activity, filtro);
        return true;
    }
}
