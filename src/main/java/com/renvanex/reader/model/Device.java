/*
 * Model for the registered device ID; getDeviceId() builds a throwaway instance and reads
 * device_id from whatever get() returns.
 */
package com.renvanex.reader.model;

/**
 * 设备，device/register的返回内容原样保存在SP的"Device"中
 */
public class Device extends AbstractModel<Device> {

	private String device_id;

	/**
	 * 未注册时返回null
	 */
	public static String getDeviceId() {
		return new Device().get().getDevice_id();
	}

	public String getDevice_id() {
		return device_id;
	}

	public void setDevice_id(String device_id) {
		this.device_id = device_id;
	}

	@Override
	public Class<Device> getEntityClass() {
		return Device.class;
	}
}
