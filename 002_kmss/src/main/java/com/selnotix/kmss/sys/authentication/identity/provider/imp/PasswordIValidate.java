/*
 * Checks a submitted password against the value stored on the current user's entity record by
 * comparing MD5 digests. validate and isSettting both read that record through saveAndGetEntity on
 * the entity service, which is looked up lazily by bean name. isSettting reports true only when a
 * stored digest is present.
 */
package com.selnotix.kmss.sys.authentication.identity.provider.imp;

import com.selnotix.kmss.sys.authentication.identity.model.SysAuthenEntity;
import com.selnotix.kmss.sys.authentication.identity.provider.ISysInentityProvider;
import com.selnotix.kmss.sys.authentication.identity.service.ISysAuthenEntityService;
import com.selnotix.kmss.util.MD5Util;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import net.sf.json.JSONObject;

/**
 * 登录密码验证
 */
public class PasswordIValidate  implements ISysInentityProvider {

    /**
     * Filled on first use by getSysAuthenEntityService rather than injected.
     */
    private ISysAuthenEntityService sysAuthenEntityService;

    @Override
    public boolean isValidateEnabled() {
        return true;
    }

    @Override
    public boolean validate(JSONObject jsonObject) {

        // A null request fails validation instead of throwing.
        if(jsonObject==null || !(jsonObject instanceof JSONObject)){
            return  false;
        }

        String passWord = jsonObject.optString("password");
        // optString gives an empty string for an absent key, so a missing or empty password fails
        // before any lookup.
        if(StringUtil.isNull(passWord)){
            return false;
        }
        // Only digests are compared, so the record must hold the MD5 form of the password, not the
        // plain text.
        String passWordMd5 = MD5Util.getMD5String(passWord);

        SysAuthenEntity sysAuthenEntity = null;
        try {
            // Any lookup error is printed and turned into a failed check, so callers see false
            // rather than an exception.
            sysAuthenEntity = getSysAuthenEntityService().saveAndGetEntity();
        } catch (Exception e) {
            e.printStackTrace();
            return  false;
        }

        if(sysAuthenEntity!=null){
            // equals is called on the computed digest, so a null stored value gives false instead
            // of a NullPointerException.
            return passWordMd5.equals(sysAuthenEntity.getFdVerifyPwd());
        }else{
            return false;
        }

    }

    @Override
    public boolean isSettting() {

        SysAuthenEntity sysAuthenEntity = null;

        try {
            sysAuthenEntity = getSysAuthenEntityService().saveAndGetEntity();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        // A record whose stored digest is empty counts as not set up.
        if( sysAuthenEntity!=null && StringUtil.isNotNull(sysAuthenEntity.getFdVerifyPwd())){
            return true;
        }
        return false;
    }


    /**
     * The bean is fetched by name on the first call and cached in the field for later calls.
     */
    public ISysAuthenEntityService getSysAuthenEntityService() {
        if(sysAuthenEntityService==null){
            sysAuthenEntityService = (ISysAuthenEntityService) SpringBeanUtil.getBean("sysAuthenEntityService");
        }
        return sysAuthenEntityService;
    }


}
