/*
 * Static helpers that read and write app settings, auth tokens and saved credentials in several
 * private SharedPreferences files, whose file names and keys are the decoded constants declared at
 * the top. Tokens and simple flags are plain reads and writes. Credentials are kept as one JSON
 * string mapping domain to username to a username/password pair. Each save decrypts the whole
 * stored map, merges the new entry, re-encrypts every entry and writes it back. Locale handling
 * turns a stored or system-derived language choice into a Locale, getLanguageIndex maps that
 * Locale back to an index, and wrapWithLocale applies it to a Context's resources.
 */
package unnamed;

import me.leolin.shortcutbadger.ShortcutBadger;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;

import com.rentavel.dragonce.App;
import com.rentavel.dragonce.R;
import com.rentavel.dragonce.data.model.Credential;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class AppPreferences {

    /**
     * Main settings file: holds the access and session tokens and the lock, notification,
     * autofill-sharing, locale, cache-clear and auto-update keys read below. Static fields and
     * static blocks run in textual order at class load, so each decode here happens once per
     * process.
     */
    public static final String prefsFile = StringDecoder.decode(new byte[]{});

    static {
        // decoded, result not kept
        StringDecoder.decode(new byte[]{});
        StringDecoder.decode(new byte[]{});
    }

    /**
     * Used both as a file name and as the key inside that file by saveKeyboardHeight.
     */
    public static final String keyboardHeightPrefs = StringDecoder.decode(new byte[]{});
    /**
     * In this class, this file holds only the refresh token.
     */
    public static final String tokenPrefsFile = StringDecoder.decode(new byte[]{});
    /**
     * File whose entry under credentialsJsonKey stores the whole encrypted credential JSON as one
     * string.
     */
    public static final String credentialsPrefsFile = StringDecoder.decode(new byte[]{});
    /**
     * File for the alerts, sync and backup flags, each of which defaults to true when unset.
     */
    public static final String featurePrefsFile = StringDecoder.decode(new byte[]{});
    public static final String alertsEnabledKey = StringDecoder.decode(new byte[]{});
    public static final String syncEnabledKey = StringDecoder.decode(new byte[]{});
    public static final String backupEnabledKey = StringDecoder.decode(new byte[]{});
    public static final String localeKey = StringDecoder.decode(new byte[]{});
    public static final String cacheClearOptionKey = StringDecoder.decode(new byte[]{});
    public static final String autoUpdateOptionKey = StringDecoder.decode(new byte[]{});
    public static final String notificationsEnabledKey = StringDecoder.decode(new byte[]{});
    public static final String lockEnabledKey = StringDecoder.decode(new byte[]{});
    public static final String autofillSharedKey = StringDecoder.decode(new byte[]{});

    static {
        // decoded, result not kept
        StringDecoder.decode(new byte[]{});
    }

    public static final String legacySyncKey = StringDecoder.decode(new byte[]{});
    public static final String accessTokenKey = StringDecoder.decode(new byte[]{});
    public static final String sessionTokenKey = StringDecoder.decode(new byte[]{});
    public static final String refreshTokenKey = StringDecoder.decode(new byte[]{});
    public static final String credentialsJsonKey = StringDecoder.decode(new byte[]{});
    public static final String syncTokenKey = StringDecoder.decode(new byte[]{});
    /**
     * Like keyboardHeightPrefs, serves as both the file name and the key for the display height.
     */
    public static final String displayPrefs = StringDecoder.decode(new byte[]{});
    /**
     * Field names inside each stored credential object; encryptCredentials writes them and
     * decryptCredentials reads them, so a value written by one is found by the other.
     */
    public static final String usernameField = StringDecoder.decode(new byte[]{});
    public static final String passwordField = StringDecoder.decode(new byte[]{});

    /**
     * Written with apply(), so the new value is visible in memory at once but may reach disk
     * later; getAccessToken reads it back from the same file.
     */
    public static void saveAccessToken(Context context, String accessToken) {
        SharedPreferences preferences = context.getSharedPreferences(prefsFile, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(accessTokenKey, accessToken);
        editor.apply();
    }

    public static void saveSessionToken(Context context, String sessionToken) {
        SharedPreferences preferences = context.getSharedPreferences(prefsFile, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(sessionTokenKey, sessionToken);
        editor.apply();
    }

    /**
     * Read-modify-write of the whole credential store: the stored string is decrypted, the entry
     * at domain then username is created or overwritten, and the full map is encrypted again
     * before being written. Example: saving domain D, username U, pass-username N and password P
     * on an empty store yields D → U → {usernameField: N, passwordField: P}, each value then
     * passed through StreamUtils.encrypt. A malformed stored string makes decryptCredentials throw
     * JSONException, which propagates before anything is written.
     */
    public static void saveCredential(Context context, String domain, String sub, String username, String passUsername, String password) throws JSONException {
        SharedPreferences preferences = context.getSharedPreferences(credentialsPrefsFile, Context.MODE_PRIVATE);
        // A missing entry gives null, which decryptCredentials turns into an empty object, so the
        // first save starts from an empty map.
        JSONObject credentialsObject = decryptCredentials(preferences.getString(credentialsJsonKey, null));
        JSONObject userObject = credentialsObject.optJSONObject(domain);
        if (userObject == null) {
            userObject = new JSONObject();
        }
        JSONObject credentialObject = userObject.optJSONObject(username);
        if (credentialObject == null) {
            credentialObject = new JSONObject();
        }
        credentialObject.put(usernameField, passUsername);
        credentialObject.put(passwordField, password);
        userObject.put(username, credentialObject);
        credentialsObject.put(domain, userObject);
        // Every entry, not just the new one, is re-encrypted here because the whole map was
        // decrypted above.
        credentialsObject = encryptCredentials(credentialsObject);

        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(credentialsJsonKey, credentialsObject.toString()).apply();
    }

    /**
     * Kept in tokenPrefsFile rather than prefsFile, where the access and session tokens live.
     */
    public static void saveRefreshToken(Context context, String refreshToken) {
        SharedPreferences preferences = context.getSharedPreferences(tokenPrefsFile, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(refreshTokenKey, refreshToken);
        editor.apply();
    }

    /**
     * Uses commit(), which writes synchronously on the calling thread; its boolean result is
     * ignored. getDisplayHeight reads the same file and key.
     */
    public static void saveDisplayHeight(Context context, int height) {
        SharedPreferences preferences = context.getSharedPreferences(displayPrefs, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(displayPrefs, height);
        editor.commit();
    }

    /**
     * Stores the height with apply() under keyboardHeightPrefs as both file and key, then passes
     * the same number to ShortcutBadger.applyCount.
     */
    public static void saveKeyboardHeight(Context context, int height) {
        SharedPreferences preferences = context.getSharedPreferences(keyboardHeightPrefs, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(keyboardHeightPrefs, height);
        editor.apply();
        ShortcutBadger.applyCount(context, height);
    }

    /**
     * Falls back to a decoded default when no token is stored, whereas getSessionToken and
     * getRefreshToken return null.
     */
    public static String getAccessToken(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(prefsFile, Context.MODE_PRIVATE);
        return preferences.getString(accessTokenKey, StringDecoder.decode(new byte[]{}));
    }

    public static String getSessionToken(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(prefsFile, Context.MODE_PRIVATE);
        return preferences.getString(sessionTokenKey, null);
    }

    public static String getRefreshToken(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(tokenPrefsFile, Context.MODE_PRIVATE);
        return preferences.getString(refreshTokenKey, null);
    }

    /**
     * Parses the stored string and returns a plain-text copy with the same domain → username →
     * credential nesting. Null input gives an empty object, as does valid JSON whose top value is
     * not an object, such as an array; malformed text makes JSONTokener throw JSONException to the
     * caller. Domains or usernames whose value is not an object are dropped, and missing fields
     * are read as empty strings by optString before decryption.
     */
    public static JSONObject decryptCredentials (String allData) throws JSONException {
        JSONObject allObject = new JSONObject();
        if (allData == null) {
            return allObject;
        }

        Object token = new JSONTokener(allData).nextValue();
        if (token instanceof JSONObject) {
            JSONObject allDataObject = (JSONObject) token;
            // Decryption uses the private-key resource string, while encryptCredentials uses the
            // public-key one.
            String encryptKey = App.getInstance().getResourceString(R.string.device_encrypt_private_key);
            LazyStream.ofIterator(allDataObject.keys()).forEach(key -> {
                JSONObject allObjectData = allDataObject.optJSONObject(key);
                if (allObjectData != null) {
                    JSONObject objectData = new JSONObject();
                    LazyStream.ofIterator(allObjectData.keys()).forEach(oKey -> {
                        JSONObject credentials = allObjectData.optJSONObject(oKey);
                        if (credentials != null) {
                            JSONObject credential = new JSONObject();
                            String username = credentials.optString(usernameField);
                            String password = credentials.optString(passwordField);
                            // If a put fails, only this credential is left out; the stack trace is
                            // printed and the remaining usernames are still processed.
                            try {
                                String uE = StreamUtils.decrypt(username, encryptKey);
                                String pE = StreamUtils.decrypt(password, encryptKey);
                                credential.put(usernameField, uE);
                                credential.put(passwordField, pE);
                                objectData.put(oKey, credential);
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                        }
                    });
                    // The domain is added even when every credential under it was skipped, so it
                    // can appear with an empty object.
                    try {
                        allObject.put(key, objectData);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        return allObject;
    }

    /**
     * Returns the decrypted username → credential map for one domain, or a new empty object when
     * nothing is stored or the domain is absent. decryptCredentials builds new objects on each
     * call, so changing the result does not touch storage.
     */
    public static JSONObject getCredentials(Context context, String domain) throws JSONException {
        SharedPreferences preferences = context.getSharedPreferences(credentialsPrefsFile, Context.MODE_PRIVATE);
        String allDataCredentials = preferences.getString(credentialsJsonKey, null);

        if (allDataCredentials != null) {
            JSONObject allDataObject = decryptCredentials(allDataCredentials);
            JSONObject allObjectData = allDataObject.optJSONObject(domain);
            if (allObjectData == null) {
                return new JSONObject();
            }
            return allObjectData;
        } else {
            return new JSONObject();
        }
    }

    /**
     * Looks up one credential by domain and then by sub, which is matched against the second-level
     * keys that saveCredential writes under its username argument. Any missing level yields an
     * empty object rather than null, so callers can read fields with optString without null
     * checks.
     */
    public static JSONObject getCredential(Context context, String domain, String sub) throws JSONException {
        SharedPreferences preferences = context.getSharedPreferences(credentialsPrefsFile, Context.MODE_PRIVATE);
        String allCredentials = preferences.getString(credentialsJsonKey, null);

        if (allCredentials != null) {
            JSONObject allData = decryptCredentials(allCredentials);
            JSONObject allObjectData = allData.optJSONObject(domain);
            if (allObjectData == null) return new JSONObject();
            JSONObject object = allObjectData.optJSONObject(sub);
            if (object == null) {
                return new JSONObject();
            }
            return object;
        } else {
            return new JSONObject();
        }
    }

    /**
     * Mirror of decryptCredentials: walks domain → username → credential and returns a new object
     * whose username and password fields are passed through StreamUtils.encrypt with the
     * public-key resource string. Non-object values at either level are dropped, a failed put
     * skips only that entry, and a domain is kept even if all its entries were skipped. The input
     * object is only read, never modified.
     */
    public static JSONObject encryptCredentials(JSONObject dataObject) {
        JSONObject allObject = new JSONObject();
        String encryptKey = App.getInstance().getResourceString(R.string.device_encrypt_public_key);
        LazyStream.ofIterator(dataObject.keys()).forEach(key -> {
            JSONObject allObjectData = dataObject.optJSONObject(key);
            if (allObjectData != null) {
                JSONObject objectData = new JSONObject();
                LazyStream.ofIterator(allObjectData.keys()).forEach(oKey -> {
                    JSONObject credentials = allObjectData.optJSONObject(oKey);
                    if (credentials != null) {
                        JSONObject credential = new JSONObject();
                        String username = credentials.optString(usernameField);
                        String password = credentials.optString(passwordField);
                        try {
                            String eU = StreamUtils.encrypt(username, encryptKey);
                            String eP = StreamUtils.encrypt(password, encryptKey);
                            credential.put(usernameField, eU);
                            credential.put(passwordField, eP);
                            objectData.put(oKey, credential);
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }
                });
                try {
                    allObject.put(key, objectData);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        return allObject;
    }

    /**
     * Returns false whenever App reports isForceNoAutoSaveTakenImage, regardless of the stored
     * flag; otherwise returns the stored lock flag, which is false when unset.
     */
    public static boolean isLockEnabled(Context context) {
        if (App.getInstance().isForceNoAutoSaveTakenImage()) {
            return false;
        } else {
            SharedPreferences preferences = context.getSharedPreferences(prefsFile, Context.MODE_PRIVATE);
            return preferences.getBoolean(lockEnabledKey, false);
        }
    }

    /**
     * False for a null credential without consulting the flag; otherwise true when the
     * autofill-shared flag is set or the credential needs biometric unlock.
     */
    public static boolean isCredentialShared(Credential credential, Context context) {
        SharedPreferences preferences = context.getSharedPreferences(prefsFile, Context.MODE_PRIVATE);
        return credential != null && (preferences.getBoolean(autofillSharedKey, false) || credential.isNeedBiometricUnlock());
    }

    /**
     * Unlike the flags in prefsFile, these three feature flags live in featurePrefsFile and
     * default to true.
     */
    public static boolean isAlertsEnabled(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(featurePrefsFile, Context.MODE_PRIVATE);
        return preferences.getBoolean(alertsEnabledKey, true);
    }

    public static boolean isSyncEnabled(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(featurePrefsFile, Context.MODE_PRIVATE);
        return preferences.getBoolean(syncEnabledKey, true);
    }

    public static boolean isBackupEnabled(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(featurePrefsFile, Context.MODE_PRIVATE);
        return preferences.getBoolean(backupEnabledKey, true);
    }

    public static boolean isNotificationsEnabled(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(prefsFile, Context.MODE_PRIVATE);
        return preferences.getBoolean(notificationsEnabledKey, false);
    }

    /**
     * Maps the stored option string to its index in auto_cache_clear_options_value; an unset key
     * uses entries[2] and so gives 2. Any string equal to neither entries[0] nor entries[1] also
     * gives 2. The array needs at least three entries, since entries[2] is read on every call.
     */
    public static int getCacheClearOption(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(prefsFile, Context.MODE_PRIVATE);
        String[] entries = App.getInstance().getResourceStringArray(R.array.auto_cache_clear_options_value);
        String fallback = entries[2];
        String option = preferences.getString(cacheClearOptionKey, fallback);
        if (option.equals(entries[0])) {
            return 0;
        } else if (option.equals(entries[1])) {
            return 1;
        } else {
            return 2;
        }
    }

    /**
     * Same mapping for auto_update_app_options_value, except that an unset key defaults to
     * entries[0] and gives 0; unmatched strings still give 2. Example: a stored entries[1] returns
     * 1.
     */
    public static int getAutoUpdateOption(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(prefsFile, Context.MODE_PRIVATE);
        String[] entries = App.getInstance().getResourceStringArray(R.array.auto_update_app_options_value);
        String fallback = entries[0];
        String option = preferences.getString(autoUpdateOptionKey, fallback);
        if (option.equals(entries[0])) {
            return 0;
        } else if (option.equals(entries[1])) {
            return 1;
        } else {
            return 2;
        }
    }

    /**
     * Resolves the app language to a Locale by comparing the stored string with
     * languages_options_value: index 0 gives Locale.ENGLISH, index 2 gives
     * Locale.SIMPLIFIED_CHINESE, and anything else gives a Locale built from decoded language and
     * country codes. The ENGLISH and SIMPLIFIED_CHINESE values returned are the library constants
     * themselves, which getLanguageIndex relies on when it compares with ==.
     */
    public static Locale getLocale(Context context) {
        try {
            SharedPreferences preferences = context.getSharedPreferences(prefsFile, Context.MODE_PRIVATE);
            String[] languageOptions = context.getResources().getStringArray(R.array.languages_options_value);
            String language = preferences.getString(localeKey, StringDecoder.decode(new byte[]{}));

            // An empty value means no explicit choice, so the system default decides: Chinese with
            // the simplified-Chinese country picks index 2, other Chinese picks index 1, and any
            // other language picks index 0. Example: a device set to Chinese with country TW ends
            // at index 1.
            if (language.isEmpty()) {
                Locale locale = Locale.getDefault();
                if (locale.getLanguage().equals(Locale.CHINESE.getLanguage())) {
                    if (locale.getCountry().equals(Locale.SIMPLIFIED_CHINESE.getCountry())) {
                        language = languageOptions[2];
                    } else {
                        language = languageOptions[1];
                    }
                } else {
                    language = languageOptions[0];
                }
            }

            if (language.equals(languageOptions[0])) {
                return Locale.ENGLISH;
            } else if (language.equals(languageOptions[2])) {
                return Locale.SIMPLIFIED_CHINESE;
            } else {
                return new Locale(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}));
            }
        } catch (ClassCastException e) {
            e.printStackTrace();
            SharedPreferences preferences = context.getSharedPreferences(prefsFile, Context.MODE_PRIVATE);
            String[] languageOptions = context.getResources().getStringArray(R.array.languages_options_value);
            int language = preferences.getInt(localeKey, 0);
            // Any int other than 1 or 2 maps to English.
            switch (language) {
                case 2:
                    preferences.edit().remove(localeKey).putString(localeKey, languageOptions[2]).apply();
                    return Locale.SIMPLIFIED_CHINESE;
                case 1:
                    preferences.edit().remove(localeKey).putString(localeKey, languageOptions[1]).apply();
                    return new Locale(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}));
                default:
                    preferences.edit().remove(localeKey).putString(localeKey, languageOptions[0]).apply();
                    return Locale.ENGLISH;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return Locale.ENGLISH;
        }
    }

    /**
     * Opens the private preferences file with the given name; the parameter shadows the static
     * field of the same name, so the argument, not the field, is used.
     */
    public static SharedPreferences getPreferences(Context context, String keyboardHeightPrefs) {
        return context.getSharedPreferences(keyboardHeightPrefs, Context.MODE_PRIVATE);
    }

    /**
     * Returns the stored display height. When nothing is stored, it returns 0 for a non-Activity
     * context, or the keyboard_min_height dimension truncated to int for an Activity.
     */
    public static int getDisplayHeight(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(displayPrefs, Context.MODE_PRIVATE);
        int defaultValue = 0;
        if (context instanceof Activity) {
            Point size = new Point();
            ((Activity) context).getWindowManager().getDefaultDisplay().getSize(size);
            defaultValue = ((int) context.getResources().getDimension(R.dimen.keyboard_min_height));
        }
        return preferences.getInt(displayPrefs, defaultValue);
    }

    /**
     * Inverse of getLocale's mapping, by identity: ENGLISH gives 0, SIMPLIFIED_CHINESE gives 2,
     * and any other Locale, including the one built from decoded codes, gives 1. These match the
     * languages_options_value indices that getLocale uses.
     */
    public static int getLanguageIndex(Context context) {
        Locale locale = getLocale(context);
        if (locale == Locale.ENGLISH) {
            return 0;
        } else if (locale == Locale.SIMPLIFIED_CHINESE) {
            return 2;
        } else {
            return 1;
        }
    }

    /**
     * Reads versionCode of this app's own package; a NameNotFoundException is rethrown unchecked,
     * with the original exception appended to a decoded message.
     */
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            throw new RuntimeException(StringDecoder.decode(new byte[]{}) + e);
        }
    }

    /**
     * Applies the resolved locale in two ways: it updates the given context's Resources in place,
     * and it also returns a new context built from the same configuration. The configuration is
     * copied first, so the object returned by getConfiguration is not mutated directly.
     */
    public static Context wrapWithLocale(Context context) {
        Locale locale = getLocale(context);
        Resources resources = context.getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return context.createConfigurationContext(configuration);
    }
}
