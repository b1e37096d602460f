/*
 * Keeps validation keys as stored records that expire. isKeyAvailable uses a key once, and clear
 * is a scheduled job that removes records through the DAO.
 */
package com.selnotix.kmss.sys.authentication.identity.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.authentication.identity.dao.ISysIdentityValidationCacheDao;
import com.selnotix.kmss.sys.authentication.identity.model.SysIdentityValidationCache;
import com.selnotix.kmss.sys.authentication.identity.service.ISysIdentityValidationCacheService;
import com.selnotix.kmss.sys.quartz.interfaces.SysQuartzJobContext;

import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SysIdentityValidationCacheServiceImp extends BaseServiceImp implements ISysIdentityValidationCacheService {


	private static final Logger logger = LoggerFactory.getLogger(SysIdentityValidationCacheServiceImp.class);
	
	@Override
	public boolean isKeyAvailable(String key) throws Exception {
		HQLInfo info=new HQLInfo();
		info.setWhereBlock("fdIsAvailable = :fdIsAvailable and fdKey =:key and fdExpireTime >:date");
		info.setParameter("key", key);
		info.setParameter("fdIsAvailable",Boolean.TRUE );
		info.setParameter("date",new Date());
		List<SysIdentityValidationCache> caches=findList(info);
		if(caches!=null&&!caches.isEmpty()){
			for(SysIdentityValidationCache cache:caches){
				try {
					delete(cache);
				} catch (Exception e) {
					logger.error(e.toString());
				}
			}
			return true;
		}
		return false;
	}

	@Override
	public void clear(SysQuartzJobContext context) {
		try {
			((ISysIdentityValidationCacheDao)getBaseDao()).clear();
			context.logMessage("删除无效校验信息成功");
		} catch (Exception e) {
			logger.error(e.getMessage());
			context.logError(e.getMessage());
		}
		
	}

}
