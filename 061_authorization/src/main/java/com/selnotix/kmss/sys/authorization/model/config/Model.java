/*
 * Holds one configured model entry: a class name, an area isolation type and a description. JAXB
 * binds each of the three as an XML attribute rather than a child element, because each getter
 * carries @XmlAttribute.
 */
package com.selnotix.kmss.sys.authorization.model.config;

import com.selnotix.kmss.constant.SysAuthConstant.AreaIsolation;

import javax.xml.bind.annotation.XmlAttribute;

public class Model {

	private String className;
	
	private AreaIsolation isolationType;
	
	private String desc;
	
	@XmlAttribute
	public String getClassName() {
		return className;
	}
	
	public void setClassName(String className) {
		this.className = className;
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
