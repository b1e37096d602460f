/*
 * Before passing an update to the base DAO, fills in a missing creator with the current user and a
 * missing creation time with the current moment.
 */
package com.selnotix.kmss.sys.modeling.base.business.dao.hibernate;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.modeling.base.business.dao.IModelingResourcePanelDao;
import com.selnotix.kmss.sys.modeling.base.business.model.ModelingMindMap;
import com.selnotix.kmss.sys.modeling.base.dao.hibernate.ModelingBaseDaoImp;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;

public class ModelingMindMapDaoImp extends ModelingBaseDaoImp
		implements IModelingResourcePanelDao {
	@Override
	public void update(IBaseModel modelObj) throws Exception {
		// Any model that is not a ModelingMindMap fails here with a ClassCastException, before
		// anything is written.
		ModelingMindMap modelingMindMap = (ModelingMindMap) modelObj;
		if (modelingMindMap.getDocCreator() == null) {
			modelingMindMap.setDocCreator(UserUtil.getUser());
		}
		if (modelingMindMap.getDocCreateTime() == null) {
			modelingMindMap.setDocCreateTime(new Date());
		}

		// The defaults are set before this call so the base update writes them; values that were
		// already present are left unchanged.
		super.update(modelObj);
	}

}
