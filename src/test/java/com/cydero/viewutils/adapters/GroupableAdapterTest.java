package com.cydero.viewutils.adapters;

import static org.junit.Assert.assertEquals;


import com.cydero.viewutils.GroupComparator;
import com.cydero.viewutils.adapters.RecursiveAdapterTest.ActionRow;
import com.cydero.viewutils.adapters.RecursiveAdapterTest.RowProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GroupableAdapterTest {

    @Test
    public void groupedAdapterPutsAHeaderBeforeEachGroup() {
        GroupComparator<String, Character> byInitial = new GroupComparator<String, Character>() {
            @Override
            public Character getGroup(String item) {
                return item.charAt(0);
            }

            @Override
            protected int groupCompare(Character lhs, Character rhs) {
                return lhs.compareTo(rhs);
            }

            @Override
            protected int itemCompare(String lhs, String rhs) {
                return lhs.compareTo(rhs);
            }
        };
        GroupableAdapter<String, ActionRow, Character, ActionRow> grouped = new GroupableAdapter<>(RuntimeEnvironment.getApplication(),
                Arrays.asList("cherry", "banana", "avocado", "cranberry", "apple"), new RowProvider(), byInitial, null);
        grouped.notifyDataSetChanged();

        List<Object> rows = new ArrayList<>();
        for (int i = 0; i < grouped.getCount(); i++) {
            rows.add(grouped.getItem(i));
        }
        assertEquals(Arrays.<Object>asList('a', "apple", "avocado", 'b', "banana", 'c', "cherry", "cranberry"), rows);
    }
}
