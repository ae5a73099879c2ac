package unnamed;

import android.content.Context;

import com.rentavel.dragonce.data.model.Poll;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * The polls of chat rooms kept on the device.
 */
public class PollDao extends BaseDatabaseHelper {

    public static PollDao instance;

    public Dao<Poll, Integer> dao;

    public PollDao(Context context) {
        super(context, "poll.db", null, 1);
    }

    public static PollDao getInstance(Context context) {
        if (instance == null)
            instance = new PollDao(context.getApplicationContext());
        return instance;
    }

    public Dao<Poll, Integer> pollDao() {
        if (dao == null) {
            dao = getDao(Poll.class);
        }
        return dao;
    }

    public Poll findPoll(String sub, String uid, String cid, String poid) throws SQLException {
        List<Poll> list = pollDao().queryBuilder().where().eq("sub", new SelectArg(sub)).and().eq("uid", new SelectArg(uid))
                .and().eq("cid", new SelectArg(cid)).and().eq("poid", new SelectArg(poid)).query();
        return list.isEmpty() ? null : list.get(0);
    }

    public void save(Poll poll) throws SQLException {
        pollDao().createOrUpdate(poll);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, Poll.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
    }
}
