/*
 * Holds the identifiers for one push notice: its own id, a numeric type, and the group, message,
 * person and moment ids it refers to.
 */
package com.talsarix.meixin.agent.entity;

import java.io.Serializable;

/**
 * 推送通知。
 */
public class Notice implements Serializable {

	private int groupId;

	private int id;

	private int messageId;

	private int personId;

	/**
	 * type is a plain int code, and each referenced id defaults to 0, so ids that were never set
	 * read as 0.
	 */
	private int type;

	private int momentId;

	public int getGroupId() {
		return groupId;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getMessageId() {
		return messageId;
	}

	public void setMessageId(int messageId) {
		this.messageId = messageId;
	}

	public int getPersonId() {
		return personId;
	}

	public void setPersonId(int personId) {
		this.personId = personId;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setMomentId(int momentId) {
		this.momentId = momentId;
	}

}
