/*
 * Lookup table from a few FTP reply codes to a readable text and a message key. The static helpers
 * scan all constants and return the first match, or null when the code is not listed, so 550
 * yields its key while 421 yields null.
 */
package com.selnotix.kmss.kms.common.filestore.provider.ftp;

public enum FTPReplyCodeEnum {
	
	CODE_331(331, "用户名正确，需要口令", "kms-common:isoFileStore.ftp.replyCode.331"),
	CODE_332(332, "登录时需要帐户信息", "kms-common:isoFileStore.ftp.replyCode.332"),
	CODE_550(550, "未执行请求的操作，文件不可用（例如文件不存在或无访问权限）", "kms-common:isoFileStore.ftp.replyCode.550");

	private int replyCode;
	private String name;
	private String messageKey;

	FTPReplyCodeEnum(int replyCode, String name, String messageKey) {
		this.replyCode = replyCode;
		this.name = name;
		this.messageKey = messageKey;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMessageKey() {
		return messageKey;
	}

	public void setMessageKey(String messageKey) {
		this.messageKey = messageKey;
	}

	public int getReplyCode() {
		return replyCode;
	}

	public void setReplyCode(int replyCode) {
		this.replyCode = replyCode;
	}

	/**
	 * Matches on the numeric code only; with no match the caller gets null, not an empty string.
	 */
	public static String getName(int replyCode) {
		for (FTPReplyCodeEnum replyCodeEnum : FTPReplyCodeEnum.values()) {
			if (replyCodeEnum.getReplyCode() == replyCode) {
				return replyCodeEnum.getName();
			}
		}
		return null;
	}

	public static String getMessageKey(int replyCode) {
		for (FTPReplyCodeEnum replyCodeEnum : FTPReplyCodeEnum.values()) {
			if (replyCodeEnum.getReplyCode() == replyCode) {
				return replyCodeEnum.getMessageKey();
			}
		}
		return null;
	}

}
