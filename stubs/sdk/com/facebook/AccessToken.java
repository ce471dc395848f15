// Stand-in for the Facebook SDK's AccessToken: a logged-in user's token. It also carries the
// user's name and email, which GraphRequest's "me" request answers with.
package com.facebook;

public final class AccessToken {
    private final String token;
    private final String userId;
    private final String name;
    private final String email;

    public AccessToken(String token, String userId, String name, String email) {
        this.token = token;
        this.userId = userId;
        this.name = name;
        this.email = email;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    String getName() {
        return name;
    }

    String getEmail() {
        return email;
    }
}
