package com.ixlelio.wsutils.objects;

/**
 * Base of the reply objects that can carry a server error. error stays null on success.
 */
public class APIError {

    private String error;

    public String getError() {
        return error;
    }
}
