/*
 * Serialises the user to JSON with Gson, stores it under "userSaveKey" and only then sets it on
 * UserModel, so LoadUserCommand can rebuild it later.
 */
package com.evdador.activities.datamanage;

import android.content.Context;

import com.google.gson.Gson;
import com.google.inject.Inject;
import com.evdador.model.UserModel;
import com.evdador.model.api.personal.User;
import com.evdador.utils.local.SharedPreferencesService;

public class SaveUserCommand {

    @Inject
    private SharedPreferencesService service;

    @Inject
    private UserModel userModel;

    public void execute(Context context, User user) {
        try {
            Gson gson = new Gson();
            String userParsed = gson.toJson(user);

            service.savePreference("userSaveKey", userParsed, context);

            userModel.setUser(user);
        }catch (Exception ex){
            // Because the model update comes after the write, a failure in serialising or saving
            // leaves UserModel on its previous user.
            ex.printStackTrace();
        }
    }
}
