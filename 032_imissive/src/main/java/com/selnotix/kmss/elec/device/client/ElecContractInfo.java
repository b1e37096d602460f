/*
 * Holds the contract information a channel returns after an upload, including each signatory's
 * read-only signing link.
 */
package com.selnotix.kmss.elec.device.client;

/**
 * 渠道上传合同后返回的合同信息。
 */
public class ElecContractInfo {

	/**
	 * 签署人，signUrl 为其签署链接
	 */
	public class Signatory {

		private String signUrl;

		public String getSignUrl() {
			return signUrl;
		}
	}
}
