/*
 * Caches one citation of a main-data record from a form: which main data is cited (ID, type, model
 * name), under which key, from which form template and document model, and the creation time and
 * creator. It keeps its own fdId field with overriding accessors. copy fills this object from
 * another citation, taking the main-data identity and key but giving it a new ID, the current user
 * and the current time. getFormClass returns null, so no form class is declared for conversion.
 */
package com.selnotix.kmss.sys.xform.base.model;

import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.UserUtil;

import java.io.Serializable;
import java.util.Date;

/**
 * 主数据明细 引用关系数据缓存
 */
public class SysFormMainDataCited extends BaseModel implements IBaseModel, Serializable {
	private static final long serialVersionUID = -4640068956678927637L;

	/**
	 * Both accessors override the base ones and work on this class's own private fdId field.
	 */
	@Override
	public String getFdId() {
		return fdId;
	}

	@Override
	public void setFdId(String fdId) {
		this.fdId = fdId;
	}

	/**
	 * Declares no form class for this model.
	 */
	public Class getFormClass() {
		return null;
	}

	/**
	 * Private to this class; only the overriding accessors and copy, through setFdId, write it.
	 */
	private String fdId;

	/**
	 * Key of the cited entry; copy takes it unchanged from the source.
	 */
	private String fdKey;

	private String fdMainDataId;
	private String fdMainDataType;

	private String fdMainDataModelName;

	private String fdFormTemplateId;

	private String fdFormTemplateModelName;

	private String fdModelName;

	private String fdModelId;

	private String fdMainModelName;

	private Date docCreateTime;
	protected SysOrgElement docCreator;

	public String getFdKey() {
		return fdKey;
	}

	public void setFdKey(String fdKey) {
		this.fdKey = fdKey;
	}

	public String getFdMainDataId() {
		return fdMainDataId;
	}

	public void setFdMainDataId(String fdMainDataId) {
		this.fdMainDataId = fdMainDataId;
	}



	public String getFdMainDataModelName() {
		return fdMainDataModelName;
	}

	public void setFdMainDataModelName(String fdMainDataModelName) {
		this.fdMainDataModelName = fdMainDataModelName;
	}

	public String getFdFormTemplateId() {
		return fdFormTemplateId;
	}

	public void setFdFormTemplateId(String fdFormTemplateId) {
		this.fdFormTemplateId = fdFormTemplateId;
	}

	public String getFdFormTemplateModelName() {
		return fdFormTemplateModelName;
	}

	public void setFdFormTemplateModelName(String fdFormTemplateModelName) {
		this.fdFormTemplateModelName = fdFormTemplateModelName;
	}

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

	public Date getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(Date docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	public SysOrgElement getDocCreator() {
		return docCreator;
	}

	public void setDocCreator(SysOrgElement docCreator) {
		this.docCreator = docCreator;
	}

	public String getFdMainDataType() {
		return fdMainDataType;
	}

	public void setFdMainDataType(String fdMainDataType) {
		this.fdMainDataType = fdMainDataType;
	}

	/**
	 * Gives this object a newly generated ID rather than the source's, then takes the main-data
	 * ID, model name and type, the main model name and the key from src. Template and document
	 * fields (fdFormTemplateId, fdFormTemplateModelName, fdModelName, fdModelId) are not touched
	 * and keep whatever this object already held. The creator and creation time come from the
	 * current user and the clock, not from src.
	 */
	public void copy(SysFormMainDataCited src) {
		setFdId(IDGenerator.generateID());
		setFdMainDataId(src.getFdMainDataId());
		setFdMainDataModelName(src.getFdMainDataModelName());
		setFdMainDataType(src.getFdMainDataType());
		setFdMainModelName(src.getFdMainModelName());
		setFdKey(src.getFdKey());
		// The creator is the current user as returned by UserUtil.getUser.
		setDocCreator(UserUtil.getUser());
		setDocCreateTime(new Date());
	}

	@Override
	public String toString() {
		// Lists every field by name; docCreator appears through its own toString.
		return "SysFormMainDataCited [fdId=" + fdId + ", fdKey=" + fdKey + ", fdMainDataId=" + fdMainDataId
				+ ", fdMainDataType=" + fdMainDataType + ", fdMainDataModelName=" + fdMainDataModelName
				+ ", fdFormTemplateId=" + fdFormTemplateId + ", fdFormTemplateModelName=" + fdFormTemplateModelName
				+ ", fdModelName=" + fdModelName + ", fdModelId=" + fdModelId + ", fdMainModelName=" + fdMainModelName
				+ ", docCreateTime=" + docCreateTime + ", docCreator=" + docCreator + "]";
	}

	public String getFdMainModelName() {
		return fdMainModelName;
	}

	public void setFdMainModelName(String fdMainModelName) {
		this.fdMainModelName = fdMainModelName;
	}
}
