/*
 * Contract for checking a data-center code against a base URL, returning a boolean.
 */
package com.selnotix.kmss.sys.unit.service;

public interface ISysUnitAuthService {
    /**
     * 中心编号权限校验接口
     */
    public boolean authCenterCode(String centerCode,String baseUrl) throws Exception;


}
