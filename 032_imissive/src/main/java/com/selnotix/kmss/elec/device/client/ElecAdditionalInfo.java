/*
 * Bundles the extra values that go with a call to a signing channel as plain fields with getters
 * and setters; each stays null until set and none is checked.
 */
package com.selnotix.kmss.elec.device.client;

/**
 * 调用签署渠道时的附加信息：交易类型、客户端地址和业务关键字（单据主键、名称、模块）。
 */
public class ElecAdditionalInfo {

	private ElecChannelTxCodeEnum txCode;

	private String clientIP;

	/**
	 * The three keywords are independent strings; the class neither validates them nor fills one
	 * from another.
	 */
	private String keyword1;

	private String keyword2;

	private String keyword3;

	public ElecChannelTxCodeEnum getTxCode() {
		return txCode;
	}

	public void setTxCode(ElecChannelTxCodeEnum txCode) {
		this.txCode = txCode;
	}

	public String getClientIP() {
		return clientIP;
	}

	public void setClientIP(String clientIP) {
		this.clientIP = clientIP;
	}

	public String getKeyword1() {
		return keyword1;
	}

	public void setKeyword1(String keyword1) {
		this.keyword1 = keyword1;
	}

	public String getKeyword2() {
		return keyword2;
	}

	public void setKeyword2(String keyword2) {
		this.keyword2 = keyword2;
	}

	public String getKeyword3() {
		return keyword3;
	}

	public void setKeyword3(String keyword3) {
		this.keyword3 = keyword3;
	}
}
