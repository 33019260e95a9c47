/*
 * Reads the "firstInitFlag" boolean from shared preferences, passing true as the third argument,
 * and copies it into UserModel, pairing with SaveFirstInitFlagCommand under the same key.
 */
package com.evdador.activities.datamanage;

import android.content.Context;

import com.google.inject.Inject;
import com.evdador.model.UserModel;
import com.evdador.utils.local.SharedPreferencesService;

public class LoadFirstInitFlagCommand {
    @Inject
    private SharedPreferencesService service;

    @Inject
    private UserModel userModel;

    public void execute(Context context)
    {
        boolean firstInit = service.loadBoolean("firstInitFlag", context, true);
        userModel.setWasFirstInit(firstInit);
    }
}
