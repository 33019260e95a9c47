/*
 * Reads the authentication cookie string stored under "authenticationCookieKey" in shared
 * preferences and puts it on the injected UserModel, which SaveAuthenticationCookieCommand writes
 * under the same key.
 */
package com.evdador.activities.datamanage;

import android.content.Context;

import com.google.inject.Inject;
import com.evdador.model.UserModel;
import com.evdador.utils.local.SharedPreferencesService;

public class LoadAuthenticationCookieCommand {
    @Inject
    private SharedPreferencesService service;

    @Inject
    private UserModel userModel;

    public void execute(Context context)
    {
        String authenticationCookie = service.loadString("authenticationCookieKey", context);
        userModel.setAuthenticationCookie(authenticationCookie);
    }
}
