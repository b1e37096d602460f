/*
 * Lists the achievement-type modules that are installed, for portal pages. Each action checks
 * fixed module paths with ProfileMenuUtil.moduleExist. For every module found, it adds a map
 * holding an fdId key and a display name, then stores the list as moduleList for its own named
 * forward. Exceptions are collected in a KmssMessages, which is saved on the request before the
 * forward is chosen.
 */
package com.selnotix.kmss.kms.lservice.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.sys.profile.util.ProfileMenuUtil;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class LserviceMportalAction extends ExtendAction {

	/**
     * 获取模块列表
     */
    public ActionForward getCreditAndIntegralAndLearnTimeMoudleData(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        KmssMessages messages = new KmssMessages();
        try {
            ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();
            // Entries are added in a fixed order, credit, integral, then learning time, and only
            // for modules that exist. With none present the list is empty.
            if(ProfileMenuUtil.moduleExist("/kms/credit")){
                Map<String, String> map = new HashMap<String, String>();
                map.put("fdId", "credit");
                map.put("fdName", "学分");
                list.add(map);
            }
            if(ProfileMenuUtil.moduleExist("/kms/integral")){
                Map<String, String> map = new HashMap<String, String>();
                map.put("fdId", "integral");
                map.put("fdName", "积分");
                list.add(map);
            }
            // The learnTime entry depends on the /kms/loperation module, not on a module of the
            // same name.
            if(ProfileMenuUtil.moduleExist("/kms/loperation")){
                Map<String, String> map = new HashMap<String, String>();
                map.put("fdId", "learnTime");
                map.put("fdName", "学时");
                list.add(map);
            }
            request.setAttribute("moduleList", list);
        } catch (Exception e) {
            messages.addError(e);
        }
        // The messages are saved with one button added even when no error occurred.
        KmssReturnPage.getInstance(request).addMessages(messages).addButton(0).save(request);
        TimeCounter.logCurrentTime("Action-delete", false, getClass());
        if (messages.hasError()) {
            return getActionForward("failure", mapping, form, request, response);
        } else {
            return getActionForward("getCreditAndIntegralAndLearnTimeMoudleData", mapping, form,
                    request, response);
        }
    }
    /**
     * 获取模块列表
     */
    public ActionForward getMedalAndDiplomaMoudleData(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        KmssMessages messages = new KmssMessages();
        try {
            ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();
            // Same pattern as above for medal and diploma, in that order.
            if(ProfileMenuUtil.moduleExist("/kms/medal")){
                Map<String, String> map = new HashMap<String, String>();
                map.put("fdId", "medal");
                map.put("fdName", "勋章");
                list.add(map);
            }
            if(ProfileMenuUtil.moduleExist("/kms/diploma")){
                Map<String, String> map = new HashMap<String, String>();
                map.put("fdId", "diploma");
                map.put("fdName", "证书");
                list.add(map);
            }
            request.setAttribute("moduleList", list);
        } catch (Exception e) {
            messages.addError(e);
        }
        KmssReturnPage.getInstance(request).addMessages(messages).addButton(0).save(request);
        TimeCounter.logCurrentTime("Action-delete", false, getClass());
        if (messages.hasError()) {
            return getActionForward("failure", mapping, form, request, response);
        } else {
            return getActionForward("getMedalAndDiplomaMoudleData", mapping, form,
                    request, response);
        }
    }

	/**
	 * The shown methods never call this, since they read only module presence, so no service is
	 * returned.
	 */
	@Override
	protected IBaseService getServiceImp(HttpServletRequest request) {
		return null;
	}

}
