/*
 * HQLFragment plus four plain string fields naming the main model, the extension entity and their
 * query aliases; all start null and are stored without checks.
 */
package com.selnotix.kmss.sys.property.filter.hql;

/**
 * HQL片段, 另带主模型及扩展实体的名称和别名, 以便按实体合并同一扩展表上的条件
 */
public class HQLFragmentWithAlias extends HQLFragment {

	private String mainModelName;

	private String mainAlias;

	private String entityName;

	private String entityAlias;

	public String getMainModelName() {
		return mainModelName;
	}

	public void setMainModelName(String mainModelName) {
		this.mainModelName = mainModelName;
	}

	public String getMainAlias() {
		return mainAlias;
	}

	public void setMainAlias(String mainAlias) {
		this.mainAlias = mainAlias;
	}

	public String getEntityName() {
		return entityName;
	}

	public void setEntityName(String entityName) {
		this.entityName = entityName;
	}

	public String getEntityAlias() {
		return entityAlias;
	}

	public void setEntityAlias(String entityAlias) {
		this.entityAlias = entityAlias;
	}
}
