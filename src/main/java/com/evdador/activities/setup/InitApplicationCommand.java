/*
 * Runs start-up loading in a fixed order: the authentication cookie, the first-start flag and the
 * user through injected commands, then sets the default font and creates the CookieSyncManager
 * instance for the given context. The cookie is loaded before the user, and the same context goes
 * to every step.
 */
package com.evdador.activities.setup;

import android.content.Context;
import android.webkit.CookieSyncManager;

import com.google.inject.Inject;
import com.evdador.activities.datamanage.LoadAuthenticationCookieCommand;
import com.evdador.activities.datamanage.LoadFirstInitFlagCommand;
import com.evdador.activities.datamanage.LoadUserCommand;
import com.evdador.utils.design.FontUtil;

public class InitApplicationCommand {

    @Inject
    private LoadUserCommand loadUser;
    @Inject
    private LoadAuthenticationCookieCommand loadCookie;
    @Inject
    private LoadFirstInitFlagCommand loadFirstInit;
    @Inject
    private FontUtil fontUtil;
    
    private Context context;

    public void execute(Context context){
        loadCookie.execute(context);
        loadFirstInit.execute(context);
        loadUser.execute(context);
        fontUtil.setDefaultFont(context);
        CookieSyncManager.createInstance(context);
    }
}
