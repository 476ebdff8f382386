/*
 * Lets Room store Date fields as epoch milliseconds in a Long column, mapping null to null both
 * ways.
 */
package br.com.mivivex.coletor.database;

import androidx.room.TypeConverter;

import java.util.Date;

public class DateConverter {

    @TypeConverter
    public static Date toDate(Long value) {
        return value == null ? null : new Date(value);
    }

    @TypeConverter
    public static Long toLong(Date date) {
        return date == null ? null : date.getTime();
    }
}
