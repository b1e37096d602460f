/*
 * Tree node model for property values. The parent is held in hbmParent, and fdParent reads and
 * writes through it. setFdParent checks for a cycle before changing the parent, whereas
 * setHbmParent assigns directly. The model-to-form map flattens the parent and the auth area into
 * id and name strings for SysPropertyTreeForm.
 */
package com.selnotix.kmss.sys.property.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseTreeModel;
import com.selnotix.kmss.common.model.IBaseTreeModel;
import com.selnotix.kmss.sys.authorization.interfaces.ISysAuthAreaModel;
import com.selnotix.kmss.sys.authorization.model.SysAuthArea;
import com.selnotix.kmss.sys.property.forms.SysPropertyTreeForm;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.ObjectUtil;

import java.util.Date;

/**
 * 系统属性中心树形属性值(树节点), 根节点即一棵属性树
 */
public class SysPropertyTree extends BaseTreeModel implements ISysAuthAreaModel {

	private static final long serialVersionUID = 1L;

	protected String fdName;

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	protected Integer fdOrder;

	public Integer getFdOrder() {
		return fdOrder;
	}

	public void setFdOrder(Integer fdOrder) {
		this.fdOrder = fdOrder;
	}

	protected Date docCreateTime;

	public Date getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(Date docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	// 上级节点
	private IBaseTreeModel hbmParent;

	public IBaseTreeModel getHbmParent() {
		return hbmParent;
	}

	/**
	 * Assigns with no cycle check; setFdParent is the checked route.
	 */
	public void setHbmParent(IBaseTreeModel hbmParent) {
		this.hbmParent = hbmParent;
	}

	@Override
	public IBaseTreeModel getFdParent() {
		return getHbmParent();
	}

	/**
	 * 设置上级节点，不允许形成循环
	 */
	@Override
	public void setFdParent(IBaseTreeModel fdParent) {
		// Setting the same parent again skips both the check and the write.
		if (!ObjectUtil.equals(getHbmParent(), fdParent)) {
			// Runs before the assignment, so whatever checkTreeCycle does on a cycle happens while
			// the old parent is still in place.
			ModelUtil.checkTreeCycle(this, fdParent, "fdParent");
			setHbmParent(fdParent);
		}
	}

	protected SysAuthArea authArea;

	@Override
	public SysAuthArea getAuthArea() {
		return authArea;
	}

	@Override
	public void setAuthArea(SysAuthArea authArea) {
		this.authArea = authArea;
	}

	@Override
	public Class<?> getFormClass() {
		return SysPropertyTreeForm.class;
	}

	/**
	 * Built once and shared by all instances; two racing first calls build equal maps, and the
	 * later one replaces the earlier.
	 */
	private static volatile ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		if (toFormPropertyMap == null) {
			ModelToFormPropertyMap map = new ModelToFormPropertyMap();
			map.putAll(super.getToFormPropertyMap());
			map.put("fdParent.fdId", "fdParentId");
			map.put("fdParent.fdName", "fdParentName");
			map.put("authArea.fdId", "authAreaId");
			map.put("authArea.fdName", "authAreaName");
			// Excluded from conversion; the parent reaches the form only through the fdParent id
			// and name entries.
			map.addNoConvertProperty("hbmParent");
			toFormPropertyMap = map;
		}
		return toFormPropertyMap;
	}
}
