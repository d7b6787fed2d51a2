/*
 * Serializable speaking-rights settings for one group: a Container of MemberRight entries plus the
 * group id, stored as given with no checks.
 */
package com.talsarix.meixin.agent.entity;

import java.io.Serializable;

/**
 * 群组成员发言权限设置。
 */
public class RightSet implements Serializable {

	private Container<MemberRight> memberRights;

	private int groupId;

	public Container<MemberRight> getMemberRights() {
		return memberRights;
	}

	public void setMemberRights(Container<MemberRight> memberRights) {
		this.memberRights = memberRights;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

}
