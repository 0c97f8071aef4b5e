/*
 * Passes promotional-message and URL operations straight through to CallLogDatabase, and hands KYC
 * file uploads and downloads to a new AppLogger on each call. The row and URL queries return the
 * database Cursor as is, so closing it is left to the caller. A transfer that throws is not
 * rethrown. Instead it is logged and turned into a local broadcast carrying the file details, so
 * screens learn of the failure through event receivers.
 */
package com.ca.custom;

import android.content.Intent;
import android.database.Cursor;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.transfer.AppLogger;

import com.ca.Utils.CSEvents;
import com.calbelia.services.CACommonService;

import database.CallLogDatabase;

public class CSCustomApis {




	/**
	 * Removes every promotional message row in a single database call, with no filter.
	 */
	public static void deleteAllPromotionalMessages() {

		CallLogDatabase.deleteAllPromotionalMessages();


	}

	public static void deletePromotionalMessageByPosition(int position) {

		CallLogDatabase.deletePromotionalMessage(position);
		CallLogDatabase.getPromotionalMessages().close();


	}

	public static void deletePromotionalMessagebyfilter(String filterby, String filtervalue) {

		CallLogDatabase.deletePromotionalMessagesByFilter(filterby,filtervalue);


	}


	/**
	 * The filterby and filtervalue strings go to the database unchanged. Their meaning and any
	 * checking belong to CallLogDatabase.
	 */
	public static Cursor getPromotionalMessageByFilter(String filterby, String filtervalue) {

		return CallLogDatabase.getPromotionalMessagesByFilter(filterby,filtervalue);

	}

	public static Cursor getallurls(){


		return CallLogDatabase.getAllUrls();

	}

	public static void updatePromotionalMessageByFilterByRowId( String rowids, String filterby, String filtervalues) {

		CallLogDatabase.updatePromotionalMessagesByRowIds(rowids,filterby,filtervalues);


	}


	/**
	 * Unlike the static helpers above, this is an instance method, so a CSCustomApis object is
	 * needed to call it.
	 */
	public Cursor getPromotionalMessageCursor() {


		return CallLogDatabase.getPromotionalMessages();

	}

	public void  insertpromotionalnotification(String title, String body , String iconurl, String timestamp, String url){

		CallLogDatabase.insertPromotionalMessage(title,body,iconurl,timestamp,url);

	}


	 public void uploadKYCFile(String fileNameUri,String fileName){
		 // An exception here is reported as the upload task reports a failed upload:
		 // CSCHAT_UPLOADFILEFAILED with chat id "". The download below reports its failure as
		 // CSFILE_DOWNLOADFILEFAILED.
		 try {
			 new AppLogger().uploadFile(fileNameUri,fileName);
		 } catch (Exception e){
			 e.printStackTrace();
			 Intent intent = new Intent(CSEvents.CSCHAT_UPLOADFILEFAILED);
			 intent.putExtra("chatid", "");
			 intent.putExtra("filekey", fileName);
			 intent.putExtra("filepath", fileNameUri);
			 // LocalBroadcastManager delivers only to receivers registered inside this app's
			 // process.
			 LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
		 }
	 }

	 public void downloadKYCFile(String fileNameUri,String fileName){

		 try {
			 new AppLogger().downloadFile(fileNameUri,fileName);
		 } catch (Exception e){
			 e.printStackTrace();
			 // Unlike the upload failure, only the file name is attached, under the key
			 // "filename". The path is not sent.
			 Intent intent = new Intent(CSEvents.CSFILE_DOWNLOADFILEFAILED);
			 intent.putExtra("filename", fileName);
			 LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
		 }

	}

}
