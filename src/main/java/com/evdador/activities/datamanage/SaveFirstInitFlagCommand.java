/*
 * Writes the first-init flag under "firstInitFlag" in shared preferences and then mirrors it into
 * UserModel, the counterpart of LoadFirstInitFlagCommand.
 */
package com.evdador.activities.datamanage;

import android.content.Context;

import com.google.inject.Inject;
import com.evdador.model.UserModel;
import com.evdador.utils.local.SharedPreferencesService;

public class SaveFirstInitFlagCommand {
    @Inject
    private SharedPreferencesService service;

    @Inject
    private UserModel userModel;

    public void execute(Context context, boolean firstInitFlag)
    {
        service.savePreference("firstInitFlag", firstInitFlag, context);

        userModel.setWasFirstInit(firstInitFlag);
    }
}
