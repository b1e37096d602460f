package com.selnotix.kmss.sys.modeling.main.dao.hibernate;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseCreateInfoModel;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.metadata.interfaces.ExtendDataDaoImp;
import com.selnotix.kmss.sys.modeling.main.dao.IModelingAppMainBaseDao;

import java.util.Date;

import org.hibernate.query.Query;

/**
 * DAO of the modeling records; it opens the query building of the base DAO to the services. A new
 * record gets its creation time, when none was posted, as the records of BaseCreateInfoDaoImp do.
 */
public class ModelingAppMainBaseDaoImp extends ExtendDataDaoImp implements IModelingAppMainBaseDao {

	@Override
	public String add(IBaseModel modelObj) throws Exception {
		if (modelObj instanceof IBaseCreateInfoModel && ((IBaseCreateInfoModel) modelObj).getDocCreateTime() == null) {
			((IBaseCreateInfoModel) modelObj).setDocCreateTime(new Date());
		}
		return super.add(modelObj);
	}

	@Override
	public Query createHbmQuery(HQLInfo hqlInfo) throws Exception {
		return super.createHbmQuery(hqlInfo);
	}
}
