/*
 * Reports as JSON flags which optional modules are installed, checked through
 * ProfileMenuUtil.moduleExist on their path. The second method also gathers display data for the
 * current user: id, name, department name and head image URL. Every flag starts as false, so each
 * result always contains all of its keys.
 */
package com.selnotix.kmss.kms.lservice.util;

import com.selnotix.kmss.sys.organization.model.SysOrgDept;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.organization.service.ISysOrgDeptService;
import com.selnotix.kmss.sys.person.interfaces.PersonInfoServiceGetter;
import com.selnotix.kmss.sys.profile.util.ProfileMenuUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.UserUtil;

import net.sf.json.JSONObject;

public class CkeckIfModuleExistUtil {

    /**
     * Each of the three flags is first set to false and is switched to true only when its module
     * path exists.
     */
    public static JSONObject checkIntegralAndLoperationAndCreditModule() {
        JSONObject result = new JSONObject();
        result.put("integral", false);
        result.put("loperation", false);
        result.put("credit", false);
        if(ProfileMenuUtil.moduleExist("/kms/credit")) {
            result.put("credit", true);
        }
        if(ProfileMenuUtil.moduleExist("/kms/loperation")) {
            result.put("loperation", true);
        }
        if(ProfileMenuUtil.moduleExist("/kms/integral")) {
            result.put("integral", true);
        }
        return result;

    }

    public static JSONObject checkMedalAndDiplomaModuleAndGetUserInfo() throws Exception{
        // Requires a logged-in user, because currentUser is dereferenced without a check.
        SysOrgPerson currentUser = UserUtil.getUser();
        ISysOrgDeptService sysOrgDeptService = (ISysOrgDeptService) SpringBeanUtil.getBean("sysOrgDeptService");
        SysOrgElement fp = currentUser.getFdParent();
        // A user without a parent element gets an empty department name.
        String deptName = "";
        if (fp != null) {
            // The parent is looked up as a SysOrgDept. When no department record exists under that
            // id, the parent element's own name is used instead.
            SysOrgDept dept = (SysOrgDept) sysOrgDeptService.findByPrimaryKey(fp.getFdId(),SysOrgDept.class.getName(),true);
            if (dept == null) {
                deptName = fp.getFdName();
            } else {
                deptName = dept.getFdName();
            }
        }
        JSONObject result = new JSONObject();
        result.put("userId",currentUser.getFdId());
        result.put("userName",currentUser.getFdName());
        result.put("userDeptName",deptName);
        result.put("userHeadimageUrl",PersonInfoServiceGetter.getPersonHeadimageUrl(currentUser.getFdId()));
        // The medal and diploma flags follow the same false-unless-present pattern as the method
        // above.
        result.put("medal", false);
        result.put("diploma", false);
        if(ProfileMenuUtil.moduleExist("/kms/medal")) {
            result.put("medal", true);
        }
        if(ProfileMenuUtil.moduleExist("/kms/diploma")) {
            result.put("diploma", true);
        }
        return result;
    }
}
