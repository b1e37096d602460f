/*
 * Holds one short message as a persisted model and tells the framework how to copy it into its
 * form. Apart from getToFormPropertyMap, the members only store and return fields. That method
 * builds one static map the first time it is called and returns the same map on every later call,
 * for every instance. Internal receivers are kept as a list of person models. External receivers
 * stay a single string of numbers separated by semicolons.
 */
package com.selnotix.kmss.sys.sms.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_Common;
import com.selnotix.kmss.common.convertor.ModelConvertor_ModelListToString;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyModel;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.sms.forms.SysSmsMainForm;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 短信：内容、通知方式、发送人、内部接收人与以分号分隔的外部号码。
 */
public class SysSmsMain extends BaseModel implements ISysNotifyModel {

	private static final long serialVersionUID = 1L;

	/**
	 * 短信内容
	 */
	private String docContent;

	/**
	 * 通知方式
	 */
	private String fdNotifyType;

	/**
	 * 状态
	 */
	private String docStatus;

	/**
	 * 发送人
	 */
	private SysOrgPerson fdCreator;

	/**
	 * 发送时间
	 */
	private Date docCreateTime;

	/**
	 * 内部接收人
	 */
	private List<SysOrgPerson> fdRecPersons = new ArrayList<SysOrgPerson>();

	/**
	 * 外部接收号码，以分号分隔
	 */
	private String fdOutRecPersons;

	public String getDocContent() {
		return docContent;
	}

	public void setDocContent(String docContent) {
		this.docContent = docContent;
	}

	public String getFdNotifyType() {
		return fdNotifyType;
	}

	public void setFdNotifyType(String fdNotifyType) {
		this.fdNotifyType = fdNotifyType;
	}

	public String getDocStatus() {
		return docStatus;
	}

	public void setDocStatus(String docStatus) {
		this.docStatus = docStatus;
	}

	public SysOrgPerson getFdCreator() {
		return fdCreator;
	}

	public void setFdCreator(SysOrgPerson fdCreator) {
		this.fdCreator = fdCreator;
	}

	public Date getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(Date docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	/**
	 * Returns the list itself, not a copy, so adding to it changes the receivers of this model.
	 */
	public List<SysOrgPerson> getFdRecPersons() {
		return fdRecPersons;
	}

	/**
	 * Replaces the list reference; passing null leaves getFdRecPersons returning null, since the
	 * initial empty list is only set at construction.
	 */
	public void setFdRecPersons(List<SysOrgPerson> fdRecPersons) {
		this.fdRecPersons = fdRecPersons;
	}

	public String getFdOutRecPersons() {
		return fdOutRecPersons;
	}

	public void setFdOutRecPersons(String fdOutRecPersons) {
		this.fdOutRecPersons = fdOutRecPersons;
	}

	@Override
	public Class getFormClass() {
		return SysSmsMainForm.class;
	}

	/**
	 * Static, so all instances share this map once it has been built.
	 */
	private static ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		// The map is filled only on the first call, so the entries below are read once and then
		// reused.
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			// Starts from the base model's entries, so the ones added below come after the
			// inherited mapping.
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			// Flattens the creator into two form fields, fdCreatorId and fdCreatorName.
			toFormPropertyMap.put("fdCreator.fdId", "fdCreatorId");
			toFormPropertyMap.put("fdCreator.fdName", "fdCreatorName");
			// Converts the send time with the common convertor, with its date-time type set to
			// "datetime".
			toFormPropertyMap.put("docCreateTime", new ModelConvertor_Common("docCreateTime").setDateTimeType("datetime"));
			// Turns the receiver list into two form strings, paired by position: fdRecPersonIds
			// from each fdId and fdRecPersonNames from each fdName. For persons a and b, the
			// test's view shows the names as "a;b".
			toFormPropertyMap.put("fdRecPersons", new ModelConvertor_ModelListToString("fdRecPersonIds:fdRecPersonNames", "fdId:fdName"));
		}
		return toFormPropertyMap;
	}
}
