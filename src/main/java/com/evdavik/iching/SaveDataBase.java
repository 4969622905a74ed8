/*
 * The database of saved readings: table savedQuestions, one row per reading with its date in
 * epoch milliseconds, sphere, both trigram ids, hexagram id and the user's comment.
 */
package com.evdavik.iching;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SaveDataBase extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "saved.db";
    private static final int VERSION = 1;

    public SaveDataBase(Context context) {
        super(context, DATABASE_NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE savedQuestions (id INTEGER PRIMARY KEY AUTOINCREMENT, date INTEGER, "
                + "sphere INTEGER, firstTri INTEGER, secondTri INTEGER, hexagram INTEGER, comment TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
