/*
 * Prepares and saves the module configuration page. loadActionForm first calls addModule, then
 * loads each enabled module and copies it. It keeps only the copy's available categories, passes
 * them to the category service's updateName, and converts the copy to a form stored in maps keyed
 * by module id. updateModule saves the submitted form and answers with a JSON suc flag instead of
 * a page.
 */
package com.selnotix.kmss.third.ywork.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.third.ywork.forms.YworkModuleConfigForm;
import com.selnotix.kmss.third.ywork.model.YworkCategoryConfig;
import com.selnotix.kmss.third.ywork.model.YworkModuleConfig;
import com.selnotix.kmss.third.ywork.service.IYworkCategoryConfigService;
import com.selnotix.kmss.third.ywork.service.IYworkModuleConfigService;
import com.selnotix.kmss.util.KmssMessages;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.apache.commons.beanutils.BeanUtils;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

public class YworkModuleConfigAction extends ExtendAction {

	protected IYworkModuleConfigService yworkModuleConfigService;
	
	protected IYworkCategoryConfigService yworkCategoryConfigService;

	@Override
	protected IBaseService getServiceImp(HttpServletRequest request) {
		if (yworkModuleConfigService == null) {
			yworkModuleConfigService = (IYworkModuleConfigService) getBean("yworkModuleConfigService");
		}
		return yworkModuleConfigService;
	}
	
	protected IYworkCategoryConfigService getYworkCategoryConfigServiceImp(
			HttpServletRequest request) {
		if (yworkCategoryConfigService == null) {
			yworkCategoryConfigService = (IYworkCategoryConfigService) getBean("yworkCategoryConfigService");
		}
		return yworkCategoryConfigService;
	}

	@Override
	protected void loadActionForm(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		((IYworkModuleConfigService) getServiceImp(request)).addModule(new RequestContext(request));
		// Runs after addModule; fdIsDisabled=0 keeps only enabled modules.
		List<YworkModuleConfig> list = getServiceImp(request).findList("fdIsDisabled=0", null);
		IExtendForm rtnForm = null;
		YworkModuleConfigForm configForm = null;
		List<YworkCategoryConfig> cates = null;
		List<YworkCategoryConfig> newcates = null;
		YworkModuleConfig module = null;
		Map<String, YworkModuleConfigForm> moduleMap = new HashMap<String, YworkModuleConfigForm>();
		Map<String, String[]> moduleContentMap = new HashMap<String, String[]>();
		StringBuffer ids = new StringBuffer();
		for (YworkModuleConfig config : list) {
			// The filtered category list below is set on this copy, not on the loaded config that
			// goes into the request as modules.
			module = new YworkModuleConfig();
			BeanUtils.copyProperties(module, config);
			// ids is reused across modules, so it is cleared for each one.
			ids.setLength(0);
			cates = module.getFdCategorys();
			newcates = new ArrayList<YworkCategoryConfig>();
			for (YworkCategoryConfig cate : cates) {
				if (cate.getFdIsAvai()) {
					newcates.add(cate);
					// ids becomes a comma-separated list of quoted model ids of available
					// categories, so ids a and b give 'a','b', and a module with none gives an
					// empty string.
					if (newcates.size() == 1) {
						ids.append("'").append(cate.getFdModelId()).append("'");
					} else {
						ids.append(",'").append(cate.getFdModelId()).append("'");
					}
				}
			}
			// updateName receives the filtered list, the module's temp model name and the id list
			// built above.
			getYworkCategoryConfigServiceImp(request).updateName(newcates, module.getFdTempModelName(), ids.toString());
			module.setFdCategorys(newcates);
			configForm = new YworkModuleConfigForm();
			rtnForm = getServiceImp(request)
					.convertModelToForm(configForm, module,
							new RequestContext(request));
			moduleMap.put(module.getFdId(), (YworkModuleConfigForm) rtnForm);
			// The category names string is split on semicolons for the content map.
			moduleContentMap.put(module.getFdId(), ((YworkModuleConfigForm) rtnForm).getFdCategorysNames().split(";"));
		}
		request.setAttribute("moduleMap", moduleMap);
		request.setAttribute("moduleMapContent", moduleContentMap);
		request.setAttribute("modules", list);
	}
	
	public ActionForward updateModule(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		TimeCounter.logCurrentTime("Action-update", true, getClass());
		KmssMessages messages = new KmssMessages();
		JSONObject json = new JSONObject();
		try {
			// Any failure is reported as suc 0, and the exception text is not returned in the
			// JSON.
			getServiceImp(request).update((IExtendForm) form, new RequestContext(request));
			json.put("suc", "1");
		} catch (Exception e) {
			messages.addError(e);
			json.put("suc", "0");
		}
		TimeCounter.logCurrentTime("Action-update", false, getClass());
		// The content type and encoding are set before getWriter, so the JSON is written as UTF-8.
		response.setContentType("application/json");
		response.setCharacterEncoding("UTF-8");
		response.getWriter().println(json.toString());
		return null;
	}

}
