/*
 * Base fragment for a grid of thumbnails with a progress indicator and an empty view. onCreate
 * builds the adapter through newThumbnailsAdapter, and onViewCreated binds it to the grid and
 * finds the status views. Subclasses start a load that reports to thumbnailsListener, which sorts
 * the results and hands them to the adapter. Taps are forwarded by position to onThumbnailClicked.
 */
package com.renvifen.core.modules.settings.thumbnails;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.renvifen.core.R;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public abstract class ThumbnailsGridFragment extends Fragment {

    private static final Comparator<? super ThumbnailHolder> THUMBS_COMPARATOR = new Comparator<ThumbnailHolder>() {
        @Override
        public int compare(ThumbnailHolder lhs, ThumbnailHolder rhs) {
            final long updatedLhs = lhs.getUpdatedItem();
            final long updatedRhs = rhs.getUpdatedItem();
            // Orders by getUpdatedItem, largest first: comparing 5 with 3 gives -1, so 5 sorts
            // first; equal values keep their order because Collections.sort is stable.
            return updatedLhs < updatedRhs ? 1 : updatedLhs == updatedRhs ? 0 : -1;
        }
    };
    private View progressIndicator;
    private View emptyView;
    /**
     * Raw type, so update is called unchecked with whatever holder type the subclass adapter
     * expects.
     */
    protected ThumbnailsAdapter adapter;


    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.thumbnails_fragment, container, false);
        view.setBackgroundResource(android.R.color.white);
        return view;
    }


    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the shown subclasses start loading in their own onCreate, so the listener
        // has an adapter to fill.
        adapter = newThumbnailsAdapter();
    }


    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final AbsListView gridView = (AbsListView) view.findViewById(R.id.thumbnails_grid);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onThumbnailClicked(position);
            }
        });

        // thumbnailsListener uses these views, so its callbacks rely on them having been found
        // here.
        progressIndicator = view.findViewById(R.id.thumbnails_grid_progress);
        emptyView = view.findViewById(R.id.empty_view);
    }


    @NotNull
    protected ThumbnailsAdapter newThumbnailsAdapter() {
        return new ThumbnailsAdapter(getActivity());
    }


    protected final ThumbnailsListener thumbnailsListener = new ThumbnailsListener() {
        @Override
        public void onSuccess(final @NotNull List<? extends ThumbnailHolder> thumbnails) {
            progressIndicator.setVisibility(View.GONE);
            // Sorts the caller's list in place before the adapter copies it.
            Collections.sort(thumbnails, THUMBS_COMPARATOR);
            //noinspection unchecked
            adapter.update(thumbnails);
        }


        @Override
        public void onFailed() {
            progressIndicator.setVisibility(View.GONE);
            // Only a failure reveals the empty view; a successful but empty list leaves it hidden.
            emptyView.setVisibility(View.VISIBLE);
        }
    };


    /**
     * Receives the clicked grid position, which matches the index used by adapter.getItem.
     */
    public abstract void onThumbnailClicked(final int position);
}
