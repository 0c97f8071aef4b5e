package com.ca.custom;

import android.database.Cursor;

import app.transfer.AppLogger;

import database.CallLogDatabase;

/**
 * Forwards promotional-message and KYC file calls to CallLogDatabase and AppLogger. This class
 * keeps no state of its own.
 */
public class CSCustomApis {




	public static void deleteAllPromotionalMessages() {

		CallLogDatabase.deleteAllPromotionalMessages();


	}

	public static void deletePromotionalMessageByPosition(int position) {

		CallLogDatabase.deletePromotionalMessage(position);
		CallLogDatabase.getPromotionalMessages();


	}

	public static void deletePromotionalMessagebyfilter(String filterby, String filtervalue) {

		CallLogDatabase.deletePromotionalMessagesByFilter(filterby,filtervalue);


	}


	public static Cursor getPromotionalMessageByFilter(String filterby, String filtervalue) {

		Cursor contctApps = CallLogDatabase.getPromotionalMessagesByFilter(filterby,filtervalue);
		return contctApps;

	}

	public static Cursor getallurls(){


		Cursor promotionurls = CallLogDatabase.getAllUrls();
		return  promotionurls;

	}

	public static void updatePromotionalMessageByFilterByRowId( String rowids, String filterby, String filtervalues) {

		CallLogDatabase.updatePromotionalMessagesByRowIds(rowids,filterby,filtervalues);


	}


	/**
	 * Unlike the static methods above, this and the methods below need an instance of the class.
	 */
	public Cursor getPromotionalMessageCursor() {


		Cursor contctApps = CallLogDatabase.getPromotionalMessages();

		return contctApps;

	}

	public void  insertpromotionalnotification(String title, String body , String iconurl, String timestamp, String url){

		CallLogDatabase.insertPromotionalMessage(title,body,iconurl,timestamp,url);

	}


	 public void uploadKYCFile(String fileNameUri,String fileName){
		 // Any exception from the upload is printed and swallowed, so the caller gets no failure
		 // signal. The download below behaves the same way.
		 try {
			 AppLogger appLogger = new AppLogger();
			 appLogger.uploadFile(fileNameUri,fileName);
		 } catch (Exception e){
			 e.printStackTrace();
		 }
	 }

	 public void downloadKYCFile(String fileNameUri,String fileName){

		 try {
			 AppLogger appLogger = new AppLogger();
			 appLogger.downloadFile(fileNameUri,fileName);
		 } catch (Exception e){
			 e.printStackTrace();
		 }

	}

}
