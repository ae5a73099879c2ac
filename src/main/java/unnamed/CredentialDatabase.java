package unnamed;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.rentavel.dragonce.data.model.Credential;

import net.sqlcipher.database.SQLiteDatabase;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * The accounts signed in on this device (one row per user and subscriber); one of them is the current account.
 */
public class CredentialDatabase extends BaseDatabaseHelper {

    public static CredentialDatabase instance;

    public CredentialDatabase(Context context) {
        super(context, "credential.db", null, 1);
    }

    public static synchronized CredentialDatabase getInstance(Context context) {
        if (instance == null)
            instance = new CredentialDatabase(context.getApplicationContext());
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, Credential.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
    }

    public Dao<Credential, Integer> dao() {
        return getDao(Credential.class);
    }

    public int count() throws SQLException {
        return (int) dao().countOf();
    }

    public ArrayList<Credential> listAll() throws SQLException {
        return new ArrayList<>(dao().queryForAll());
    }

    /** The e-mail addresses of the stored accounts (the login screen offers them). */
    public List<String> listNames() throws SQLException {
        LinkedHashSet<String> names = new LinkedHashSet<>();
        for (Credential c : dao().queryForAll()) {
            names.add(c.email);
        }
        return new ArrayList<>(names);
    }

    /** Stored accounts of the signed-in e-mail address at a subscriber. */
    public List<Credential> listByUidAndSub(String email, String sub) throws SQLException {
        return dao().queryBuilder().where().eq("email", new SelectArg(email)).and().eq("sub", new SelectArg(sub)).query();
    }

    public Credential findByUidAndSub(String uid, String sub) throws SQLException {
        return dao().queryBuilder().where().eq("uid", new SelectArg(uid)).and().eq("sub", new SelectArg(sub)).queryForFirst();
    }

    public Credential findActive() throws SQLException {
        return dao().queryBuilder().where().eq("current", true).queryForFirst();
    }

    /** Stores the account, replacing the stored row of the same user and subscriber. */
    public void save(Credential credential) throws SQLException {
        Credential stored = findByUidAndSub(credential.uid, credential.sub);
        if (stored != null) credential.id = stored.id;
        dao().createOrUpdate(credential);
    }

    /** Makes this account the only current one. */
    public void markCurrent(Credential credential) throws SQLException {
        UpdateBuilder<Credential, Integer> update = dao().updateBuilder();
        update.updateColumnValue("current", false);
        update.update();
        credential.current = true;
        save(credential);
    }

    public void markCurrentByUidAndSub(String uid, String sub) throws SQLException {
        Credential credential = findByUidAndSub(uid, sub);
        if (credential != null) markCurrent(credential);
    }

    public void delete(Credential credential) throws SQLException {
        Credential stored = findByUidAndSub(credential.uid, credential.sub);
        if (stored != null) dao().deleteById(stored.id);
    }
}
