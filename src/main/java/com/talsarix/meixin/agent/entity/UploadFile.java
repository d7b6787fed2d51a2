/*
 * Serializable holder for the single file name the server returns after an upload.
 */
package com.talsarix.meixin.agent.entity;

import java.io.Serializable;

/**
 * 上传后服务器返回的文件名。
 */
public class UploadFile implements Serializable {

	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
