package com.calmezo.jmschedule.net;

/**
 * Answers of HttpRestClient.api, on the main thread. api is the request's "todoList/<method>";
 * errorCode -1 means a network or local failure, any other code is the server's.
 */
public interface OnApiListener {

    void Success(String api, Object data);

    void Failed(String api, int errorCode, String errorMsg);
}
