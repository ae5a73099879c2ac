package com.rentavel.dragonce;

import io.reactivex.schedulers.Schedulers;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.core.content.ContextCompat;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Observable;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.util.Log;
import android.webkit.WebView;

import androidx.biometric.DeviceCredentialHandlerActivity;
import androidx.multidex.MultiDexApplication;

import com.rentavel.dragonce.data.model.AuthCloudSelectCloudItem;
import com.rentavel.dragonce.data.model.Credential;
import com.rentavel.dragonce.data.model.Environment;
import com.rentavel.dragonce.data.model.SimulationAccount;
import com.rentavel.dragonce.helper.biometric.SimpleLifecycleListener;
import com.rentavel.dragonce.notification.NotificationPublisher;

import java.lang.reflect.Field;
import java.sql.SQLException;
import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONObject;

import unnamed.AppDialog;
import unnamed.AppPreferences;
import unnamed.ActivityTracker;
import unnamed.AppDataMigrator;
import unnamed.BiometricUnlocker;
import unnamed.CloudSettings;
import unnamed.CredentialDatabase;
import unnamed.DataStore2;
import unnamed.Defaults;
import unnamed.NetworkRecovery;
import unnamed.RootChecker;
import unnamed.SafetyNetDismissListener;
import unnamed.SafetyNetExitListener;
import unnamed.SafetyNetTimeoutTask;
import unnamed.SecurityChecker;
import unnamed.SessionManager;
import unnamed.SessionRepository;
import unnamed.StringDecoder;
import unnamed.StreamUtils;

public class App extends MultiDexApplication {

    public static App instance;

    public DataStore2 dataStore;
    public ArrayList<Environment> environments;
    public Environment environment;
    public SimulationAccount simulationAccount;
    public CloudSettings cloudSettings;
    public String cloudUrl;
    public Credential credential;
    public boolean cloudConfigured;
    public int accountCount = 0;
    public int retryCount = 0;
    public int errorCount = 0;
    public boolean useOauthLogin = false;
    public boolean hideAddMoreAccount = false;
    public boolean forceDidSuccess = false;
    public boolean forceNoAutoSaveTakenImage = false;
    public boolean sharingDisabled = false;
    public boolean biometricUnlockEnabled;
    public boolean unlockPending = false;
    public boolean unlocked = false;
    /**
     * SafetyNet 检测未通过标志，true：未通过
     */
    public boolean safetyNetFailed = false;
    public long lastActiveTime = 0;
    /**
     * 生物识别解锁的监听器
     */
    public SimpleLifecycleListener lifecycleListener;
    public SessionManager session;

    public App() {
        StringDecoder.decode(new byte[]{});
        cloudUrl = StringDecoder.decode(new byte[]{});
        StringDecoder.decode(new byte[]{});
    }

    /**
     * Reads a static int field by name via reflection; returns -1 on failure.
     */
    public static int getStaticIntField(String fieldName, Class<?> cl) {
        int viewId = -1;
        try {
            Field field = cl.getDeclaredField(fieldName);
            viewId = field.getInt(field);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return viewId;
    }

    public void clearCredential() {
        credential = null;
    }

    public static App getInstance() {
        return instance;
    }

    public static boolean isSafetyNetFailed(App app) {
        return app.safetyNetFailed;
    }

    public boolean isUnlockPending() {
        return unlockPending;
    }

    public boolean isUnlocked() {
        return unlocked;
    }

    /**
     * 会话是否过期（15分钟）
     */
    public boolean isSessionExpired() {
        long now = System.currentTimeMillis();
        return now - lastActiveTime > 15 * 60 * 1000;
    }

    public boolean isBiometricUnlockEnabled() {
        return biometricUnlockEnabled;
    }

    public boolean isSharingDisabled() {
        return sharingDisabled;
    }

    public boolean isForceDidSuccess() {
        return forceDidSuccess;
    }

    public boolean isForceNoAutoSaveTakenImage() {
        return forceNoAutoSaveTakenImage;
    }

    public void initDefaultEnvironment() {
        environment = new Environment(Defaults.PRO_ENV.substring(0, 1).toUpperCase() + Defaults.PRO_ENV.substring(1), Defaults.PRO_ENV);
    }

    public void setUnlockPending(boolean unlockPending) {
        this.unlockPending = unlockPending;
    }

    public void setUnlocked(boolean unlocked) {
        this.unlocked = unlocked;
    }

    public void setCloudConfig(String prefix, String cloud, String suffix, boolean isCloudConfigured) {
        this.cloudUrl = cloud;
        this.cloudConfigured = isCloudConfigured;
    }

    public void setBiometricUnlockEnabled(boolean biometricUnlockEnabled) {
        this.biometricUnlockEnabled = biometricUnlockEnabled;
    }

    public void setEnvironments(ArrayList<Environment> environments) {
        this.environments = environments;
    }

    /**
     * 更新活动时间
     */
    public void touchLastActiveTime() {
        lastActiveTime = System.currentTimeMillis();
    }

    public void setEnvironment(Environment environment) {
        this.environment = environment;
    }

    public void setSimulationAccount(SimulationAccount account) {
        simulationAccount = account;
    }

    public final void registerLifecycleListener() {
        if (lifecycleListener == null) {
            lifecycleListener = new SimpleLifecycleListener(new SimpleLifecycleListener.Callback() {
                @Override
                public void onForeground() {
                    Activity activity;
                    App app = App.getInstance();
                    if (isSafetyNetFailed(App.this)) {
                        Observable.create(emitter -> {
                            Activity aty = App.getInstance().activityStack.getTopActivity();
                            while (aty == null) {
                                aty = App.getInstance().activityStack.getTopActivity();
                                Thread.sleep(100L);
                            }
                            emitter.onNext(aty);
                            emitter.onComplete();
                        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object -> {
                            AppDialog.Builder builder = new AppDialog.Builder((Activity) object);
                            builder.setMessage(R.string.safety_net_check_error_message);
                            builder.setCancelable(false);
                            builder.setPositiveButton(R.string.ok, new SafetyNetExitListener(this));
                            builder.show();
                        });
                    } else if (AppPreferences.isCredentialShared(App.getInstance().loadCredential(), app)) {
                        if (isSessionExpired() && !isUnlocked()) {
                            if (Build.VERSION.SDK_INT >= 21) {
                                BiometricUnlocker.authenticate2(app, new BiometricUnlocker.UnlockListener() {
                                    @Override
                                    public void onUnavailable(int reason) {
                                        StringDecoder.decode(new byte[]{});
                                        StringDecoder.decode(new byte[]{});
                                        String message = getInstance().getResourceString(R.string.biometric_unlock_fail_not_supported_message);
                                        if (reason == 2)
                                            message = getInstance().getResourceString(R.string.biometric_unlock_fail_no_fingerprint_message);
                                        else if (reason == 3)
                                            message = getInstance().getResourceString(R.string.biometric_unlock_fail_no_permission_message);
                                        Activity activity = getInstance().activityStack.getTopActivity();
                                        AppDialog.Builder builder = new AppDialog.Builder(activity);
                                        builder.setMessage(message);
                                        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        });
                                        builder.create().show();
                                    }

                                    @Override
                                    public void onError(int errorCode, CharSequence errString) {
                                        StringDecoder.decode(new byte[]{});
                                        String msg = StringDecoder.decode(new byte[]{}) + errString;
                                        // Skip past device credential activities on the stack
                                        ArrayList<Activity> activities = getInstance().activityStack.getActivities();
                                        Activity activity = activities.get(0);
                                        int i = 0;
                                        while (activity instanceof DeviceCredentialHandlerActivity && (activities.size() - 1) > i) {
                                            activity = activities.get(++i);
                                        }
                                    }

                                    @Override
                                    public void onSuccess() {
                                        StringDecoder.decode(new byte[]{});
                                        StringDecoder.decode(new byte[]{});
                                        setUnlocked(true);
                                    }

                                    @Override
                                    public void onFailed() {
                                        StringDecoder.decode(new byte[]{});
                                        StringDecoder.decode(new byte[]{});
                                    }

                                    @Override
                                    public void onNegative() {
                                        StringDecoder.decode(new byte[]{});
                                        StringDecoder.decode(new byte[]{});
                                    }

                                    @Override
                                    public void onHelp(int helpCode, CharSequence helpString) {
                                        StringDecoder.decode(new byte[]{});
                                        String msg = StringDecoder.decode(new byte[]{}) + helpString;
                                    }
                                });
                            } else {
                                getInstance().activityStack.showBiometricBlock(app);
                                getInstance().activityStack.showBlockingFailMessages();
                                String message = getInstance().getResourceString(R.string.biometric_unlock_fail_not_supported_message);
                                activity = getInstance().activityStack.getTopActivity();
                                AppDialog.Builder builder = new AppDialog.Builder(activity);
                                builder.setMessage(message);
                                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                builder.create().show();
                            }
                        } else {
                            setUnlocked(true);
                        }
                    }
                }

                @Override
                public void onBackground() {
                    if (isUnlocked()) {
                        setUnlocked(false);
                        touchLastActiveTime();
                    }
                }
            });
        }
        ProcessLifecycleOwner.get().getLifecycle().addObserver(lifecycleListener);
    }

    public void resetCloudState(){
        StringDecoder.decode(new byte[]{});
        cloudUrl = StringDecoder.decode(new byte[]{});
        StringDecoder.decode(new byte[]{});
        cloudConfigured = false;
    }

    public void clearPendingState(){
        StringDecoder.decode(new byte[]{});
        StringDecoder.decode(new byte[]{});
    }

    public int getAccountCount() {
        int count;
        try {
            count = CredentialDatabase.getInstance(this).count();
        } catch (SQLException e) {
            e.printStackTrace();
            count = 0;
        }
        return count;
    }

    public DataStore2 getDataStore() {
        return dataStore;
    }

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(AppPreferences.wrapWithLocale(newBase));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        AppPreferences.wrapWithLocale(App.this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Isolated processes skip initialization
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (Process.isIsolated()) {
                return;
            }
        } else {
            int uid = Process.myUid();
            if (uid >= 99000 && uid <= 99999) {
                return;
            }
        }
        dataStore = new DataStore2(this);
        // 加密数据库初始化
        SQLiteDatabase.loadLibs(this);
        App.instance = this;
        AppDataMigrator.runMigrations();
        StreamUtils.initialize();
        if (getResources().getBoolean(R.bool.force_root_detection)) {
            RootChecker managed = new RootChecker(this);
            if (managed.isRooted()) {
                Log.w(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}));
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(Defaults.BASE_URL + getResources().getString(R.string.root_detected_url)));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                System.exit(0);
                return;
            } else {
                Observable.create(emitter -> {
                    for (int i = 0; i < 300; i++) {
                        if (managed.isCheckComplete()) {
                            StringDecoder.decode(new byte[]{});
                            StringDecoder.decode(new byte[]{});
                            emitter.onNext(true);
                            break;
                        }
                        Thread.sleep(100L);
                    }
                    StringDecoder.decode(new byte[]{});
                    StringDecoder.decode(new byte[]{});
                    emitter.onComplete();
                })
                        .subscribeOn(Schedulers.io())//声明上游的线程
                        .observeOn(AndroidSchedulers.mainThread())//声明下游的线程
                        .subscribe(o -> {
                            if (managed.hasDetectedRoot()) {
                                Log.w(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}));
                                Intent intent = new Intent(Intent.ACTION_VIEW,
                                        Uri.parse(Defaults.BASE_URL + getResources().getString(R.string.root_detected_url)));
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                                if (App.getInstance().activityStack != null && App.getInstance().activityStack.getTopActivity() != null) {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                        App.getInstance().activityStack.getTopActivity().finishAndRemoveTask();
                                    } else {
                                        App.getInstance().activityStack.getTopActivity().finish();
                                    }
                                }
                                System.exit(0);
                            }
                        }, Throwable::printStackTrace);
            }
        }
        if (SecurityChecker.failsPrimaryCheck()) {
            Log.w(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}));
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(Defaults.BASE_URL + getResources().getString(R.string.root_detected_url)));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            System.exit(0);
            return;
        } else if (SecurityChecker.failsSecondaryCheck()) {
            Log.w(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}));
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(Defaults.BASE_URL + getResources().getString(R.string.root_detected_url)));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            System.exit(0);
            return;
        }
        if (getResources().getBoolean(R.bool.force_safety_net_check)) {
            SecurityChecker.checkSafetyNet(this, result -> {
                if (result.intValue() == 2) {
                    Log.w(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}));
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(Defaults.BASE_URL + getResources().getString(R.string.root_detected_url)));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    if (App.getInstance().activityStack != null) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            App.getInstance().activityStack.getTopActivity().finishAndRemoveTask();
                        } else {
                            App.getInstance().activityStack.getTopActivity().finish();
                        }
                    }
                    System.exit(0);
                    throw new RuntimeException(StringDecoder.decode(new byte[]{}));
                } else if (result.intValue() == 1) {
                    safetyNetFailed = true;
                    new Handler(Looper.getMainLooper()).postDelayed(new SafetyNetTimeoutTask(this), 15000L);
                    Observable.create(emitter -> {
                        Activity aty = getInstance().activityStack.getTopActivity();
                        while (aty == null) {
                            aty = App.getInstance().activityStack.getTopActivity();
                            Thread.sleep(100L);
                        }
                        emitter.onNext(aty);
                        emitter.onComplete();
                    }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object -> {
                        AppDialog.Builder builder = new AppDialog.Builder((Activity) object);
                        builder.setMessage(R.string.safety_net_check_error_message);
                        builder.setCancelable(false);
                        builder.setPositiveButton(R.string.ok, new SafetyNetDismissListener(this));
                        builder.show();
                    });
                }
            });
        }
        environments = null;
        StringDecoder.decode(new byte[]{});
        Environment def = new Environment(Defaults.DEFAULT_ENV.equalsIgnoreCase(Defaults.UAT_ENV) ? getString(R.string.rb_developing_environment_name) : (Defaults.DEFAULT_ENV.equalsIgnoreCase(Defaults.PRO_ENV) ? getString(R.string.rb_production_environment_name) : Defaults.DEFAULT_ENV.substring(0, 1).toUpperCase() + Defaults.DEFAULT_ENV.substring(1)), Defaults.DEFAULT_ENV);
        environment = def;
        cloudSettings =SessionRepository.create(this);
        NotificationPublisher.createNotificationChannels(this);
        useOauthLogin = getResources().getBoolean(R.bool.use_oauth_login);
        hideAddMoreAccount = getResources().getBoolean(R.bool.hide_add_more_account);
        forceDidSuccess = getResources().getBoolean(R.bool.force_did_success);
        forceNoAutoSaveTakenImage = getResources().getBoolean(R.bool.force_no_auto_save_taken_image);
        sharingDisabled = getResources().getBoolean(R.bool.disable_sharing_button);
        registerLifecycleListener();
        activityStack = ActivityTracker.install(this);
        loadCredential();
        NetworkRecovery.init(this);
        NetworkRecovery.start(this);

        (new AsyncTask<Void,Void,Void>() {
            @Override
            public Void doInBackground(Void... voids) {
                NetworkRecovery.refresh(getApplicationContext());
                return null;
            }
        }).execute();
        session = SessionManager.getInstance();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String processName = getCurrentProcessName(this);
            if (!getPackageName().equals(processName)) {
                // 设置不同的 WebView 数据目录后缀
                WebView.setDataDirectorySuffix(processName);
            }
        }
    }

    public final String getCurrentProcessName(Context context) {
        if (context == null) {
            return null;
        }
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null) {
            for (ActivityManager.RunningAppProcessInfo processInfo : manager.getRunningAppProcesses()) {
                if (processInfo.pid == Process.myPid()) {
                    return processInfo.processName;
                }
            }
        }
        return null;
    }

    public String getPlayStoreLink() {
        return getString(R.string.playstore_link);
    }

    public String getSchemeLink() {
        return getString(R.string.scheme_link);
    }

    public String getSelectedCloudUrl() {
        String url = Defaults.BASE_URL;
        String token = AppPreferences.getAccessToken(App.getInstance());
        if (token == null || token.isEmpty()) {
            return url;
        } else {
            try {
                JSONObject cloudObj = new JSONObject(token);
                AuthCloudSelectCloudItem item = new AuthCloudSelectCloudItem(cloudObj);
                url = item.getValue();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return url;
    }

    public Drawable getDrawableForResource(int resourceId) {
        int viewId = 0;
        if (credential != null && !credential.isDefaultAppMode()) {
            String pn = getPackageName();
            String resName = getResources().getResourceName(resourceId);
            resName = resName.replaceAll(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}));
            String newResName = resName + StringDecoder.decode(new byte[]{});
            viewId = getResources().getIdentifier(newResName, StringDecoder.decode(new byte[]{}), pn);
        }
        if (viewId == 0)
            viewId = resourceId;
        return ContextCompat.getDrawable(this, viewId);
    }

    /**
     * 带量词格式数据
     */
    public String getPluralString(int resourceId, int quantity, Object... formatArgs) {
        int viewId = 0;
        if (credential != null && !credential.isDefaultAppMode()) {
            String pn = getPackageName();
            String resName = getResources().getResourceName(resourceId);
            resName = resName.replaceAll(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}));
            String newResName = resName + StringDecoder.decode(new byte[]{});
            viewId = getResources().getIdentifier(newResName, StringDecoder.decode(new byte[]{}), pn);
        }
        if (viewId == 0)
            viewId = resourceId;
        return getResources().getQuantityString(viewId, quantity, formatArgs);
    }

    public String getResourceString(int resourceId) {
        int viewId = 0;
        if (credential != null && !credential.isDefaultAppMode()) {
            String pn = getPackageName();
            String resName = getResources().getResourceName(resourceId);
            resName = resName.replaceAll(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}));
            String newResName = resName + StringDecoder.decode(new byte[]{});
            viewId = getResources().getIdentifier(newResName, StringDecoder.decode(new byte[]{}), pn);
        }
        if (viewId == 0)
            viewId = resourceId;
        return getResources().getString(viewId);
    }

    /**
     * 格式化数据
     */
    public String getFormattedString(int resourceId, Object... formatArgs) {
        int viewId = 0;
        if (credential != null && !credential.isDefaultAppMode()) {
            String pn = getPackageName();
            String resName = getResources().getResourceName(resourceId);
            resName = resName.replaceAll(StringDecoder.decode(new byte[]{}),
                    StringDecoder.decode(new byte[]{}));
            String newResName = resName + StringDecoder.decode(new byte[]{});
            viewId = getResources().getIdentifier(newResName, StringDecoder.decode(new byte[]{}), pn);
        }
        if (viewId == 0)
            viewId = resourceId;
        return getResources().getString(viewId, formatArgs);
    }

    public String[] getResourceStringArray(int resourceId) {
        int viewId = 0;
        if (credential != null && !credential.isDefaultAppMode()) {
            String pn = getPackageName();
            String resName = getResources().getResourceName(resourceId);
            resName = resName.replaceAll(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}));
            String newResName = resName + StringDecoder.decode(new byte[]{});
            viewId = getResources().getIdentifier(newResName, StringDecoder.decode(new byte[]{}), pn);
        }
        if (viewId == 0)
            viewId = resourceId;
        return getResources().getStringArray(viewId);
    }

    public void noOpUpdate(String key, String iv) {
    }

    public SimulationAccount getSimulationAccount() {
        return simulationAccount;
    }

    public boolean isUseOauthLogin() {
        return useOauthLogin;
    }

    public boolean isHideAddMoreAccount() {
        return hideAddMoreAccount;
    }

    public Credential loadCredential() {
        try {
            credential = CredentialDatabase.getInstance(this).findActive();
        } catch (SQLException e) {
            e.printStackTrace();
            credential = null;
        }
        return credential;
    }

    public ArrayList<Environment> getEnvironments() {
        return environments;
    }

    public Environment getEnvironment() {
        return environment;
    }

    public String getDefaultCloudListLink() {
        return getString(R.string.default_cloud_list_link);
    }

    public String getDefaultCloudPrivateKey() {
        return getString(R.string.default_cloud_list_private_key);
    }

    public SessionManager getSession() {
        return session;
    }

    public String getIntegrityPublicKey() {
        return getString(R.string.mobile_setting_integrity_public_key);
    }

    public CloudSettings getCloudSettings() {
        return cloudSettings;
    }

    public ActivityTracker activityStack;
}
