/*
 * Immutable summary of a loaded module that copies the URL prefix and message key from a
 * SysCfgModule. Equality and hash code depend on the prefix alone.
 */
package com.selnotix.kmss.sys.config.design;

import java.io.Serializable;

/**
 * 已加载模块的简要信息（URL前缀、名称），URL前缀相同即为同一模块
 */
public class SysCfgModuleInfo implements Serializable {

	private final String urlPrefix;

	private final String messageKey;

	public SysCfgModuleInfo(SysCfgModule module) {
		this.urlPrefix = module.getUrlPrefix();
		this.messageKey = module.getMessageKey();
	}

	/**
	 * Builds a lookup key that equals any info with the same prefix, whatever that info's message
	 * key is.
	 */
	public SysCfgModuleInfo(String urlPrefix) {
		this.urlPrefix = urlPrefix;
		this.messageKey = null;
	}

	public String getUrlPrefix() {
		return urlPrefix;
	}

	public String getMessageKey() {
		return messageKey;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof SysCfgModuleInfo)) {
			return false;
		}
		String other = ((SysCfgModuleInfo) obj).urlPrefix;
		// Two null prefixes count as equal, which agrees with hashCode returning 0 for null.
		return urlPrefix == null ? other == null : urlPrefix.equals(other);
	}

	@Override
	public int hashCode() {
		return urlPrefix == null ? 0 : urlPrefix.hashCode();
	}

}
