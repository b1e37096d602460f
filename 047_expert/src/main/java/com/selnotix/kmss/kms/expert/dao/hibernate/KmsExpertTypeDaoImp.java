/*
 * Keeps a path string, fdHierarchyId, on each expert type tree node, built from the parent chain.
 * add always sets it. update fills it in when it is blank; otherwise, when the recomputed path
 * differs from the stored one, it rewrites that prefix on every row that starts with it.
 */
package com.selnotix.kmss.kms.expert.dao.hibernate;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.model.IBaseTreeModel;
import com.selnotix.kmss.kms.expert.dao.IKmsExpertTypeDao;
import com.selnotix.kmss.sys.simplecategory.dao.hibernate.SysSimpleCategoryDaoImp;
import com.selnotix.kmss.util.StringUtil;

public class KmsExpertTypeDaoImp extends SysSimpleCategoryDaoImp implements
		IKmsExpertTypeDao {

	public static final String HIERARCHY_ID_SPLIT = "x";

	/**
	 * Recurses up fdParent, so the chain must end at a root. A root yields its own fdId, and each
	 * child has linkString join its parent's path and its own id with the separator.
	 */
	private String getHierarchyId(IBaseTreeModel treeModel) {
		if (treeModel.getFdParent() != null) {
			return StringUtil.linkString(
					getHierarchyId(treeModel.getFdParent()), HIERARCHY_ID_SPLIT,
					treeModel.getFdId());
		} else {
			return treeModel.getFdId();
		}
	}

	@Override
	public String add(IBaseModel modelObj) throws Exception {
		IBaseTreeModel treeModel = (IBaseTreeModel) modelObj;
		// Wrapped in the separator on both ends, so a root r stores xrx.
		treeModel.setFdHierarchyId(HIERARCHY_ID_SPLIT
				+ getHierarchyId(treeModel) + HIERARCHY_ID_SPLIT);

		return super.add(modelObj);
	}

	@Override
	public void update(IBaseModel modelObj) throws Exception {
		IBaseTreeModel treeModel = (IBaseTreeModel) modelObj;
		if (StringUtil.isNull(treeModel.getFdHierarchyId())) {
			treeModel.setFdHierarchyId(HIERARCHY_ID_SPLIT
					+ getHierarchyId(treeModel) + HIERARCHY_ID_SPLIT);
			super.update(modelObj);
		} else {
			// The model still carries the previous path here, and the bulk statement below uses it
			// as the prefix to replace.
			super.update(modelObj);
			String hierarchyId = HIERARCHY_ID_SPLIT
					+ getHierarchyId(treeModel) + HIERARCHY_ID_SPLIT;
			if (!hierarchyId.equals(treeModel.getFdHierarchyId())) {
				// Example: an old path xaxbx (length 5) and a new path xcxbx turn xaxbxdx into
				// xcxbx followed by the substring from position 6, dx, giving xcxbxdx. The node's
				// own row matches too.
				String hqlStr = "update " + getModelName() + " set fdHierarchyId='" + hierarchyId + "' || "
						+ "substring(fdHierarchyId, " + (treeModel.getFdHierarchyId().length() + 1) + ", length(fdHierarchyId)) "
						+ "where substring(fdHierarchyId,1," + treeModel.getFdHierarchyId().length() + ")='"
						+ treeModel.getFdHierarchyId() + "'";
				getHibernateSession().createQuery(hqlStr).executeUpdate();
			}
		}
	}

}
