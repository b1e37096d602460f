/*
 * Holds the fields of a description.xml module element, each as the trimmed text of its child
 * element or null when that child is missing. VersionXMLUtil.getDescriprion fills them.
 */
package com.selnotix.kmss.util.version;

/**
 * The module element of a description.xml: &lt;module-name&gt;, &lt;module-path&gt;,
 * &lt;baseline&gt;, &lt;serial-num&gt;, &lt;parallel-version&gt;, &lt;is-custom&gt;.
 */
public class Module {

	private String moduleName;

	private String modulePath;

	private String baseline;

	/**
	 * Kept as raw text; it is not checked to be a number.
	 */
	private String serialNum;

	private String parallelVersion;

	/**
	 * Kept as the raw text of is-custom, not parsed to a boolean, so callers compare the string
	 * themselves.
	 */
	private String isCustom;

	public String getModuleName() {
		return moduleName;
	}

	public void setModuleName(String moduleName) {
		this.moduleName = moduleName;
	}

	public String getModulePath() {
		return modulePath;
	}

	public void setModulePath(String modulePath) {
		this.modulePath = modulePath;
	}

	public String getBaseline() {
		return baseline;
	}

	public void setBaseline(String baseline) {
		this.baseline = baseline;
	}

	public String getSerialNum() {
		return serialNum;
	}

	public void setSerialNum(String serialNum) {
		this.serialNum = serialNum;
	}

	public String getParallelVersion() {
		return parallelVersion;
	}

	public void setParallelVersion(String parallelVersion) {
		this.parallelVersion = parallelVersion;
	}

	public String getIsCustom() {
		return isCustom;
	}

	public void setIsCustom(String isCustom) {
		this.isCustom = isCustom;
	}
}
