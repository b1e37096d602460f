/*
 * Persists mobile list views through the modeling base DAO, and on update fills in the creator and
 * creation time when they are absent.
 */
package com.selnotix.kmss.sys.modeling.base.mobile.dao.hibernate;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.modeling.base.dao.hibernate.ModelingBaseDaoImp;
import com.selnotix.kmss.sys.modeling.base.mobile.dao.IModelingAppMobileListViewDao;
import com.selnotix.kmss.sys.modeling.base.mobile.model.ModelingAppMobileListView;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;

public class ModelingAppMobileListViewDaoImp extends ModelingBaseDaoImp
		implements IModelingAppMobileListViewDao {

	@Override
	public void update(IBaseModel modelObj) throws Exception {
		// The cast throws ClassCastException if a different model type is passed.
		ModelingAppMobileListView modelingAppMobileListView = (ModelingAppMobileListView) modelObj;
		// Only missing values are filled, so an existing creator or create time is never
		// overwritten, while a record that lacks them gets the current user and the current
		// moment.
		if (modelingAppMobileListView.getDocCreator() == null) {
			modelingAppMobileListView.setDocCreator(UserUtil.getUser());
		}
		if (modelingAppMobileListView.getDocCreateTime() == null) {
			modelingAppMobileListView.setDocCreateTime(new Date());
		}
		// The defaults are set before delegating, so they are written in this same update.
		super.update(modelObj);
	}
}
