package unnamed;

import android.content.Context;

import com.rentavel.dragonce.App;
import com.rentavel.dragonce.data.model.Credential;
import com.rentavel.dragonce.data.model.RBApp;
import com.rentavel.dragonce.data.model.RBMobilePage;
import com.rentavel.dragonce.data.model.RBMobilePagePin;
import com.rentavel.dragonce.data.model.RBMobilePagePinList;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.SelectArg;

import java.util.ArrayList;
import java.util.List;

/**
 * The pinned pages of the current account and environment, kept in AppRepository's database.
 */
public class PagePinStore {
    public static PagePinStore instance;
    public final AppRepository apps;
    public RBMobilePagePinList pinList;

    public static PagePinStore getInstance(Context context) {
        if (instance == null)
            instance = new PagePinStore(AppRepository.getInstance(context));
        return instance;
    }

    public PagePinStore(AppRepository apps) {
        this.apps = apps;
    }

    public Dao<RBMobilePagePinList, Integer> pinDao() {
        return apps.getDao(RBMobilePagePinList.class);
    }

    /** Reads the pins of the current account and environment from the database. */
    public synchronized void reload() {
        try {
            Credential credential = App.getInstance().loadCredential();
            String path = App.getInstance().getSelectedCloudUrl();
            String env = App.getInstance().getEnvironment().getId();
            List<RBMobilePagePinList> lists = pinDao().queryBuilder().where().eq("path", new SelectArg(path))
                    .and().eq("uid", new SelectArg(credential.uid)).and().eq("sub", new SelectArg(credential.sub)).and().eq("env", new SelectArg(env)).query();
            pinList = lists.isEmpty() ? new RBMobilePagePinList(path, credential, env) : lists.get(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized RBMobilePagePinList getPinList() {
        Credential credential = App.getInstance().loadCredential();
        if (pinList == null || !credential.uid.equals(pinList.uid) || !credential.sub.equals(pinList.sub)
                || !App.getInstance().getEnvironment().getId().equals(pinList.env)) {
            reload();
        }
        return pinList;
    }

    public synchronized RBMobilePagePin findPin(String appId, String pageMpId) {
        return getPinList().getPin(appId, pageMpId);
    }

    public synchronized boolean addPin(RBApp app, RBMobilePage page, String pageAlias) {
        return getPinList().addPin(app, page, pageAlias) && save();
    }

    /** Adds the pin, or renames it when it is pinned already. */
    public synchronized boolean pinPage(RBMobilePagePin pin) {
        RBMobilePagePinList list = getPinList();
        if (!list.updatePin(pin)) {
            list.putPin(pin.getKey(), pin);
        }
        return save();
    }

    public synchronized boolean removePin(RBMobilePagePin pin) {
        return getPinList().removePin(pin) && save();
    }

    public synchronized boolean updatePinOrder(ArrayList<String> pinKeys) {
        return getPinList().reorderPins(pinKeys) && save();
    }

    public final boolean save() {
        try {
            pinDao().createOrUpdate(pinList);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
