/*
 * Model entity of the low-code platform that extends ModelingAppModelBase with its flows, scenes,
 * operations and a tree flag. getToFormPropertyMap caches a static copy of the parent's mapping
 * and adds no entries of its own.
 */
package com.selnotix.kmss.sys.modeling.base.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.sys.modeling.base.forms.ModelingAppModelForm;

import java.util.ArrayList;
import java.util.List;

/**
 * 低代码平台模块
 *
 */
public class ModelingAppModel extends ModelingAppModelBase {

	private static final long serialVersionUID = 1L;

	/**
	 * Not initialized, so the getter can return null, unlike scenes and operations, which start as
	 * empty lists.
	 */
	private List<ModelingAppFlow> fdFlows;

	private List fdScenes = new ArrayList();

	private List fdOperations = new ArrayList();

	private Boolean fdTree;

	public Boolean getFdTree() {
		// A null flag reads as false, but the field itself stays null.
		if (fdTree == null) {
			return false;
		}
		return fdTree;
	}

	public void setFdTree(Boolean fdTree) {
		this.fdTree = fdTree;
	}

	public List getFdOperations() {
		return fdOperations;
	}

	public void setFdOperations(List fdOperations) {
		this.fdOperations = fdOperations;
	}

	public List getFdScenes() {
		return fdScenes;
	}

	public void setFdScenes(List fdScenes) {
		this.fdScenes = fdScenes;
	}

	public List<ModelingAppFlow> getFdFlows() {
		return fdFlows;
	}

	public void setFdFlows(List<ModelingAppFlow> fdFlows) {
		this.fdFlows = fdFlows;
	}

	@Override
	public Class getFormClass() {
		return ModelingAppModelForm.class;
	}

	private static ModelToFormPropertyMap toFormPropertyMap;
	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			// Copies the parent's entries only; this class adds no mappings of its own.
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
		}
		return toFormPropertyMap;
	}
}
