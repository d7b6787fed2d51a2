/*
 * Download progress as total bytes and bytes done, both ints.
 */
package com.talsarix.meixin.agent.entity;

import java.io.Serializable;

/**
 * 下载进度：总字节数与已下载字节数。
 */
public class DownloadProgress implements Serializable {

	/**
	 * As ints, sizes above Integer.MAX_VALUE bytes, about 2 GB, don't fit; 512 done of 2048 is a
	 * quarter.
	 */
	private int total;

	private int completed;

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public int getCompleted() {
		return completed;
	}

	public void setCompleted(int completed) {
		this.completed = completed;
	}

}
