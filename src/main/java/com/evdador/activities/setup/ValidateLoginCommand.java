/*
 * Decides which screen to open at startup. It opens the instructions on first launch, the
 * agreement screen for a user who has not accepted it, the status screen after a successful data
 * load, and the login screen otherwise. On first launch it clears the first-init flag and opens
 * the instructions with FIRST_INIT_PARAM set. When there is a non-empty authentication cookie and
 * a stored user who has accepted the agreement, it runs LoadDataCommand silently with this as the
 * listener. That load's success opens the status screen and its failure opens the login screen.
 * Every path starts one activity and then reports "noResult" completion to the caller, never an
 * error.
 */
package com.evdador.activities.setup;

import android.content.Context;
import android.content.Intent;

import com.google.inject.Inject;
import com.evdador.activities.activate.ActivateActivity;
import com.evdador.activities.authentication.LoginActivity;
import com.evdador.activities.commands.LoadCommand;
import com.evdador.activities.datamanage.SaveFirstInitFlagCommand;
import com.evdador.activities.instruction.InstructionActivity;
import com.evdador.activities.status.StatusActivity;
import com.evdador.model.UserModel;
import com.evdador.model.api.personal.User;
import com.evdador.model.results.SimpleCompleteResult;
import com.evdador.utils.interfaces.OnSimpleCompleteListener;

public class ValidateLoginCommand extends LoadCommand implements OnSimpleCompleteListener {
    @Inject
    private UserModel userModel;
    @Inject
    private SaveFirstInitFlagCommand saveFirstInitFlag;
    @Inject
    private LoadDataCommand loadData;

    private OnSimpleCompleteListener handlers;
    private Context context;

    public void execute(Context context, OnSimpleCompleteListener handlers) {
        this.context = context;
        this.handlers = handlers;

        String authCookie = userModel.getAuthenticationCookie();
        User myUser = userModel.getUser();

        // The first-init check comes first, so on first launch the instructions are shown even if
        // a logged-in user is stored.
        if (userModel.isWasFirstInit()) {
            onFirstInit();
        } else if (authCookie != null && authCookie.length() > 0 && myUser != null) {

            if (!myUser.hasAcceptedAgreement)
                showActivate();
            else {
                // The data load runs with no slider and no error message, and any failure leads to
                // the login screen instead.
                loadData.setSilent(true);
                loadData.execute(context, this);
            }
        } else {
            showLogin();
        }
    }

    private void onFirstInit() {
        // The flag is saved as false, so later launches skip the instructions.
        saveFirstInitFlag.execute(context, false);
        Intent myIntent = new Intent(context, InstructionActivity.class);
        myIntent.putExtra(InstructionActivity.FIRST_INIT_PARAM, true);
        context.startActivity(myIntent);

        handlers.onComplete(new SimpleCompleteResult("noResult"));
    }

    private void showActivate() {
        Intent myIntent = new Intent(context, ActivateActivity.class);
        context.startActivity(myIntent);

        handlers.onComplete(new SimpleCompleteResult("noResult"));
    }

    private void showStatus() {
        Intent myIntent = new Intent(context, StatusActivity.class);
        context.startActivity(myIntent);

        handlers.onComplete(new SimpleCompleteResult("noResult"));
    }

    private void showLogin() {
        Intent myIntent = new Intent(context, LoginActivity.class);
        context.startActivity(myIntent);

        handlers.onComplete(new SimpleCompleteResult("noResult"));
    }

    @Override
    public void onComplete(SimpleCompleteResult result) {
        // This runs whatever code the data load reports.
        showStatus();
    }

    @Override
    public void onError(String resultCode, Exception ex) {
        showLogin();
    }
}
