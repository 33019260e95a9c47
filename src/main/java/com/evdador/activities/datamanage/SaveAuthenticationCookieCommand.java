/*
 * Stores the given authentication cookie under "authenticationCookieKey" in shared preferences and
 * then sets it on UserModel, so the stored and in-memory values match.
 */
package com.evdador.activities.datamanage;

import android.content.Context;

import com.google.inject.Inject;
import com.evdador.model.UserModel;
import com.evdador.utils.local.SharedPreferencesService;

public class SaveAuthenticationCookieCommand {
    @Inject
    private SharedPreferencesService service;

    @Inject
    private UserModel userModel;

    public void execute(Context context, String authenticationCookie)
    {
        service.savePreference("authenticationCookieKey", authenticationCookie, context);

        userModel.setAuthenticationCookie(authenticationCookie);
    }
}
