/*
 * A device registered with the statistics service. Only deviceId can be read back; identifier,
 * model and the platform id, key and name are set-only.
 */
package com.talsarix.meixin.agent.entity;

import java.io.Serializable;

/**
 * 统计服务登记的设备。
 */
public class Device implements Serializable {

	/**
	 * deviceId is an int, separate from the identifier string below.
	 */
	private int deviceId;

	private String identifier;

	private String model;

	private int platformId;

	private String platformKey;

	private String platformName;

	public int getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(int deviceId) {
		this.deviceId = deviceId;
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public void setPlatformId(int platformId) {
		this.platformId = platformId;
	}

	public void setPlatformKey(String platformKey) {
		this.platformKey = platformKey;
	}

	public void setPlatformName(String platformName) {
		this.platformName = platformName;
	}

}
