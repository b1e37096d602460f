package com.selnotix.kmss.common.dao;

import java.util.List;

import com.selnotix.kmss.common.exception.KmssRuntimeException;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.model.IBaseTreeModel;
import com.selnotix.kmss.util.KmssMessage;
import com.sunbor.web.tag.Page;

/**
 * The DAO of tree models: keeps each node's fdHierarchyId ("x" + the ids from the top down, each
 * followed by "x") in step with its parent, on the node and on all below it.
 */
public class BaseTreeDaoImp extends BaseDaoImp implements ITreeVisit {

	/** the hierarchy id of the node under its current parent */
	public String getTreeHierarchyId(IBaseTreeModel treeModel) {
		IBaseTreeModel parent = treeModel.getFdParent();
		if (parent == null) {
			return "x" + treeModel.getFdId() + "x";
		}
		String parentHierarchyId = parent.getFdHierarchyId();
		if (parentHierarchyId == null) {
			parentHierarchyId = getTreeHierarchyId(parent);
		}
		return parentHierarchyId + treeModel.getFdId() + "x";
	}

	@Override
	public String add(IBaseModel modelObj) throws Exception {
		if (modelObj instanceof IBaseTreeModel) {
			IBaseTreeModel treeModel = (IBaseTreeModel) modelObj;
			treeModel.setFdHierarchyId(getTreeHierarchyId(treeModel));
		}
		return super.add(modelObj);
	}

	@Override
	public void update(IBaseModel modelObj) throws Exception {
		if (modelObj instanceof IBaseTreeModel) {
			updateHierarchyId((IBaseTreeModel) modelObj);
		}
		super.update(modelObj);
	}

	/**
	 * Sets the hierarchy id of the node from its parent and, when it changed, of every node
	 * below it. A node cannot be put under itself or under a node below it.
	 */
	public void updateHierarchyId(IBaseTreeModel treeModel) throws Exception {
		if (treeModel == null) {
			return;
		}
		String oldHierarchyId = treeModel.getFdHierarchyId();
		for (IBaseTreeModel p = treeModel.getFdParent(); p != null; p = p.getFdParent()) {
			if (treeModel.getFdId().equals(p.getFdId())) {
				throw new KmssRuntimeException(new KmssMessage("errors.treeCycle"));
			}
		}
		String newHierarchyId = getTreeHierarchyId(treeModel);
		treeModel.setFdHierarchyId(newHierarchyId);
		if (oldHierarchyId == null || oldHierarchyId.equals(newHierarchyId)) {
			return;
		}
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setModelName(getModelName());
		String table = hqlInfo.getModelTable();
		hqlInfo.setWhereBlock(table + ".fdHierarchyId like :kmss_hid and " + table
				+ ".fdId <> :kmss_id");
		hqlInfo.setParameter("kmss_hid", oldHierarchyId + "%");
		hqlInfo.setParameter("kmss_id", treeModel.getFdId());
		List children = findList(hqlInfo);
		for (Object child : children) {
			IBaseTreeModel node = (IBaseTreeModel) child;
			node.setFdHierarchyId(newHierarchyId
					+ node.getFdHierarchyId().substring(oldHierarchyId.length()));
		}
	}

	@Override
	public Page findPageByParent(String parentId, HQLInfo hqlInfo) throws Exception {
		if (hqlInfo.getModelName() == null) {
			hqlInfo.setModelName(getModelName());
		}
		String table = hqlInfo.getModelTable();
		String parentWhere;
		if (parentId == null || parentId.length() == 0) {
			parentWhere = table + ".fdParent is null";
		} else {
			parentWhere = table + ".fdParent.fdId = :kmss_parentId";
			hqlInfo.setParameter("kmss_parentId", parentId);
		}
		String where = hqlInfo.getWhereBlock();
		hqlInfo.setWhereBlock(where == null || where.trim().length() == 0 ? parentWhere
				: "(" + where + ") and " + parentWhere);
		return findPage(hqlInfo);
	}
}
