package app.cobranca.ui;

import android.view.View;
import android.widget.ArrayAdapter;

import br.com.mivivex.connecttef.R;
import br.com.mivivex.connecttef.adapters.presentation.cobrancas.CobrancasActivity;
import br.com.mivivex.core.domain.model.DomainModelIntpos;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

public final class CobrancasLoader implements Runnable {

    public final CobrancasActivity activity;

    public CobrancasLoader(CobrancasActivity activity) {
        this.activity = activity;
    }

    @Override // java.lang.Runnable
    public final void run() {

        // Replaces the activity's list reference outright; the sort on the next line reorders that
        // returned list in place.
        this.activity.listaCobrancas = this.activity.viewModel.dataSource.getPendingOperations();

        Collections.sort(this.activity.listaCobrancas, new SyncDateComparator());

        if (!this.activity.listaCobrancas.isEmpty()) {
            this.activity.findViewById(R.id.containerNenhumaCobranca).setVisibility(View.GONE);

            this.activity.recyclerCobrancas.setVisibility(View.VISIBLE);
        } else {
            this.activity.recyclerCobrancas.setVisibility(View.GONE);
            this.activity.findViewById(R.id.containerNenhumaCobranca).setVisibility(View.VISIBLE);
        }

        // Filter options: "Todos" plus each distinct comanda identifier.
        this.activity.itensFiltro = new ArrayList();
        this.activity.itensFiltro.add("Todos");
        // Used as a set: the keys deduplicate identifiers, so two charges of comanda A give one
        // filter entry. HashMap key order is unspecified, so the order of identifiers in the
        // spinner can differ between loads.
        HashMap hashMap = new HashMap();

        Iterator iterator = this.activity.listaCobrancas.iterator();
        while (iterator.hasNext()) {

            DomainModelIntpos intpos = (DomainModelIntpos) iterator.next();
            // Charges without a comanda add no filter entry but stay in the list.
            if (intpos.comanda == null) continue;
            String identificador = intpos.comanda.identificador;
            hashMap.put(identificador, identificador);
        }
        this.activity.itensFiltro.addAll(hashMap.keySet());

        // Read before the adapter is replaced because a new adapter resets the selection. The same
        // index is restored even if the entries behind it changed, so position 2 may now name a
        // different comanda.
        int selectedItemPosition = this.activity.spinnerFiltro.getSelectedItemPosition();
        this.activity.spinnerAdapter = new ArrayAdapter(this.activity, android.R.layout.simple_spinner_dropdown_item, this.activity.itensFiltro);
        this.activity.spinnerFiltro.setAdapter(this.activity.spinnerAdapter);
        this.activity.spinnerFiltro.setSelection(selectedItemPosition);
    }
}
