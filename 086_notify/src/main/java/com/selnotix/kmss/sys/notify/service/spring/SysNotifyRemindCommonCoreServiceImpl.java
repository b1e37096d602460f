/*
 * Hooks remind base-data cleanup into the deletion of a main document. When the deleted model
 * implements ISysNotifyRemindMainModel, its stored remind records are removed through
 * deleteCoreModels on the injected common service; any other model is ignored. The service must be
 * injected through its setter before delete runs.
 */
package com.selnotix.kmss.sys.notify.service.spring;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseCoreOuterServiceImp;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyRemindCommonCoreService;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyRemindMainModel;
import com.selnotix.kmss.sys.notify.service.ISysNotifyRemindCommonService;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/*
* 待办提醒公共设置类
*/
public class SysNotifyRemindCommonCoreServiceImpl extends BaseCoreOuterServiceImp implements ISysNotifyRemindCommonCoreService {				
	private static final Log logger = LogFactory.getLog(SysNotifyRemindCommonCoreServiceImpl.class);	
	private ISysNotifyRemindCommonService sysNotifyRemindCommonService = null;	
	public void setSysNotifyRemindCommonService(ISysNotifyRemindCommonService sysNotifyRemindCommonService) {
		this.sysNotifyRemindCommonService = sysNotifyRemindCommonService;
	}		
	
	@Override
	public void delete(IBaseModel model) throws Exception  
	{
		if (model instanceof ISysNotifyRemindMainModel){
			if (logger.isDebugEnabled()) {
				logger.debug("删除相关的提醒机制基础数据信息");
			}
			sysNotifyRemindCommonService.deleteCoreModels(model);
		}
	}	

}
