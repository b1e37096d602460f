/*
 * Plain holder pairing an Integer id with an interface log id string, with no base class and no
 * behaviour beyond its accessors.
 */
package com.selnotix.kmss.sys.lbpmmonitor.model;

public class InterfacelogTemp {
	private Integer id;
	
	private String interfacelogId;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getInterfacelogId() {
		return interfacelogId;
	}

	public void setInterfacelogId(String interfacelogId) {
		this.interfacelogId = interfacelogId;
	}
	
	

}
