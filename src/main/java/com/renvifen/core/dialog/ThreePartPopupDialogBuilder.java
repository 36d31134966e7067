/*
 * Builds a popup dialog from three optional views stacked top to bottom: header, body and footer.
 * These sit on top of RootDialogBuilder. Each part can be given as a view, a layout resource, or a
 * resource plus a click-listener map, and there are shortcuts for a default header and for one- or
 * three-button footers. Click handlers are attached inside built-listeners registered with the
 * base builder, which hand each handler a ThreePartDialogInterface exposing the three views plus
 * cancel and dismiss. Configure everything before create(), which applies the body background,
 * re-parents the views into a padded LinearLayout stored in root, and then defers to the base
 * create.
 */
package com.renvifen.core.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydero.viewutils.ViewUtils;
import com.renvifen.core.Application;
import com.renvifen.core.R;
import com.renvifen.core.widgets.FontTextView;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Builds a dialog with a header, body, and footer.
 * The interface provided allows the application to interact with individual views in the dialog.
 */
public class ThreePartPopupDialogBuilder<T extends View> extends RootDialogBuilder{

    private static final String TAG = ThreePartPopupDialogBuilder.class.getCanonicalName();

    private View headerView;
    /**
     * Typed as T so getBodyView() on the dialog interface returns the caller's own view class
     * without a cast.
     */
    private T bodyView;
    private View footerView;
    /**
     * Zero, the default, means no background; create() only applies values above 0.
     */
    private int bodyBackgroundResId;
    /**
     * Held already converted by ViewUtils.pixelsFromDp, so create() can pass the fields straight
     * to setPadding.
     */
    private Rect padding;

    /**
     * Both constructors start with a padding of 10 on every side, so padding is non-null unless a
     * later call replaces it.
     */
    public ThreePartPopupDialogBuilder(Activity activity) {
        super(activity);
        withPadding(10);
    }

    public ThreePartPopupDialogBuilder(Activity activity, int theme) {
        super(activity, theme);
        withPadding(10);
    }

    /**
     * Views are added in header, body, footer order and null ones are skipped, so three nulls
     * yield an empty vertical layout that fills the width and wraps its height.
     */
    private static ViewGroup getViewGroup(Context context, @Nullable View headerView, @Nullable View bodyView, @Nullable View footerView) {

        LinearLayout viewgroup = new LinearLayout(context);
        viewgroup.setOrientation(LinearLayout.VERTICAL);
        viewgroup.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        if (headerView != null) {
            viewgroup.addView(headerView);
        }

        if (bodyView != null) {
            viewgroup.addView(bodyView);
        }

        if (footerView != null) {
            viewgroup.addView(footerView);
        }

        return viewgroup;
    }

    /**
     * An Android view may have only one parent and addView throws IllegalStateException otherwise.
     * Removing the old parent lets create() run again or reuse views taken from another layout.
     */
    private static void detachFromParent(@Nullable View view) {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    public ThreePartPopupDialogBuilder<T> setHeaderView(View view) {
        headerView = view;
        return this;
    }

    public ThreePartPopupDialogBuilder<T> setBodyView(T view) {
        bodyView = view;
        return this;
    }

    public ThreePartPopupDialogBuilder<T> setFooterView(View view) {
        footerView = view;
        return this;
    }

    /**
     * Each side passes through ViewUtils.pixelsFromDp with the application context at call time,
     * and the resulting Rect replaces any earlier padding.
     */
    public ThreePartPopupDialogBuilder<T> withPadding(int left, int top, int right, int bottom) {
        padding = new Rect(ViewUtils.pixelsFromDp(Application.getContext(), left),
                ViewUtils.pixelsFromDp(Application.getContext(), top),
                ViewUtils.pixelsFromDp(Application.getContext(), right),
                ViewUtils.pixelsFromDp(Application.getContext(), bottom));
        return this;
    }

    public ThreePartPopupDialogBuilder<T> withPadding(int padding) {
        return withPadding(padding, padding, padding, padding);
    }

    public ThreePartPopupDialogBuilder<T> setHeaderView(int resource) {
        headerView = inflate(resource);
        return this;
    }

    /**
     * The cast is unchecked because of erasure, so a layout whose root is not a T fails only
     * later, where the body is read as T.
     */
    public ThreePartPopupDialogBuilder<T> setBodyView(int resource) {
        bodyView = (T) inflate(resource);
        return this;
    }

    public ThreePartPopupDialogBuilder<T> setFooterView(int resource) {
        footerView = inflate(resource);
        return this;
    }

    public ThreePartPopupDialogBuilder<T> setHeaderView(int resource, Map<Integer, View.OnClickListener> onClickListeners) {
        headerView = inflate(resource, onClickListeners);
        return this;
    }

    public ThreePartPopupDialogBuilder<T> setBodyView(int resource, Map<Integer, View.OnClickListener> onClickListeners) {
        bodyView = (T) inflate(resource, onClickListeners);
        return this;
    }


    public ThreePartPopupDialogBuilder<T> setFooterView(int resource, Map<Integer, View.OnClickListener> onClickListeners) {
        footerView = inflate(resource, onClickListeners);
        return this;
    }

    /**
     * Inflates the shared default header layout and puts the string resource into its headerText
     * view. Any header set earlier is replaced.
     */
    public ThreePartPopupDialogBuilder<T> withDefaultHeader(int resId) {
        View headerView = inflate(R.layout.default_dialog_header);
        TextView headerTextView = (TextView) headerView.findViewById(R.id.headerText);
        headerTextView.setText(resId);
        setHeaderView(headerView);
        return this;
    }

    public ThreePartPopupDialogBuilder<T> withDefaultHeader(CharSequence headerText) {
        View headerView = inflate(R.layout.default_dialog_header);
        TextView headerTextView = (TextView) headerView.findViewById(R.id.headerText);
        headerTextView.setText(headerText);
        setHeaderView(headerView);
        return this;
    }

    @Override
    @NotNull
    public Dialog create() {

        // Skipped when there is no body, and resource ids of 0 or below count as unset.
        if (bodyBackgroundResId > 0 && bodyView != null) {
            bodyView.setBackgroundResource(bodyBackgroundResId);
        }

        // Detaching must happen before getViewGroup adds the views, or a second create() would
        // throw because each view still belongs to the previous layout.
        detachFromParent(headerView);
        detachFromParent(bodyView);
        detachFromParent(footerView);
        // The base create() is called only after root is assigned here, so the layout is in place
        // when it runs.
        root = getViewGroup(activity, headerView, bodyView, footerView);

        // Padding applies to the whole stack, not to each part.
        if (padding != null) {
            root.setPadding(padding.left, padding.top, padding.right, padding.bottom);
        }

        return super.create();
    }


    /**
     * Gives the handler both the clicked view and the dialog interface, so it can read the other
     * parts or dismiss.
     */
    public interface DialogOnClickListener<T> {
        public void onClick(View view, final ThreePartDialogInterface<T> dialogInterface);
    }

    /**
     * The string is resolved through the application context, not the activity.
     */
    public ThreePartPopupDialogBuilder<T> withFooterButton(int resId, final DialogOnClickListener<T> listener) {
        return withFooterButton(Application.getContext().getString(resId), listener);
    }

    /**
     * Replaces the footer with a full-width, centred row that holds one button inflated from
     * generic_text_button. Unlike the triple variant, the listener is not null-checked, so a null
     * listener fails on click.
     */
    public ThreePartPopupDialogBuilder<T> withFooterButton(CharSequence buttonText, final DialogOnClickListener<T> listener) {

        LinearLayout linearLayout = new LinearLayout(activity);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        linearLayout.setGravity(Gravity.CENTER);

        final TextView button = (TextView) LayoutInflater.from(activity).inflate(R.layout.generic_text_button, null);
        button.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        button.setText(buttonText);

        // The click handler is set only when the built callback fires, because that is when a
        // ThreePartDialogInterface for the dialog exists to pass along.
        registerOnBuiltListener(new OnThreePartDialogBuiltListener<T>() {
            @Override
            public void onBuilt(final ThreePartDialogInterface<T> dialogInterface) {
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onClick(v, dialogInterface);
                    }
                });
            }
        });

        linearLayout.addView(button);

        setFooterView(linearLayout);

        return this;
    }

    /**
     * Replaces the footer with three equal columns: the inflated centre button and plain black
     * FontTextViews on the left and right. A side text id of 0 or below leaves that side blank,
     * and a null listener leaves its view without a click handler.
     */
    public ThreePartPopupDialogBuilder<T> withFooterTripleButton(int leftText, int centerText, int rightText, @Nullable final DialogOnClickListener<T> leftListener, @Nullable final DialogOnClickListener<T> centerListener, @Nullable final DialogOnClickListener<T> rightListener) {

        LinearLayout linearLayout = new LinearLayout(activity);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        linearLayout.setGravity(Gravity.CENTER);
        linearLayout.setBackgroundColor(linearLayout.getResources().getColor(android.R.color.white));

        final TextView button = (TextView) LayoutInflater.from(activity).inflate(R.layout.generic_text_button, null);
        // Width 0 with weight 1 splits the row equally. For a 300 px row with no other margins,
        // each view would get 100 px, and the centre's 5 dp margins come out of its own share.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        int margin = ViewUtils.pixelsFromDp(Application.getContext(), 5);
        params.setMargins(margin, margin, margin, margin);
        button.setLayoutParams(params);
        // The centre text is set with no id check, unlike the sides.
        button.setText(centerText);

        registerOnBuiltListener(new OnThreePartDialogBuiltListener<T>() {
            @Override
            public void onBuilt(final ThreePartDialogInterface<T> dialogInterface) {
                if(centerListener != null){
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            centerListener.onClick(v, dialogInterface);
                        }
                    });
                }
            }
        });

        final FontTextView leftTextView = new FontTextView(getActivity());
        leftTextView.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        if(leftText > 0){
            leftTextView.setText(leftText);
        }
        leftTextView.setGravity(Gravity.CENTER);
        leftTextView.setTextColor(Color.BLACK);

        registerOnBuiltListener(new OnThreePartDialogBuiltListener<T>() {
            @Override
            public void onBuilt(final ThreePartDialogInterface<T> dialogInterface) {
                if(leftListener != null){
                    leftTextView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            leftListener.onClick(v, dialogInterface);
                        }
                    });
                }
            }
        });

        final FontTextView rightTextView = new FontTextView(getActivity());
        rightTextView.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        if(rightText > 0){
            rightTextView.setText(rightText);
        }
        rightTextView.setGravity(Gravity.CENTER);
        rightTextView.setTextColor(Color.BLACK);

        registerOnBuiltListener(new OnThreePartDialogBuiltListener<T>() {
            @Override
            public void onBuilt(final ThreePartDialogInterface<T> dialogInterface) {
                if(rightListener != null){
                    rightTextView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            rightListener.onClick(v, dialogInterface);
                        }
                    });
                }
            }
        });

        // Adding in this order puts the inflated button in the middle column.
        linearLayout.addView(leftTextView);
        linearLayout.addView(button);
        linearLayout.addView(rightTextView);

        setFooterView(linearLayout);

        return this;
    }

    /**
     * These overrides only narrow the return type so chained calls keep the subclass methods; the
     * casts are raw.
     */
    @Override
    public ThreePartPopupDialogBuilder<T> setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
        return (ThreePartPopupDialogBuilder) super.setOnCancelListener(onCancelListener);
    }

    @Override
    public ThreePartPopupDialogBuilder<T> setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        return (ThreePartPopupDialogBuilder) super.setOnDismissListener(onDismissListener);
    }

    @Override
    public ThreePartPopupDialogBuilder<T> setOnShowListener(DialogInterface.OnShowListener onShowListener) {
        return (ThreePartPopupDialogBuilder) super.setOnShowListener(onShowListener);
    }

    /**
     * Stored only, and read in create(). It returns the raw type, so chaining after it loses T.
     */
    public ThreePartPopupDialogBuilder setBodyBackground(int resource) {
        bodyBackgroundResId = resource;
        return this;
    }

    /**
     * Adapts a three-part listener to the base builder's listener type. When the base reports the
     * plain DialogInterface, it is wrapped by getInterface before the listener sees it.
     */
    public ThreePartPopupDialogBuilder<T> registerOnBuiltListener(final OnThreePartDialogBuiltListener<T> listener) {
        super.registerOnBuiltListener(new OnRootDialogBuiltListener() {
            @Override
            public void onBuilt(DialogInterface dialogInterface) {
                listener.onBuilt(getInterface(dialogInterface));
            }
        });

        return this;
    }

    public interface OnThreePartDialogBuiltListener<T> {
        void onBuilt(ThreePartDialogInterface<T> dialogInterface);
    }

    /**
     * The views come from the builder's fields each time a getter is called, so a setter used
     * after creation changes what the interface returns. cancel and dismiss go straight to the
     * wrapped dialog.
     */
    private ThreePartDialogInterface<T> getInterface(final DialogInterface dialogInterface) {
        return new ThreePartDialogInterface<T>() {
            public View getHeaderView() {
                return headerView;
            }

            public T getBodyView() {
                return bodyView;
            }

            public View getFooterView() {
                return footerView;
            }

            public void cancel() {
                dialogInterface.cancel();
            }

            public void dismiss() {
                dialogInterface.dismiss();
            }
        };
    }

    /**
     * Wraps whatever interface the base builder supplies, so callers get the three view getters as
     * well.
     */
    @Override
    public ThreePartDialogInterface<T> getInterface() {
        return getInterface(super.getInterface());
    }

    /**
     * Extends DialogInterface so handlers can close the dialog and also reach its header, typed
     * body and footer.
     */
    public interface ThreePartDialogInterface<T> extends DialogInterface {

        public View getHeaderView();

        public T getBodyView();

        public View getFooterView();
    }
}
