/*
 * Holds the module element read from a description.xml. VersionXMLUtil fills it and leaves module
 * null when that element is missing.
 */
package com.selnotix.kmss.util.version;

/**
 * A module's description.xml: &lt;description&gt;&lt;module&gt;...&lt;/module&gt;&lt;/description&gt;.
 */
public class Description {

	private Module module;

	public Module getModule() {
		return module;
	}

	public void setModule(Module module) {
		this.module = module;
	}
}
