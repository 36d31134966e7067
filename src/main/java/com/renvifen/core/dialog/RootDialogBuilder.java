/*
 * Subclasses set root, then create() makes a Dialog from it. The dialog uses the theme, has no
 * title bar, takes root as its content and gets an optional window background. It then receives
 * the stored cancel, dismiss and show listeners, and create() calls each built listener. show()
 * reuses the last built dialog, and getInterface() is null until create() runs.
 */
package com.renvifen.core.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Builds a title-less dialog around the root view that subclasses assemble. The built listeners
 * run in the order they were registered, once the dialog exists.
 */
public class RootDialogBuilder {
    protected Activity activity;
    protected View root;
    private final int theme;
    private int background;
    /**
     * Holds the last dialog that create() made; each create() call replaces it with a new one.
     */
    private Dialog dialog;
    private DialogInterface.OnCancelListener onCancelListener;
    private DialogInterface.OnDismissListener onDismissListener;
    private DialogInterface.OnShowListener onShowListener;
    private final List<OnRootDialogBuiltListener> builtListeners = new ArrayList<OnRootDialogBuiltListener>();

    public RootDialogBuilder(Activity activity) {
        this(activity, 0);
    }

    public RootDialogBuilder(Activity activity, int theme) {
        this.activity = activity;
        this.theme = theme;
    }

    /**
     * No parent is passed, so the view gets no layout params from a container and is not attached.
     */
    protected View inflate(int layoutRes) {
        return LayoutInflater.from(activity).inflate(layoutRes, null, false);
    }

    /**
     * Inflates the layout and sets each listener on the child with its id.
     */
    protected View inflate(int layoutRes, Map<Integer, View.OnClickListener> listeners) {
        View view = inflate(layoutRes);
        for (Map.Entry<Integer, View.OnClickListener> entry : listeners.entrySet()) {
            view.findViewById(entry.getKey()).setOnClickListener(entry.getValue());
        }
        return view;
    }

    public Activity getActivity() {
        return activity;
    }

    @NotNull
    public Dialog create() {
        // Theme 0 selects the one-argument constructor, so the dialog takes its default theme.
        dialog = theme == 0 ? new Dialog(activity) : new Dialog(activity, theme);
        // Android requires window features to be requested before content is set, and throws
        // otherwise.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // root must already be assembled by the subclass at this point.
        dialog.setContentView(root);
        // A value of 0 means no background was set, which leaves the theme's own window
        // background.
        if (background != 0) {
            dialog.getWindow().setBackgroundDrawableResource(background);
        }
        // These listeners are read at build time, so setting them after create() does not reach
        // the built dialog.
        dialog.setOnCancelListener(onCancelListener);
        dialog.setOnDismissListener(onDismissListener);
        dialog.setOnShowListener(onShowListener);
        // Built listeners run before the dialog is shown, so they can adjust it; each create()
        // call runs them again.
        for (OnRootDialogBuiltListener listener : builtListeners) {
            listener.onBuilt(dialog);
        }
        return dialog;
    }

    /**
     * Shows the dialog, building it first unless it is already built.
     */
    public Dialog show() {
        // Only the first show() builds the dialog; later calls show the same dialog, so settings
        // changed after that are not applied.
        if (dialog == null) {
            create();
        }
        dialog.show();
        return dialog;
    }

    public RootDialogBuilder setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
        this.onCancelListener = onCancelListener;
        return this;
    }

    public RootDialogBuilder setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
        return this;
    }

    public RootDialogBuilder setOnShowListener(DialogInterface.OnShowListener onShowListener) {
        this.onShowListener = onShowListener;
        return this;
    }

    /**
     * Duplicates are kept and run once per registration.
     */
    public RootDialogBuilder registerOnBuiltListener(OnRootDialogBuiltListener listener) {
        builtListeners.add(listener);
        return this;
    }

    /**
     * The window's background drawable.
     */
    public RootDialogBuilder setBackground(int drawableRes) {
        background = drawableRes;
        return this;
    }

    @Nullable
    public DialogInterface getInterface() {
        return dialog;
    }
}
