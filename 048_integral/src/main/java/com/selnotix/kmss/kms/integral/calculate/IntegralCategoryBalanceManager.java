/*
 * Keeps a map from category id to balance factor, loaded once from the category service, and
 * shares it through a static field. newInstance reloads the map, getInstance reuses the current
 * instance or creates one, and destroy clears the instance. A lookup returns 1.0 for a blank id or
 * for an id that is not in the map.
 */
package com.selnotix.kmss.kms.integral.calculate;

import com.selnotix.kmss.kms.integral.service.IKmsIntegralCategoryService;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.Map;

public class IntegralCategoryBalanceManager {
	//默认系数
	private static final float DEFAULT_BALANCE = 1.0f;
	//单例对象
	private static IntegralCategoryBalanceManager categoryManager = null;;
	//分类ID系数Map Map<fdId,fdBalance>
	private Map<String, Float> categoryBalances = null;

	/**
	 * 功能描述: 获取系数体系，构造函数私有化，禁止直接初始化，只能通过该属性得到对象
	 * 
	 * @return IntegralCategoryBalanceManager
	 */
	public static IntegralCategoryBalanceManager getInstance() throws Exception {
		// Creates an instance only when none exists, so repeated calls share one map.
		if(categoryManager == null)
			return newInstance();
		else
			return categoryManager;
	}
	/**
	 * 功能描述: 初始化系数体系
	 * 
	 * @return IntegralCategoryBalanceManager
	 */
	public static IntegralCategoryBalanceManager newInstance() throws Exception {
		// Builds a new instance each time, replacing any existing one, so the balances reflect the
		// service's current data.
		categoryManager = new IntegralCategoryBalanceManager();
    	return categoryManager;
    }
	
	/**
	 * 功能描述: 初始化系数管理体系，禁止直接初始化
	 */
    private IntegralCategoryBalanceManager() throws Exception {
    	// The whole map is read here, so later category changes are seen only after newInstance
    	// runs again.
    	this.categoryBalances = getKmsIntegralCategoryService().getAllCategoryBalance();
    }
    
	public float findCategoryBalance(String categoryId) {
		// A blank category id gives the neutral factor 1.0 without touching the map.
		if (StringUtil.isNull(categoryId)) {
			return DEFAULT_BALANCE;
		} else {
			
			Float categoryBalance = this.categoryBalances.get(categoryId);
			if (categoryBalance == null) {
				return DEFAULT_BALANCE;
			} else
				return categoryBalance;
		}
	}
	
	private IKmsIntegralCategoryService getKmsIntegralCategoryService() {
		return (IKmsIntegralCategoryService) SpringBeanUtil
				.getBean("kmsIntegralCategoryService");
	}
	
	/**
	 * 功能描述: 销毁对象，一次性使用
	 */
	public static void destroy() {
		categoryManager = null;
	}

}
