/*
 * Stores ModelingMaterialMain records. When the creator or the creation time is unset, it fills in
 * the current user and the current time before delegating to the base insert.
 */
package com.selnotix.kmss.sys.modeling.base.material.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.modeling.base.material.dao.IModelingMaterialMainDao;
import com.selnotix.kmss.sys.modeling.base.material.model.ModelingMaterialMain;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;

public class ModelingMaterialMainDaoImp extends BaseDaoImp implements IModelingMaterialMainDao {

	@Override
	public String add(IBaseModel modelObj) throws Exception {
		// The cast means any model type other than ModelingMaterialMain fails here with
		// ClassCastException.
		ModelingMaterialMain modelingMaterialMain = (ModelingMaterialMain) modelObj;
		if (modelingMaterialMain.getDocCreator() == null) {
			modelingMaterialMain.setDocCreator(UserUtil.getUser());
		}
		if (modelingMaterialMain.getDocCreateTime() == null) {
			modelingMaterialMain.setDocCreateTime(new Date());
		}
		return super.add(modelingMaterialMain);
	}
}
