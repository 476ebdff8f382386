/*
 * Reapplies the charge filter each time the comanda spinner selection changes, passing the
 * selected label to CobrancasActivity.filtrarCobrancas.
 */
package app.cobranca.ui;

import android.view.View;
import android.widget.AdapterView;

import br.com.mivivex.connecttef.adapters.presentation.cobrancas.CobrancasActivity;

public final class ComandaSpinnerListener implements AdapterView.OnItemSelectedListener {

    public final CobrancasActivity activity;

    public ComandaSpinnerListener(CobrancasActivity activity) {
        this.activity = activity;
    }

    @Override // android.widget.AdapterView.OnItemSelectedListener
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        String valorSelecionado;
        String item = (String) this.activity.spinnerAdapter.getItem(position);
        if (item == null) {
            valorSelecionado = (String) activity.itensFiltro.get(0);
        } else {
            valorSelecionado = item;
        }
        CobrancasActivity.filtrarCobrancas(this.activity, valorSelecionado);
    }

    /**
     * Clearing the selection leaves the current filter unchanged.
     */
    @Override // android.widget.AdapterView.OnItemSelectedListener
    public final void onNothingSelected(AdapterView<?> parent) {

    }
}
