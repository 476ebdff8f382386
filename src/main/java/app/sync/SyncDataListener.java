/*
 * Watches a remote value tree of pending requests, two levels deep, and processes the whole
 * snapshot on a background thread for each non-empty change. During the batch it sets the owner's
 * syncing flag and detaches itself from listRef. It then parses each grandchild as an operation,
 * passes it to handleIncoming, and deletes each processed node and then its parent. At the end it
 * clears syncing and re-attaches, which delivers the current contents again, so nodes added in the
 * meantime are processed in a new batch.
 */
package app.sync;

import br.com.mivivex.core.domain.model.DomainModelIntpos;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;

import java.util.Objects;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.validation.TextUtils;

public final class SyncDataListener implements ValueEventListener {

    public final OperationSyncManager owner;

    public final void onDataChange(DataSnapshot snapshot) {
        // An empty snapshot leaves the listener attached and starts nothing.
        if (!snapshot.exists()) return;

        if (this.owner.syncing) return;
        this.owner.syncing = true;

        // While detached, the removeValue calls below produce no callbacks here.
        this.owner.listRef.removeEventListener(this.owner.listener);

        // Handling can block in sleep loops, so it runs off the callback thread, on an executor
        // that ends once the batch is done.
        ExecutorService executor = Executors.newSingleThreadScheduledExecutor();
        executor.execute(() -> {

            try {
                for (DataSnapshot tituloSnap : snapshot.getChildren()) {
                    for (DataSnapshot operacaoSnap : tituloSnap.getChildren()) {

                        Gson gson = new Gson();
                        // A null value throws outside the inner try. The outer catch logs it and
                        // skips the rest of this batch.
                        DomainModelIntpos operacao = gson.fromJson(
                                Objects.requireNonNull(operacaoSnap.getValue()).toString(),
                                DomainModelIntpos.class);
                        if (operacao != null){
                            // A blank hash is filled from identificacao, so that hash-keyed
                            // lookups and removals in the manager have a key.
                            if (TextUtils.isBlank(operacao.getHash())){
                                operacao.setHash(operacao.getIdentificacao());
                            }
                            // A failure in one operation is logged and does not stop the batch,
                            // and its node is still removed below.
                            try {

                                OperationSyncManager.handleIncoming(this.owner, operacao);

                            } catch (Exception e) {
                                this.owner.logger.logException(e);
                            }
                        }

                        // Remove a operação após processá-la
                        operacaoSnap.getRef().removeValue();
                    }
                    // Também remove o nó do título
                    tituloSnap.getRef().removeValue();
                }
            } catch (Exception e) {
                this.owner.logger.logException(e);
                e.printStackTrace();

            }
            // Reativar listener após o processamento
            owner.syncing = false;
            this.owner.listRef.addValueEventListener(this.owner.listener);
        });
        // Shutting down lets the queued task finish, after which the worker thread ends.
        executor.shutdown();
    }

    public SyncDataListener(OperationSyncManager owner) {
        this.owner = owner;

    }

    /**
     * Errors are only printed, and the syncing flag is left unchanged.
     */
    public final void onCancelled(DatabaseError e) {
        System.out.println("Erro: " + e.getMessage());
    }
}
