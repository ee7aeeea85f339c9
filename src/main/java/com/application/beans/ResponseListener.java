package com.application.beans;

/**
 * The outcome of a ContentRequester call: the response body of a success, or the body or error of
 * a failure.
 */
public interface ResponseListener {

    void onSuccessResponse(String response);

    void onFailureResponse(String response);
}
