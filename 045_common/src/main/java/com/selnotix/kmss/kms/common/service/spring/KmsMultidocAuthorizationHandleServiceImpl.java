/*
 * Hides roles per module when base authorization data is initialised. moduleExcludeRoleMap, set
 * through its setter, maps a module prefix to role names, and handle returns a FILTER operation
 * carrying those roles for the prefix.
 */
package com.selnotix.kmss.kms.common.service.spring;

import com.selnotix.kmss.kms.common.util.KmsEditionUtil;
import com.selnotix.kmss.sys.authorization.interfaces.extendsion.ISysInitAuthorizationHandleService;
import com.selnotix.kmss.sys.authorization.interfaces.extendsion.bean.SysAuthorizationCallResult;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 基础数据初始化时，根据版本动态隐藏角色实现类
 */
public class KmsMultidocAuthorizationHandleServiceImpl implements ISysInitAuthorizationHandleService {

    private Map<String, Set<String>> moduleExcludeRoleMap;

    @Override
    public SysAuthorizationCallResult handle(String modulePrefix) {
        // Returns null, producing no operation, in the professional edition, for a blank prefix,
        // or when no map has been set.
        if (KmsEditionUtil.isProfessional() || StringUtils.isBlank(modulePrefix)
                || MapUtils.isEmpty(moduleExcludeRoleMap)) {
            return null;
        }
        Set<String> excludeRoles = moduleExcludeRoleMap.get(modulePrefix);
        if (CollectionUtils.isEmpty(excludeRoles)) {
            return null;
        }
        SysAuthorizationCallResult result = new SysAuthorizationCallResult();
        result.setModulePath(modulePrefix);
        // The anonymous HashMap subclass fills its single FILTER entry in an instance initialiser;
        // excludeRoles can be captured because it is never reassigned.
        result.setOperationMap(new HashMap<SysAuthorizationCallResult.Operation, Set<String>>() {
            {
                put(SysAuthorizationCallResult.Operation.FILTER, excludeRoles);
            }
        });
        return result;
    }

    public void setModuleExcludeRoleMap(Map<String, Set<String>> moduleExcludeRoleMap) {
        this.moduleExcludeRoleMap = moduleExcludeRoleMap;
    }

}
