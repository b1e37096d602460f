/*
 * Contract for one identity check: whether the check runs, a JSON-driven validate call, and
 * whether the user has set this check up.
 */
package com.selnotix.kmss.sys.authentication.identity.provider;

import net.sf.json.JSONObject;

/**
 * 身份验证接口
 */
public interface ISysInentityProvider {

    /**
     * 是否启用
     * @return
     */
    public boolean isValidateEnabled();

    /**
     * 验证
     * @return
     */
    public boolean validate(JSONObject jsonObject);

    public boolean isSettting() ;
}
