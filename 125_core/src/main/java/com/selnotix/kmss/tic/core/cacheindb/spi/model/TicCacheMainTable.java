/*
 * Persistent record that ties a conditions UUID to a table name, a clear flag and a creation time;
 * the Hibernate DAO looks it up by the UUID.
 */
package com.selnotix.kmss.tic.core.cacheindb.spi.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;

import java.util.Date;

public class TicCacheMainTable extends BaseModel {
	
	protected String fdConditionsUuid;

	public String getFdConditionsUuid() {
		return fdConditionsUuid;
	}

	public void setFdConditionsUuid(String fdConditionsUuid) {
		this.fdConditionsUuid = fdConditionsUuid;
	}

	public String getFdTableName() {
		return fdTableName;
	}

	public void setFdTableName(String fdTableName) {
		this.fdTableName = fdTableName;
	}

	public String getFdClearFlag() {
		return fdClearFlag;
	}

	public void setFdClearFlag(String fdClearFlag) {
		this.fdClearFlag = fdClearFlag;
	}

	public Date getFdCreateTime() {
		return fdCreateTime;
	}

	public void setFdCreateTime(Date fdCreateTime) {
		this.fdCreateTime = fdCreateTime;
	}

	/**
	 * These fields are declared after their accessors; the order has no effect on mapping.
	 */
	protected String fdTableName;
	protected String fdClearFlag;
	protected Date fdCreateTime;
	@Override
	public Class getFormClass() {
		return TicCacheMainTable.class;
	}

	/**
	 * Built on the first call and then shared by every instance; it copies the parent's
	 * model-to-form mapping and adds no entries of its own.
	 */
	private static ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
		}
		return toFormPropertyMap;
	}
}
