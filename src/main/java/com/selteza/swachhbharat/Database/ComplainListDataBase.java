/*
 * Opens complain_list.db at version 1. On first open it creates the four tables whose SQL is
 * defined in DbWapper. exportDatabase copies the database file byte for byte into the app's
 * external files directory under the same name.
 */
package com.selteza.swachhbharat.Database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The app's SQLite database: the cached complaint list and the state, district and taluka tables
 * that DbWapper fills from the CSV assets.
 */
public class ComplainListDataBase extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "complain_list.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TAG = "ComplainListDataBase";
    private final Context context;

    /**
     * The context is kept for exportDatabase; the helper itself opens the file only on the first
     * getReadableDatabase or getWritableDatabase call.
     */
    public ComplainListDataBase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    /**
     * Runs only when the database file does not exist yet; the four statements run in order inside
     * the transaction the helper opens.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(DbWapper.SQL_CREATE_TABLE);
        db.execSQL(DbWapper.SQL_CREATE_TABLE_STATE);
        db.execSQL(DbWapper.SQL_CREATE_TABLE_DISTRIC);
        db.execSQL(DbWapper.SQL_CREATE_TABLE_TALUKA);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Writes a copy of the database file to the app's external storage.
     */
    public void exportDatabase() {
        File exportDir = context.getExternalFilesDir(null);
        // With no external storage available this is null, and the export is skipped without any
        // message.
        if (exportDir == null) {
            return;
        }
        File source = context.getDatabasePath(DATABASE_NAME);
        try (InputStream in = new FileInputStream(source);
             OutputStream out = new FileOutputStream(new File(exportDir, DATABASE_NAME))) {
            // Copies in 8 KB chunks until read reports the end of the file.
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            // A missing database file or a failed write is only logged; the caller is not told.
            Log.e(TAG, "exportDatabase: " + e.getMessage());
        }
    }
}
