/*
 * Holds one group member's id, name, header string and whether that member may send messages.
 */
package com.talsarix.meixin.agent.entity;

import java.io.Serializable;

/**
 * 群成员的发言权限。
 */
public class MemberRight implements Serializable {

	private String header;

	private int id;

	private String name;

	/**
	 * Reads false until it is set, so a member object filled without this value reports that
	 * sending is not allowed.
	 */
	private boolean canSendMsg;

	public String getHeader() {
		return header;
	}

	public void setHeader(String header) {
		this.header = header;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isCanSendMsg() {
		return canSendMsg;
	}

	public void setCanSendMsg(boolean canSendMsg) {
		this.canSendMsg = canSendMsg;
	}

}
