/*
 * Collects the image paths found under one local folder, with equality and hashing based only on
 * the folder name.
 */
package com.talsarix.meixin.agent.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 本机相册中的一个文件夹及其图片路径。两个分组的文件夹名相同即视为同一分组。
 */
public class ImageGroup implements Serializable {

	private String dirName;

	/**
	 * The list starts empty rather than null, so getFirstImgPath and getImageCount work before any
	 * path has been added.
	 */
	private ArrayList<String> imgPaths = new ArrayList<String>();

	public String getDirName() {
		return dirName;
	}

	public void setDirName(String dirName) {
		this.dirName = dirName;
	}

	public void addImgPath(String path) {
		imgPaths.add(path);
	}

	/**
	 * The first path added, or null while the group is empty.
	 */
	public String getFirstImgPath() {
		return imgPaths.isEmpty() ? null : imgPaths.get(0);
	}

	/**
	 * Returns the live list rather than a copy, so changes the caller makes to it alter this
	 * group.
	 */
	public ArrayList<String> getImgPaths() {
		return imgPaths;
	}

	public int getImageCount() {
		return imgPaths.size();
	}

	@Override
	public int hashCode() {
		// A null dirName hashes to 0, which matches equals treating two null names as equal;
		// changing dirName after the group is in a hash set breaks lookups of that entry.
		return dirName == null ? 0 : dirName.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof ImageGroup)) {
			return false;
		}
		ImageGroup other = (ImageGroup) obj;
		// Two groups named "Camera" that hold different paths still compare equal, because the
		// paths are ignored.
		return dirName == null ? other.dirName == null : dirName.equals(other.dirName);
	}

}
