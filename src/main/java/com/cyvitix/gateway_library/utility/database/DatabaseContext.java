package com.cyvitix.gateway_library.utility.database;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import java.io.File;

/**
 * Context for SQLiteOpenHelper that keeps databases in external storage instead of the app's
 * private databases folder, so MdbtScanHandler can open a scan database file that lies there. A
 * name that is an absolute path is used as it is.
 */
public class DatabaseContext extends ContextWrapper {

    public DatabaseContext(Context base) {
        super(base);
    }

    /**
     * The helper opens the file returned here (API 28 and later). Its folder is created if
     * missing.
     */
    @Override
    public File getDatabasePath(String name) {
        File file = new File(name);
        if (!file.isAbsolute()) {
            file = new File(Environment.getExternalStorageDirectory(), name);
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        return file;
    }

    /**
     * Before API 28 the helper opens its database through this method instead.
     */
    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory, DatabaseErrorHandler errorHandler) {
        return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name).getPath(), factory, errorHandler);
    }
}
