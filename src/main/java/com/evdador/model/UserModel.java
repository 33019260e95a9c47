/*
 * Keeps the signed-in user, the authentication cookie and two flags in one shared Guice instance;
 * clearModel drops the user and the cookie and marks the user as not welcomed again, but leaves
 * wasFirstInit as it was.
 */
package com.evdador.model;

import com.google.inject.Singleton;
import com.evdador.model.api.personal.User;

@Singleton
public class UserModel {
    /**
     * Instance constants, not static, so they are read through an instance of the model.
     */
    public final String FIRST_INIT_KEY = "firstInitFlag";
    public final String USER_SAVE_KEY = "userSaveKey";
    public final String AUTHENTICATION_COOKIE_KEY = "authenticationCookieKey";
    public final String AUTHENTICATION_COOKIE_HTTP_KEY = "Set-Cookie: login=";
    public final String GENDER_MALE = "M";
    public final String GENDER_FEMALE = "F";

    private User user;
    private String authenticationCookie;
    private boolean wasFirstInit;
    private boolean wasNotWelcomed ;

    public UserModel(){
        super();
        wasNotWelcomed = true;
    }

    public User getUser() {
        return user;
    }

    public boolean isMale(){
        // Male is the default: a missing user, a missing sex or any value other than GENDER_FEMALE
        // gives true, so only "F" gives false.
        return user == null || user.sex == null || !user.sex.equals(GENDER_FEMALE);
    }

    public void setUser(User user) {
        this.user = user;
    }

    public String getAuthenticationCookie() {
        return authenticationCookie;
    }

    public void setAuthenticationCookie(String authenticationCookie) {
        this.authenticationCookie = authenticationCookie;
    }

    public boolean isWasFirstInit() {
        return wasFirstInit;
    }

    public void setWasFirstInit(boolean isFirstInit) {
        this.wasFirstInit = isFirstInit;
    }

    public void clearModel(){
        user = null;
        authenticationCookie = null;
        wasNotWelcomed = true;
    }

    public boolean isWasNotWelcomed() {
        return wasNotWelcomed;
    }

    public void setWasNotWelcomed(boolean wasNotWelcomed) {
        this.wasNotWelcomed = wasNotWelcomed;
    }
}
