/*
 * A tree-category DAO that stamps creator data on insert and alteration data on update, and builds
 * a node's hierarchy id whenever that id is missing. A root gets 'x' + its id + 'x', and a child
 * gets its parent's hierarchy id followed by its own id and 'x'. Building a child's id therefore
 * first walks up through any parents that still lack one, saving each of them on the way.
 */
package com.selnotix.kmss.km.imeeting.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseTreeDaoImp;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.model.IBaseTreeModel;
import com.selnotix.kmss.km.imeeting.dao.IKmImeetingResCategoryDao;
import com.selnotix.kmss.km.imeeting.model.KmImeetingResCategory;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;

public class KmImeetingResCategoryDaoImp extends BaseTreeDaoImp implements
		IKmImeetingResCategoryDao
{

	@Override
	public String add(IBaseModel modelObj) throws Exception
	{
		KmImeetingResCategory kmImeetingResCategory = (KmImeetingResCategory)modelObj;
		// Unlike the device and stat DAOs, which fill these fields only when null, this insert
		// overwrites the creator and creation time unconditionally.
		kmImeetingResCategory.setDocCreateTime(new Date());
		kmImeetingResCategory.setDocCreator(UserUtil.getUser());
		return super.add(modelObj);
	}

	@Override
	public void update(IBaseModel modelObj) throws Exception
	{
		KmImeetingResCategory kmImeetingResCategory = (KmImeetingResCategory)modelObj;
		kmImeetingResCategory.setDocAlterTime(new Date());
		kmImeetingResCategory.setDocAlteror(UserUtil.getUser());
		IBaseTreeModel treeModel = (IBaseTreeModel)modelObj;
		// A node that already has a hierarchy id goes through the normal tree update; a node
		// without one has its id built and is saved by updateHierarchyId instead of super.update.
		if (StringUtil.isNotNull(treeModel.getFdHierarchyId())) {
			super.update(modelObj);
		} else {
			updateHierarchyId(modelObj);
		}
	}

	/**
	 * The node is saved through saveOrUpdate rather than the base update, and on the recursive
	 * path this save is also applied to each ancestor that was missing its id.
	 */
	public void updateHierarchyId(IBaseModel modelObj) throws Exception {
		IBaseTreeModel treeModel = (IBaseTreeModel) modelObj;
		if (treeModel.getFdParent() == null) {
			// Example: root A gets xAx, so its child B gets xAxBx and grandchild C gets xAxBxCx.
			treeModel.setFdHierarchyId("x" + treeModel.getFdId() + "x");
		} else {
			if (StringUtil.isNull(treeModel.getFdParent().getFdHierarchyId())) {
				// Because the parent is filled in and saved first, the concatenation below reads
				// the parent's finished prefix.
				updateHierarchyId(treeModel.getFdParent());
			}
			treeModel.setFdHierarchyId(treeModel.getFdParent()
					.getFdHierarchyId()
					+ treeModel.getFdId() + "x");
		}
		// recalculateFields runs before the save so that the persisted state includes whatever it
		// derives from the new hierarchy id.
		modelObj.recalculateFields();
		getHibernateTemplate().saveOrUpdate(modelObj);
	}
}
