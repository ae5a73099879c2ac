package unnamed;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.rentavel.dragonce.data.model.Resource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

/** The company documents of each account, in the server's order, with their download state. */
public class LocalResourceRepository extends BaseDatabaseHelper {

    public static LocalResourceRepository instance;

    public static synchronized LocalResourceRepository getInstance(Context context) {
        if (instance == null) {
            instance = new LocalResourceRepository(context.getApplicationContext());
        }
        return instance;
    }

    public LocalResourceRepository(Context context) {
        super(context, "resource.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, Resource.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
    }

    public Dao<Resource, Integer> dao() {
        return getDao(Resource.class);
    }

    public Resource findResource(String uid, String sub, String rscId) throws SQLException {
        List<Resource> found = dao().queryBuilder().where().eq("uid", new SelectArg(uid)).and()
                .eq("subId", new SelectArg(sub)).and().eq("rscId", new SelectArg(rscId)).query();
        return found.isEmpty() ? null : found.get(0);
    }

    public void update(Resource resource) throws SQLException {
        dao().update(resource);
    }

    public List<Resource> getResources(String uid, String sub) throws SQLException {
        return dao().queryBuilder().orderBy("position", true)
                .where().eq("uid", new SelectArg(uid)).and().eq("subId", new SelectArg(sub)).query();
    }

    /** The account's new list; a document already downloaded keeps its file and state. */
    public void replaceResources(ArrayList<Resource> resources, String uid, String sub) throws SQLException {
        HashMap<String, Resource> old = new HashMap<>();
        for (Resource resource : getResources(uid, sub)) {
            old.put(resource.rscId, resource);
        }
        DeleteBuilder<Resource, Integer> delete = dao().deleteBuilder();
        delete.where().eq("uid", new SelectArg(uid)).and().eq("subId", new SelectArg(sub));
        delete.delete();
        for (Resource resource : resources) {
            Resource kept = old.get(resource.rscId);
            if (kept != null && kept.fileUploadTimeSec == resource.fileUploadTimeSec) {
                resource.downloadState = kept.downloadState;
                resource.localFileUri = kept.localFileUri;
            }
            dao().create(resource);
        }
    }
}
