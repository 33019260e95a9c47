/*
 * Agreement screen that a logged-in user must accept. The accept button marks the user held by
 * UserModel as accepted and PUTs it as JSON, with CookieUtil's cookie list, to the service. A
 * successful reply stores the user and starts ValidateLoginCommand with this activity as its
 * listener. onComplete therefore gets two kinds of result: the HTTP reply, and later a plain
 * result from the login check. One progress dialog covers both steps, and any failure dismisses it
 * and shows a toast.
 */
package com.evdador.activities.activate;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.inject.Inject;
import com.evdador.R;
import com.evdador.activities.datamanage.SaveUserCommand;
import com.evdador.activities.setup.ValidateLoginCommand;
import com.evdador.model.UserModel;
import com.evdador.model.api.ApiUrls;
import com.evdador.model.api.personal.User;
import com.evdador.model.results.HttpCompleteResult;
import com.evdador.model.results.SimpleCompleteResult;
import com.evdador.utils.interfaces.OnSimpleCompleteListener;
import com.evdador.utils.network.HttpService;
import com.evdador.utils.parse.CookieUtil;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectResource;
import roboguice.inject.InjectView;

/**
 * Shows the user agreement. Accepting sends the stored user with HasAcceptedAgreement set to the
 * service, stores it, and lets ValidateLoginCommand load the data and open the status screen
 * before this one closes.
 */
public class ActivateActivity extends RoboActivity implements View.OnClickListener, OnSimpleCompleteListener {

    @InjectView(R.id.accept_btn)
    private Button btnAccept;

    @InjectResource(R.string.activate_error)
    private String activateError;

    @InjectResource(R.string.activate_slider_text)
    private String sliderText;

    @Inject
    private HttpService service;

    @Inject
    private CookieUtil cookieUtil;

    @Inject
    private UserModel userModel;

    @Inject
    private SaveUserCommand saveUser;

    @Inject
    private ValidateLoginCommand validateLogin;

    /**
     * Shown from the tap until onComplete or onError. It is kept in a field so either path can
     * dismiss it.
     */
    private ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_activate);

        btnAccept.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.accept_btn) {
            onAccept();
        }
    }

    /**
     * PUTs the user to Users%28id%29, e.g. Users%2812%29 for user 12.
     */
    private void onAccept() {
        // The flag is set on the object getUser returns, before it is serialised; onComplete later
        // stores whatever getUser returns at that time.
        User user = userModel.getUser();
        user.hasAcceptedAgreement = true;

        String url = ApiUrls.ACCEPT_AGREEMENT_PUT + ApiUrls.BRACKET_LEFT + user.id + ApiUrls.BRACKET_RIGHT;

        // The indeterminate dialog can't be cancelled by the user, so the button can't be tapped
        // again while a request runs.
        dialog = ProgressDialog.show(this, "", sliderText, true);
        // The reply comes back to this activity's onComplete or onError.
        service.sendPutRequest(url, this, new Gson().toJson(user), cookieUtil.createCookieList());
    }

    @Override
    public void onComplete(SimpleCompleteResult result) {
        // An HttpCompleteResult is the PUT's reply; any other result is treated as the login
        // check's completion.
        if (result instanceof HttpCompleteResult) {
            String body = ((HttpCompleteResult) result).getResult();

            // The service can report failed authentication in the body instead of through onError,
            // so the body is searched. A null body is not treated as a failure here.
            if (body != null && body.contains(ApiUrls.AUTHENTICATION_FAILED)) {
                onError(HttpService.RESULT_CODE, new Exception(body));
                return;
            }

            // The user is stored before the login check starts, so the stored copy already carries
            // the accepted flag.
            saveUser.execute(this, userModel.getUser());
            validateLogin.execute(this, this);
        } else {
            // ValidateLoginCommand reports here once it has started the next screen.
            dismissDialog();
            finish();
        }
    }

    private void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void onError(String resultCode, Exception ex) {
        // The screen stays open, so accept can be tapped again; the flag set in onAccept stays on
        // the cached user.
        dismissDialog();
        Toast.makeText(this, activateError, Toast.LENGTH_LONG).show();
    }
}
