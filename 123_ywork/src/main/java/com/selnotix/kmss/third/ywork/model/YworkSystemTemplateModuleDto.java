/*
 * Carries the same corp name, system name, domain, system id and key fields as
 * YworkSystemTemplateModule, but not the corp id and secret. Copying a module into this type
 * therefore drops those two values. Each getter returns null until set.
 */
package com.selnotix.kmss.third.ywork.model;

public class YworkSystemTemplateModuleDto {

	private String corpName;

	private String systemName;

	private String domainName;

	private String systemId;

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

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

}
