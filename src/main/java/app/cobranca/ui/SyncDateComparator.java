package app.cobranca.ui;

import br.com.mivivex.core.domain.model.DomainModelIntpos;

import java.util.Comparator;

/**
 * Orders by synchronization date, newest first.
 */
public final class SyncDateComparator implements Comparator {

    @Override // java.util.Comparator
    public final int compare(Object obj, Object obj2) {
        DomainModelIntpos receipt = (DomainModelIntpos) obj;
        DomainModelIntpos receipt2 = (DomainModelIntpos) obj2;
        return receipt2.getDataSincronizacao().compareTo(receipt.getDataSincronizacao());
    }
}
