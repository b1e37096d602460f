/*
 * Tree node for a category whose parent is kept in hbmParent; getFdParent and setFdParent both go
 * through that field. setFdParent checks for a cycle only when the parent actually changes. The
 * model-to-form map adds the parent's id and name and leaves hbmParent out.
 */
package com.selnotix.kmss.sys.ftsearch.expand.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseTreeModel;
import com.selnotix.kmss.common.model.IBaseTreeModel;
import com.selnotix.kmss.sys.ftsearch.expand.forms.SysFtsearchParticipleCategoryForm;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.ObjectUtil;

import java.util.Date;

/**
 * 分词分类（树形）
 */
public class SysFtsearchParticipleCategory extends BaseTreeModel {

	private static final long serialVersionUID = 1L;

	protected String fdName;

	protected String docCreatorName;

	protected Date docCreateTime;

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	public String getDocCreatorName() {
		return docCreatorName;
	}

	public void setDocCreatorName(String docCreatorName) {
		this.docCreatorName = docCreatorName;
	}

	public Date getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(Date docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	// 上级分类
	private IBaseTreeModel hbmParent;

	public IBaseTreeModel getHbmParent() {
		return hbmParent;
	}

	public void setHbmParent(IBaseTreeModel hbmParent) {
		this.hbmParent = hbmParent;
	}

	@Override
	public IBaseTreeModel getFdParent() {
		return getHbmParent();
	}

	/**
	 * 设置上级分类，不允许形成循环
	 */
	@Override
	public void setFdParent(IBaseTreeModel fdParent) {
		// Setting the same parent again skips both the cycle check and the assignment.
		if (!ObjectUtil.equals(getHbmParent(), fdParent)) {
			// The check runs before the assignment, so if it rejects the new parent by throwing,
			// the old parent stays.
			ModelUtil.checkTreeCycle(this, fdParent, "fdParent");
			setHbmParent(fdParent);
		}
	}

	@Override
	public Class getFormClass() {
		return SysFtsearchParticipleCategoryForm.class;
	}

	/**
	 * Static and filled lazily on first call, so all instances share one map.
	 */
	private static ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			// The parent is exposed to the form as its id and name, read through fdParent.
			toFormPropertyMap.put("fdParent.fdId", "fdParentId");
			toFormPropertyMap.put("fdParent.fdName", "fdParentName");
			// The raw parent field is not copied to the form; fdParent already supplies its id and
			// name.
			toFormPropertyMap.addNoConvertProperty("hbmParent");
		}
		return toFormPropertyMap;
	}
}
