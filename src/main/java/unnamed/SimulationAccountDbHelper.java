/*
 * An ORMLite helper for a single table of SimulationAccount rows, reached through one lazily
 * created instance and one lazily fetched DAO. Rows are matched on the combination of uid,
 * parentUid and env: findAccount, deleteAccount and saveAccount all use those three values, so
 * saveAccount updates the existing row for a combination instead of adding another. listAccounts
 * filters by uid and parentUid only, and deleteByCredential by uid alone.
 */
package unnamed;

import android.content.Context;

import com.rentavel.dragonce.data.model.Credential;
import com.rentavel.dragonce.data.model.SimulationAccount;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class SimulationAccountDbHelper extends BaseDatabaseHelper {

    /**
     * Created on the first getInstance call; later calls ignore their context.
     */
    public static SimulationAccountDbHelper instance;
    public static final String databaseName = StringDecoder.decode(new byte[]{});
    public Dao<SimulationAccount, Integer> accountDao = null;

    public static SimulationAccountDbHelper getInstance(Context context) {
        if (instance == null)
            instance = new SimulationAccountDbHelper(context);
        return instance;
    }

    public SimulationAccountDbHelper(Context context) {
        // Opens the database named databaseName at schema version 1.
        super(context, databaseName, null, 1);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) {
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
        // A SQLException here is only printed, so onCreate returns normally even without the
        // table.
        try {
            TableUtils.createTable(connectionSource, SimulationAccount.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the rows matching both uid and parentUid, sorted ascending on the order column and
     * copied into an ArrayList.
     */
    public ArrayList<SimulationAccount> listAccounts(String uid, String parentUid) throws SQLException {
        List<SimulationAccount> dataList =
            getAccountDao().queryBuilder()
                .orderBy(StringDecoder.decode(new byte[]{}), true)
                .where().eq(StringDecoder.decode(new byte[]{}), uid)
                .and().eq(StringDecoder.decode(new byte[]{}), parentUid)
                .query();
        return new ArrayList<>(dataList);
    }

    /**
     * Fetched once and reused by every query.
     */
    public Dao<SimulationAccount, Integer> getAccountDao() {
        if (accountDao == null)
            accountDao = getDao(SimulationAccount.class);
        return accountDao;
    }

    /**
     * Returns the first row matching all three values, or null when none match.
     */
    public SimulationAccount findAccount(String uid, String parentUid, String env) throws SQLException {
        final List<SimulationAccount> query =
            getAccountDao().queryBuilder().where()
                .eq(StringDecoder.decode(new byte[]{}), uid)
                .and().eq(StringDecoder.decode(new byte[]{}), parentUid)
                .and().eq(StringDecoder.decode(new byte[]{}), env)
                .query();
        if (query.size() > 0)
            return query.get(0);
        return null;
    }

    /**
     * Deletes every row whose uid matches the credential's, across all parents and environments,
     * and returns true if at least one row was removed.
     */
    public boolean deleteByCredential(Credential credential) throws SQLException {
        final DeleteBuilder<SimulationAccount, Integer> deleteBuilder = getAccountDao().deleteBuilder();
        deleteBuilder.where()
            .eq(StringDecoder.decode(new byte[]{}), credential.uid);
        return deleteBuilder.delete() > 0;
    }

    /**
     * Deletes the rows matching the account's uid, parentUid and env; the account's id plays no
     * part.
     */
    public boolean deleteAccount(SimulationAccount account) throws SQLException {
        final DeleteBuilder<SimulationAccount, Integer> deleteBuilder = getAccountDao().deleteBuilder();
        deleteBuilder.where()
            .eq(StringDecoder.decode(new byte[]{}), account.uid)
            .and().eq(StringDecoder.decode(new byte[]{}), account.parentUid)
            .and().eq(StringDecoder.decode(new byte[]{}), account.env);
        return deleteBuilder.delete() > 0;
    }

    public void saveAccount(SimulationAccount account) throws SQLException {
        Dao<SimulationAccount, Integer> accountDao = getAccountDao();
        // Taking over the stored id makes createOrUpdate update that row; without it, a second row
        // with the same three values could be inserted.
        SimulationAccount existingAccount = findAccount(account.uid, account.parentUid, account.env);
        if (existingAccount != null)
            account.id = existingAccount.id;
        accountDao.createOrUpdate(account);
    }
}
