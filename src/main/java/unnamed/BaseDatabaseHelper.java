package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

/**
 * ORMLite helper whose subclasses create and upgrade their tables on SQLCipher's database type.
 */
public abstract class BaseDatabaseHelper extends OrmLiteSqliteOpenHelper {

    public BaseDatabaseHelper(Context context, String databaseName, SQLiteDatabase.CursorFactory factory, int databaseVersion) {
        super(context, fileName(databaseName), factory, databaseVersion);
    }

    /**
     * The helpers' hidden names are all "", which would open the databases folder itself; helpers of different tables and
     * versions can't share one file either, so an empty name becomes the file of the helper class that is being made.
     */
    public static String fileName(String databaseName) {
        if (databaseName != null && !databaseName.isEmpty()) return databaseName;
        return new Throwable().getStackTrace()[2].getClassName() + ".db";
    }

    public abstract void onCreate(net.sqlcipher.database.SQLiteDatabase database, ConnectionSource connectionSource);

    public abstract void onUpgrade(net.sqlcipher.database.SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion);

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        onCreate(new net.sqlcipher.database.SQLiteDatabase(database), connectionSource);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        onUpgrade(new net.sqlcipher.database.SQLiteDatabase(database), connectionSource, oldVersion, newVersion);
    }

    @Override
    public <D extends Dao<T, ?>, T> D getDao(Class<T> clazz) {
        try {
            return super.getDao(clazz);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }
}
