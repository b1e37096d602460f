/*
 * Re-saves one stored record through the metadata DAO and checks whether a record exists. Both
 * lookups go by id together with model class name, so either method works for any model type the
 * caller names. The update is logged at its start and end.
 */
package com.selnotix.kmss.sys.xform.base.service.spring;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.metadata.dao.ISysMetadataDao;
import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataModel;
import com.selnotix.kmss.sys.xform.base.service.ISysFormDbTableMoveService;
import com.selnotix.kmss.util.SpringBeanUtil;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 迁移数据Service实现
 */
public class SysFormDbTableMoveServiceImp extends BaseServiceImp
		implements ISysFormDbTableMoveService {
	
	private static final Log logger = LogFactory
			.getLog(SysFormDbTableMoveServiceImp.class);

	

	@Override
	public void updateReMappingHistoryData(String fdId,String fdModelName)
			throws Exception {
		logger.info("updateReMappingHistoryData begin");
		// The record is loaded by id and model name, then cast to IExtendDataModel. A record of
		// another type fails here with a ClassCastException.
		IExtendDataModel model =(IExtendDataModel) findByPrimaryKey(fdId, fdModelName, true);
		ISysMetadataDao sysMetadataDao = (ISysMetadataDao) SpringBeanUtil
				.getBean("sysMetadataDao");
		// Writing the loaded record back through the metadata DAO is the whole update; no field is
		// changed beforehand.
		sysMetadataDao.update(model);
		logger.info("updateReMappingHistoryData end");
	}

	@Override
	public boolean isExist(String fdId, String fdModelName) throws Exception {
		// The base DAO takes the model name first and the id second, the reverse of this method's
		// own parameters.
		return this.getBaseDao().isExist(fdModelName, fdId);
	}

	

}
