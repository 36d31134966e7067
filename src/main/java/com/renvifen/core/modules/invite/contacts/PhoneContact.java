/*
 * One number of an address-book person, built by ContactManager from a Phone row. The e-mail is
 * looked up separately and set later.
 */
package com.renvifen.core.modules.invite.contacts;

/**
 * An address-book entry with one phone number.
 */
public class PhoneContact extends Contact {

    /**
     * Receives contacts one at a time and then a single onComplete, all on the main thread, from
     * ContactManager.getPhoneContacts.
     */
    public interface ContactCallback {
        void onContact(PhoneContact contact);

        void onComplete();
    }

    /**
     * The address book's CONTACT_ID, shared by all numbers of one person.
     */
    private long id;
    private String name;
    private String phoneNumber;
    private int phoneType;
    private String pictureUrl;
    private String email;

    /**
     * An empty contact, without name or picture.
     */
    public PhoneContact() {
    }

    public PhoneContact(long id, String name, String phoneNumber, int phoneType, String pictureUrl) {
        this.id = id;
        this.name = name;
        this.phoneNumber = phoneNumber;
        this.phoneType = phoneType;
        this.pictureUrl = pictureUrl;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public long getId() {
        return id;
    }

    /**
     * Address-book contacts never count as players.
     */
    @Override
    public long getUserId() {
        return 0;
    }

    @Override
    public String getPictureUrl() {
        return pictureUrl;
    }

    @Override
    protected long key() {
        return id;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    /**
     * A ContactsContract phone type, see PhoneContactType.
     */
    public int getPhoneType() {
        return phoneType;
    }

    public String getEmail() {
        return email;
    }

    /**
     * Set by InviteHelper.findEmail; Invitee sends whatever is here, which is null if it was never
     * set.
     */
    public void setEmail(String email) {
        this.email = email;
    }
}
