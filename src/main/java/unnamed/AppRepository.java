package unnamed;

import android.content.Context;

import com.rentavel.dragonce.data.model.RBApp;
import com.rentavel.dragonce.data.model.RBAppActionsTodo;
import com.rentavel.dragonce.data.model.RBAppList;
import com.rentavel.dragonce.data.model.RBMobilePagePinList;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * The RB apps of each subscriber and environment, their actions to do, the app lists and the pinned
 * pages (one database; UserRoleRepository and PagePinStore use its tables).
 */
public class AppRepository extends BaseDatabaseHelper {
    public static AppRepository instance;
    public static final String databaseName = "rb_apps.db";

    public static AppRepository getInstance(Context context) {
        if (instance == null)
            instance = new AppRepository(context.getApplicationContext());
        return instance;
    }

    public AppRepository(Context context) {
        super(context, databaseName, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, RBApp.class);
            TableUtils.createTable(connectionSource, RBAppActionsTodo.class);
            TableUtils.createTable(connectionSource, RBAppList.class);
            TableUtils.createTable(connectionSource, RBMobilePagePinList.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
    }

    public Dao<RBApp, Integer> appDao() {
        return getDao(RBApp.class);
    }

    public Dao<RBAppActionsTodo, Integer> todoDao() {
        return getDao(RBAppActionsTodo.class);
    }

    public List<RBAppActionsTodo> findAll(String uid, String sub, String envId, String appId) throws SQLException {
        return todoDao().queryBuilder().where().eq("uid", new SelectArg(uid)).and().eq("sub", new SelectArg(sub))
                .and().eq("envId", new SelectArg(envId)).and().eq("appId", new SelectArg(appId)).query();
    }

    public void deleteAll(String uid, String sub, String envId, String appId) throws SQLException {
        DeleteBuilder<RBAppActionsTodo, Integer> delete = todoDao().deleteBuilder();
        delete.where().eq("uid", new SelectArg(uid)).and().eq("sub", new SelectArg(sub)).and().eq("envId", new SelectArg(envId)).and().eq("appId", new SelectArg(appId));
        delete.delete();
    }

    public void saveAll(List<RBAppActionsTodo> todos) throws SQLException {
        for (RBAppActionsTodo todo : todos) {
            todoDao().create(todo);
        }
    }

    public RBApp findApp(String sub, String envId, String appId) throws Exception {
        List<RBApp> apps = appDao().queryBuilder().where().eq("sub", new SelectArg(sub)).and().eq("envId", new SelectArg(envId))
                .and().eq("appId", new SelectArg(appId)).query();
        if (apps.isEmpty())
            return null;
        RBApp app = apps.get(0);
        app.parseMpInfo();
        return app;
    }

    public void saveApp(RBApp app) throws SQLException {
        List<RBApp> stored = appDao().queryBuilder().where().eq("sub", new SelectArg(app.sub)).and().eq("envId", new SelectArg(app.envId))
                .and().eq("appId", new SelectArg(app.appId)).query();
        if (!stored.isEmpty())
            app.setId(stored.get(0).getId());
        appDao().createOrUpdate(app);
    }

    /** saveApp under the name the download service calls. */
    public void save(RBApp app) throws SQLException {
        saveApp(app);
    }

    public HashMap<String, RBApp> loadApps(String sub, String envId) throws Exception {
        HashMap<String, RBApp> apps = new HashMap<>();
        for (RBApp app : appDao().queryBuilder().where().eq("sub", new SelectArg(sub)).and().eq("envId", new SelectArg(envId)).query()) {
            app.parseMpInfo();
            apps.put(app.appId, app);
        }
        return apps;
    }

    public void saveApps(String sub, HashMap<String, RBApp> apps) throws SQLException {
        for (RBApp app : apps.values()) {
            app.sub = sub;
            saveApp(app);
        }
    }
}
