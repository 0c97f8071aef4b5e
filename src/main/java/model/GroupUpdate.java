package model;

/**
 * A local notice about one group edit, queued in AppConfig.pendingGroupUpdates by CSGroups until
 * the server confirms the edit. Each message is "" when that part of the group did not change.
 */
public class GroupUpdate {

    public String groupId;
    public String nameMessage;
    public String statusMessage;
    public String pictureMessage;

    public GroupUpdate(String groupId, String nameMessage, String statusMessage, String pictureMessage) {
        this.groupId = groupId;
        this.nameMessage = nameMessage;
        this.statusMessage = statusMessage;
        this.pictureMessage = pictureMessage;
    }
}
