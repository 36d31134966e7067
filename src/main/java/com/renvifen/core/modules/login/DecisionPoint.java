package com.renvifen.core.modules.login;

import android.os.Bundle;

/**
 * A point of a LoginFlow: the step to run when the previous point succeeded, and the one to run
 * when it failed. Either may be missing.
 */
public class DecisionPoint {
    private LoginStep successStep;
    private LoginStep failureStep;

    public boolean hasSuccessStep() {
        return successStep != null;
    }

    public boolean hasFailureStep() {
        return failureStep != null;
    }

    public void executeSuccess(Bundle data) {
        successStep.start(data);
    }

    public void executeFailure(Bundle data) {
        failureStep.start(data);
    }

    public static class Builder {
        private final DecisionPoint point = new DecisionPoint();

        public Builder withSuccessStep(LoginStep step) {
            point.successStep = step;
            return this;
        }

        public Builder withFailureStep(LoginStep step) {
            point.failureStep = step;
            return this;
        }

        public DecisionPoint build() {
            return point;
        }
    }
}
