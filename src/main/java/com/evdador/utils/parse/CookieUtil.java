package com.evdador.utils.parse;

import com.google.inject.Inject;
import com.evdador.model.UserModel;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;

/**
 * Util class for generating cookies for server calls.
 *
 */
public class CookieUtil {
    
    @Inject
    private UserModel userModel;
    
    /**
     * Creates a list with one cookie that corresponds to the necessity for server calls that require
     * to be logged in.
     * 
     * @return a list of cookies.
     */
    public List<Cookie> createCookieList() {
        // HttpAsyncSender sends only cookie values, so the header holds the stored authentication
        // value. A new list is built on every call.
        BasicClientCookie cookie = new BasicClientCookie("Cookie", userModel.getAuthenticationCookie());
        List<Cookie> cookies = new ArrayList<>();
        cookies.add(cookie);
        return cookies;
    }
    
}
