package com.calmezo.jmschedule.net.api;

/**
 * Sets the account name and password this user can log in with.
 */
public class ApiConfigAccount extends ApiBase {

    public ApiConfigAccount(String account, String password) {
        super("todoList/configAccount");
        put("account", account);
        put("password", password);
    }
}
