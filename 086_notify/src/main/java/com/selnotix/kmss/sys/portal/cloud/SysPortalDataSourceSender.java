package com.selnotix.kmss.sys.portal.cloud;

/**
 * Announces this system's data sources to the cloud portal.
 */
public class SysPortalDataSourceSender {

	/** Where the cloud portal reaches a data source of this system, and how the system is named. */
	public static class PortalPointConfig {

		private String prefixUrl;

		private String sysCode;

		private String sysName;

		private String sysDesc;

		public String getPrefixUrl() {
			return prefixUrl;
		}

		public void setPrefixUrl(String prefixUrl) {
			this.prefixUrl = prefixUrl;
		}

		public String getSysCode() {
			return sysCode;
		}

		public void setSysCode(String sysCode) {
			this.sysCode = sysCode;
		}

		public String getSysName() {
			return sysName;
		}

		public void setSysName(String sysName) {
			this.sysName = sysName;
		}

		public String getSysDesc() {
			return sysDesc;
		}

		public void setSysDesc(String sysDesc) {
			this.sysDesc = sysDesc;
		}
	}
}
