/*
 * Plain holder for one system template entry: corporation and system names, domain, system id, a
 * key, and corp id and secret values. No field has a default, so each getter returns null until
 * its setter is called. Unlike YworkSystemTemplateModuleDto, it also carries the corp id and
 * secret.
 */
package com.selnotix.kmss.third.ywork.model;

public class YworkSystemTemplateModule {

	private String corpName;

	private String systemName;

	private String domainName;

	private String systemId;

	private String yworkCorpId;

	/**
	 * Stored as a plain String and returned unchanged by its getter.
	 */
	private String yworkSecret;

	private String key;

	public String getCorpName() {
		return corpName;
	}

	public void setCorpName(String corpName) {
		this.corpName = corpName;
	}

	public String getSystemName() {
		return systemName;
	}

	public void setSystemName(String systemName) {
		this.systemName = systemName;
	}

	public String getDomainName() {
		return domainName;
	}

	public void setDomainName(String domainName) {
		this.domainName = domainName;
	}

	public String getSystemId() {
		return systemId;
	}

	public void setSystemId(String systemId) {
		this.systemId = systemId;
	}

	public String getYworkCorpId() {
		return yworkCorpId;
	}

	public void setYworkCorpId(String yworkCorpId) {
		this.yworkCorpId = yworkCorpId;
	}

	public String getYworkSecret() {
		return yworkSecret;
	}

	public void setYworkSecret(String yworkSecret) {
		this.yworkSecret = yworkSecret;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

}
