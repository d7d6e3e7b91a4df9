/*
 * Stores the client credentials and the user's tokens in a SQLite database of two tables. Callers
 * get the shared helper from getInstance and save a pair with saveClientAccess or saveAuthAccess.
 * Each save replaces whatever row was there inside one transaction. Callers read one column back
 * with getClientValue or getAuthValue, and empty a table with deleteClient or deleteAuth. The
 * public instance methods are synchronized, so calls through one helper never interleave.
 */
package ly.warp.sdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Keeps the client credentials (client_id, client_secret) and the user's tokens (access_token,
 * refresh_token), one row each.
 */
public class WarplyDBHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "warply.db";
    /**
     * onUpgrade does nothing, so raising this number leaves existing tables and rows as they are.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_CLIENT = "client";
    private static final String TABLE_AUTH = "auth";

    private static WarplyDBHelper sInstance;

    private final Context mContext;

    /** One helper for the application context; a new application context gets a new one. */
    public static synchronized WarplyDBHelper getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        // The contexts are compared by reference: a different application context object replaces
        // the shared helper with a new one.
        if (sInstance == null || sInstance.mContext != appContext) {
            sInstance = new WarplyDBHelper(appContext);
        }
        return sInstance;
    }

    private WarplyDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Neither table has a key or constraint; the one-row rule comes from replace, not from the
        // schema.
        db.execSQL("CREATE TABLE " + TABLE_CLIENT + " (client_id TEXT, client_secret TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_AUTH + " (access_token TEXT, refresh_token TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public synchronized void saveClientAccess(String clientId, String clientSecret) {
        ContentValues values = new ContentValues();
        values.put("client_id", clientId);
        values.put("client_secret", clientSecret);
        replace(TABLE_CLIENT, values);
    }

    public synchronized void saveAuthAccess(String accessToken, String refreshToken) {
        ContentValues values = new ContentValues();
        values.put("access_token", accessToken);
        values.put("refresh_token", refreshToken);
        replace(TABLE_AUTH, values);
    }

    public synchronized void deleteClient() {
        getWritableDatabase().delete(TABLE_CLIENT, null, null);
    }

    public synchronized void deleteAuth() {
        getWritableDatabase().delete(TABLE_AUTH, null, null);
    }

    /** access_token or refresh_token; null when none is stored. */
    public synchronized String getAuthValue(String column) {
        return read(TABLE_AUTH, column);
    }

    /** client_id or client_secret; null when none is stored. */
    public synchronized String getClientValue(String column) {
        return read(TABLE_CLIENT, column);
    }

    /**
     * Deleting before inserting keeps the table at one row. Because both steps run in one
     * transaction, an exception between them rolls the delete back.
     */
    private void replace(String table, ContentValues values) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            db.delete(table, null, null);
            db.insert(table, null, values);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private String read(String table, String column) {
        try (Cursor cursor = getReadableDatabase().query(table, new String[]{column}, null, null, null, null, null)) {
            // Only the first row is read. An empty table gives null, and a column stored as SQL
            // NULL also comes back as null.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }
}
