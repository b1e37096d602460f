/*
 * Stores and fetches modeling right configurations through the inherited base DAO. One native
 * delete clears the rows for an app id, and two HQL lookups find a configuration either by app
 * model or by flow.
 */
package com.selnotix.kmss.sys.modeling.auth.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.sys.modeling.auth.model.SysModelingRightConfig;
import com.selnotix.kmss.sys.modeling.auth.service.ISysModelingRightConfigService;
import com.selnotix.kmss.sys.modeling.base.service.spring.ModelingOperLogBaseService;

import org.hibernate.query.NativeQuery;

public class SysModelingRightConfigServiceImp extends ModelingOperLogBaseService implements ISysModelingRightConfigService {
	@Override
	public void deleteByModelId(String modelId) throws Exception {//清除数据
		NativeQuery query = getBaseDao().getHibernateSession().createNativeQuery("delete from modeling_right_config where fd_app_id = ?");
		// Registering the table as the query space tells Hibernate which cached data this native
		// delete can change, instead of treating every table as affected.
		query.addSynchronizedQuerySpace("modeling_right_config");
		query.setParameter(0, modelId).executeUpdate();
	}
	@Override
	public SysModelingRightConfig getModelingRightConfigByModelId(String appId) throws Exception{//获取应用权限
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock("sysModelingRightConfig.fdModelingAppModel.fdId=:appId");
		hqlInfo.setParameter("appId", appId);
		// Only the first match is returned; null means there is no configuration for this app.
		Object obj = findFirstOne(hqlInfo);
		if(obj != null) {
			return (SysModelingRightConfig)obj;
		}
		return null;
	}
	@Override
	public SysModelingRightConfig getModelingRightConfigByFlowId(String flowId) throws Exception{//获取流程权限
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock("sysModelingRightConfig.fdModelingAppFlow.fdId=:flowId");
		hqlInfo.setParameter("flowId", flowId);
		Object obj = findFirstOne(hqlInfo);
		if(obj != null) {
			return (SysModelingRightConfig)obj;
		}
		return null;
	}
}
