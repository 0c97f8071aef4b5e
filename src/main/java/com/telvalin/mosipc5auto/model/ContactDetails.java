package com.telvalin.mosipc5auto.model;

/**
 * A contact row: a device contact, an app contact or a group (isGroup, with the group id as
 * ContactId). ContactType holds the phone type of ContactsContract: 1 home, 2 mobile, 3 work or
 * other number, 5 fax, 7 other.
 */
public class ContactDetails {
    public String ContactName = "";
    public String ContactNumber = "";
    public String ContactId = "";
    public int ContactType = 0;
    public boolean group = false;
    public boolean contactSelected = false;

    public String getContactName() {
        return ContactName;
    }

    public void setContactName(String contactName) {
        ContactName = contactName;
    }

    public String getContactNumber() {
        return ContactNumber;
    }

    public void setContactNumber(String contactNumber) {
        ContactNumber = contactNumber;
    }

    public String getContactId() {
        return ContactId;
    }

    public void setContactId(String contactId) {
        ContactId = contactId;
    }

    public int getContactType() {
        return ContactType;
    }

    public void setContactType(int contactType) {
        ContactType = contactType;
    }

    public boolean isGroup() {
        return group;
    }

    public void setGroup(boolean group) {
        this.group = group;
    }

    public boolean isContactSelected() {
        return contactSelected;
    }

    public void setContactSelected(boolean contactSelected) {
        this.contactSelected = contactSelected;
    }
}
