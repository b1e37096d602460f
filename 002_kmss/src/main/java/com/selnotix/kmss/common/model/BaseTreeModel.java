package com.selnotix.kmss.common.model;

/**
 * A model in a tree. BaseTreeDaoImp keeps fdHierarchyId in step with fdParent.
 */
public abstract class BaseTreeModel extends BaseModel implements IBaseTreeModel {

	private static final long serialVersionUID = 1L;

	protected IBaseTreeModel fdParent;

	protected String fdHierarchyId;

	@Override
	public IBaseTreeModel getFdParent() {
		return fdParent;
	}

	public void setFdParent(IBaseTreeModel parent) {
		this.fdParent = parent;
	}

	/** the parent under the name that mappings and queries of tree models use ("hbmParent") */
	public IBaseTreeModel getHbmParent() {
		return fdParent;
	}

	public void setHbmParent(IBaseTreeModel parent) {
		this.fdParent = parent;
	}

	@Override
	public String getFdHierarchyId() {
		return fdHierarchyId;
	}

	@Override
	public void setFdHierarchyId(String fdHierarchyId) {
		this.fdHierarchyId = fdHierarchyId;
	}
}
