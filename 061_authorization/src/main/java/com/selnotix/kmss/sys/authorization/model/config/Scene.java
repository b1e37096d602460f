/*
 * Holds one configured scene entry: a key, an area isolation type and a description. JAXB reads
 * and writes each of the three as an attribute of the scene's element, through its annotated
 * getter.
 */
package com.selnotix.kmss.sys.authorization.model.config;

import com.selnotix.kmss.constant.SysAuthConstant.AreaIsolation;

import javax.xml.bind.annotation.XmlAttribute;

public class Scene {

	private String key;
	
	private AreaIsolation isolationType;
	
	private String desc;
	
	@XmlAttribute
	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	@XmlAttribute
	public AreaIsolation getIsolationType() {
		return isolationType;
	}

	public void setIsolationType(AreaIsolation isolationType) {
		this.isolationType = isolationType;
	}

	@XmlAttribute
	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

}
