package com.cynedex.wydsf.sdk.googleutil;

/**
 * Outcome of a billing operation: the response code (0 = success; the billing service's codes, or the
 * helper's own negative codes) and a message saying what happened.
 */
public class IabResult {
    private final int mResponse;
    private final String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        mMessage = (message == null || message.trim().length() == 0)
                ? "response " + response
                : message + " (response " + response + ")";
    }

    public int getResponse() {
        return mResponse;
    }

    public String getMessage() {
        return mMessage;
    }

    public boolean isSuccess() {
        return mResponse == 0;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult: " + mMessage;
    }
}
