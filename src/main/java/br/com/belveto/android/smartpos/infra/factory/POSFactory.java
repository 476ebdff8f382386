/*
 * Wires a new POSMapperImpl into a new POSAdapter and returns it as a POS, so each call yields an
 * independent instance.
 */
package br.com.belveto.android.smartpos.infra.factory;

import br.com.belveto.android.smartpos.app.POS;
import br.com.belveto.android.smartpos.infra.adapters.POSAdapter;
import br.com.belveto.android.smartpos.infra.mappers.POSMapperImpl;

public class POSFactory {

    public static POS create() {
        POSMapperImpl mapper = new POSMapperImpl();
        return new POSAdapter(mapper);
    }
}
