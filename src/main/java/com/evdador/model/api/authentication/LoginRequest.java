/*
 * Holds the email and password sent as the login request.
 */
package com.evdador.model.api.authentication;

public class LoginRequest {

    public String email;
    public String password;
}
