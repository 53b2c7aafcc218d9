/*
 * Keeps three SQLite tables of the same shape, the favourite table adding a column for the call's
 * direction, and maps rows to and from the call model classes. Writers go through the insert,
 * rename and delete helpers, each of which opens the writable database on every call. Readers go
 * through read, which turns each cursor row into a model object by column index. The column order
 * fixed in onCreate must therefore match the indexes the getters pass to the model constructors.
 */
package com.peltanor.callrecorder.autocallrecord.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.peltanor.callrecorder.autocallrecord.model.CallDetailFavourite;
import com.peltanor.callrecorder.autocallrecord.model.CallDetailOutgoing;
import com.peltanor.callrecorder.autocallrecord.model.CallDetailsInComing;

import java.util.ArrayList;
import java.util.function.Function;

/**
 * Incoming, outgoing and favourite calls. A recording is keyed by its date and time, so every
 * rename and delete matches on both. Lists are read newest first, with each date's rows together
 * under the date of its newest row, since favourites are not added in the order the calls happen.
 */
public class DatabaseManager extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "call_recorder.db";
    private static final String TABLE_INCOMING = "incoming";
    private static final String TABLE_OUTGOING = "outgoing";
    private static final String TABLE_FAVOURITE = "favourite";
    /**
     * Date and time are compared as whole strings, so a row is found only when both are stored
     * exactly as passed.
     */
    private static final String WHERE_RECORDING = "date = ? AND time = ?";

    public DatabaseManager(Context context) {
        // Version 1 with no cursor factory. The database file is created on the first readable or
        // writable open, which runs onCreate.
        super(context, DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The columns are id, name, num, time, date, so a full-row cursor has name at index 1 and
        // date at index 4; the favourite table adds incoming_or_outgoing at index 5.
        db.execSQL("CREATE TABLE " + TABLE_INCOMING + " (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, num TEXT, time TEXT, date TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_OUTGOING + " (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, num TEXT, time TEXT, date TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_FAVOURITE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, num TEXT, time TEXT, date TEXT, incoming_or_outgoing TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void addCallDetailsIncoming(CallDetailsInComing call) {
        insert(TABLE_INCOMING, call.getName(), call.getNum(), call.getTime(), call.getDate(), null);
    }

    public void addCallDetailsOutgoing(CallDetailOutgoing call) {
        insert(TABLE_OUTGOING, call.getName(), call.getNum(), call.getTime(), call.getDate(), null);
    }

    public void addCallDetailsFavourites(CallDetailFavourite call) {
        insert(TABLE_FAVOURITE, call.getName(), call.getNum(), call.getTime(), call.getDate(), call.getIncomingOrOutgoing());
    }

    /**
     * A null direction leaves that column out, so the same helper serves the incoming and outgoing
     * tables, which lack it.
     */
    private void insert(String table, String name, String num, String time, String date, String incomingOrOutgoing) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("num", num);
        values.put("time", time);
        values.put("date", date);
        if (incomingOrOutgoing != null) {
            values.put("incoming_or_outgoing", incomingOrOutgoing);
        }
        getWritableDatabase().insert(table, null, values);
    }

    public ArrayList<Object> getIncomingCalls() {
        return read(TABLE_INCOMING, c -> new CallDetailsInComing(c.getString(1), c.getString(2), c.getString(3), c.getString(4)));
    }

    public ArrayList<Object> getOutgoingCalls() {
        return read(TABLE_OUTGOING, c -> new CallDetailOutgoing(c.getString(1), c.getString(2), c.getString(3), c.getString(4)));
    }

    public ArrayList<Object> getFavourites() {
        return read(TABLE_FAVOURITE, c -> new CallDetailFavourite(c.getString(1), c.getString(2), c.getString(3), c.getString(4), c.getString(5)));
    }

    /**
     * Reads every row of one table in grouped order and maps each row with the given function; an
     * empty table gives an empty list.
     */
    private ArrayList<Object> read(String table, Function<Cursor, Object> row) {
        ArrayList<Object> list = new ArrayList<>();
        // Rows are sorted by the highest id among rows with the same date, then by their own id.
        // For example, Bob (id 1, 17th), Ann (id 2, 16th) and Dan (id 3, 17th) get keys 3, 2 and
        // 3, so the order is Dan, Bob, Ann. The 17th's rows stay together ahead of the 16th's even
        // though Ann was added before Dan.
        try (Cursor c = getReadableDatabase().query(table, null, null, null, null, null,
                "(SELECT MAX(id) FROM " + table + " f WHERE f.date = " + table + ".date) DESC, id DESC")) {
            while (c.moveToNext()) {
                // The function reads the cursor at its current position and must not move it.
                list.add(row.apply(c));
            }
        }
        return list;
    }

    /**
     * True when at least one favourite has this date and time; number and direction are not
     * compared.
     */
    public boolean checkDatabaseForFavAndUnFav(String date, String time) {
        try (Cursor c = getReadableDatabase().query(TABLE_FAVOURITE, null, WHERE_RECORDING, new String[]{date, time}, null, null, null)) {
            return c.getCount() > 0;
        }
    }

    public void renameContactIncoming(String date, String time, String name) {
        rename(TABLE_INCOMING, date, time, name);
    }

    public void renameContactOutgoing(String date, String time, String name) {
        rename(TABLE_OUTGOING, date, time, name);
    }

    public void renameContactFav(String date, String time, String name) {
        rename(TABLE_FAVOURITE, date, time, name);
    }

    /**
     * Updates every row of the table with this date and time; when none matches, the table is
     * unchanged.
     */
    private void rename(String table, String date, String time, String name) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        getWritableDatabase().update(table, values, WHERE_RECORDING, new String[]{date, time});
    }

    /**
     * Only the incoming table is touched; a matching favourite is removed separately through
     * deleteFromFav.
     */
    public void deleteIncomingContact(String date, String time) {
        getWritableDatabase().delete(TABLE_INCOMING, WHERE_RECORDING, new String[]{date, time});
    }

    public void deleteOutgoingContact(String date, String time) {
        getWritableDatabase().delete(TABLE_OUTGOING, WHERE_RECORDING, new String[]{date, time});
    }

    public void deleteFromFav(String date, String time) {
        getWritableDatabase().delete(TABLE_FAVOURITE, WHERE_RECORDING, new String[]{date, time});
    }
}
