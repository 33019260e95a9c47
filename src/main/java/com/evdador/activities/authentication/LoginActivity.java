/*
 * Log-in screen. Login validates the two fields, then POSTs a LoginRequest as JSON. onComplete
 * tells the HTTP reply apart from ValidateLoginCommand's later completion. A good reply must carry
 * both the login cookie in its headers and a user in its JSON body. Both are stored before the
 * login check decides the next screen. Every failure ends in onError, which dismisses the progress
 * dialog and shows one generic toast.
 */
package com.evdador.activities.authentication;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.inject.Inject;
import com.evdador.R;
import com.evdador.activities.datamanage.SaveAuthenticationCookieCommand;
import com.evdador.activities.datamanage.SaveUserCommand;
import com.evdador.activities.setup.ValidateLoginCommand;
import com.evdador.model.UserModel;
import com.evdador.model.api.ApiUrls;
import com.evdador.model.api.authentication.LoginRequest;
import com.evdador.model.api.personal.User;
import com.evdador.model.results.HttpCompleteResult;
import com.evdador.model.results.SimpleCompleteResult;
import com.evdador.utils.interfaces.OnSimpleCompleteListener;
import com.evdador.utils.network.HttpService;

import org.apache.http.Header;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectResource;
import roboguice.inject.InjectView;

/**
 * Log-in screen. The e-mail and password go to the service; the returned login cookie and user
 * are stored, and ValidateLoginCommand opens the next screen before this one closes. Register and
 * forgot-password open the portal's pages in the browser.
 */
public class LoginActivity extends RoboActivity implements View.OnClickListener, OnSimpleCompleteListener {

    @InjectView(R.id.email_input)
    private EditText txtEmail;

    @InjectView(R.id.password_input)
    private EditText txtPassword;

    @InjectView(R.id.login_btn)
    private Button btnLogin;

    @InjectView(R.id.register_btn)
    private Button btnRegister;

    @InjectView(R.id.forgot_password_btn)
    private Button btnForgotPassword;

    @InjectResource(R.string.login_empty_field_error)
    private String emptyFieldError;

    @InjectResource(R.string.login_error)
    private String loginError;

    @InjectResource(R.string.login_slider_text)
    private String sliderText;

    @Inject
    private HttpService service;

    @Inject
    private UserModel userModel;

    @Inject
    private SaveAuthenticationCookieCommand saveCookie;

    @Inject
    private SaveUserCommand saveUser;

    @Inject
    private ValidateLoginCommand validateLogin;

    /**
     * Shown while the login request and the following check run; both onComplete and onError
     * dismiss it.
     */
    private ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);

        btnLogin.setOnClickListener(this);
        btnRegister.setOnClickListener(this);
        btnForgotPassword.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_btn:
                onLogin();
                break;
            case R.id.register_btn:
                openPage(ApiUrls.REGISTER_URL);
                break;
            case R.id.forgot_password_btn:
                openPage(ApiUrls.FORGOT_PASSWORD_URL);
                break;
            default:
                break;
        }
    }

    /**
     * An empty field gets an error and nothing is sent.
     */
    private void onLogin() {
        String email = txtEmail.getText().toString();
        String password = txtPassword.getText().toString();

        // The e-mail is checked first: with both fields empty, only the e-mail field shows the
        // error.
        if (email.isEmpty()) {
            txtEmail.setError(emptyFieldError);
            return;
        }

        if (password.isEmpty()) {
            txtPassword.setError(emptyFieldError);
            return;
        }

        // Gson serialises the fields of this request as the POST body.
        LoginRequest request = new LoginRequest();
        request.email = email;
        request.password = password;

        dialog = ProgressDialog.show(this, "", sliderText, true);
        // Unlike the other requests, this one carries no cookie list; the service's reply sets the
        // cookie.
        service.sendPostRequest(ApiUrls.LOGIN_GET, this, new Gson().toJson(request));
    }

    private void openPage(String url) {
        // Hands the URL to whatever app handles ACTION_VIEW; this screen stays open underneath.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    @Override
    public void onComplete(SimpleCompleteResult result) {
        // An HttpCompleteResult is the login reply; any other result is treated as the login
        // check's completion.
        if (result instanceof HttpCompleteResult) {
            onLoginResponse((HttpCompleteResult) result);
        } else {
            // ValidateLoginCommand reports here once it has started the next screen.
            dismissDialog();
            finish();
        }
    }

    /**
     * A body with the service's authentication failure, or one without a login cookie or user,
     * is an error.
     */
    private void onLoginResponse(HttpCompleteResult result) {
        String body = result.getResult();

        // A null body counts as a failure here, so Gson is never given null.
        if (body == null || body.contains(ApiUrls.AUTHENTICATION_FAILED)) {
            onError(HttpService.RESULT_CODE, new Exception(body));
            return;
        }

        try {
            String cookie = findCookie(result.getHeaders());
            // Gson returns null for an empty body, which the check below treats as a failure;
            // malformed JSON throws and reaches the catch.
            User user = new Gson().fromJson(body, User.class);

            // Either part missing fails the whole login, so nothing is stored from a half-good
            // reply.
            if (cookie == null || user == null) {
                onError(HttpService.RESULT_CODE, new Exception(body));
                return;
            }

            // The cookie is stored before the user; if either save throws, the catch reports the
            // error and the login check is never started.
            saveCookie.execute(this, cookie);
            saveUser.execute(this, user);
        } catch (Exception ex) {
            onError(HttpService.RESULT_CODE, ex);
            return;
        }

        // Reached only after both saves succeed. The check reports back through onComplete with a
        // non-HTTP result, which closes this screen.
        validateLogin.execute(this, this);
    }

    /**
     * Finds the header line starting with "Set-Cookie: login=" (header names match in any case)
     * and keeps its first part: "Set-Cookie: login=abc; path=/" gives "login=abc", which later
     * requests send back as their Cookie header.
     */
    private String findCookie(Header[] headers) {
        String key = userModel.AUTHENTICATION_COOKIE_HTTP_KEY;

        if (headers != null) {
            for (Header header : headers) {
                // Apache headers print as "Name: value", so comparing the first key.length()
                // characters of toString, ignoring case, matches the name together with the start
                // of the value.
                if (header.toString().regionMatches(true, 0, key, 0, key.length())) {
                    // getValue holds the value without the header name; a value with no ';' is
                    // kept whole.
                    return header.getValue().split(";")[0].trim();
                }
            }
        }

        // Reached when no header matches, or when there are no headers; the caller then treats the
        // login as failed.
        return null;
    }

    private void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void onError(String resultCode, Exception ex) {
        dismissDialog();
        // The same message is shown for every failure, and the fields keep their text for another
        // try.
        Toast.makeText(this, loginError, Toast.LENGTH_LONG).show();
    }
}
