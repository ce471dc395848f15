// Stand-in for the Facebook SDK's LoginManager: the Facebook login screen is not rebuilt. The
// login Intent is handed back as a result Intent carrying the user in the EXTRA_* extras below.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;

import java.util.Collection;
import java.util.UUID;

public class LoginManager {
    /** Request code the login Intent is started with. */
    public static final int LOGIN_REQUEST_CODE = 7001;
    /** Action of the login Intent. */
    public static final String ACTION_LOGIN = "com.facebook.login.LOGIN";
    /** Result extras: the user's Facebook id (required for a successful login), */
    public static final String EXTRA_USER_ID = "com.facebook.login.EXTRA_USER_ID";
    /** name */
    public static final String EXTRA_NAME = "com.facebook.login.EXTRA_NAME";
    /** and email. */
    public static final String EXTRA_EMAIL = "com.facebook.login.EXTRA_EMAIL";

    private static final LoginManager INSTANCE = new LoginManager();

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void logInWithReadPermissions(Fragment fragment, Collection<String> permissions) {
        fragment.startActivityForResult(new Intent(ACTION_LOGIN), LOGIN_REQUEST_CODE);
    }

    /**
     * RESULT_CANCELED gives onCancel(); RESULT_OK with EXTRA_USER_ID gives onSuccess(); anything
     * else gives onError().
     */
    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(LOGIN_REQUEST_CODE,
                new CallbackManagerImpl.Callback() {
                    @Override
                    public boolean onActivityResult(int resultCode, Intent data) {
                        if (resultCode == Activity.RESULT_CANCELED) {
                            callback.onCancel();
                            return true;
                        }
                        String userId = data == null ? null : data.getStringExtra(EXTRA_USER_ID);
                        if (resultCode != Activity.RESULT_OK || userId == null) {
                            callback.onError(new FacebookException("Login result carries no user"));
                            return true;
                        }
                        AccessToken token = new AccessToken(UUID.randomUUID().toString(), userId,
                                data.getStringExtra(EXTRA_NAME), data.getStringExtra(EXTRA_EMAIL));
                        callback.onSuccess(new LoginResult(token));
                        return true;
                    }
                });
    }

    /** The stand-in keeps no logged-in user, so there is nothing to clear. */
    public void logOut() {
    }
}
