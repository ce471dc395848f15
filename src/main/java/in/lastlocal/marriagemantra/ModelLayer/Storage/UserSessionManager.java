/*
 * Stores one signed-in user's id, access token, device id and user type as strings in the private
 * "user" SharedPreferences file, and rebuilds a User from them. The Context constructor opens that
 * file once for reads, while storeUserSession and clearAll reopen it through the stored context on
 * each call. The presence of the id key is what marks a session as stored.
 */
package in.lastlocal.marriagemantra.ModelLayer.Storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * <h1>UserSessionManager.java</h1>
 * <p>
 * <b>DESCRIPTION:</b><br />
 * This class contains the methods to save and retrieve the user session
 * stored in shared preferences. This also deals with clearance of
 * stored session data.
 * </p>
 */

public class UserSessionManager {

    /**
     * These are the on-disk key names, so renaming one leaves values saved under the old name
     * unread.
     */
    public static final String SHARED_PREF_NAME = "user";
    public static final String TAG_ID = "USER_ID";
    public static final String TAG_ACCESS_TOKEN = "ACCESS_TOKEN";
    public static final String TAG_DEVICE_ID = "DEVICE_ID";
    public static final String TAG_USER_TYPE = "USER_TYPE";
    /**
     * Equal to Context.MODE_PRIVATE, so the file is visible only to this app.
     */
    public static final int PRIVATE_MODE = 0;

    SharedPreferences.Editor editor;
    SharedPreferences sharePre;

    public Context context;

    /**
     * This constructor leaves context and sharePre unset, so the Context constructor is the one
     * the other methods need.
     */
    public UserSessionManager() {
        super();
    }

    public UserSessionManager(Context context) {
        this.context = context;
        sharePre = context.getSharedPreferences(SHARED_PREF_NAME, PRIVATE_MODE);
        editor = sharePre.edit();
    }

    public void storeUserSession(User mUser) {
        SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE).edit();

        editor.putString(TAG_ID, mUser.getId());
        editor.putString(TAG_ACCESS_TOKEN, mUser.getAccess_token());
        editor.putString(TAG_DEVICE_ID, mUser.getDevice_id());
        editor.putString(TAG_USER_TYPE, mUser.getUser_type());
        // commit writes synchronously on the calling thread, and its boolean result is ignored
        // here.
        editor.commit(); // commit changes
    }


    public void clearAll() {
        SharedPreferences preferences = context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.clear();
        // Removes every key in the "user" file, so getUserSession returns null until a new session
        // is stored.
        editor.commit();
    }

    public User getUserSession() {
        // returns null when no user id is stored
        if (sharePre.contains(TAG_ID)) {
            User mUsers = new User();
            mUsers.setId(sharePre.getString(TAG_ID, null));
            mUsers.setAccess_token(sharePre.getString(TAG_ACCESS_TOKEN, null));
            mUsers.setDevice_id(sharePre.getString(TAG_DEVICE_ID, null));
            mUsers.setUser_type(sharePre.getString(TAG_USER_TYPE, null));

            return mUsers;
        } else
            return null;
    }

}
