/*
 * Keeps a map of module balance factors keyed by "serverId_moduleId", loaded once from the module
 * service and shared through a static field. newInstance reloads the map, getInstance reuses the
 * current instance or creates one, and destroy drops the instance. findModuleBalance returns 1.0
 * when either id is blank or the key is absent.
 */
package com.selnotix.kmss.kms.integral.calculate;

import com.selnotix.kmss.kms.integral.service.IKmsIntegralModuleService;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.Map;

/**
 * 积分明细计算 - 各模块系数管理体系(单例对象)
 * 
 */
public class IntegralModuleManager {
	//默认系数
	private static final float DEFAULT_BALANCE = 1.0f;
	//单例对象
	private static IntegralModuleManager moduleManager = null;
	//系统业务模块ID系数Map Map<serverId_moduleId,fdBalance>
	private Map<String, Float> moduleBalances = null;
	/**
	 * 功能描述: 获取系数体系，构造函数私有化，禁止直接初始化，只能通过该属性得到对象
	 * 
	 * @return IntegralModuleManager
	 */
   public static IntegralModuleManager getInstance() throws Exception {
	   // Creates an instance only when none is held, so callers between newInstance and destroy
	   // share one map.
	   if(moduleManager == null)
		   return newInstance();
	   else
		   return moduleManager;
   }
    /**
	 * 功能描述: 初始化系数体系
	 *
	 * @return IntegralModuleManager
	 */
   public static IntegralModuleManager newInstance() throws Exception {
		// Replaces any existing instance, so every call reloads balances from the service.
		moduleManager = new IntegralModuleManager();
    	return moduleManager;
   }
    
    /**
	 * 功能描述: 初始化系数管理体系，禁止直接初始化
	 */
    private IntegralModuleManager() throws Exception {
    	// The full map is fetched once here, and later module changes are seen only after
    	// newInstance.
    	this.moduleBalances = getKmsIntegralModuleService().getAllModuleBalance();
    }


    /**
	 * 功能描述: 获取系数值
	 * 
	 * @param serverId
	 * @param fdModuleId
	 * @return float
	 */
	public float findModuleBalance(String serverId, String fdModuleId) {
		// If either part of the key is blank, no lookup is made and the neutral factor is
		// returned.
		if (StringUtil.isNull(serverId) || StringUtil.isNull(fdModuleId)) {
			return DEFAULT_BALANCE;
		} else {
			// The key joins both ids with an underscore, so server "s1" and module "m2" look up
			// "s1_m2". A missing key also yields 1.0.
			Float moduleBalance = this.moduleBalances.get(serverId + "_" + fdModuleId);
			if (moduleBalance == null) {
				return DEFAULT_BALANCE;
			} else
				return moduleBalance;
		}
	}
	
	/**
	 * 功能描述: 销毁对象，一次性使用
	 */
	public static void destroy() {
		moduleManager = null;
	}
	/**
	 * 功能描述: 获取积分模块服务
	 * 
	 * @return IKmsIntegralModuleService
	 */
	private IKmsIntegralModuleService getKmsIntegralModuleService() {
		return (IKmsIntegralModuleService) SpringBeanUtil
				.getBean("kmsIntegralModuleService");
	}
}
