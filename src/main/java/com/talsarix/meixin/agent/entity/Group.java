/*
 * Holds one group record as plain mutable properties: identifiers, a name and avatar, a member
 * count and a member container, a creation time as text, four boolean flags and a sort string.
 * equals and hashCode both cover every one of these fields, so an instance must not be changed
 * while it sits in a hash-based collection. toString prints every field.
 */
package com.talsarix.meixin.agent.entity;

import java.io.Serializable;

/**
 * Group
 */
public class Group implements Serializable {
	
	private int id;
	
	/**
	 * Stored apart from id; equals and hashCode compare both, so two records have to match on
	 * each.
	 */
	private int groupId; // 群组 ID。
	
	private String name;
	
	private String avatar;
	
	/**
	 * Set independently of members; nothing here keeps the count equal to the container's size,
	 * and equals compares both.
	 */
	private int membersCount;
	
	private int creatorId;
	
	private String createdAt;
	
	/**
	 * The explicit false is also Java's default for a boolean field, as for the three flags below.
	 */
	private boolean isRenamed=false;
	
	private boolean isSaved=false;
	
	private boolean sendMsgState = false;
	
	private boolean pushMsgState = false;
	
	private Container<User> members;
	
	private String sort;

	public void setId(int id) {
		this.id = id;
	}

	public int getGroupId() {
		return groupId;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	public int getMembersCount() {
		return membersCount;
	}

	public void setMembersCount(int membersCount) {
		this.membersCount = membersCount;
	}

	public int getCreatorId() {
		return creatorId;
	}

	public void setCreatorId(int creatorId) {
		this.creatorId = creatorId;
	}

	public String getCreatedAt() {
		return createdAt;
	}

	public void setCreatedAt(String createdAt) {
		this.createdAt = createdAt;
	}

	public Container<User> getMembers() {
		return members;
	}

	public void setMembers(Container<User> members) {
		this.members = members;
	}

	public void setSort(String sort) {
		this.sort = sort;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public boolean isRenamed() {
		return isRenamed;
	}

	public void setRenamed(boolean isRenamed) {
		this.isRenamed = isRenamed;
	}

	public boolean isSaved() {
		return isSaved;
	}

	public void setSaved(boolean isSaved) {
		this.isSaved = isSaved;
	}

	public boolean isSendMsgState() {
		return sendMsgState;
	}

	public void setSendMsgState(boolean sendMsgState) {
		this.sendMsgState = sendMsgState;
	}

	public boolean isPushMsgState() {
		return pushMsgState;
	}

	public void setPushMsgState(boolean pushMsgState) {
		this.pushMsgState = pushMsgState;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		// Starts at 1 and folds the fields in alphabetical order of name, the same order equals
		// checks them in.
		int result = 1;
		result = prime * result + ((avatar == null) ? 0 : avatar.hashCode());
		result = prime * result + ((createdAt == null) ? 0 : createdAt.hashCode());
		result = prime * result + creatorId;
		result = prime * result + groupId;
		result = prime * result + id;
		// Booleans fold in as 1231 for true and 1237 for false, the values Boolean.hashCode uses.
		result = prime * result + (isRenamed ? 1231 : 1237);
		result = prime * result + (isSaved ? 1231 : 1237);
		result = prime * result + ((members == null) ? 0 : members.hashCode());
		result = prime * result + membersCount;
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		result = prime * result + (pushMsgState ? 1231 : 1237);
		result = prime * result + (sendMsgState ? 1231 : 1237);
		result = prime * result + ((sort == null) ? 0 : sort.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// The getClass comparison means a subclass instance never equals a Group, and it keeps the
		// cast below from failing.
		if (getClass() != obj.getClass()) {
			return false;
		}
		Group other = (Group) obj;
		if (avatar == null) {
			if (other.avatar != null) {
				return false;
			}
		} else if (!avatar.equals(other.avatar)) {
			return false;
		}
		if (createdAt == null) {
			if (other.createdAt != null) {
				return false;
			}
		} else if (!createdAt.equals(other.createdAt)) {
			return false;
		}
		if (creatorId != other.creatorId) {
			return false;
		}
		if (groupId != other.groupId) {
			return false;
		}
		if (id != other.id) {
			return false;
		}
		if (isRenamed != other.isRenamed) {
			return false;
		}
		if (isSaved != other.isSaved) {
			return false;
		}
		// members equality is delegated to Container's equals; null matches only null.
		if (members == null) {
			if (other.members != null) {
				return false;
			}
		} else if (!members.equals(other.members)) {
			return false;
		}
		if (membersCount != other.membersCount) {
			return false;
		}
		if (name == null) {
			if (other.name != null) {
				return false;
			}
		} else if (!name.equals(other.name)) {
			return false;
		}
		if (pushMsgState != other.pushMsgState) {
			return false;
		}
		if (sendMsgState != other.sendMsgState) {
			return false;
		}
		if (sort == null) {
			if (other.sort != null) {
				return false;
			}
		} else if (!sort.equals(other.sort)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		// Strings print without quotes, so a null name and the text null look the same.
		return "Group [id=" + id + ", groupId=" + groupId + ", name=" + name + ", avatar=" + avatar + ", membersCount="
				+ membersCount + ", creatorId=" + creatorId + ", createdAt=" + createdAt + ", isRenamed=" + isRenamed
				+ ", isSaved=" + isSaved + ", sendMsgState=" + sendMsgState + ", pushMsgState=" + pushMsgState
				+ ", members=" + members + ", sort=" + sort + "]";
	}
	
	
	

}
