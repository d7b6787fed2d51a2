/*
 * A list of entities that also carries metadata: a total page count for paged calls, a sync time,
 * and a title and avatar for grouped messages. As an ArrayList it is Serializable and its extra
 * fields are serialized with it, so it can sit inside the Serializable entities.
 */
package com.talsarix.meixin.agent.entity;

import java.util.ArrayList;

/**
 * 实体列表。分页接口带回总页数，消息同步带回同步时间；按发送者分组的图片消息带标题和头像。
 */
public class Container<T> extends ArrayList<T> {

	/**
	 * 0 until set, including for lists that are not paged.
	 */
	private int totalPage;

	private String syncAt;

	private String title;

	private String avatarUrl;

	public int getTotalPage() {
		return totalPage;
	}

	public void setTotalPage(int totalPage) {
		this.totalPage = totalPage;
	}

	public String getSyncAt() {
		return syncAt;
	}

	public void setSyncAt(String syncAt) {
		this.syncAt = syncAt;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

}
