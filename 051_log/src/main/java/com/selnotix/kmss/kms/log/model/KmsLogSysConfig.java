/*
 * Holds extra configuration for a knowledge log entry as a persistable model: module and business
 * keys, a key prefix, a show flag, module and item keys and names, the creating person, a creation
 * time, an operate method and a content text. fdContent alone is read and written through
 * readLazyField and writeLazyField under the name "fdContent", and the class implements the cglib
 * InterceptFieldEnabled interface. getFormClass pairs it with KmsLogSysConfigForm. The
 * model-to-form mapping exposes the creator reference as the flat form properties fdCreatorId and
 * fdCreatorName.
 */
package com.selnotix.kmss.kms.log.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.kms.log.forms.KmsLogSysConfigForm;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;

import java.util.Date;

import net.sf.cglib.transform.impl.InterceptFieldEnabled;

/**
 * 知识日志附加配置信息
 */

public class KmsLogSysConfig extends BaseModel implements
		InterceptFieldEnabled {

	/**
	 * Fixed serialization id, so serialized instances stay compatible when the class changes.
	 */
	private static final long serialVersionUID = -6408735546481667735L;

	private String fdModuleKey;

	private String fdBusiKey;

	private String fdKeyPrefix;

	private String fdLogShow;

	private String fdModuleName;

	private String fdItemKey;

	private String fdItemName;

	/**
	 * A reference to a whole SysOrgPerson rather than an id; the form sees only its id and name,
	 * through the mapping below.
	 */
	private SysOrgPerson fdCreator;

	private Date fdCreateTime;

	private String fdOprateMethod;

	private String fdContent;

	public String getFdModuleKey() {
		return fdModuleKey;
	}

	public void setFdModuleKey(String fdModuleKey) {
		this.fdModuleKey = fdModuleKey;
	}

	public String getFdBusiKey() {
		return fdBusiKey;
	}

	public void setFdBusiKey(String fdBusiKey) {
		this.fdBusiKey = fdBusiKey;
	}

	public String getFdKeyPrefix() {
		return fdKeyPrefix;
	}

	public void setFdKeyPrefix(String fdKeyPrefix) {
		this.fdKeyPrefix = fdKeyPrefix;
	}

	public String getFdLogShow() {
		return fdLogShow;
	}

	public void setFdLogShow(String fdLogShow) {
		this.fdLogShow = fdLogShow;
	}

	public String getFdModuleName() {
		return fdModuleName;
	}

	public void setFdModuleName(String fdModuleName) {
		this.fdModuleName = fdModuleName;
	}

	public String getFdItemKey() {
		return fdItemKey;
	}

	public void setFdItemKey(String fdItemKey) {
		this.fdItemKey = fdItemKey;
	}

	public String getFdItemName() {
		return fdItemName;
	}

	public void setFdItemName(String fdItemName) {
		this.fdItemName = fdItemName;
	}

	public SysOrgPerson getFdCreator() {
		return fdCreator;
	}

	public void setFdCreator(SysOrgPerson fdCreator) {
		this.fdCreator = fdCreator;
	}

	public Date getFdCreateTime() {
		return fdCreateTime;
	}

	public void setFdCreateTime(Date fdCreateTime) {
		this.fdCreateTime = fdCreateTime;
	}

	public String getFdOprateMethod() {
		return fdOprateMethod;
	}

	public void setFdOprateMethod(String fdOprateMethod) {
		this.fdOprateMethod = fdOprateMethod;
	}

	/**
	 * The value goes through readLazyField with the field name and the current field value instead
	 * of being returned directly.
	 */
	public String getFdContent() {
		return (String) readLazyField("fdContent", this.fdContent);
	}

	/**
	 * The field is set to whatever writeLazyField returns, given the field name, the old value and
	 * the new value.
	 */
	public void setFdContent(String fdContent) {
		this.fdContent = (String) writeLazyField("fdContent",
				this.fdContent, fdContent);
	}

	/**
	 * Typed as Class<KmsLogSysConfigForm>, so callers need no cast.
	 */
	public Class<KmsLogSysConfigForm> getFormClass() {
		return KmsLogSysConfigForm.class;
	}

	private static ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			toFormPropertyMap = super.getToFormPropertyMap();
			// Maps nested creator properties onto flat form fields, so the form carries the
			// creator's id and name as plain strings.
			toFormPropertyMap.put("fdCreator.fdId", "fdCreatorId");
			toFormPropertyMap.put("fdCreator.fdName", "fdCreatorName");
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
		}
		return toFormPropertyMap;
	}
}
