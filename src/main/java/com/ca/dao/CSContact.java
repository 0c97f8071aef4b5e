/*
 * Holds one address-book entry: a name, a number, an int type, a unique identifier, a favourite
 * flag, a SIP username and an int app-contact flag. All of them are set together by the single
 * constructor, and each can be read or replaced on its own.
 */
package com.ca.dao;

public class CSContact {

	public String name ="";
	public String contact="";
	public int contactType= 0;
	public String uniqueIdentifier="";

	public boolean favourite =false;
 	public int isAppContact =0;
 	public String sipUsername ="";


	/**
	 * The argument order differs from the field order. The number argument lands in contact, and
	 * the last two arguments are sipuname then isappcontact, whereas the fields declare
	 * isAppContact before sipUsername. Callers must follow the parameter list.
	 */
	public CSContact(String name, String number, int type, String identifier,boolean favourite, String sipuname, int isappcontact){

		this.name = name;
		this.contact = number;
		this.contactType =type;
		this.uniqueIdentifier = identifier;
		this.favourite = favourite;
		this.sipUsername = sipuname;
		this.isAppContact = isappcontact;


	}


	public boolean getIsfavourite() {
		return favourite;
	}

	public int getIsAppContact() {
		return isAppContact;
	}

	public String getUniqueIdentifier() {
		return uniqueIdentifier;
	}

	public String getContact() {
		return contact;
	}

	public String getName() {
		return name;
	}

	public int getContactType() {
		return contactType;
	}
	
	public String getSipusername() {
		return sipUsername;
	}


	public void setContact(String contact) {
		this.contact = contact;
	}


	public void setIsfavourite(boolean isfavourite) {
		this.favourite = isfavourite;
	}

	public void setIsAppContact(int isappcontact) {
		this.isAppContact = isappcontact;
	}

	public void setUnIqueidentifier(String unique) {
		this.uniqueIdentifier = unique;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setContactType(int cType) {
		this.contactType = cType;
	}
	public void setSipusername(String sipuname) {
		this.sipUsername = sipuname;
	}

}
