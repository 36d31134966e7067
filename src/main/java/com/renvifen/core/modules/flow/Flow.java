/*
 * Provides the base for flows that are started at named InjectionPoint call sites: each subclass
 * decides in execute and onBackPressed what happens and runs its individual steps through runStep.
 * runStep creates a FlowStep by reflection, links it back to this flow and executes it on the
 * given activity. runStepOnce, stepDidRun and resetStep all read or change one LimitedEvent
 * counter per step class, kept in the "wb_nuf_limited_events" group. runStepOnce therefore only
 * dispatches a step when LimitedEvent reports the first occurrence of that step's key.
 */
package com.renvifen.core.modules.flow;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.cydero.io.ClassUtils;
import com.renvifen.core.modules.shared.BaseActivity;
import com.renvifen.core.util.LimitedEvent;

import java.lang.reflect.InvocationTargetException;

import timber.log.Timber;

public abstract class Flow {
    private static final String TAG = Flow.class.getSimpleName();
    public static final String NUF_EOT_ENABLED = "nufEOTEnabled";

    /**
     * The default does nothing and reports success; subclasses can override it to report that they
     * cannot start.
     */
    public boolean init() {
        return true;
    }

    public abstract boolean execute(InjectionPoint injectionPoint, Runnable onComplete, Activity activity);

    public abstract boolean onBackPressed(BaseActivity activity);

    /**
     * Only the four reflection exceptions are caught, logged at debug level with the step's simple
     * name, and dropped. The caller gets no signal that the step did not run. Runtime exceptions
     * thrown by the step's own execute still propagate.
     */
    protected void runStep(Class<? extends FlowStep> step, Activity activity) {
        try {
            FlowStep instance = ClassUtils.createInstance(step);
            // Assigned before execute so the step already sees its owning flow while it runs.
            instance.flow = this;
            instance.execute(activity);
        } catch (InstantiationException e) {
            Timber.d("InstantiationException: %s", step.getSimpleName());
        } catch (IllegalAccessException e) {
            Timber.d("IllegalAccessException: %s", step.getSimpleName());
        } catch (NoSuchMethodException e) {
            Timber.d("NoSuchMethodException: %s", step.getSimpleName());
        } catch (InvocationTargetException e) {
            Timber.d("InvocationTargetException: %s", step.getSimpleName());
        }
    }

    protected boolean runStepOnce(Class<? extends FlowStep> step, Activity activity) {
        boolean ran = false;
        // For a step class com.example.WelcomeStep the key is "/flow/com.example.WelcomeStep".
        // stepDidRun and resetStep build the same string, and they must stay identical or they
        // will read or clear a different counter.
        String key = "/flow/" + step.getName();
        if (LimitedEvent.isFirst("wb_nuf_limited_events", key)) {
            runStep(step, activity);
            // ran means the step was dispatched, not that it succeeded, because runStep swallows
            // reflection failures.
            ran = true;
        }
        return ran;
    }

    public boolean stepDidRun(Class<? extends FlowStep> step) {
        String key = "/flow/" + step.getName();
        long runCount = LimitedEvent.getCount("wb_nuf_limited_events", key);
        return runCount > 0;
    }

    /**
     * Clearing the counter lets a later runStepOnce run this step again.
     */
    protected void resetStep(Class<? extends FlowStep> step) {
        String key = "/flow/" + step.getName();
        LimitedEvent.reset("wb_nuf_limited_events", key);
    }

    /**
     * Returns false and starts nothing when the intent resolves to the class already showing. For
     * example, a HomeActivity intent sent from HomeActivity is not launched a second time.
     */
    public boolean startActivityIfDifferent(Activity currentActivity, Intent intent) {
        boolean started = false;
        PackageManager packageManager = currentActivity.getPackageManager();
        ComponentName component = intent.resolveActivity(packageManager);
        String nextActivityName = component.getClassName();
        String currentActivityName = currentActivity.getComponentName().getClassName();
        if (!currentActivityName.equals(nextActivityName)) {
            currentActivity.startActivity(intent);
            started = true;
        }
        return started;
    }

    /**
     * Call sites handed to execute, so a flow can tell which screen event triggered it.
     */
    public enum InjectionPoint {
        SplashActivityGoHome,
        BaseLoginFragmentNavigateToHome,
        UnityGameFragmentOnEndRound,
        UnityGameFragmentOnEndTutorial,
        NewGameMenuActivityOnCreate,
        NewGameMenuFragmentOnRandomButtonPressed,
        HomeActivityOnResume,
        NewGameMenuFragmentOnSinglePlayerButtonPressed,
        NewGameMenuFragmentOnFriendButtonPressed,
        HomeActivityPlusButtonPressed,
        HomeActivityTournamentButtonPressed,
        CancelFacebookInvite,
        ExistingUserLoginSuccess,
        ForceFinishTutorial,
        FirstOpponentSelectionFragmentOnSelection,
        IncentivizedFacebookLoginComplete,
        SinglePlayerControllerGameCreated,
        TournamentFragmentOnCreate,
        TournamentFragmentOnEnterPressed
    }
}
