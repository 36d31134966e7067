package com.renvifen.core.modules.invite.contacts;

import org.jetbrains.annotations.Nullable;

/**
 * Someone the player can invite or play with. Contacts are equal when they are of the same kind
 * with the same key, and the hash code serves as the list row id.
 */
public abstract class Contact implements Comparable<Contact> {

    public abstract String getName();

    public abstract long getId();

    /**
     * The game user id, 0 when the contact does not play.
     */
    public abstract long getUserId();

    @Nullable
    public abstract String getPictureUrl();

    /**
     * What identifies the contact within its kind.
     */
    protected abstract long key();

    @Override
    public int compareTo(Contact other) {
        return String.valueOf(getName()).compareToIgnoreCase(String.valueOf(other.getName()));
    }

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && ((Contact) o).key() == key();
    }

    @Override
    public int hashCode() {
        return (int) (key() ^ (key() >>> 32)) * 31 + getClass().getSimpleName().hashCode();
    }
}
