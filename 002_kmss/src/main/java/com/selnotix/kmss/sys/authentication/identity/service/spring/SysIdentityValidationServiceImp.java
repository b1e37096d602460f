/*
 * Records and looks up passed identity checks for the current user through the validation cache
 * service. putValidated stores a key that expires after 30 minutes, and hasValidated asks the
 * cache service whether such a key is still available. Both build the key with buildKey, so they
 * must be given the same four values to match. The cache service is fetched from Spring once and
 * kept in a static field.
 */
package com.selnotix.kmss.sys.authentication.identity.service.spring;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.authentication.identity.model.SysIdentityValidationCache;
import com.selnotix.kmss.sys.authentication.identity.service.ISysIdentityValidationCacheService;
import com.selnotix.kmss.sys.authentication.identity.service.ISysIdentityValidationService;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SysIdentityValidationServiceImp extends BaseServiceImp implements ISysIdentityValidationService {


	private static final Logger logger = LoggerFactory.getLogger(SysIdentityValidationServiceImp.class);

	/**
	 * Joins the four values and the current user's login name with "-", as in
	 * "path-name-id-key-login", so each user has separate records. modelPath is joined as it is
	 * given, so a null path becomes the text "null".
	 */
	public static String  buildKey(String modelPath,String modelName,String modelId,String fdKey){
		String key=modelPath;
		key+="-"+StringUtil.getString(modelName)+"-"+StringUtil.getString(modelId)
				+"-"+StringUtil.getString(fdKey)+"-"+UserUtil.getUser().getFdLoginName();
		return key;
	}
	/**
	 * 判断某种校验是否已经通过
	 */
	public static boolean hasValidated(String modelPath,String modelName,String modelId,String fdKey){
		String key=buildKey(modelPath, modelName, modelId, fdKey);
		try {     	
			// Any error from the cache service is logged and read as not passed.
			return getSysIdentityValidationCacheService().isKeyAvailable(key);
		} catch (Exception e) {
			logger.error(e.toString());
			return false;
		}
	}

	public static void putValidated(String modelPath,String modelName,String modelId,String fdKey)
			throws Exception{
		String key=buildKey(modelPath, modelName, modelId, fdKey);
		// 30 * 60 * 1000 ms is 1,800,000 ms, that is, 30 minutes from now.
		Date expire=new Date(System.currentTimeMillis()+30*60*1000);
		SysIdentityValidationCache cache=new SysIdentityValidationCache();
		cache.setFdKey(key);
		cache.setFdExpireTime(expire);
		cache.setFdIsAvailable(true);
		getSysIdentityValidationCacheService().add(cache);
	}
	
	/**
	 * Static, so every instance and caller shares the one service found on the first lookup.
	 */
	private static ISysIdentityValidationCacheService sysIdentityValidationCacheService;
	public static ISysIdentityValidationCacheService getSysIdentityValidationCacheService(){
		if(sysIdentityValidationCacheService==null){
			sysIdentityValidationCacheService=(ISysIdentityValidationCacheService) SpringBeanUtil.getBean("sysIdentityValidationCacheService");
		}
		return sysIdentityValidationCacheService;
	}

}
