/*
 * Carries out group actions for the current user. Create and edit requests go out through
 * AppLogger.sendGroupRequest with the action strings "creategroup" or "editgroup". Pulls,
 * membership, admin, block and delete calls go through CallLogSender. updateGroupInfo and
 * deleteGroupPhoto first read the group's local row through CSDataProvider, queue a GroupUpdate
 * notice in AppConfig.pendingGroupUpdates when logged in, and clear the local picture data before
 * sending. Most methods swallow exceptions, so callers see no failure; the boolean methods return
 * false instead.
 */
package com.ca.wrapper;

import android.database.Cursor;

import app.transfer.AppLogger;
import app.transfer.CallLogSender;

import cache.ProfilePhotoCache;

import model.GroupUpdate;

import database.CallLogDatabase;

import java.util.List;

import config.AppConfig;

public class CSGroups {

	/**
	 * Despite the names, groupService is the CallLogSender used for pulls, members, admins, block
	 * and delete, while groupSender is the AppLogger used for create and edit requests. Each
	 * instance builds its own pair.
	 */
	public CallLogSender groupService;
	public AppLogger groupSender;

	public CSGroups() {
		groupService = new CallLogSender();
		groupSender = new AppLogger();
	}

	
	/**
	 * Null arguments become empty strings before sending. The request carries an empty group id,
	 * 0, and true in the position updateGroupInfo fills with ispicupdated.
	 */
	public void createGroup(String groupName, String groupDesc, String groupProfilepath) {
		try{
			if(groupName == null) groupName = "";
			if(groupDesc == null) groupDesc = "";
			if(groupProfilepath == null) groupProfilepath = "";
			groupSender.sendGroupRequest(groupName, groupDesc, groupProfilepath, "creategroup", "", 0,true);
		}
		catch (Exception e) {
		}
	}
	
	public void pullGroupDetails(String groupID) {
		try{
			groupService.pullGroupDetails(groupID);
		}
		catch (Exception e) {
	}
	}
	/**
	 * Unlike the void calls, this logs the exception and returns false, so a failed pull reaches
	 * the caller.
	 */
	public boolean pullMyGroupsList() {
		try{

			AppConfig.logger.info("pullMyGroupsList");
			return groupService.pullGroupsList();
		}
		catch (Exception e) {
			AppLogger.logException(e);
			return false;
		}
	}


	public void addMembersToGroup(String groupID, List<String> membersList) {
		try{
			groupService.addMembers(groupID, membersList);
		}
		catch (Exception e) {
	}
	}

	public void addAdminsToGroup(String groupID, List<String> adminsList) {
		try{
		groupService.addAdmins(groupID, adminsList);
		}
		catch (Exception e) {
		}
	}
	/**
	 * Compares the new values with the cached row to build notices, then sends an editgroup
	 * request. For example, cached name "Team" and new name "Team A" give "Group name updated from
	 * 'Team' to 'Team A'", while equal values give an empty notice. With no row, the cached
	 * strings stay empty, so any non-empty name or description counts as a change.
	 */
	public void updateGroupInfo(String groupName, String groupdDesc,
			String groupProfilepath, String groupID) {

		if(groupName == null) groupName = "";
		if(groupdDesc == null) groupdDesc = "";
		if(groupProfilepath == null) groupProfilepath = "";
		boolean ispicupdated=true;
		String groupprofilepath=groupProfilepath;
		
		try{

		Cursor groupcursor=CSDataProvider.getGroupsCursorByFilter("group_id", groupID);
		String groupprofilepicId="",cachedgroupname="",cachedgroupDesc="";
			// Only the first row is read; the loop breaks after it.
			if(groupcursor.getCount()>0){
				while(groupcursor.moveToNext()) {
					//cache the existing values
					 groupprofilepicId = groupcursor.getString(groupcursor.getColumnIndexOrThrow("group_profile_pic"));
					 cachedgroupname = groupcursor.getString(groupcursor.getColumnIndexOrThrow("group_name"));
					 cachedgroupDesc = groupcursor.getString(groupcursor.getColumnIndexOrThrow("group_dec"));
					 break;
				}
			}
			groupcursor.close();
		
			//if group profile pic is added/removed/modified, then cache a notification message for the group update
			String notifymessage="";
			// Picture notices: cached "" with new "/b.jpg" gives "added"; cached "/a.jpg" with new
			// "" gives "removed"; cached "/a.jpg" with new "/b.jpg" gives "updated"; identical
			// paths give no notice.
			String cachedgroupPic= CallLogDatabase.getImageFilePath(groupprofilepicId);
			if(cachedgroupPic.equals("")){
				if(!groupprofilepath.equals("")){
					notifymessage="Group profile pic added";
				}
			}
			else {
				if(groupprofilepath.equals("")){
					notifymessage="Group profile pic removed";
				}
				else {
					if(!cachedgroupPic.equals(groupprofilepath)){
						notifymessage="Group profile pic updated";
					}
				}
			}
			String notifyname="";
			String notifystatus="";
			//group name modified
			if(!cachedgroupname.equals(groupName)){
				notifyname="Group name updated from '"+cachedgroupname+"' to '"+groupName+"'";
			}
			//group status modified
			if(!cachedgroupDesc.equals(groupdDesc)){
				notifystatus="Group status updated from '"+cachedgroupDesc+"' to '"+groupdDesc+"'";
			}
			// The notice is queued only when logged in. The getLoginstatus check may also reset
			// the stored login flag.
			if(CSDataProvider.getLoginstatus()){
			AppConfig.pendingGroupUpdates.put(groupID, new GroupUpdate(groupID,notifyname,notifystatus,notifymessage));
			}
			
			//if client is removing group profile pic, then delete group profile image data from database
			if(groupprofilepath.equals("")){
				//remove image data from database
				ProfilePhotoCache.remove(groupprofilepicId);
				// Removing the picture clears the image row's file path, thumbnail path and blob
				// and unlinks the image from the group. It first drops the image from
				// ProfilePhotoCache, so no cached copy of the removed picture remains.
				CallLogDatabase.updateImageColumn(groupprofilepicId,"imagefilepath", "");
	    		CallLogDatabase.updateImageColumn(groupprofilepicId,"imagefilethumbnailpath", "");
	    		CallLogDatabase.updateImageBlob(groupprofilepicId, "imagedata", new byte[0]);
	    		CallLogDatabase.updateGroupByFilter(groupID, "group_profile_pic", "");
			}
			else if(groupprofilepath.equals(CallLogDatabase.getImageFilePath(groupprofilepicId))){
				//groupprofile path is not updated
				ispicupdated=false;
				// An unchanged path is sent as empty with ispicupdated false, so the request does
				// not carry the same picture again.
				groupprofilepath="";
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		// This send sits in its own try, so it still runs when the lookup above fails. In that
		// case ispicupdated stays true and the caller's path is sent.
		try{
		groupSender.sendGroupRequest(groupName, groupdDesc, groupprofilepath, "editgroup", groupID, 0,ispicupdated);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void exitFromGroup(String groupId) {
		try{
			groupService.exitGroup(groupId);
		} catch (Exception e) {
		}
	}

	public void unBlockGroup(String groupId) {
		try {
			groupService.unblockGroup(groupId);
		} catch (Exception e) {

		}
	}

	public void blockGroup(String groupId) {
		try {
			groupService.blockGroup(groupId);
		} catch (Exception e) {

		}
	}

	/**
	 * Defaults to true when no row exists. Only a group_type of 3 in the first row turns it false,
	 * and any exception also returns false.
	 */
	public boolean getAllowGroupMemberstoPostMessages(String groupId) {
		try {
			boolean isAllowGroupmstoPostMessage=true;
			Cursor groupcursor = CallLogDatabase.getGroupsCursorByFilter("group_id",
					groupId);
			if (groupcursor.getCount() > 0) {
				while (groupcursor.moveToNext()) {
					int group_type = groupcursor.getInt(groupcursor.getColumnIndexOrThrow("group_type"));
					if(group_type == 3) isAllowGroupmstoPostMessage=false;
					break;
				}
			}
			groupcursor.close();
			return isAllowGroupmstoPostMessage;
		} catch (final Exception e) {
			return false;
		}
	}

	public boolean allowGroupMemberstoPostMessages(String groupId, boolean allow) {
		try {
			return groupService.setAllowMembersToPost(groupId, allow);
		} catch (final Exception e) {
			return false;
		}
	}


	public void deleteMemberFromGroup(String groupId,String memberId) {
		try{
			groupService.deleteMember(groupId,memberId);
		} catch (Exception e) {
		}
	}

	public void deleteGroup(String groupId) {
		try{
			groupService.deleteGroup(groupId);
		} catch (Exception e) {
		}
	}

	/**
	 * Reads the current name and description so the editgroup request resends them unchanged with
	 * an empty path. The notice is queued and the local image data cleared before the request goes
	 * out; an exception at any step skips all later steps, including the send.
	 */
	public void deleteGroupPhoto(String groupId) {
		try {
			String groupProfilePicID = "";
			String groupName = "";
			String groupDescription = "";
			String notifymessage = "Group profile pic removed";
			Cursor groupcursor = CSDataProvider.getGroupsCursorByFilter(
					"group_id", groupId);
			if (groupcursor.getCount() > 0) {
				while (groupcursor.moveToNext()) {

					 groupName = groupcursor.getString(groupcursor
							.getColumnIndexOrThrow("group_name"));
					 groupDescription = groupcursor.getString(groupcursor
						.getColumnIndexOrThrow("group_dec"));
					 groupProfilePicID = groupcursor.getString(groupcursor
							.getColumnIndexOrThrow("group_profile_pic"));
					 break;
				}
			}
			groupcursor.close();

			//Profile pic removed message
			if (CSDataProvider.getLoginstatus()) {
				AppConfig.pendingGroupUpdates.put(
						groupId,
						new GroupUpdate(groupId, "","", notifymessage));
			}
			ProfilePhotoCache.remove(groupProfilePicID);
			CallLogDatabase.updateImageColumn(groupProfilePicID, "imagefilepath",
					"");
			CallLogDatabase.updateImageColumn(groupProfilePicID,"imagefilethumbnailpath",
					"");
			CallLogDatabase.updateImageBlob(groupProfilePicID,"imagedata",
					new byte[0]);
			CallLogDatabase.updateGroupByFilter(groupId, "group_profile_pic", "");
			groupSender.sendGroupRequest(groupName, groupDescription, "",
					"editgroup", groupId, 0, true);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	public void deleteAdminFromGroup(String groupId,String adminNumber) {
		try {
			groupService.deleteAdmin(groupId, adminNumber);
		} catch (Exception e) {
		}
	}

}
