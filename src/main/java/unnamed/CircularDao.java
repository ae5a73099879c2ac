package unnamed;

import android.content.Context;

import com.rentavel.dragonce.data.model.Circular;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * The circulars kept on the device: the version of each circular's form that was last downloaded.
 */
public class CircularDao extends BaseDatabaseHelper {

    public static CircularDao instance;

    public Dao<Circular, Integer> dao;

    public CircularDao(Context context) {
        super(context, "circular.db", null, 1);
    }

    public static CircularDao getInstance(Context context) {
        if (instance == null)
            instance = new CircularDao(context.getApplicationContext());
        return instance;
    }

    public Dao<Circular, Integer> circularDao() {
        if (dao == null) {
            dao = getDao(Circular.class);
        }
        return dao;
    }

    public Circular findCircular(String sub, String cirId) throws SQLException {
        List<Circular> list = circularDao().queryBuilder().where().eq("sub", new SelectArg(sub)).and().eq("cirId", new SelectArg(cirId)).query();
        return list.isEmpty() ? null : list.get(0);
    }

    public void save(Circular circular) throws SQLException {
        Circular old = findCircular(circular.sub, circular.cirId);
        if (old != null) {
            circular.id = old.id;
        }
        circularDao().createOrUpdate(circular);
    }

    public void update(Circular circular) throws SQLException {
        circularDao().update(circular);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, Circular.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
    }
}
