/*
 * Provides two prebuilt SQLite databases, game and rating, that ship as assets. Initialize(type)
 * must run before the helper hands out a database: it opens the file in the app's databases folder
 * read-only and, if that fails or its user version differs from the constant, copies the asset
 * over it. The constructor then opens the same file name with the same version, so
 * SQLiteOpenHelper finds the versions equal and needs neither onCreate nor onUpgrade, both of
 * which throw. The static paths read App.getInstance() when this class loads, so that must happen
 * after App.onCreate has stored the instance.
 */
package gold.app;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SQLhelper extends SQLiteOpenHelper {

    private static final String LOG_TAG = SQLhelper.class.getName();

    private static final String DB_NAME_GAME = "common_1_1.jar";
    private static final String DB_NAME_RATING = "common_1_2.jar";
    private static final String DB_FOLDER = App.getInstance().getApplicationInfo().dataDir + "/databases/";
    private static final String DB_PATH_GAME = DB_FOLDER + DB_NAME_GAME;
    private static final String DB_PATH_RATING = DB_FOLDER + DB_NAME_RATING;
    private static final String DB_ASSETS_PATH_GAME = "common_1_1.jar";
    private static final String DB_ASSETS_PATH_RATING = "common_1_2.jar";

    /**
     * The shipped asset must carry these as its user version; raising one makes isInitialized fail
     * once and overwrites the device copy, so a rating file at version 1 checked against 2 is
     * replaced with the asset and its rows are lost.
     */
    private static final int DB_VERSION_GAME = 17;
    private static final int DB_VERSION_RATING = 2;

    private static final int DB_FILES_COPY_BUFFER_SIZE = 8192;

    public SQLhelper(Context context, Constant.DbType type) {
        // Any type other than Rating gets the game file name and version.
        super(context, (type == Constant.DbType.Rating) ? DB_NAME_RATING : DB_NAME_GAME, null, (type == Constant.DbType.Rating) ? DB_VERSION_RATING : DB_VERSION_GAME );
    }

    /**
     * Copies the database from assets unless a copy with the expected version already exists.
     * @param type which database to prepare
     */
    public static void Initialize(Constant.DbType type) {
        if (!isInitialized(type)) {
            copyInitialDBfromAssets(type);
        }
    }

    /**
     * Overwrites the target file in 8192-byte chunks; mkdir creates only the last folder level,
     * relying on dataDir already existing.
     */
    private static void copyInitialDBfromAssets(Constant.DbType type) {
        String path = "";
        String AssetsPath = "";
        switch(type){
            case Rating:
                path = DB_PATH_RATING;
                AssetsPath = DB_ASSETS_PATH_RATING;
                break;
            case Game:
                path = DB_PATH_GAME;
                AssetsPath = DB_ASSETS_PATH_GAME;
                break;
        }
        Context appContext = App.getInstance().getApplicationContext();
        InputStream inStream = null;
        OutputStream outStream = null;
        try {
            inStream = new BufferedInputStream(appContext.getAssets().open(AssetsPath), DB_FILES_COPY_BUFFER_SIZE);
            File DbResFolder = new File(DB_FOLDER);
            if (!DbResFolder.exists()) DbResFolder.mkdir();
            outStream = new BufferedOutputStream(new FileOutputStream(path),
                    DB_FILES_COPY_BUFFER_SIZE);
            byte[] buffer = new byte[DB_FILES_COPY_BUFFER_SIZE];
            int length;
            // read returns -1 at the end of the stream, which ends the loop.
            while ((length = inStream.read(buffer)) > 0) {
                outStream.write(buffer, 0, length);
            }
            outStream.flush();
            outStream.close();
            inStream.close();
        } catch (IOException e) {
            // copy failures are ignored
        }
    }

    /**
     * True only when the file opens as a database and its user version equals the expected one; a
     * missing or unreadable file logs a warning and gives false.
     */
    private static boolean isInitialized(Constant.DbType type) {
        boolean ret = true;
        SQLiteDatabase checkDB = null;
        String path = "";
        Integer ver = 0;
        switch(type){
            case Rating:
                path = DB_PATH_RATING;
                ver = DB_VERSION_RATING;
                break;
            case Game:
                path = DB_PATH_GAME;
                ver = DB_VERSION_GAME;
                break;
        }
        Boolean versionIsCorrect = false;
        try {
            checkDB = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
            versionIsCorrect = checkDB.getVersion() == ver;
        } catch (SQLiteException e) {
            Log.w(LOG_TAG, e.getMessage());
            ret = false;
        } finally {
            // Closed in finally so the read-only check keeps no handle open on the file that the
            // copy may replace.
            if(checkDB != null)checkDB.close();
        }
        return ret && versionIsCorrect;
    }

    /**
     * This method is supposed to NEVER be called. All process takes place at Initialize(DbType).
     * @param Db
     */
    @Override
    public void onCreate(SQLiteDatabase Db) {
        // Reached when the file on disk has user version 0, as when no copy exists; the exception
        // goes to whoever asked for the database.
        throw new SQLiteException("Call OlimpicRaceSQLhelper.Initialize first. This method should never be called.");
    }

    /**
     * This method is supposed to NEVER be called. All process takes place at Initialize(DbType)
     * @param Db
     * @param versionOld
     * @param versionNew
     */
    @Override
    public void onUpgrade(SQLiteDatabase Db, int versionOld, int versionNew) {
        // Reached when the file's version is below the constant, which Initialize prevents by
        // replacing outdated copies first.
        throw new SQLiteException("Call OlimpicRaceSQLhelper.Initialize first. This method should never be called.");
    }

}
