/*
 * Form for SysTagMainRelation rows, which link a SysTagMain to one tag name, with order, add type,
 * deletion flag, creator and a count.
 */
package com.selnotix.kmss.sys.tag.forms;

import com.selnotix.kmss.common.forms.BaseCoreInnerForm;
import com.selnotix.kmss.sys.tag.model.SysTagMain;
import com.selnotix.kmss.sys.tag.model.SysTagMainRelation;

/**
 * 表单对象 业务数据和标签关联表
 */
public class SysTagMainRelationForm extends BaseCoreInnerForm {

	/**
	 * Primitive, so it reads 0 until set.
	 */
	protected int count;

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	/**
	 * 文档创建者
	 */
	private String docCreatorId = null;

	public String getDocCreatorId() {
		return docCreatorId;
	}

	public void setDocCreatorId(String docCreatorId) {
		this.docCreatorId = docCreatorId;
	}

	/**
	 * 标签名称
	 */
	protected String fdTagName;

	public String getFdTagName() {
		return fdTagName;
	}

	public void setFdTagName(String fdTagName) {
		this.fdTagName = fdTagName;
	}

	protected Integer fdOrder;

	public Integer getFdOrder() {
		return fdOrder;
	}

	public void setFdOrder(Integer fdOrder) {
		this.fdOrder = fdOrder;
	}

	/**
	 * Holds the SysTagMain model object itself rather than an ID string.
	 */
	protected SysTagMain fdMainTag = null;

	public SysTagMain getFdMainTag() {
		return fdMainTag;
	}

	public void setFdMainTag(SysTagMain fdMainTag) {
		this.fdMainTag = fdMainTag;
	}

	/**
	 * This class does not override reset, so its own fields are never cleared here.
	 */
	@Override
	public Class getModelClass() {
		return SysTagMainRelation.class;
	}

	/**
	 * 添加类型
	 */
	public Integer fdAddType = 0;
	public String docIsDelete;

	/**
	 * fdAddType defaults to 0; both it and docIsDelete are public fields as well as bean
	 * properties.
	 */
	public Integer getFdAddType() {
		return fdAddType;
	}

	public void setFdAddType(Integer fdAddType) {
		this.fdAddType = fdAddType;
	}

	public String getDocIsDelete() {
		return docIsDelete;
	}

	public void setDocIsDelete(String docIsDelete) {
		this.docIsDelete = docIsDelete;
	}

}
