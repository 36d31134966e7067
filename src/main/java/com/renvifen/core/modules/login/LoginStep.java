package com.renvifen.core.modules.login;

import android.os.Bundle;

/**
 * One step of a LoginFlow. It reports its outcome once, through onSuccess or onFailure, and the
 * flow then runs the step of the next decision point.
 */
public abstract class LoginStep {
    protected final LoginFlow mLoginFlow;
    protected boolean finished;

    public LoginStep(LoginFlow flow) {
        mLoginFlow = flow;
    }

    /**
     * Runs the step afresh; DecisionPoint starts steps through here.
     */
    void start(Bundle params) {
        finished = false;
        execute(params);
    }

    /**
     * @param params what the previous step handed on; may be null
     */
    public abstract void execute(Bundle params);

    protected void onSuccess() {
        onSuccess(null);
    }

    protected void onFailure() {
        onFailure(null);
    }

    /**
     * Reports success once; later reports of either outcome are ignored.
     */
    protected void onSuccess(Bundle data) {
        if (finish()) {
            mLoginFlow.onSuccess(data);
        }
    }

    protected void onFailure(Bundle data) {
        if (finish()) {
            mLoginFlow.onFailure(data);
        }
    }

    protected void teardown() {
    }

    private synchronized boolean finish() {
        if (finished) {
            return false;
        }
        finished = true;
        teardown();
        return true;
    }
}
