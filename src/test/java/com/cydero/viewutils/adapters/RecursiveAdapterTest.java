package com.cydero.viewutils.adapters;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cydero.viewutils.interfaces.Actionable;
import com.cydero.viewutils.interfaces.ItemAwareOnItemClickListener;
import com.cydero.viewutils.providers.ModelDrivenViewProviderImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RecursiveAdapterTest {

    /** A row whose action button is the row itself. */
    static class ActionRow extends TextView implements Actionable {
        ActionRow(Context context) {
            super(context);
        }

        @Override
        public View getActionButton(int layout) {
            return this;
        }
    }

    static class RowProvider extends ModelDrivenViewProviderImpl<String, ActionRow> {
        @Override
        protected int[] defineLayouts() {
            return new int[]{1};
        }

        @Override
        public int getLayout(String item) {
            return 1;
        }

        @Override
        protected ActionRow inflate(LayoutInflater inflater, ViewGroup parent, String item) {
            return new ActionRow(inflater.getContext());
        }
    }

    private final Context context = RuntimeEnvironment.getApplication();

    private ModelDrivenListAdapter<String, ActionRow> adapter(String... items) {
        return new ModelDrivenListAdapter<>(context, Arrays.asList(items), new RowProvider());
    }

    @Test
    public void flatPositionsMapToChildItemsAndActionClicksReportThem() {
        RecursiveAdapter<String> recursive = new RecursiveAdapter<>(adapter("a0", "a1"), adapter("b0", "b1", "b2"));
        List<String> items = new ArrayList<>();
        for (int i = 0; i < recursive.getCount(); i++) {
            items.add((String) recursive.getItem(i));
        }
        assertEquals(Arrays.asList("a0", "a1", "b0", "b1", "b2"), items);

        final List<Object> clicked = new ArrayList<>();
        recursive.setOnActionButtonClickedListener(new ItemAwareOnItemClickListener<String>() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id, String item) {
                clicked.add(position);
                clicked.add(item);
            }
        });
        recursive.getView(3, null, new FrameLayout(context)).performClick();
        assertEquals(Arrays.<Object>asList(3, "b1"), clicked);
    }
}
