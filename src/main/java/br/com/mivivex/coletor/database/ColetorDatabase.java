/*
 * Room database of collected items, built once per process and handed out through getInstance.
 */
package br.com.mivivex.coletor.database;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.TypeConverters;

@Database(entities = ItemEntity.class, version = 1, exportSchema = false)
@TypeConverters(DateConverter.class)
public abstract class ColetorDatabase extends RoomDatabase {

    private static ColetorDatabase instance;

    public abstract RoomItemDao itemDao();

    public static synchronized ColetorDatabase getInstance(Context context) {
        if (instance == null) {
            // The application context keeps the singleton from holding an activity alive; the file
            // is named coletor.db.
            instance = Room.databaseBuilder(context.getApplicationContext(), ColetorDatabase.class, "coletor.db").build();
        }
        return instance;
    }
}
