/*
 * Builds the POST login request to the users endpoint. Username and password go as the parameters
 * "login" and "password", and the reply is parsed as LoginResponse.
 */
package com.zenmeren.iproma.webservice.login;

import com.zenmeren.iproma.settings.AppSettings;
import com.zenmeren.iproma.webservice.base.BaseRequest;

public class LoginRequest extends BaseRequest<LoginResponse> {

    public LoginRequest(String username, String password) {
        super(LoginResponse.class,
                "SERVICE_LOGIN",
                "POST",
                AppSettings.getInstance().getCOIpromaWebserviceBaseURL() + "/users");

        addParam("login", username);
        addParam("password", password);
    }
}
