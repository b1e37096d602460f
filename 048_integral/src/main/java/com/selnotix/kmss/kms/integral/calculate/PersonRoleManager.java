/*
 * Caches role balances in a single shared instance, mapping operator ids to balances for use
 * during integral calculation. The map is loaded once, from the Spring bean
 * kmsIntegralPersonRoleService, when the instance is built. findRoleBalance returns 1 for a null
 * or unknown operator. destroy drops the instance so that the next getInstance call reloads the
 * balances.
 */
package com.selnotix.kmss.kms.integral.calculate;

import com.selnotix.kmss.kms.integral.service.IKmsIntegralPersonRoleService;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.Map;

/**
 * 人员角色管理器，用于积分计算时查看角色的类型
 */
public class PersonRoleManager {

    /**
     * 默认角色系数
     */
    private static final float DEFAULT_BALANCE = 1f;

    /**
     * 当前单例对象
     */
    private static PersonRoleManager personRoleManager = null;

    /**
     * 所有的角色系数，此为共享参数
     */
    private Map<String, Float> personRole = null;

    /**
     * 获得人员积分管理器
     */
    public static PersonRoleManager getInstance() throws Exception {
        if (PersonRoleManager.personRoleManager == null) {
            // newInstance always builds a new instance and replaces the shared one, so calling it
            // directly also reloads the balances.
            return PersonRoleManager.newInstance();
        } else {
            return PersonRoleManager.personRoleManager;
        }
    }

    /**
     * 初始化对象
     */
    public static PersonRoleManager newInstance() throws Exception {
        PersonRoleManager.personRoleManager = new PersonRoleManager();
        return PersonRoleManager.personRoleManager;
    }

    private PersonRoleManager() throws Exception {
        // The balances are read only here, so later changes are not seen until destroy or
        // newInstance runs.
        personRole = getKmsIntegralPersonRoleService().findAllRoleBalance();
    }

    public float findRoleBalance(String fdOperatorId) {
        if (fdOperatorId == null) {
            return DEFAULT_BALANCE;
        }
        // The map is keyed by operator id; an id without an entry gets the default of 1.
        Float ruleBalance = personRole.get(fdOperatorId);
        if (ruleBalance == null) {
            return DEFAULT_BALANCE;
        } else {
            return ruleBalance.floatValue();
        }
    }

    /**
     * 用于重新计算角色的积分计算，删除掉单例变量
     */
    public static void destroy() {
        PersonRoleManager.personRoleManager = null;
    }

    /**
     * 获取个人服务
     */
    private IKmsIntegralPersonRoleService getKmsIntegralPersonRoleService() {
        // The service is looked up by bean name from the Spring context on each call.
        return (IKmsIntegralPersonRoleService) SpringBeanUtil
                .getBean("kmsIntegralPersonRoleService");
    }

}
