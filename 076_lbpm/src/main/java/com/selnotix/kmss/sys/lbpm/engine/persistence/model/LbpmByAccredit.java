/*
 * Links one workitem to the person granted rights on it and to the person those rights came from.
 * An integer type says whether the grant allows reading, handling or proxying.
 */
package com.selnotix.kmss.sys.lbpm.engine.persistence.model;

import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

//代办权限
public class LbpmByAccredit extends BaseModel {

	private static final long serialVersionUID = -2068421865885675668L;

	// 代理类型(可查看、处理、代理)
	public static final int ACCR_TYPE_READ = 0;
	public static final int ACCR_TYPE_HANDLE = 1;
	public static final int ACCR_TYPE_PROXY = 2;

	// 工作项
	private LbpmWorkitem fdWorkitem;
	// 代理人
	private SysOrgElement fdAccr;
	// 被代理人
	private SysOrgElement fdByAccr;

	// 代理类型
	private int accrType;

	/**
	 * An unset accrType is the int default 0, which equals ACCR_TYPE_READ, so a new record means
	 * read-only until the type is set.
	 */
	public int getAccrType() {
		return accrType;
	}

	public void setAccrType(int accrType) {
		this.accrType = accrType;
	}

	@Override
	public Class<?> getFormClass() {
		return null;
	}

	public SysOrgElement getFdByAccr() {
		return fdByAccr;
	}

	public void setFdByAccr(SysOrgElement fdByAccr) {
		this.fdByAccr = fdByAccr;
	}

	public LbpmWorkitem getFdWorkitem() {
		return fdWorkitem;
	}

	public void setFdWorkitem(LbpmWorkitem fdWorkitem) {
		this.fdWorkitem = fdWorkitem;
	}

	public SysOrgElement getFdAccr() {
		return fdAccr;
	}

	public void setFdAccr(SysOrgElement fdAccr) {
		this.fdAccr = fdAccr;
	}

}
