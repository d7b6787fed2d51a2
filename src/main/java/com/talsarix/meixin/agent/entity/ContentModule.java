/*
 * Home-page content block holding an ebook list, a photo card and a Q&A item; each stays null if
 * never set.
 */
package com.talsarix.meixin.agent.entity;

import java.io.Serializable;

/**
 * 首页内容模块：电子书、问答与资讯卡片。
 */
public class ContentModule implements Serializable {

	private Container<Ebook> ebooks;

	private PhotoCard photoCard;

	private QaItem qaItem;

	public Container<Ebook> getEbooks() {
		return ebooks;
	}

	public void setEbooks(Container<Ebook> ebooks) {
		this.ebooks = ebooks;
	}

	public PhotoCard getPhotoCard() {
		return photoCard;
	}

	public void setPhotoCard(PhotoCard photoCard) {
		this.photoCard = photoCard;
	}

	public QaItem getQaItem() {
		return qaItem;
	}

	public void setQaItem(QaItem qaItem) {
		this.qaItem = qaItem;
	}

}
