package com.renvifen.core.modules.flow;

import android.app.Activity;

/**
 * One step of a Flow, built reflectively through its no-arg constructor by Flow.runStep, which
 * sets the owning flow before calling execute.
 */
public abstract class FlowStep {
    protected Flow flow;

    public abstract void execute(Activity activity);
}
