package unnamed;

import android.content.Context;

import com.rentavel.dragonce.data.model.RBMobilePage;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

/** The downloaded pages of the RB apps, one per subscriber, environment, app and page id. */
public class CredentialManager extends BaseDatabaseHelper {
    public static CredentialManager instance;
    public static final String databaseName = "rb_pages.db";

    public static CredentialManager getInstance(Context context) {
        if (instance == null)
            instance = new CredentialManager(context.getApplicationContext());
        return instance;
    }

    public CredentialManager(Context context) {
        super(context, databaseName, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, RBMobilePage.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
    }

    public Dao<RBMobilePage, Integer> pageDao() {
        return getDao(RBMobilePage.class);
    }

    /** The stored page, parsed, or null. */
    public RBMobilePage findPage(String sub, String envId, String appId, String mpId) throws Exception {
        List<RBMobilePage> pages = pageDao().queryBuilder().where().eq("subId", new SelectArg(sub)).and().eq("envId", new SelectArg(envId))
                .and().eq("appId", new SelectArg(appId)).and().eq("mpId", new SelectArg(mpId)).query();
        if (pages.isEmpty()) {
            return null;
        }
        RBMobilePage page = pages.get(0);
        page.parseMeta();
        return page;
    }

    public RBMobilePage getMobilePage(String sub, String envId, String appId, String mpId) throws Exception {
        return findPage(sub, envId, appId, mpId);
    }

    /** The stored page; a page that isn't stored is an error. */
    public RBMobilePage getPage(String sub, String envId, String appId, String mpId) throws Exception {
        RBMobilePage page = findPage(sub, envId, appId, mpId);
        if (page == null) {
            throw new SQLException("no page " + mpId);
        }
        return page;
    }

    public void savePage(RBMobilePage page) throws SQLException {
        List<RBMobilePage> stored = pageDao().queryBuilder().where().eq("subId", new SelectArg(page.subId)).and().eq("envId", new SelectArg(page.envId))
                .and().eq("appId", new SelectArg(page.appId)).and().eq("mpId", new SelectArg(page.mpId)).query();
        if (!stored.isEmpty()) {
            page.setId(stored.get(0).getId());
        }
        pageDao().createOrUpdate(page);
    }

    /** Drops the stored pages of the app before its data is downloaded again. */
    public void validate(String sub, String envId, String appId) throws SQLException {
        DeleteBuilder<RBMobilePage, Integer> delete = pageDao().deleteBuilder();
        delete.where().eq("subId", new SelectArg(sub)).and().eq("envId", new SelectArg(envId))
                .and().eq("appId", new SelectArg(appId));
        delete.delete();
    }

    public void update(RBMobilePage page) throws SQLException {
        savePage(page);
    }
}
