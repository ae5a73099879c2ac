package unnamed;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.rentavel.dragonce.data.model.DragonceSystemData;

import java.sql.SQLException;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

/** The fetched system-data files, by name and set, so that only newer versions are fetched again. */
public class TaskManager extends BaseDatabaseHelper {

    public static TaskManager instance;
    public Dao<DragonceSystemData, Integer> dao;

    public static synchronized TaskManager getInstance(Context context) {
        if (instance == null) {
            instance = new TaskManager(context.getApplicationContext());
        }
        return instance;
    }

    public TaskManager(Context context) {
        super(context, "system_data.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, DragonceSystemData.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
    }

    public Dao<DragonceSystemData, Integer> systemDataDao() {
        if (dao == null) {
            dao = getDao(DragonceSystemData.class);
        }
        return dao;
    }

    public DragonceSystemData findByNameAndWhich(String name, String which) throws SQLException {
        List<DragonceSystemData> found = systemDataDao().queryBuilder()
                .where().eq("name", new SelectArg(name)).and().eq("which", new SelectArg(which)).query();
        return found.isEmpty() ? null : found.get(0);
    }

    /** Forgets the fetched files of this set, so that they are fetched again. */
    public void remove(String which) throws SQLException {
        DeleteBuilder<DragonceSystemData, Integer> delete = systemDataDao().deleteBuilder();
        delete.where().eq("which", new SelectArg(which));
        delete.delete();
    }

    public void save(DragonceSystemData item) throws SQLException {
        DragonceSystemData existing = findByNameAndWhich(item.name, item.which);
        if (existing != null) {
            item.id = existing.id;
        }
        systemDataDao().createOrUpdate(item);
    }
}
