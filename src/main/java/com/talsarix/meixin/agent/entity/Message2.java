/*
 * Holds every attribute a chat message can carry in one flat object: text, image, voice,
 * attachment, link, location and vote data, along with ids, a send state and several flags.
 * msgType is a plain int, and nothing in this class checks that the filled fields match it; each
 * accessor reads or writes its field directly. Primitive fields start at 0, 0.0 or false and
 * strings start at null, so an id that was never set and an id of 0 look the same.
 */
package com.talsarix.meixin.agent.entity;

import java.io.Serializable;

/**
 * 一条聊天消息。
 */
public class Message2 implements Serializable {

	/**
	 * atIdList is a single string rather than a list, so any splitting into separate ids happens
	 * outside this class.
	 */
	private String atIdList;

	private String attachmentExt;

	private String attachmentName;

	private String attachmentPath;

	/**
	 * attachmentSize is an int, so the largest size it can hold is 2,147,483,647.
	 */
	private int attachmentSize;

	private String createdAt;

	/**
	 * groupId, senderId, targetId and userId are separate ints; none is derived from another, so
	 * each one must be set on its own.
	 */
	private int groupId;

	/**
	 * The link fields hold a shared link as separate strings; setting linkUrl does not fill in the
	 * title, brief, image or origin.
	 */
	private String linkBrief;

	private String linkImage;

	private String linkOrigin;

	private String linkTitle;

	private String linkUrl;

	private String locationAddress;

	private String locationImage;

	/**
	 * The location and image coordinates are doubles that default to 0.0, which is itself a valid
	 * coordinate, so an unset position cannot be detected from these values.
	 */
	private double locationLat;

	private double locationLng;

	private String locationName;

	/**
	 * messageId and msgId are two distinct int fields with their own accessors; writing one never
	 * changes the other.
	 */
	private int messageId;

	/**
	 * The compressed, cropped, original and local original images are independent strings, and
	 * each stays null until its own setter runs.
	 */
	private String msgCompressImage;

	private String msgCropImage;

	private int msgId;

	private String msgImageAddress;

	private double msgImageLat;

	private double msgImageLng;

	private String msgLocalOriginalImage;

	private String msgOriginalImage;

	/**
	 * msgText is null until it is set, not an empty string, so code that reads it should allow for
	 * null.
	 */
	private String msgText;

	private int msgType;

	/**
	 * msgVoiceLength is a plain int with no unit fixed here; the class only stores the value it is
	 * given.
	 */
	private int msgVoiceLength;

	private String msgVoiceUrl;

	/**
	 * sendState is an int code, and the values it may take are not defined in this class.
	 */
	private int sendState;

	private int senderId;

	private int targetId;

	/**
	 * targetType is a free string rather than an enum, so any value is accepted.
	 */
	private String targetType;

	private int userId;

	private int voteId;

	/**
	 * checkBoxVisible, selected and timeShowState are plain flags stored with the message, so they
	 * are serialized along with the message data.
	 */
	private boolean checkBoxVisible;

	private boolean group;

	/**
	 * msgReaded and voiceMsgReaded are separate flags; setting one does not set the other.
	 */
	private boolean msgReaded;

	private boolean received;

	private boolean selected;

	private boolean timeShowState;

	private boolean voiceMsgReaded;

	private int realtyId;

	public String getAtIdList() {
		return atIdList;
	}

	public void setAtIdList(String atIdList) {
		this.atIdList = atIdList;
	}

	public String getAttachmentExt() {
		return attachmentExt;
	}

	public void setAttachmentExt(String attachmentExt) {
		this.attachmentExt = attachmentExt;
	}

	public String getAttachmentName() {
		return attachmentName;
	}

	public void setAttachmentName(String attachmentName) {
		this.attachmentName = attachmentName;
	}

	public String getAttachmentPath() {
		return attachmentPath;
	}

	public void setAttachmentPath(String attachmentPath) {
		this.attachmentPath = attachmentPath;
	}

	public int getAttachmentSize() {
		return attachmentSize;
	}

	public void setAttachmentSize(int attachmentSize) {
		this.attachmentSize = attachmentSize;
	}

	public String getCreatedAt() {
		return createdAt;
	}

	public void setCreatedAt(String createdAt) {
		this.createdAt = createdAt;
	}

	public int getGroupId() {
		return groupId;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	public String getLinkBrief() {
		return linkBrief;
	}

	public void setLinkBrief(String linkBrief) {
		this.linkBrief = linkBrief;
	}

	public String getLinkImage() {
		return linkImage;
	}

	public void setLinkImage(String linkImage) {
		this.linkImage = linkImage;
	}

	public String getLinkOrigin() {
		return linkOrigin;
	}

	public void setLinkOrigin(String linkOrigin) {
		this.linkOrigin = linkOrigin;
	}

	public String getLinkTitle() {
		return linkTitle;
	}

	public void setLinkTitle(String linkTitle) {
		this.linkTitle = linkTitle;
	}

	public String getLinkUrl() {
		return linkUrl;
	}

	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}

	public String getLocationAddress() {
		return locationAddress;
	}

	public void setLocationAddress(String locationAddress) {
		this.locationAddress = locationAddress;
	}

	public String getLocationImage() {
		return locationImage;
	}

	public void setLocationImage(String locationImage) {
		this.locationImage = locationImage;
	}

	public double getLocationLat() {
		return locationLat;
	}

	public void setLocationLat(double locationLat) {
		this.locationLat = locationLat;
	}

	public double getLocationLng() {
		return locationLng;
	}

	public void setLocationLng(double locationLng) {
		this.locationLng = locationLng;
	}

	public String getLocationName() {
		return locationName;
	}

	public void setLocationName(String locationName) {
		this.locationName = locationName;
	}

	public int getMessageId() {
		return messageId;
	}

	public void setMessageId(int messageId) {
		this.messageId = messageId;
	}

	public String getMsgCompressImage() {
		return msgCompressImage;
	}

	public void setMsgCompressImage(String msgCompressImage) {
		this.msgCompressImage = msgCompressImage;
	}

	public String getMsgCropImage() {
		return msgCropImage;
	}

	public void setMsgCropImage(String msgCropImage) {
		this.msgCropImage = msgCropImage;
	}

	public int getMsgId() {
		return msgId;
	}

	public void setMsgId(int msgId) {
		this.msgId = msgId;
	}

	public String getMsgImageAddress() {
		return msgImageAddress;
	}

	public void setMsgImageAddress(String msgImageAddress) {
		this.msgImageAddress = msgImageAddress;
	}

	public double getMsgImageLat() {
		return msgImageLat;
	}

	public void setMsgImageLat(double msgImageLat) {
		this.msgImageLat = msgImageLat;
	}

	public double getMsgImageLng() {
		return msgImageLng;
	}

	public void setMsgImageLng(double msgImageLng) {
		this.msgImageLng = msgImageLng;
	}

	public String getMsgLocalOriginalImage() {
		return msgLocalOriginalImage;
	}

	public void setMsgLocalOriginalImage(String msgLocalOriginalImage) {
		this.msgLocalOriginalImage = msgLocalOriginalImage;
	}

	public String getMsgOriginalImage() {
		return msgOriginalImage;
	}

	public void setMsgOriginalImage(String msgOriginalImage) {
		this.msgOriginalImage = msgOriginalImage;
	}

	public String getMsgText() {
		return msgText;
	}

	public void setMsgText(String msgText) {
		this.msgText = msgText;
	}

	public int getMsgType() {
		return msgType;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	public int getMsgVoiceLength() {
		return msgVoiceLength;
	}

	public void setMsgVoiceLength(int msgVoiceLength) {
		this.msgVoiceLength = msgVoiceLength;
	}

	public String getMsgVoiceUrl() {
		return msgVoiceUrl;
	}

	public void setMsgVoiceUrl(String msgVoiceUrl) {
		this.msgVoiceUrl = msgVoiceUrl;
	}

	public int getSendState() {
		return sendState;
	}

	public void setSendState(int sendState) {
		this.sendState = sendState;
	}

	public int getSenderId() {
		return senderId;
	}

	public void setSenderId(int senderId) {
		this.senderId = senderId;
	}

	public int getTargetId() {
		return targetId;
	}

	public void setTargetId(int targetId) {
		this.targetId = targetId;
	}

	public String getTargetType() {
		return targetType;
	}

	public void setTargetType(String targetType) {
		this.targetType = targetType;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public int getVoteId() {
		return voteId;
	}

	public void setVoteId(int voteId) {
		this.voteId = voteId;
	}

	public boolean isCheckBoxVisible() {
		return checkBoxVisible;
	}

	public void setCheckBoxVisible(boolean checkBoxVisible) {
		this.checkBoxVisible = checkBoxVisible;
	}

	public boolean isGroup() {
		return group;
	}

	public void setGroup(boolean group) {
		this.group = group;
	}

	public boolean isMsgReaded() {
		return msgReaded;
	}

	public void setMsgReaded(boolean msgReaded) {
		this.msgReaded = msgReaded;
	}

	public boolean isReceived() {
		return received;
	}

	public void setReceived(boolean received) {
		this.received = received;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public boolean isTimeShowState() {
		return timeShowState;
	}

	public void setTimeShowState(boolean timeShowState) {
		this.timeShowState = timeShowState;
	}

	public boolean isVoiceMsgReaded() {
		return voiceMsgReaded;
	}

	public void setVoiceMsgReaded(boolean voiceMsgReaded) {
		this.voiceMsgReaded = voiceMsgReaded;
	}

	public void setRealtyId(int realtyId) {
		this.realtyId = realtyId;
	}

}
