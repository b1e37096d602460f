/*
 * Persisted model for one row of an advanced details table, stored as its own record rather than
 * inside the owning document. It records the document, template and table it belongs to, its
 * order, its creation time and creator, and its extended data as XML.
 * SysFormDetailsTableMainServiceImp reads the row's values from the extended data under
 * fdControlId, taking the first element of the list stored there.
 */
package com.selnotix.kmss.sys.xform.base.service.controls.seniorDetailsTable.model;

import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataModel;
import com.selnotix.kmss.sys.metadata.model.ExtendDataModelInfo;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.xform.base.service.controls.seniorDetailsTable.form.SysFormDetailsTableMainForm;

import java.util.Date;

import net.sf.cglib.transform.impl.InterceptFieldEnabled;

/**
 * 高级明细表的一行数据: 单独保存, 扩展数据中以明细表控件ID为键存放只含本行的列表
 */
public class SysFormDetailsTableMain extends BaseModel
		implements IExtendDataModel, InterceptFieldEnabled {

	private static final long serialVersionUID = 1L;

	// 所属主文档的模型名
	private String fdModelName;

	// 所属主文档ID
	private String fdModelId;

	// 表单模板ID
	private String fdFormId;

	private String fdKey;

	// 明细表控件ID
	private String fdControlId;

	// 引用的原明细表控件ID
	private String fdOriginControlId;

	/**
	 * Primary sort key in the service's queries; rows with equal order fall back to fdCreateTime.
	 */
	private Integer fdOrder;

	private Date fdCreateTime;

	private SysOrgPerson fdCreator;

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

	public String getFdFormId() {
		return fdFormId;
	}

	public void setFdFormId(String fdFormId) {
		this.fdFormId = fdFormId;
	}

	public String getFdKey() {
		return fdKey;
	}

	public void setFdKey(String fdKey) {
		this.fdKey = fdKey;
	}

	public String getFdControlId() {
		return fdControlId;
	}

	public void setFdControlId(String fdControlId) {
		this.fdControlId = fdControlId;
	}

	public String getFdOriginControlId() {
		return fdOriginControlId;
	}

	public void setFdOriginControlId(String fdOriginControlId) {
		this.fdOriginControlId = fdOriginControlId;
	}

	public Integer getFdOrder() {
		return fdOrder;
	}

	public void setFdOrder(Integer fdOrder) {
		this.fdOrder = fdOrder;
	}

	public Date getFdCreateTime() {
		return fdCreateTime;
	}

	public void setFdCreateTime(Date fdCreateTime) {
		this.fdCreateTime = fdCreateTime;
	}

	public SysOrgPerson getFdCreator() {
		return fdCreator;
	}

	public void setFdCreator(SysOrgPerson fdCreator) {
		this.fdCreator = fdCreator;
	}

	/**
	 * Built with this, so the info object refers back to its own model; the service reads row
	 * values from its getModelData map.
	 */
	private ExtendDataModelInfo extendDataModelInfo = new ExtendDataModelInfo(this);

	private String extendDataXML;

	private String extendFilePath;

	@Override
	public ExtendDataModelInfo getExtendDataModelInfo() {
		return extendDataModelInfo;
	}

	@Override
	public String getExtendDataXML() {
		// Access goes through readLazyField and writeLazyField keyed by the field name. Code in
		// this class should use these accessors rather than the raw field, so the interception is
		// not bypassed.
		return (String) readLazyField("extendDataXML", this.extendDataXML);
	}

	@Override
	public void setExtendDataXML(String extendDataXML) {
		this.extendDataXML = (String) writeLazyField("extendDataXML", this.extendDataXML, extendDataXML);
	}

	@Override
	public String getExtendFilePath() {
		return extendFilePath;
	}

	@Override
	public void setExtendFilePath(String extendFilePath) {
		this.extendFilePath = extendFilePath;
	}

	@Override
	public Class<SysFormDetailsTableMainForm> getFormClass() {
		return SysFormDetailsTableMainForm.class;
	}
}
