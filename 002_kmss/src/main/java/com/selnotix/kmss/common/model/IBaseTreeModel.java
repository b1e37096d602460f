package com.selnotix.kmss.common.model;

/**
 * A model in a tree: fdParent is its parent (null at the top), fdHierarchyId the ids from the
 * top down to itself, each followed by "x" ("x1x2x5x").
 */
public interface IBaseTreeModel extends IBaseModel {

	public IBaseTreeModel getFdParent();

	public String getFdHierarchyId();

	public void setFdHierarchyId(String fdHierarchyId);
}
