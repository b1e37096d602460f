/*
 * Checks a mobile code for the current user. It loads the user's entity record, copies the bound
 * mobile number into the request JSON, and hands the result to the verification code service.
 * Unlike the password check, a lookup error or a missing mobile number throws here instead of
 * returning false. isSettting reports whether a mobile number is bound, and both services are
 * looked up lazily by bean name.
 */
package com.selnotix.kmss.sys.authentication.identity.provider.imp;

import com.selnotix.kmss.sys.authentication.identity.model.SysAuthenEntity;
import com.selnotix.kmss.sys.authentication.identity.provider.ISysInentityProvider;
import com.selnotix.kmss.sys.authentication.identity.service.ISysAuthenEntityService;
import com.selnotix.kmss.sys.authentication.identity.service.ISysVerificationCodeService;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import net.sf.json.JSONObject;

/**
 * 手机验证是否正常
 */
public class PhoneIValidate implements ISysInentityProvider {

    private ISysVerificationCodeService sysVerificationCodeService;

    private ISysAuthenEntityService sysAuthenEntityService;

    @Override
    public boolean isValidateEnabled() {
        return true;
    }

    @Override
    public boolean validate(JSONObject jsonObject) {

        if(jsonObject==null || !(jsonObject instanceof JSONObject)){
            return false;
        }

        // The code arrives under mobileCode; an empty or missing value fails before any lookup.
        String code = jsonObject.optString("mobileCode");
        if(StringUtil.isNull(code)){
            return false;
        }

        SysAuthenEntity sysAuthenEntity = null;

        try {
            sysAuthenEntity = getSysAuthenEntityService().saveAndGetEntity();
        } catch (Exception e) {
            // The checked exception is wrapped so validate keeps its boolean signature; the
            // failure reaches the caller.
            throw new RuntimeException(e);
        }

        if(sysAuthenEntity!=null && !StringUtil.isNull(sysAuthenEntity.getFdMobileNo())){
            // This changes the caller's JSON: mobile, type (fixed at "1") and vcode are added, so
            // validateMobileCode gets the number from the stored record, not from the request.
            jsonObject.put("mobile",sysAuthenEntity.getFdMobileNo());
            jsonObject.put("type","1");
            jsonObject.put("vcode",code);
        }else{
            // An unbound number is raised as an error rather than a false result, so callers must
            // be ready to catch it.
            throw new  RuntimeException("手机号码未绑定");
        }

        // The result is whatever the verification code service decides for that mobile, type and
        // code.
        return getSysVerificationCodeService().validateMobileCode(jsonObject);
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
        // True only when the record exists and its mobile number is non-empty.
        if( sysAuthenEntity!=null && StringUtil.isNotNull(sysAuthenEntity.getFdMobileNo())){
            return true;
        }
        return false;
    }


    public ISysAuthenEntityService getSysAuthenEntityService() {
        if(sysAuthenEntityService==null){
            sysAuthenEntityService = (ISysAuthenEntityService) SpringBeanUtil.getBean("sysAuthenEntityService");
        }
        return sysAuthenEntityService;
    }

    public ISysVerificationCodeService getSysVerificationCodeService() {
        if (sysVerificationCodeService == null) {
            sysVerificationCodeService = (ISysVerificationCodeService) SpringBeanUtil.getBean("sysVerificationCodeService");
        }
        return sysVerificationCodeService;
    }


}
