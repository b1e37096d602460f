/*
 * Channel answer whose fields are all final and set once by the constructor.
 */
package com.selnotix.kmss.elec.device.client;

import java.io.Serializable;

/**
 * 签署渠道的应答：返回码、说明和数据；hasError() 为真时 data 为空。
 */
public class ElecChannelResponseMessage<T> implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String code;

	private final String desc;

	/**
	 * Serialising fails at runtime if data holds a non-serializable object.
	 */
	private final T data;

	private final boolean error;

	public ElecChannelResponseMessage(String code, String desc, T data,
			boolean error) {
		this.code = code;
		this.desc = desc;
		this.data = data;
		this.error = error;
	}

	/**
	 * fail gives null data and error true; the public constructor accepts any mix, such as error
	 * false with null data.
	 */
	public static <T> ElecChannelResponseMessage<T> fail(String code,
			String desc) {
		return new ElecChannelResponseMessage<T>(code, desc, null, true);
	}

	public String getCode() {
		return code;
	}

	public String getDesc() {
		return desc;
	}

	public T getData() {
		return data;
	}

	public boolean hasError() {
		return error;
	}
}
