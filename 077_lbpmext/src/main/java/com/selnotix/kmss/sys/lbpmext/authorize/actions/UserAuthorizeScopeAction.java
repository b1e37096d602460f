/*
 * Drives a user authorization scope screen whose form keeps each scope column as one
 * semicolon-delimited string, with entries matched by position across columns. edit fills those
 * strings from lbpmAuthorizeModuleScopeIds and lbpmAuthorizeModuleScopeNames in a reflectively
 * created settings object, padding the remaining columns with one single-space slot per id. save
 * and update accept only POST, then constructScopeFormList turns the columns back into one form
 * per position. save adds those forms one by one through the service, while update hands the whole
 * list to batchSave. Each handler collects exceptions in KmssMessages and picks its forward from
 * whether any error was recorded.
 */
package com.selnotix.kmss.sys.lbpmext.authorize.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.exception.UnexpectedRequestException;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.sys.appconfig.model.BaseAppConfig;
import com.selnotix.kmss.sys.lbpmext.authorize.forms.UserAuthorizeScopeForm;
import com.selnotix.kmss.sys.lbpmext.authorize.service.IUserAuthorizeScopeService;
import com.selnotix.kmss.util.AutoArrayList;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.selnotix.kmss.util.ClassUtils;

public class UserAuthorizeScopeAction extends ExtendAction {

    /**
     * Cached service bean that stays null until getServiceImp looks it up, so other code should
     * reach it through that method rather than reading the field.
     */
    protected IUserAuthorizeScopeService userAuthorizeScopeService;

    /**
     * Fetches the bean named userAuthorizeScopeService on first use and returns the cached
     * instance afterwards; save and update both get the service this way.
     */
    protected IBaseService getServiceImp(HttpServletRequest request) {

        if (userAuthorizeScopeService == null) {
        	userAuthorizeScopeService = (IUserAuthorizeScopeService) getBean("userAuthorizeScopeService");
        }
        return userAuthorizeScopeService;
    }

    public ActionForward edit(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        TimeCounter.logCurrentTime("Action-edit", true, getClass());
        KmssMessages messages = new KmssMessages();
        // The settings class is named by a string and created by reflection, so a failure to load
        // or construct it throws here, before the try block, and leaves edit as an exception
        // instead of becoming a message on the failure page.
        BaseAppConfig appConfig = (BaseAppConfig)ClassUtils.forName("com.selnotix.kmss.sys.lbpmservice.support.model.LbpmSettingDefault").newInstance();
		Map<String, String> dataMap = appConfig.getDataMap();
		String lbpmAuthorizeModuleScopeIds = dataMap.get("lbpmAuthorizeModuleScopeIds");
		String lbpmAuthorizeModuleScopeNames = dataMap.get("lbpmAuthorizeModuleScopeNames");
		UserAuthorizeScopeForm userAuthorizeScopeForm = (UserAuthorizeScopeForm) form;
        try {
			if (StringUtil.isNotNull(lbpmAuthorizeModuleScopeIds) && StringUtil.isNotNull(lbpmAuthorizeModuleScopeNames)) {
				// 按流程授权域初始化用户授权范围，各项均以分号结尾
				userAuthorizeScopeForm.setFdScopeFormAuthorizeCateShowtexts(lbpmAuthorizeModuleScopeNames + ";");
				userAuthorizeScopeForm.setFdScopeFormModelNames(lbpmAuthorizeModuleScopeIds + ";");
				// String.split drops trailing empty entries, so both "a;b;c" and "a;b;c;" give
				// three elements, and the loop below then builds " ; ; ;", one single-space slot
				// per id.
				String[] modelList = lbpmAuthorizeModuleScopeIds.split(";");
				StringBuilder splitStr = new StringBuilder();
				for(int i = 0; i < modelList.length; i++){
					splitStr.append(" ;");
				}
				// The five columns not taken from settings get these placeholders so each splits
				// to as many entries as the model names column, which constructScopeFormList needs
				// because it indexes every column by the category id position.
				userAuthorizeScopeForm.setFdScopeFormAuthorizeCateIds(splitStr.toString());
				userAuthorizeScopeForm.setFdScopeFormAuthorizeCateNames(splitStr.toString());
				userAuthorizeScopeForm.setFdScopeFormModuleNames(splitStr.toString());
				userAuthorizeScopeForm.setFdScopeFormTemplateIds(splitStr.toString());
				userAuthorizeScopeForm.setFdScopeFormTemplateNames(splitStr.toString());
				userAuthorizeScopeForm.getScopeTempValues();
			} else {// 未配置流程授权域时，用户授权范围置空
				userAuthorizeScopeForm.setFdScopeFormAuthorizeCateShowtexts("");
				userAuthorizeScopeForm.setFdScopeFormModelNames("");
				userAuthorizeScopeForm.setFdScopeFormAuthorizeCateIds("");
				userAuthorizeScopeForm.setFdScopeFormAuthorizeCateNames("");
				userAuthorizeScopeForm.setFdScopeFormModuleNames("");
				userAuthorizeScopeForm.setFdScopeFormTemplateIds("");
				userAuthorizeScopeForm.setFdScopeFormTemplateNames("");
				userAuthorizeScopeForm.getScopeTempValues();
			}
		} catch (Exception e) {
            // Exceptions from filling the form are recorded rather than rethrown, which sends the
            // request to the failure forward below.
            messages.addError(e);
        }
        TimeCounter.logCurrentTime("Action-edit", false, getClass());
        if (messages.hasError()) {
            // 显示失败错误
            KmssReturnPage.getInstance(request).addMessages(messages).addButton(0).save(request);
            return getActionForward("failure", mapping, userAuthorizeScopeForm, request, response);
        }
        return getActionForward("edit", mapping, userAuthorizeScopeForm, request, response);
    }

    public ActionForward save(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        TimeCounter.logCurrentTime("Action-save", true, getClass());
        KmssMessages messages = new KmssMessages();
        try {
            // Any method other than POST raises UnexpectedRequestException, which the catch turns
            // into an error message, so nothing is added on a GET.
            if (!"POST".equals(request.getMethod())) {
                throw new UnexpectedRequestException();
            }
            UserAuthorizeScopeForm sysWfAuthorizeForm = (UserAuthorizeScopeForm) form;
            List<UserAuthorizeScopeForm> userAuthorizeScopeForms = constructScopeFormList(sysWfAuthorizeForm);
            // An empty list adds nothing and still counts as success; an exception from one add
            // stops the loop, so the later entries are not added.
            if (userAuthorizeScopeForms != null && userAuthorizeScopeForms.size() > 0) {
 	           for(int i = 0; i < userAuthorizeScopeForms.size(); i++) {
 	        	   getServiceImp(request).add(userAuthorizeScopeForms.get(i), new RequestContext(request));
 	           }
            }
        } catch (Exception e) {
            messages.addError(e);
        }
        TimeCounter.logCurrentTime("Action-save", false, getClass());
        if (messages.hasError()) {
            // 显示失败错误
            KmssReturnPage.getInstance(request).addMessages(messages).save(request);
            // On error the submitted form goes back through the edit forward, whereas update sends
            // its errors to the failure forward.
            return getActionForward("edit", mapping, form, request, response);
        } else {
            // 显示保存成功的消息信息
            KmssReturnPage.getInstance(request).addMessages(messages).addButton(0).save(request);
            return getActionForward("success", mapping, form, request, response);
        }
    }

    public ActionForward update(ActionMapping mapping, ActionForm form, HttpServletRequest request,HttpServletResponse response) throws Exception {
        TimeCounter.logCurrentTime("Action-update", true, getClass());
        KmssMessages messages = new KmssMessages();
        try {
            if (!"POST".equals(request.getMethod())) {
                throw new UnexpectedRequestException();
            }
            UserAuthorizeScopeForm sysWfAuthorizeForm = (UserAuthorizeScopeForm) form;
            List<UserAuthorizeScopeForm> userAuthorizeScopeForms = constructScopeFormList(sysWfAuthorizeForm);
            IUserAuthorizeScopeService userAuthorizeScopeService = (IUserAuthorizeScopeService)getServiceImp(request);
            // Unlike save, the whole list goes to the service in one call, even when it is empty
            // because no category ids were posted.
            userAuthorizeScopeService.batchSave(userAuthorizeScopeForms, new RequestContext(request));
        } catch (Exception e) {
            messages.addError(e);
        }
        TimeCounter.logCurrentTime("Action-update", false, getClass());
        if (messages.hasError()) {
            // 显示更新失败错误
            KmssReturnPage.getInstance(request).addMessages(messages).addButton(0).save(request);
            return getActionForward("failure", mapping, form, request, response);
        } else {
            // 显示更新成功的消息信息
            KmssReturnPage.getInstance(request).addMessages(messages).addButton(1).save(request);
            return getActionForward("success", mapping, form, request, response);
        }
    }

	/**
	 * Builds one scope form per category id by splitting every column on semicolons and taking the
	 * entry at the same index from each; a null or empty category id string yields an empty list.
	 */
	private List<UserAuthorizeScopeForm> constructScopeFormList(UserAuthorizeScopeForm userAuthorizeScopeForm) {
		List<UserAuthorizeScopeForm> rtnList = new AutoArrayList(UserAuthorizeScopeForm.class);
		String fdScopeFormAuthorizeCateIds = userAuthorizeScopeForm.getFdScopeFormAuthorizeCateIds();
		if(StringUtil.isNotNull(fdScopeFormAuthorizeCateIds)){
			// Every other getter must return a non-null string that splits into at least as many
			// entries as the category ids, or the indexing below throws; for example ids " ; ;"
			// split to two entries, so names "x" alone fail at index 1, and the exception reaches
			// the caller's catch.
			String[] cateIdArray = fdScopeFormAuthorizeCateIds.split(";");
			String[] cateNameArray = userAuthorizeScopeForm.getFdScopeFormAuthorizeCateNames().split(";");
			String[] showtextArray = userAuthorizeScopeForm.getFdScopeFormAuthorizeCateShowtexts().split(";");
			String[] modelNameArray = userAuthorizeScopeForm.getFdScopeFormModelNames().split(";");
			String[] moduleNameArray = userAuthorizeScopeForm.getFdScopeFormModuleNames().split(";");
			String[] templateIdArray = userAuthorizeScopeForm.getFdScopeFormTemplateIds().split(";");
			String[] templateNameArray = userAuthorizeScopeForm.getFdScopeFormTemplateNames().split(";");
			for(int i = 0; i < cateIdArray.length; i++) {
				UserAuthorizeScopeForm sysWfAuthorizeScopeForm = new UserAuthorizeScopeForm();
				sysWfAuthorizeScopeForm.setFdAuthorizeCateId(cateIdArray[i]);
				// A single space marks an empty slot and becomes null. The category id is copied
				// exactly as given, so a placeholder space in it stays a space.
				sysWfAuthorizeScopeForm.setFdAuthorizeCateName(" ".equals(cateNameArray[i])?null:cateNameArray[i]);
				sysWfAuthorizeScopeForm.setFdAuthorizeCateShowtext(" ".equals(showtextArray[i])?null:showtextArray[i]);
				sysWfAuthorizeScopeForm.setFdModelName(" ".equals(modelNameArray[i])?null:modelNameArray[i]);
				sysWfAuthorizeScopeForm.setFdModuleName(" ".equals(moduleNameArray[i])?null:moduleNameArray[i]);
				sysWfAuthorizeScopeForm.setFdTemplateId(" ".equals(templateIdArray[i])?null:templateIdArray[i]);
				sysWfAuthorizeScopeForm.setFdTemplateName(" ".equals(templateNameArray[i])?null:templateNameArray[i]);
				rtnList.add(sysWfAuthorizeScopeForm);
			}
			return rtnList;
		}
		return rtnList;
	}

}
