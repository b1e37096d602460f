/*
 * Fills in a missing creator and creation time on a tree view, then hands it to the base DAO
 * update. Values that are already set are kept; only nulls are replaced with the current user and
 * the current date.
 */
package com.selnotix.kmss.sys.modeling.base.treeview.dao.hibernate;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.modeling.base.dao.hibernate.ModelingBaseDaoImp;
import com.selnotix.kmss.sys.modeling.base.treeview.model.ModelingTreeView;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;

public class ModelingTreeViewDaoImp extends ModelingBaseDaoImp {


	@Override
	public void update(IBaseModel modelObj) throws Exception {
		// Any model other than ModelingTreeView fails here with a ClassCastException before
		// anything is saved.
		ModelingTreeView modelingTreeView = (ModelingTreeView) modelObj;
		if (modelingTreeView.getDocCreator() == null) {
			modelingTreeView.setDocCreator(UserUtil.getUser());
		}
		if (modelingTreeView.getDocCreateTime() == null) {
			modelingTreeView.setDocCreateTime(new Date());
		}
		super.update(modelObj);
	}
}
