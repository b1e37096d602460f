/*
 * Persistent record of one deleted main-data item, holding the model name and id it had and the
 * time of its deletion as plain get/set fields.
 */
package com.selnotix.kmss.sys.xform.maindata.model;

import com.selnotix.kmss.common.model.BaseModel;

import java.util.Date;

/**
 * 主数据删除日志: 记录被删除的主数据(模型名、ID)及删除时间, 供增量同步删除索引
 */
public class SysFormMainDataDeleteLog extends BaseModel {

	private static final long serialVersionUID = 1L;

	private String fdModelName;

	private String fdModelId;

	private Date fdDeleteTime;

	public String getFdModelName() {
		return fdModelName;
	}

	public void setFdModelName(String fdModelName) {
		this.fdModelName = fdModelName;
	}

	public String getFdModelId() {
		return fdModelId;
	}

	public void setFdModelId(String fdModelId) {
		this.fdModelId = fdModelId;
	}

	public Date getFdDeleteTime() {
		return fdDeleteTime;
	}

	public void setFdDeleteTime(Date fdDeleteTime) {
		this.fdDeleteTime = fdDeleteTime;
	}

	/**
	 * 没有对应的表单
	 */
	@Override
	public Class getFormClass() {
		// Returning null tells the base model there is no form class to pair this record with, so
		// code converting models to forms gets nothing here.
		return null;
	}
}
