/*
 * Wraps the default SharedPreferences of a context with typed save and read calls, and each save
 * is committed asynchronously with apply. One Editor is created in the constructor and reused by
 * every save. A shared instance is reached through with, which creates it lazily with
 * double-checked locking, while the public constructor can still make separate instances. Intents
 * are stored as URI strings.
 */
package caldaza.commonlib;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.net.URISyntaxException;
import java.util.Set;

public class Prefs{
    /**
     * volatile lets the unlocked first check in with see a fully built instance.
     */
    static volatile Prefs singleton = null;

    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    public Prefs(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        editor = prefs.edit();
        editor.apply();
    }

    public static Prefs with(Context context) {

        if (singleton == null) {
            synchronized (Prefs.class) {
                if (singleton == null) {
                    // Only the context passed on the first call is used; later contexts are
                    // ignored.
                    singleton = new Prefs(context);
                }
            }
        }
        return singleton;
    }

    public void saveStringSet(String PREF_KEY, Set<String> set) {
        editor.putStringSet(PREF_KEY, set).apply();
    }

    public Set<String> getStringSet(String PREF_KEY, Set<String> defaultStringSet) {
        return prefs.getStringSet(PREF_KEY, defaultStringSet);
    }

    public void saveString(String PREF_KEY, String stringValue) {
        editor.putString(PREF_KEY, stringValue).apply();
    }

    public String getString(String PREF_KEY, String defStringValue) {
        return prefs.getString(PREF_KEY, defStringValue);
    }

    public void saveInt(String PREF_KEY, int intValue) {
        editor.putInt(PREF_KEY, intValue).apply();
    }

    public int getInt(String PREF_KEY, int defIntValue) {
        return prefs.getInt(PREF_KEY, defIntValue);
    }

    public void saveBoolean(String PREF_KEY, boolean booleanValue) {
        editor.putBoolean(PREF_KEY, booleanValue).apply();
    }

    public Boolean getBoolean(String PREF_KEY, boolean defBooleanValue) {
        return prefs.getBoolean(PREF_KEY, defBooleanValue);
    }

    public void clearPref(String PREF_KEY) {
        editor.remove(PREF_KEY).apply();
    }

    public void saveIntent(String KEY, Intent intent) {
        editor.putString(KEY, intent.toUri(0)).apply();
    }

    /**
     * Parses the stored URI string, or defIntentUri when the key is absent, back into an Intent. A
     * string that fails to parse returns null after the stack trace is printed.
     */
    public Intent getSavedIntent(String KEY, String defIntentUri) {
        Intent intent = null;
        String string = prefs.getString(KEY, defIntentUri);
        try {
            intent = Intent.parseUri(string, 0);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        return intent;
    }
}
