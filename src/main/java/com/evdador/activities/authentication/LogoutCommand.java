/*
 * Logs the current user out of local state. The save commands clear the stored login cookie and
 * user through the given context. Then the user, exercise and workout session models are reset, so
 * none of them still holds the previous user's data.
 */
package com.evdador.activities.authentication;

import android.content.Context;

import com.google.inject.Inject;
import com.evdador.activities.datamanage.SaveAuthenticationCookieCommand;
import com.evdador.activities.datamanage.SaveUserCommand;
import com.evdador.model.ExerciseModel;
import com.evdador.model.UserModel;
import com.evdador.model.WorkoutSessionModel;

/**
 * Forgets the logged-in user: the stored cookie and user are cleared and the models reset. The
 * caller shows the login screen afterwards.
 */
public class LogoutCommand {
    @Inject
    private SaveAuthenticationCookieCommand saveCookie;
    @Inject
    private SaveUserCommand saveUser;
    @Inject
    private UserModel userModel;
    @Inject
    private ExerciseModel exerciseModel;
    @Inject
    private WorkoutSessionModel workoutSessionModel;

    /**
     * The context is only passed on to the two save commands.
     */
    public void execute(Context context) {
        // A null cookie removes the stored one; a null user is stored as "null", which
        // LoadUserCommand reads back as no user.
        saveCookie.execute(context, null);
        saveUser.execute(context, null);

        userModel.clearModel();
        exerciseModel.clearModel();
        workoutSessionModel.clearModel();
    }
}
