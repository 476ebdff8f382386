/*
 * Keeps the scanned items of a collection in a Room DAO and runs every write and query on a new
 * Thread. The paged list is built once in the constructor and exposed wrapped in another LiveData.
 * Callbacks passed to these methods are invoked on the worker thread, so callers must switch to
 * the UI thread themselves. finalizarColeta writes each stored value, one per line, to a text file
 * under the public Documents folder and then deletes all items.
 */
package br.com.mivivex.coletor;

import android.os.Environment;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.paging.DataSource;
import androidx.paging.LivePagedListBuilder;
import androidx.paging.PagedList;

import br.com.mivivex.coletor.database.ItemEntity;
import br.com.mivivex.coletor.database.RoomItemDao;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.Date;
import java.util.List;

public class ViewModel extends androidx.lifecycle.ViewModel {

    private final RoomItemDao roomItemDao;

    /**
     * Set from the constructor with postValue, so its value arrives later on the main thread.
     * Observers of getItens then subscribe to the inner paged LiveData.
     */
    protected final MutableLiveData<LiveData<PagedList<ItemEntity>>> itens;

    public ViewModel(RoomItemDao roomItemDao) {
        itens = new MutableLiveData<>();
        this.roomItemDao = roomItemDao;
        // Loads pages of 10, with an initial load of 10. With placeholders off, the list holds
        // only rows that have been loaded.
        PagedList.Config config = new PagedList.Config.Builder()
                .setInitialLoadSizeHint(10)
                .setPageSize(10)
                .setEnablePlaceholders(false)
                .build();
        DataSource.Factory<Integer, ItemEntity> factory = roomItemDao.buscarTodos();
        LiveData<PagedList<ItemEntity>> data = new LivePagedListBuilder<>(factory, config)
                .build();
        itens.postValue(data);
    }

    public void registrarItem(String item) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                // one read and write at a time, so two quick scans of a code count twice
                synchronized (roomItemDao) {
                    // A new code gets quantity 1 and equal creation and update dates. A known code
                    // gets its quantity plus one, so 2 becomes 3, and a new update date. The value
                    // is set in both branches before insert.
                    ItemEntity itemEntity = roomItemDao.buscarItem(item);
                    if (itemEntity == null) {
                        itemEntity = new ItemEntity();
                        itemEntity.setQuantidade(1);
                        itemEntity.setDataCriacao(new Date());
                        itemEntity.setDataAtualizacao(itemEntity.getDataCriacao());
                    } else {
                        itemEntity.setQuantidade(itemEntity.getQuantidade() + 1);
                        itemEntity.setDataAtualizacao(new Date());
                    }
                    itemEntity.setValor(item);
                    roomItemDao.insert(itemEntity);
                }
            }
        }.start();
    }

    public void atualizarItem(ItemEntity itemEntity) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                // Stamps only the update time, since the quantity was already set by the caller.
                itemEntity.setDataAtualizacao(new Date());
                roomItemDao.insert(itemEntity);
            }
        }.start();
    }

    public void removerTodosItens() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                roomItemDao.removerTodosItens();
            }
        }.start();
    }

    public void removerItem(ItemEntity item) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                roomItemDao.remove(item);
            }
        }.start();
    }

    public void cancelarColeta(Observer<Void> finish) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                // finish receives null on this worker thread once all rows are deleted.
                roomItemDao.removerTodosItens();
                finish.onChanged(null);
            }
        }.start();
    }

    public void somarQuantidadeItens(Observer<Integer> quantidade) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                // The sum is delivered on this worker thread.
                quantidade.onChanged(roomItemDao.somarQuantidade());
            }
        }.start();
    }

    public void finalizarColeta(Observer<String> finalize, Observer<Exception> exception) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                // Reads in pages of 10. The first page is fetched before the try block.
                int offset = 0;
                int limit = 10;
                List<ItemEntity> items = roomItemDao.buscarItens(limit, offset);
                try {
                    File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "Coletor");
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    File file = new File(dir, "coleta.txt");
                    // Any earlier export is deleted, so the append-mode writer starts from an
                    // empty file.
                    if (file.exists()) {
                        file.delete();
                    }
                    FileWriter writer = new FileWriter(file, true);
                    BufferedWriter bw = new BufferedWriter(writer);
                    // The offset advances by 10 until a page comes back empty. With 23 items the
                    // pages hold 10, 10 and 3, and the fourth query returns none.
                    while (items.size() > 0) {
                        for (ItemEntity item : items) {
                            bw.write(item.getValor());
                            bw.newLine();
                        }
                        offset += limit;
                        items = roomItemDao.buscarItens(limit, offset);
                    }
                    // Items are deleted only after the file is closed, and the path is reported
                    // last. Any exception inside the try skips both and goes to the exception
                    // observer instead.
                    bw.close();
                    roomItemDao.removerTodosItens();
                    finalize.onChanged(file.getAbsolutePath());
                } catch (Exception e) {
                    exception.onChanged(e);
                }
            }
        }.start();
    }

    public LiveData<LiveData<PagedList<ItemEntity>>> getItens() {
        return itens;
    }
}
