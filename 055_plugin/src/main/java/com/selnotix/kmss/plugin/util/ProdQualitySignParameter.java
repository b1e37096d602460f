/*
 * Plain mutable holder for the values of one signing request: a repository URL, the signing
 * account and password, a time as a Long, the files as one string, and a type. No field is
 * validated or derived; each setter stores its argument as given and each getter returns it
 * unchanged.
 */
package com.selnotix.kmss.plugin.util;

public class ProdQualitySignParameter {
	
	
	private String svnUrl;
	
	private String signAccount;
	
	private Long signTime;
	
	private String signFiles;
	
	private String signType;
	
	private String password;

	public String getSvnUrl() {
		return svnUrl;
	}

	public void setSvnUrl(String svnUrl) {
		this.svnUrl = svnUrl;
	}


	public String getSignAccount() {
		return signAccount;
	}


	public void setSignAccount(String signAccount) {
		this.signAccount = signAccount;
	}


	public Long getSignTime() {
		return signTime;
	}


	public void setSignTime(Long signTime) {
		this.signTime = signTime;
	}


	public String getSignFiles() {
		return signFiles;
	}


	public void setSignFiles(String signFiles) {
		this.signFiles = signFiles;
	}


	public String getSignType() {
		return signType;
	}


	public void setSignType(String signType) {
		this.signType = signType;
	}


	public String getPassword() {
		return password;
	}


	public void setPassword(String password) {
		this.password = password;
	}


	@Override
	public String toString() {
		// Lists all six fields in declaration order, password included.
		return "ProdQualitySignParameter [svnUrl=" + svnUrl + ", signAccount=" + signAccount + ", signTime=" + signTime
				+ ", signFiles=" + signFiles + ", signType=" + signType + ", password=" + password + "]";
	}


	public ProdQualitySignParameter() {
		super();
		
	}


	/**
	 * Assigns the six arguments in field order; the no-argument constructor above leaves every
	 * field null.
	 */
	public ProdQualitySignParameter(String svnUrl, String signAccount, Long signTime, String signFiles, String signType,
			String password) {
		super();
		this.svnUrl = svnUrl;
		this.signAccount = signAccount;
		this.signTime = signTime;
		this.signFiles = signFiles;
		this.signType = signType;
		this.password = password;
	}
	
	
	
}
