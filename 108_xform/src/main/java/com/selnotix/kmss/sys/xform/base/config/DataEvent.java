/*
 * Data event entry that inherits a label and adds a DAO bean name.
 */
package com.selnotix.kmss.sys.xform.base.config;

public class DataEvent extends AbsConfigBean {
	private String daoBean;

	public String getDaoBean() {
		return daoBean;
	}

	public void setDaoBean(String daoBean) {
		this.daoBean = daoBean;
	}
}
