package com.renvifen.core.modules.home.gamelist;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cydero.viewutils.GroupComparator;
import com.cydero.viewutils.adapters.GroupableAdapter;
import com.cydero.viewutils.adapters.ModelDrivenBaseAdapter;
import com.cydero.viewutils.adapters.RecursiveAdapter;
import com.cydero.viewutils.adapters.SingleViewAdapter;
import com.cydero.viewutils.interfaces.ModelDrivenViewProvider;
import com.renvifen.core.R;
import com.renvifen.core.modules.shared.BaseActivity;
import com.renvifen.core.util.Config;

import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class GameListAdapterFactory {

    /**
     * The declaration order is the on-screen group order, because groupCompare uses enum compareTo
     * (ordinal order): Your Turn, then Their Turn, then Game Over. title is the text shown on each
     * group's header row.
     */
    public enum AdapterGroup {
        YourTurn("Your Turn"),
        TheirTurn("Their Turn"),
        GameOver("Game Over");
        String title;

        AdapterGroup(String string) {
            title = string;
        }

        public String getTitle() {
            return title;
        }
    }

    public static ModelDrivenBaseAdapter newInstance(final BaseActivity activity, @Nullable final GameListHeaderView headerView, final List<? extends GameListEntry> list, GameListEntryView.OnGameListEntryActionListener onGameListEntryActionListener) {
        ModelDrivenViewProvider<? super GameListEntry, ? extends GameListEntryView> provider = new GameListEntryViewProvider(onGameListEntryActionListener);
        GroupComparator<GameListEntry, GameListAdapterFactory.AdapterGroup> comparator = new GroupComparator<GameListEntry, AdapterGroup>() {
            @Override
            public AdapterGroup getGroup(GameListEntry item) {
                // Game over is checked first, so a finished game always lands in Game Over,
                // whatever isTheirTurn returns.
                return item.isGameOver() ? AdapterGroup.GameOver : item.isTheirTurn() ? AdapterGroup.TheirTurn : AdapterGroup.YourTurn;
            }

            @Override
            protected int groupCompare(AdapterGroup lhs, AdapterGroup rhs) {
                return lhs.compareTo(rhs);
            }

            // Within one group, entries are ordered by entry type first, and entries of equal type
            // are ordered by most recent activity.
            @Override
            protected int itemCompare(GameListEntry lhs, GameListEntry rhs) {
                Comparator<GameListEntry> sortByType = new Comparator<GameListEntry>() {
                    @Override
                    public int compare(GameListEntry lhs, GameListEntry rhs) {
                        return lhs.getEntryType().compareTo(rhs.getEntryType());
                    }
                };
                Comparator<GameListEntry> sortByLastMove = new Comparator<GameListEntry>() {
                    @Override
                    public int compare(GameListEntry lhs, GameListEntry rhs) {
                        // An entry without a last move date is ranked by its creation date
                        // instead.
                        Date leftDate = lhs.getLastMoveDate();
                        if (leftDate == null)
                            leftDate = lhs.getCreatedDate();
                        Date rightDate = rhs.getLastMoveDate();
                        if (rightDate == null)
                            rightDate = rhs.getCreatedDate();
                        // The result is negated so newer entries come first. For example, a left
                        // time of 5000 ms and a right time of 3000 ms give compareTo 1, which
                        // becomes -1, so the left entry sorts first.
                        return -leftDate.compareTo(rightDate);
                    }
                };
                return multiDimensionalCompare(lhs, rhs, sortByType, sortByLastMove);
            }
        };
        ModelDrivenViewProvider<GameListAdapterFactory.AdapterGroup, View> headerProvider = new GameListHeaderCategoryHeaderViewProvider();
        GroupableAdapter groupableAdapter = new GroupableAdapter<>(activity, list, provider, comparator, headerProvider);
        LayoutInflater inflater = LayoutInflater.from(activity);
        View footer = inflater.inflate(R.layout.home_gamelist_footer, null, false);
        TextView copyright = (TextView) footer.findViewById(R.id.copyrightText);
        copyright.setText(activity.getString(R.string.copyright, Config.VERSION));
        // The category footer is not among the constructor's children. Only the
        // notifyDataSetChanged override inserts it, so it appears after the first notify call made
        // while the list is non-empty.
        final ModelDrivenBaseAdapter<GameListEntry> categoryFooter = new SingleViewAdapter<>(activity, R.layout.home_gamelist_category_footer);
        RecursiveAdapter<GameListEntry> adapter = new RecursiveAdapter<GameListEntry>(groupableAdapter, new SingleViewAdapter(footer)) {
            @Override
            public void notifyDataSetChanged() {
                if (list.isEmpty()) {
                    adapters.remove(categoryFooter);
                    // Just remove it. Adding back in will handle placement
                } else if (!adapters.contains(categoryFooter)) {
                    int position = headerView == null ? 1 : 2;
                    adapters.add(position, categoryFooter);
                }
                super.notifyDataSetChanged();
            }
        };
        // The header is inserted at index 0 after construction, which shifts every other child by
        // one. The position chosen in notifyDataSetChanged depends on this.
        if (headerView != null) {
            adapter.addAdapter(new SingleViewAdapter(headerView), 0);
        }
        return adapter;
    }

    /**
     * Applies the comparators in order and returns the first non-zero result. If every comparator
     * reports a tie, or none are passed, it returns 0.
     */
    @SafeVarargs
    private static <T> int multiDimensionalCompare(T lhs, T rhs, Comparator<T>... comparators) {
        int compare;
        for (Comparator<T> comparator : comparators) {
            compare = comparator.compare(lhs, rhs);
            if (compare != 0) {
                return compare;
            }
        }
        return 0;
    }
}
