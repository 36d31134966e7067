/*
 * Two-level comparator: compare ranks items first by the group getGroup returns, then by
 * itemCompare within equal groups. getGroupComparator exposes the group order alone, so group keys
 * can be sorted the same way.
 */
package com.cydero.viewutils;

import java.util.Comparator;

/**
 * Orders items by their group first, then within the group.
 */
public abstract class GroupComparator<Item, Category> implements Comparator<Item> {

    public abstract Category getGroup(Item item);

    protected abstract int groupCompare(Category lhs, Category rhs);

    protected abstract int itemCompare(Item lhs, Item rhs);

    public Comparator<Category> getGroupComparator() {
        return new Comparator<Category>() {
            @Override
            public int compare(Category lhs, Category rhs) {
                return groupCompare(lhs, rhs);
            }
        };
    }

    @Override
    public int compare(Item a, Item b) {
        int byGroup = groupCompare(getGroup(a), getGroup(b));
        // If group A sorts before group B, any item in B comes after every item in A, whatever
        // itemCompare says.
        return byGroup != 0 ? byGroup : itemCompare(a, b);
    }
}
