/*
 * Holds an app's name and id. The notes and extraInfo fields start empty and have no setters, so
 * they change only through direct field access.
 */
package com.ca.dao;

public class CSAppDetails {

	public String appName ="";
	public String notes ="";
	public String appID = "";
	public String extraInfo= "";


	public CSAppDetails(String name, String id){


		appName=name;
		appID =id;

	}

	public  String getAppID(){


		return appID;
	}

	public  String getAppName(){


		return appName;
	}


	public void setAppID(String id){

		appID =id;
	}

	public void setAppName(String name){

		appName =name;
	}



}
