/*
 * Builds a three-part popup whose body is a selectable list of model items. The with methods only
 * record state: items, a view provider, a click listener, updateable header and footer views, a
 * selection limit and a limit message. create() turns that state into an adapter and a
 * ModelDrivenListView, sets it as the body and lets the parent class finish the dialog, so
 * configuration must happen before create. Parent callbacks receive a ThreePartDialogInterface.
 * getDialogInterface wraps it in a ListBodyDialogInterface whose selection methods act on the list
 * view from the latest create call.
 */
package com.renvifen.core.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.cydero.viewutils.ModelDrivenListView;
import com.cydero.viewutils.adapters.ModelDrivenListAdapter;
import com.cydero.viewutils.interfaces.ItemAwareOnItemClickListener;
import com.cydero.viewutils.interfaces.ModelDrivenViewProvider;
import com.cydero.viewutils.interfaces.Populatable;
import com.cydero.viewutils.interfaces.Updateable;
import com.renvifen.core.util.SafeToast;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ListBodyDialogBuilder<T> extends ThreePartPopupDialogBuilder<ModelDrivenListView<T>> {

    private static final String TAG = ListBodyDialogBuilder.class.getCanonicalName();

    /**
     * Backing items for the adapter; withList, addItems and the dialog interface's addItems all
     * append to this same list.
     */
    protected List<T> list = new ArrayList<T>();
    /**
     * Header and footer views registered on the list view in create; ProgressHeader's update, for
     * example, receives the selected items.
     */
    protected List<Updateable<? super T>> updateables = new ArrayList<Updateable<? super T>>();
    protected ModelDrivenViewProvider<T, ? extends View> provider;
    protected ItemAwareOnItemClickListener<T> listener;
    /**
     * Toast text for going over the limit; when null, exceeding the limit shows nothing.
     */
    private String maxSelectedString;
    /**
     * Zero by default, which gives multiple choice with no maximum set; 1 selects single-choice
     * mode.
     */
    private int maxSelectable;

    private ModelDrivenListView<T> listView;

    public ListBodyDialogBuilder(Activity activity) {
        super(activity);
    }

    public ListBodyDialogBuilder(Activity activity, int themeResource) {
        super(activity, themeResource);
    }

    /**
     * Appends rather than replaces, so repeated calls accumulate items.
     */
    public ListBodyDialogBuilder<T> withList(List<? extends T> list) {
        this.list.addAll(list);
        return this;
    }

    /**
     * The bound ties the provider's views to Populatable of T; the field keeps a wildcard view
     * type, which create casts back to View.
     */
    public <U extends View & Populatable<? super T>> ListBodyDialogBuilder<T> withProvider(ModelDrivenViewProvider<T, U> provider) {
        this.provider = provider;
        return this;
    }

    public ListBodyDialogBuilder<T> withListener(ItemAwareOnItemClickListener<T> listener) {
        this.listener = listener;
        return this;
    }

    public ListBodyDialogBuilder<T> withProgressHeader(int resource, int max, String format, int maxAchievableInterval, int rewardValue) {
        // The inflated root must be a ProgressHeader or this cast throws ClassCastException;
        // format becomes its reward text and rewardValue its marker increment.
        ProgressHeader header = (ProgressHeader) inflate(resource);
        header.initialize(max, format, maxAchievableInterval, rewardValue);
        withUpdateableHeader(header);
        return this;
    }

    public <U extends View & Updateable<? super T>> ListBodyDialogBuilder<T> withUpdateableHeader(U header) {
        // Both steps are needed: adding to updateables wires selection updates in create, and
        // setting the header places the view in the dialog.
        updateables.add(header);
        setHeaderView(header);
        return this;
    }

    public <U extends View & Updateable<? super T>> ListBodyDialogBuilder<T> withUpdateableFooter(U footer) {
        updateables.add(footer);
        setFooterView(footer);
        return this;
    }

    public ListBodyDialogBuilder<T> withMaximumSelectable(int maxSelectable) {
        this.maxSelectable = maxSelectable;
        return this;
    }

    public ListBodyDialogBuilder<T> withMaxSelectedString(String maxSelectedString) {
        this.maxSelectedString = maxSelectedString;
        return this;
    }

    @NotNull
    @Override
    @SuppressWarnings("unchecked")
    public Dialog create() {
        // This is the unchecked cast the SuppressWarnings covers; the adapter is given the
        // builder's own list instance.
        ModelDrivenListAdapter<T, ? extends View> adapter = new ModelDrivenListAdapter<T, View>(activity, list, (ModelDrivenViewProvider<T, View>)provider);

        listView = new ModelDrivenListView<T>(activity) {
            @Override
            protected void onMaximumExceeded() {
                // Without a message, reaching the limit gives no feedback.
                if (maxSelectedString != null)
                    SafeToast.show(maxSelectedString, Toast.LENGTH_SHORT);
            }
        };

        // Example: maxSelectable 1 gives single choice, 3 gives multiple choice capped at 3, and 0
        // or a negative value gives multiple choice with no cap set here.
        boolean singleSelect = (maxSelectable == 1);

        listView.setChoiceMode(singleSelect ? ModelDrivenListView.CHOICE_MODE_SINGLE : ModelDrivenListView.CHOICE_MODE_MULTIPLE);

        if (maxSelectable > 1) {
            listView.setMaximumCheckable(maxSelectable);
        }

        listView.setModelDrivenAdapter(adapter);

        if (listener != null) {
            listView.setOnItemClickedListener(listener);
        }
        listView.setDividerHeight(0);
        // Zero height with weight 1 lets a LinearLayout parent size the list from leftover space
        // rather than from its content.
        listView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

        for (Updateable<? super T> updateable : updateables) {
            listView.registerUpdateable(updateable);
        }

        // The body must be set before super.create so the parent builds the dialog around this
        // list view.
        setBodyView(listView);

        return super.create();
    }

    public void addItems(Collection<? extends T> items) {
        list.addAll(items);
    }

    public List<T> getList() {
        return list;
    }

    /**
     * Adapts a list-aware listener to the parent's callback; the return type is the parent
     * builder, so list-specific with methods cannot be chained after it.
     */
    public ThreePartPopupDialogBuilder withFooterButton(final int textId, final ListBodyDialogOnClickListener<T> listener) {
        return super.withFooterButton(textId, new DialogOnClickListener<ModelDrivenListView<T>>() {
            @Override
            public void onClick(View v, ThreePartDialogInterface<ModelDrivenListView<T>> popup) {
                listener.onClick(v, getDialogInterface(popup));
            }
        });
    }

    public ThreePartPopupDialogBuilder withFooterButton(CharSequence text, final ListBodyDialogOnClickListener<T> listener) {
        return super.withFooterButton(text, new DialogOnClickListener<ModelDrivenListView<T>>() {
            @Override
            public void onClick(View v, ThreePartDialogInterface<ModelDrivenListView<T>> popup) {
                listener.onClick(v, getDialogInterface(popup));
            }
        });
    }

    /**
     * Any of the three listeners may be null, in which case pressing that button does nothing
     * through this wrapper.
     */
    public ThreePartPopupDialogBuilder withFooterTripleButton(int aId, int bId, int cId, @Nullable final ListBodyDialogOnClickListener<T> aListener, @Nullable final ListBodyDialogOnClickListener<T> bListener, @Nullable final ListBodyDialogOnClickListener<T> cListener) {
        return super.withFooterTripleButton(aId, bId, cId, new DialogOnClickListener<ModelDrivenListView<T>>() {
            @Override
            public void onClick(View v, ThreePartDialogInterface<ModelDrivenListView<T>> popup) {
                if (aListener != null) {
                    aListener.onClick(v, getDialogInterface(popup));
                }
            }
        }, new DialogOnClickListener<ModelDrivenListView<T>>() {
            @Override
            public void onClick(View v, ThreePartDialogInterface<ModelDrivenListView<T>> popup) {
                if (bListener != null) {
                    bListener.onClick(v, getDialogInterface(popup));
                }
            }
        }, new DialogOnClickListener<ModelDrivenListView<T>>() {
            @Override
            public void onClick(View v, ThreePartDialogInterface<ModelDrivenListView<T>> popup) {
                if (cListener != null) {
                    cListener.onClick(v, getDialogInterface(popup));
                }
            }
        });
    }

    /**
     * Overload that converts the parent's built callback into a ListBodyDialogInterface before
     * calling the listener.
     */
    public ListBodyDialogBuilder<T> registerOnBuiltListener(final OnListBodyDialogBuiltListener<T> listener) {
        registerOnBuiltListener(new OnThreePartDialogBuiltListener<ModelDrivenListView<T>>() {
            @Override
            public void onBuilt(ThreePartDialogInterface<ModelDrivenListView<T>> popup) {
                listener.onBuilt(getDialogInterface(popup));
            }
        });
        return this;
    }

    /**
     * The wrapper forwards header, footer, body, cancel and dismiss to popup, but its selection
     * and addItems methods use the listView field, so they act on the list from the most recent
     * create.
     */
    public ListBodyDialogInterface<T> getDialogInterface(final ThreePartDialogInterface<ModelDrivenListView<T>> popup) {
        return new ListBodyDialogInterface<T>() {
            @Override
            public List<T> getSelected() {
                return listView.getSelected();
            }

            @Override
            public void selectAll() {
                // Walks every adapter row and checks it; deselectAll does the same with false.
                for (int i = 0; i < listView.getAdapter().getCount(); i++) {
                    listView.setItemChecked(i, true);
                }
            }

            @Override
            public void deselectAll() {
                for (int i = 0; i < listView.getAdapter().getCount(); i++) {
                    listView.setItemChecked(i, false);
                }
            }

            @Override
            public boolean areAllSelected() {
                // If the numbers are the same, we'll assume they are the same players
                return (list.size() == getSelected().size());
            }

            @Override
            public void addItems(List<? extends T> items) {
                // The new items go into the builder's list, then the typed adapter is told to
                // refresh its rows.
                list.addAll(items);
                listView.<T>getTypedAdapter().notifyDataSetChanged();
            }

            @Override
            public View getHeaderView() {
                return popup.getHeaderView();
            }

            @Override
            public ModelDrivenListView<T> getBodyView() {
                return popup.getBodyView();
            }

            @Override
            public View getFooterView() {
                return popup.getFooterView();
            }

            @Override
            public void cancel() {
                popup.cancel();
            }

            @Override
            public void dismiss() {
                popup.dismiss();
            }
        };
    }

    @Nullable
    @Override
    public ListBodyDialogInterface<T> getInterface() {
        // Reuses the parent's interface and adds the list operations on top.
        return getDialogInterface(super.getInterface());
    }

    /**
     * Defers selectAll until the dialog is built, since rows can only be checked once create has
     * made the list view; returns void, so it ends a builder chain.
     */
    public void withAllSelected() {
        registerOnBuiltListener(new OnListBodyDialogBuiltListener<T>() {
            @Override
            public void onBuilt(ListBodyDialogInterface<T> popup) {
                popup.selectAll();
            }
        });
    }

    public interface OnListBodyDialogBuiltListener<T> {
        public void onBuilt(ListBodyDialogInterface<T> popup);
    }

    public interface ListBodyDialogOnClickListener<T> {
        public void onClick(View v, ListBodyDialogInterface<T> popup);
    }

    /**
     * Adds selection and item-append operations to the three-part interface for a list body.
     */
    public interface ListBodyDialogInterface<T> extends ThreePartDialogInterface<ModelDrivenListView<T>> {
        List<T> getSelected();
        void selectAll();
        void deselectAll();
        boolean areAllSelected();
        void addItems(List<? extends T> items);
    }
}
