/*
 * Saves the chosen authorization module scopes into the process default settings. It creates that
 * settings object by reflection and seeds a form with its current data map. It then joins the
 * model names and show texts of all forms into two semicolon-separated strings, writes both under
 * fixed keys, copies the form's values into the settings and saves them.
 */
package com.selnotix.kmss.sys.lbpmext.authorize.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.appconfig.forms.SysAppConfigForm;
import com.selnotix.kmss.sys.appconfig.model.BaseAppConfig;
import com.selnotix.kmss.sys.lbpmext.authorize.forms.UserAuthorizeScopeForm;
import com.selnotix.kmss.sys.lbpmext.authorize.service.IUserAuthorizeScopeService;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import com.selnotix.kmss.util.ClassUtils;

/**
 * 授权范围配置Service
 */
public class UserAuthorizeScopeServiceImp extends BaseServiceImp implements IUserAuthorizeScopeService {
	private static final Log logger = LogFactory.getLog(UserAuthorizeScopeServiceImp.class);

	@Override
	public void batchSave(List<UserAuthorizeScopeForm> userAuthorizeScopeForms, RequestContext requestContext) throws Exception {
		SysAppConfigForm appConfigForm = new SysAppConfigForm();
		// The class is loaded by name at run time, so it must extend BaseAppConfig and have a
		// public no-argument constructor, or the cast or newInstance throws.
		BaseAppConfig appConfig = (BaseAppConfig) ClassUtils.forName("com.selnotix.kmss.sys.lbpmservice.support.model.LbpmSettingDefault").newInstance();
		appConfigForm.setDataMap(appConfig.getDataMap());
		StringBuilder lbpmAuthorizeModuleScopeIds = new StringBuilder();
		StringBuilder lbpmAuthorizeModuleScopeNames = new StringBuilder();
		// For a null or empty list both strings stay empty and are still written, so the stored
		// scopes are cleared.
		if (userAuthorizeScopeForms != null && userAuthorizeScopeForms.size() > 0) {
			for (int i = 0; i < userAuthorizeScopeForms.size(); i++) {
				// Only the first entry has no leading separator; model names A and B give "A;B".
				// Names and ids are appended in the same order, so their positions match.
				if (i == 0) {
					lbpmAuthorizeModuleScopeNames.append(userAuthorizeScopeForms.get(i).getFdAuthorizeCateShowtext());
					lbpmAuthorizeModuleScopeIds.append(userAuthorizeScopeForms.get(i).getFdModelName());
				} else {
					lbpmAuthorizeModuleScopeNames.append(new StringBuilder(";").append(userAuthorizeScopeForms.get(i).getFdAuthorizeCateShowtext()).toString());
					lbpmAuthorizeModuleScopeIds.append(new StringBuilder(";").append(userAuthorizeScopeForms.get(i).getFdModelName()).toString());
				}
			}
		}
		appConfigForm.setValue("lbpmAuthorizeModuleScopeIds", lbpmAuthorizeModuleScopeIds.toString());
		appConfigForm.setValue("lbpmAuthorizeModuleScopeNames", lbpmAuthorizeModuleScopeNames.toString());
		// putAll overwrites the two scope keys and leaves the other entries in the data map in
		// place.
		appConfig.getDataMap().putAll(appConfigForm.getMap());
		appConfig.save();
	}

}
