package com.tutk.kalaySmartHome.group;

/**
 * A group as DatabaseManager stores it: id, name and picture (null when it has none).
 */
public class GroupDB {
	private final int groupID;
	private final String groupName;
	private final String picFilePath;

	public GroupDB(int groupID, String groupName, String picFilePath) {
		this.groupID = groupID;
		this.groupName = groupName;
		this.picFilePath = picFilePath;
	}

	public int getGroupID() {
		return groupID;
	}

	public String getGroupName() {
		return groupName;
	}

	public String getPicFilePath() {
		return picFilePath;
	}
}
