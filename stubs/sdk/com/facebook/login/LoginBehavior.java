// Stand-in for the Facebook SDK's LoginBehavior: how the login screen is shown. The app names
// only WEB_ONLY and does not pass it on.
package com.facebook.login;

public enum LoginBehavior {
    WEB_ONLY
}
