/*
 * Comparator used by CobrancasLoader to sort pending charges; it reverses natural date order by
 * swapping the arguments.
 */
package app.cobranca.ui;

import br.com.mivivex.core.domain.model.DomainModelIntpos;

import java.util.Comparator;

/**
 * Orders by synchronization date, newest first.
 */
public final class SyncDateComparator implements Comparator {

    @Override // java.util.Comparator
    public final int compare(Object obj, Object obj2) {
        DomainModelIntpos cobranca = (DomainModelIntpos) obj;
        DomainModelIntpos outra = (DomainModelIntpos) obj2;
        // The arguments are swapped (outra before cobranca), so when cobranca is newer the result
        // is negative and cobranca sorts first.
        return outra.getDataSincronizacao().compareTo(cobranca.getDataSincronizacao());
    }
}
