/*
 * Restores the saved user by reading the JSON string stored under "userSaveKey", parsing it with
 * Gson into a User and setting it on UserModel, the reverse of SaveUserCommand.
 */
package com.evdador.activities.datamanage;

import android.content.Context;

import com.google.gson.Gson;
import com.google.inject.Inject;
import com.evdador.model.UserModel;
import com.evdador.model.api.personal.User;
import com.evdador.utils.local.SharedPreferencesService;

public class LoadUserCommand {
    @Inject
    private SharedPreferencesService service;

    @Inject
    private UserModel userModel;

    public void execute(Context context) {
        try {
            String userParsed = service.loadString("userSaveKey", context);

            Gson gson = new Gson();
            User user = gson.fromJson(userParsed, User.class);

            userModel.setUser(user);
        }catch (Exception ex){
            // A read or parse failure is only printed, so the model's current user is left as it
            // was.
            ex.printStackTrace();
        }
    }
}
