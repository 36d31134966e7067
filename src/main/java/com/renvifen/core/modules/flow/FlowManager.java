package com.renvifen.core.modules.flow;

import android.app.Activity;

import com.renvifen.core.Application;
import com.renvifen.core.modules.shared.BaseActivity;

import org.jetbrains.annotations.Nullable;

import timber.log.Timber;

/**
 * Holds the app's new-user flow, the Flow subclass named by a string resource. Without a flow,
 * every injection point simply runs its completion.
 */
public class FlowManager {
    private static Flow flow;

    private FlowManager() {
    }

    public static void init(int classNameStringRes) {
        String className = Application.getContext().getString(classNameStringRes);
        try {
            flow = (Flow) Class.forName(className).newInstance();
            flow.init();
        } catch (Exception e) {
            // Not a buildable Flow: the app runs without a new-user flow.
            Timber.d("No flow from %s: %s", className, e);
            flow = null;
        }
    }

    /**
     * Gives the injection point to the flow. When no flow takes it, onComplete runs here;
     * otherwise the flow decides when to run it.
     */
    public static boolean execute(Flow.InjectionPoint point, @Nullable Runnable onComplete, Activity activity) {
        boolean handled = flow != null && flow.execute(point, onComplete, activity);
        if (!handled && onComplete != null) {
            onComplete.run();
        }
        return handled;
    }

    public static boolean isFlowRunning() {
        return flow != null;
    }

    public static boolean onBackPressed(BaseActivity activity) {
        return flow != null && flow.onBackPressed(activity);
    }
}
