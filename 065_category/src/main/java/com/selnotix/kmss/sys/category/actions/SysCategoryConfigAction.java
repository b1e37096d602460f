/*
 * Loads and saves the category configuration, a set of string key/value pairs. edit gathers model
 * names from the configured category managers and the simple-category service beans, puts them on
 * the request, and fills the form map from the stored pairs. saveConfig writes a user-operation
 * log entry and then passes the form map to the service, which replaces the stored pairs. Both
 * actions collect exceptions into KmssMessages and route to the "failure" forward when any were
 * recorded.
 */
package com.selnotix.kmss.sys.category.actions;

import com.selnotix.kmss.common.actions.BaseAction;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.category.forms.SysCategoryConfigForm;
import com.selnotix.kmss.sys.category.model.SysCategoryConfig;
import com.selnotix.kmss.sys.category.service.ISysCategoryConfigService;
import com.selnotix.kmss.sys.config.design.SysCfgCategoryMng;
import com.selnotix.kmss.sys.config.design.SysConfigs;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.log.util.oper.IUserAddOper;
import com.selnotix.kmss.sys.log.util.oper.UserOperContentHelper;
import com.selnotix.kmss.util.ClassUtils;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SysCategoryConfigAction extends BaseAction {

	/**
	 * Resolved from the bean container on first use; read it through the getter, not directly.
	 */
	private ISysCategoryConfigService sysCategoryConfigService;

	public ISysCategoryConfigService getSysCategoryConfigService() {

		if (sysCategoryConfigService == null) {
			sysCategoryConfigService = (ISysCategoryConfigService) getBean("sysCategoryConfigService");
		}

		return sysCategoryConfigService;
	}

	/**
	 * Finds every bean of the simple-category service type, loaded by class name, and maps each
	 * bean's model to its data-dictionary entry.
	 */
	public static Map<String, String> getCategoryCfg() throws Exception {
		Class clazz = ClassUtils
				.forName("com.selnotix.kmss.sys.simplecategory.service.ISysSimpleCategoryService");
		List list = SpringBeanUtil.getBeansForType(clazz);
		List<String> modelNameList = new ArrayList<String>();
		Map<String, String> rtn = new HashMap<String, String>();
		for (int i = 0; i < list.size(); i++) {
			Object obj = list.get(i);
			// Only beans that are IBaseService can report a model name, so others are skipped.
			if (obj instanceof IBaseService) {
				modelNameList.add(((IBaseService) obj).getBaseDao()
						.getModelName());
			}
		}

		for (int i = 0; i < modelNameList.size(); i++) {
			SysDictModel model = SysDataDict
					.getInstance()
					.getModel(modelNameList.get(i));
			// Keyed by message key, so two models that share a message key keep only the later
			// one.
			rtn.put(model.getMessageKey(), model.getModelName());
		}
		return rtn;
	}

	/**
	 * Category-manager models come first, then simple-category models; a model found by both
	 * routes appears twice.
	 */
	public List getModelNameList() throws Exception {
		List modelNameList = new ArrayList();
		SysConfigs cateConfig = SysConfigs.getInstance();
		Iterator categoryMng = cateConfig.getCategoryMngs().values().iterator();
		while(categoryMng.hasNext()) {
			SysCfgCategoryMng category = (SysCfgCategoryMng) categoryMng.next();
			modelNameList.add(category.getModelName());
		}
		Class clazz = ClassUtils
				.forName("com.selnotix.kmss.sys.simplecategory.service.ISysSimpleCategoryService");
		List list = SpringBeanUtil.getBeansForType(clazz);
		for (int i = 0; i < list.size(); i++) {
			Object obj = list.get(i);
			// A service without a DAO has no model name and is left out.
			if (obj instanceof IBaseService && ((IBaseService) obj).getBaseDao()!=null) {
				modelNameList.add(((IBaseService)obj).getBaseDao().getModelName());
			}
		}
		return modelNameList;
	}

	public ActionForward edit(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		KmssMessages messages = new KmssMessages();
		try {
 			// The edit page reads this list under the request attribute "modelNameList".
 			List modelNameList = getModelNameList();
            request.setAttribute("modelNameList", modelNameList);
			SysCategoryConfigForm appConfigForm = (SysCategoryConfigForm) form;
			Map<String, String> sysCategoryConfigMap = getSysCategoryConfigService()
					.findByKey();
			appConfigForm.setMap(sysCategoryConfigMap);
		} catch (Exception e) {
			messages.addError(e);
		}
		// On error the return page gets button 0 and the failure forward; otherwise the edit page
		// shows the loaded map.
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages).addButton(
					0).save(request);
			return mapping.findForward("failure");
		} else {

			return mapping.findForward("edit");
		}
	}

	public ActionForward saveConfig(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		KmssMessages messages = new KmssMessages();
		try {
			SysCategoryConfigForm appConfigForm = (SysCategoryConfigForm) form;
			// Log event type and model are set before logAdd so the entry is recorded against
			// SysCategoryConfig.
			UserOperHelper.appendEventType("-" + ResourceUtil
					.getString("table.SysCategoryConfig", "sys-category"));
			UserOperHelper.setModelNameAndModelDesc(SysCategoryConfig.class
					.getName());
			UserOperHelper.logAdd(SysCategoryConfig.class.getName());
			// Each save gets a fresh generated ID for its log record, and the submitted map is
			// attached to it.
			IUserAddOper addOper = UserOperContentHelper.putAdd(IDGenerator
					.generateID(), ResourceUtil.getString(
                    "table.SysCategoryConfig", "sys-category"), null);
			Map map = appConfigForm.getMap();
			addOper.putSimple("map", map);
			// The service's add replaces every stored pair with the contents of this map.
			getSysCategoryConfigService().add(appConfigForm.getMap());

		} catch (Exception e) {
			messages.addError(e);
		}
		// The return page is saved in both outcomes, with button 1, so success and failure pages
		// can show the messages.
		KmssReturnPage.getInstance(request).addMessages(messages).addButton(
				1).save(request);
		if (messages.hasError()) {
			return mapping.findForward("failure");
		}
		return mapping.findForward("success");
	}

}
