package unnamed;

import android.content.Context;

import com.rentavel.dragonce.data.model.RBAppList;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.SelectArg;

import java.util.List;

/**
 * The RB app list of a user in an environment, with the user's roles in each app. The apps themselves
 * stand in AppRepository.
 */
public class UserRoleRepository {
    public static UserRoleRepository instance;
    public final AppRepository apps;

    public static UserRoleRepository getInstance(Context context) {
        if (instance == null)
            instance = new UserRoleRepository(AppRepository.getInstance(context));
        return instance;
    }

    public UserRoleRepository(AppRepository apps) {
        this.apps = apps;
    }

    public Dao<RBAppList, Integer> listDao() {
        return apps.getDao(RBAppList.class);
    }

    /** The stored list with its apps, or null when none is stored. */
    public RBAppList loadAppList(String uid, String sub, String envId) throws Exception {
        List<RBAppList> lists = listDao().queryBuilder().where().eq("uid", new SelectArg(uid)).and().eq("sub", new SelectArg(sub))
                .and().eq("envId", new SelectArg(envId)).query();
        if (lists.isEmpty())
            return null;
        RBAppList list = lists.get(0);
        list.setMap(apps.loadApps(sub, envId));
        return list;
    }

    /** loadAppList under the name the message inbox calls. */
    public RBAppList getRoles(String uid, String sub, String envId) throws Exception {
        return loadAppList(uid, sub, envId);
    }

    public void saveApps(RBAppList list) throws Exception {
        List<RBAppList> stored = listDao().queryBuilder().where().eq("uid", new SelectArg(list.uid)).and().eq("sub", new SelectArg(list.sub))
                .and().eq("envId", new SelectArg(list.envId)).query();
        if (!stored.isEmpty())
            list.id = stored.get(0).id;
        listDao().createOrUpdate(list);
    }
}
