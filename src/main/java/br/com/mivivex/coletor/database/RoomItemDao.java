package br.com.mivivex.coletor.database;

import androidx.paging.DataSource;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

@Dao
public interface RoomItemDao {

    /**
     * Most recently updated first, so position 0 is the last item read or edited.
     */
    @Query("SELECT * FROM ItemEntity ORDER BY dataAtualizacao DESC")
    DataSource.Factory<Integer, ItemEntity> buscarTodos();

    @Query("SELECT * FROM ItemEntity WHERE valor = :valor LIMIT 1")
    ItemEntity buscarItem(String valor);

    /**
     * Creates a new item (id 0) or replaces the stored one with the same id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(ItemEntity item);

    @Query("DELETE FROM ItemEntity")
    void removerTodosItens();

    @Delete
    void remove(ItemEntity item);

    @Query("SELECT COALESCE(SUM(quantidade), 0) FROM ItemEntity")
    int somarQuantidade();

    @Query("SELECT * FROM ItemEntity ORDER BY id LIMIT :limit OFFSET :offset")
    List<ItemEntity> buscarItens(int limit, int offset);
}
