package unnamed;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.rentavel.dragonce.data.model.ExternalResource;

import java.sql.SQLException;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

/** The outside address of each account's company documents, when the server gives one. */
public class ResourceDatabase extends BaseDatabaseHelper {

    public static ResourceDatabase instance;

    public static synchronized ResourceDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new ResourceDatabase(context.getApplicationContext());
        }
        return instance;
    }

    public ResourceDatabase(Context context) {
        super(context, "external_resource.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, ExternalResource.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
    }

    public Dao<ExternalResource, Integer> dao() {
        return getDao(ExternalResource.class);
    }

    /** Replaces the account's address. */
    public void insert(ExternalResource resource) throws SQLException {
        deleteByUidAndSub(resource.uid, resource.sub);
        dao().create(resource);
    }

    public void deleteByUidAndSub(String uid, String sub) throws SQLException {
        DeleteBuilder<ExternalResource, Integer> delete = dao().deleteBuilder();
        delete.where().eq("uid", new SelectArg(uid)).and().eq("sub", new SelectArg(sub));
        delete.delete();
    }

    public ExternalResource getExternalResource(String uid, String sub) throws SQLException {
        List<ExternalResource> found = dao().queryBuilder()
                .where().eq("uid", new SelectArg(uid)).and().eq("sub", new SelectArg(sub)).query();
        return found.isEmpty() ? null : found.get(0);
    }
}
