/*
 * Default interceptor that hands the model back unchanged before both save and update, without
 * using the DAO.
 */
package com.selnotix.kmss.tic.core.inoutdata.service.spring;

import com.selnotix.kmss.common.dao.IBaseDao;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.tic.core.inoutdata.service.ITicCoreInoutdataInterceptor;

/**
 * 导入导出拦截器
 * 
 * 
 */
public class TicCoreInoutdataInterceptorImp implements
		ITicCoreInoutdataInterceptor {

	public IBaseModel beforeSave(IBaseDao baseDao, IBaseModel baseModel) {
		return baseModel;
	}

	public IBaseModel beforeUpdate(IBaseDao baseDao, IBaseModel baseModel) {
		return baseModel;
	}
}
