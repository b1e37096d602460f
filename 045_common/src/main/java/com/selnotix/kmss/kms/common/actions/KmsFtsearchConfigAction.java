/*
 * Serves the admin screens and the portal entry for search configurations tied to category
 * navigation. The create and edit screens get three JSON arrays in request attributes: searchable
 * modules, category modules and sortable properties. Modules are kept only when the part of their
 * class name after the last dot appears in the semicolon-separated list read from
 * SysFtsearchConfig. The edit screen also parses the loaded record's moduleContent and
 * propertyContent JSON, to pre-check saved modules and to list properties. index lists all
 * configurations with defaults first and picks the active one, and setDefault changes a record's
 * default flag and then redirects to that record.
 */
package com.selnotix.kmss.kms.common.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.exception.NoRecordException;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.kms.common.forms.KmsFtsearchConfigForm;
import com.selnotix.kmss.kms.common.model.KmsEntry;
import com.selnotix.kmss.kms.common.model.KmsFtsearchConfig;
import com.selnotix.kmss.kms.common.service.IKmsFtsearchConfigService;
import com.selnotix.kmss.kms.common.util.PluginUtil;
import com.selnotix.kmss.sys.config.design.SysConfigs;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.ftsearch.db.model.SysFtsearchConfig;
import com.selnotix.kmss.sys.ftsearch.expand.service.ISysFtsearchHotwordService;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;
import com.selnotix.kmss.web.action.ActionRedirect;

/**
 * 分类导航搜索配置 Action
 */
public class KmsFtsearchConfigAction extends ExtendAction {
	/**
	 * Filled lazily by getServiceImp from the bean container on first use and then reused;
	 * loadActionForm, index and setDefault all reach it through that method.
	 */
	protected IKmsFtsearchConfigService kmsFtsearchConfigService;
	protected ISysFtsearchHotwordService sysFtsearchHotwordService;

	@Override
	protected IBaseService getServiceImp(HttpServletRequest request) {
		if (kmsFtsearchConfigService == null) {
			kmsFtsearchConfigService = (IKmsFtsearchConfigService) getBean("kmsFtsearchConfigService");
		}
		return kmsFtsearchConfigService;
	}

	/**
	 * Fetches the hotword service by bean name on first call; index and getHotwords use only this
	 * getter, so the field is set before it is used.
	 */
	public ISysFtsearchHotwordService getSysFtsearchHotwordService() {
		if (sysFtsearchHotwordService == null) {
			sysFtsearchHotwordService = (ISysFtsearchHotwordService) getBean(
					"sysFtsearchHotwordService");
		}

		return sysFtsearchHotwordService;
	}

	/**
	 * Tells whether a short class name is in the configured model list. Each semicolon-separated
	 * entry is cut to the text after its last dot and compared exactly and case-sensitively. For
	 * example, the list "a.b.Foo;c.Bar" matches "Bar" but not "c.Bar". A null or empty list
	 * matches nothing.
	 */
	private boolean containModelName(String modelName) {
		String strModelNames = getFtSearchModelName();
		if (StringUtil.isNull(strModelNames)) {
			return false;
		}
		String[] ftModelNames = strModelNames.split(";");
		boolean flag = false;
		for (int i = 0; i < ftModelNames.length; i++) {
			String ftModelName = ftModelNames[i]
					.substring(ftModelNames[i].lastIndexOf(".") + 1);
			if (modelName.equals(ftModelName)) {
				flag = true;
				break;
			}
		}

		return flag;
	}

	/**
	 * Holds the list from the last successful read in getFtSearchModelName; when a read throws,
	 * the earlier value stays here and is returned.
	 */
	String ftSearchModelName = null;

	/**
	 * Reads the list from a new SysFtsearchConfig on each call. Exceptions are printed, not
	 * thrown, so callers always get a string or null.
	 */
	private String getFtSearchModelName() {
		try {
			SysFtsearchConfig sysFtsearchConfig = new SysFtsearchConfig();
			ftSearchModelName = sysFtsearchConfig.getFtSearchModelName();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ftSearchModelName;
	}

	/*
	 * 搜索服务初始化界面
	 * 
	 * @see com.selnotix.kmss.common.actions.ExtendAction#createNewForm
	 */
	@Override
	protected ActionForm createNewForm(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
					throws Exception {
		// A new record has no saved selection, so the modules carry no isChecked flag and the
		// property list starts empty.
		request.setAttribute("ftSearchModuleRange", findModules(request, null));
		request.setAttribute("ftSearchCategoryRange", findCategorys(request));
		request.setAttribute("ftSearchPropertyRange", new JSONArray());
		return form;
	}

	/*
	 * 搜索服务修改界面
	 * 
	 * @see com.selnotix.kmss.common.actions.ExtendAction#loadActionForm
	 */
	@Override
	protected void loadActionForm(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
					throws Exception {
		// The form is reset before conversion, so any field the model does not fill keeps its
		// default value.
		form.reset(mapping, request);
		IExtendForm rtnForm = null;
		// 获得主键id
		String id = request.getParameter("fdId");
		if (!StringUtil.isNull(id)) {
			// 从数据库中取出要修改的记录形成model
			IBaseModel model = getServiceImp(request).findByPrimaryKey(id, null,
					true);
			// 把model转化成actionForm
			if (model != null) {
				rtnForm = getServiceImp(request).convertModelToForm(
						(IExtendForm) form, model, new RequestContext(request));
			}
		}
		// A missing fdId and an id with no record both end here as NoRecordException.
		if (rtnForm == null) {
			throw new NoRecordException();
		}
		String moduleContent = ((KmsFtsearchConfigForm) rtnForm).getModuleContent();
		// moduleContent must parse as a JSON object keyed by full model class name, because
		// findModules looks up each module under that name.
		JSONObject json = JSONObject.fromObject(moduleContent);
		request.setAttribute("ftSearchModuleRange", findModules(request, json));
		request.setAttribute("ftSearchCategoryRange", findCategorys(request));
		request.setAttribute("ftSearchPropertyRange", findProperty(rtnForm));
		// 保存到request中
		request.setAttribute(getFormName(rtnForm, request), rtnForm);

	}

	/*
	 * 获取搜索范围
	 */
	private JSONArray findModules(HttpServletRequest request,
			JSONObject json) {
		Map ftsearches = SysConfigs.getInstance().getFtSearchs();
		JSONArray modules = new JSONArray();
		Iterator iter = ftsearches.keySet().iterator();
		while (iter.hasNext()) {
			String modelName = iter.next().toString();
			SysDictModel dict = SysDataDict.getInstance().getModel(modelName);
			if (dict != null) {
				String title = ResourceUtil.getString(dict.getMessageKey(),
						request.getLocale());
				String model = modelName
						.substring(modelName.lastIndexOf(".") + 1);
				// The match is on the short name, but the output keeps the full class name as
				// value and a title from the dictionary message key in the request locale.
				if (containModelName(model)) {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("value", modelName);
					jsonObject.put("moduleTitle", title);
					if (json != null) {
						JSONObject saved = json.optJSONObject(modelName);
						// isChecked is added only on the edit path. It is true when the saved JSON
						// holds a non-empty object under the module's full name, so {"x.Foo":{}}
						// leaves x.Foo unchecked.
						jsonObject.put("isChecked", saved != null && !saved.isEmpty());
					}
					modules.add(jsonObject);
				}
			}
		}
		return modules;
	}

	/*
	 * 获取分类导航范围
	 */
	private JSONArray findCategorys(HttpServletRequest request) {
		// Filters the same way as findModules but walks the plugin entries from PluginUtil and
		// adds no checked flag; entries with no dictionary model are skipped.
		JSONArray categoryArray = new JSONArray();
		List<KmsEntry> list = PluginUtil.getEntrys();
		boolean flag = false;
		for (KmsEntry kmsEntry : list) {
			String modelName = kmsEntry.getModelClass();
			SysDictModel dict = SysDataDict.getInstance().getModel(modelName);
			if (dict != null) {
				String title = ResourceUtil.getString(dict.getMessageKey(),
						request.getLocale());
				String model = modelName
						.substring(modelName.lastIndexOf(".") + 1);
				flag = containModelName(model);
				if (flag) {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("value", modelName);
					jsonObject.put("moduleTitle", title);
					categoryArray.add(jsonObject);
				}
			}
		}

		return categoryArray;
	}

	/*
	 * 渲染排序组件属性
	 */
	private JSONArray findProperty(IExtendForm rtnForm) {
		// propertyContent must be a JSON object whose values are objects with id, title and type.
		// getString throws when one of these is missing, and loadActionForm passes that error on.
		// Each entry becomes {value, text, type}, in key order.
		String propertyContent = ((KmsFtsearchConfigForm) rtnForm)
				.getPropertyContent();
		JSONObject propertyJSON = JSONObject.fromObject(propertyContent);
		Iterator propertyIt = propertyJSON.keys();
		JSONArray propertys = new JSONArray();
		while (propertyIt.hasNext()) {
			JSONObject property = new JSONObject();
			JSONObject obj = propertyJSON.getJSONObject(propertyIt.next()
					.toString());
			property.accumulate("value", obj.getString("id"));
			property.accumulate("text", obj.getString("title"));
			property.accumulate("type", obj.getString("type"));
			propertys.element(property);
		}
		return propertys;
	}

	public ActionForward index(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		// Any exception in the try block is collected, not thrown; after the timing log the user
		// is sent to the failure page.
		TimeCounter.logCurrentTime("Action-index", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
			List<String> hotwords = getSysFtsearchHotwordService().getHotword();
			request.setAttribute("hotwordList", hotwords);
			List<KmsFtsearchConfig> searchs = null;
			IBaseService kmsFtsearchConfigService = (IBaseService) SpringBeanUtil
					.getBean("kmsFtsearchConfigService");
			// Sorted with default configurations first, so a current default, if there is one,
			// heads searchList.
			searchs = kmsFtsearchConfigService.findList(null,
					"kmsFtsearchConfig.fdIsDefault desc");
			if (searchs == null) {
				searchs = new ArrayList<KmsFtsearchConfig>();
			}
			JSONArray searchList = new JSONArray();
			for (int i = 0; i < searchs.size(); i++) {
				KmsFtsearchConfig ksearch = searchs.get(i);
				JSONObject search = new JSONObject();
				// The record id, not a class name, goes under the modelClass key.
				search.put("modelClass", ksearch.getFdId());
				search.put("searchText", ksearch.getDocSubject());
				searchList.add(search);
			}
			request.setAttribute("searchList", searchList);
			String ftSearchId = request.getParameter("ftSearchId");
			String whereBlock = "";
			// Without an explicit ftSearchId, the first configuration flagged as default becomes
			// configId; when none is flagged, configId is left unset.
			if (StringUtil.isNull(ftSearchId)) {
				HQLInfo hqlInfo = new HQLInfo();
				whereBlock = "kmsFtsearchConfig.fdIsDefault is true";
				hqlInfo.setWhereBlock(whereBlock);
				List<KmsFtsearchConfig> list = getServiceImp(request).findList(
						hqlInfo);
				if (list.size() > 0) {
					KmsFtsearchConfig kmsFtsearchConfig = list.get(0);
					request.setAttribute("configId",
							kmsFtsearchConfig.getFdId());
				}
			} else {
				request.setAttribute("configId", ftSearchId);
			}

		} catch (Exception e) {
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-index", false, getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return mapping.findForward("failure");
		}
		return mapping.findForward("index");
	}

	/**
	 * Wraps the hotword list as {"itemList":[...]}; if fetching fails, it returns an empty object.
	 */
	private JSONObject getHotwords() {
		JSONObject object = new JSONObject();
		try {
			List<String> hotwords = getSysFtsearchHotwordService().getHotword();
			object.put("itemList", JSONArray.fromObject(hotwords));
		} catch (Exception e) {
			e.printStackTrace();
		}

		return object;
	}

	/**
	 * 设置默认搜索
	 */
	public ActionForward setDefault(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
					throws Exception {
		TimeCounter.logCurrentTime("Action-setDefault", true, getClass());
		KmssMessages messages = new KmssMessages();
		ActionRedirect actionRedirect = new ActionRedirect();
		try {
			String fdId = request.getParameter("fdId");
			if (StringUtil.isNotNull(fdId)) {
				String fdIsSetDefault = request.getParameter("fdIsSetDefault");
				if (StringUtil.isNotNull(fdIsSetDefault)) {
					KmsFtsearchConfig kmsFtsearchConfig = (KmsFtsearchConfig) getServiceImp(
							request).findByPrimaryKey(fdId, null, true);
					// Only the exact string "true" sets the default, through the service's
					// two-argument update with TRUE; any other non-empty value clears the flag
					// with a plain update.
					if (Boolean.TRUE.toString().equals(fdIsSetDefault)) {
						kmsFtsearchConfig.setFdIsDefault(Boolean.TRUE);
						((IKmsFtsearchConfigService) getServiceImp(request))
								.update(kmsFtsearchConfig, Boolean.TRUE);
					} else {
						kmsFtsearchConfig.setFdIsDefault(Boolean.FALSE);
						getServiceImp(request).update(kmsFtsearchConfig);
					}
					// After either update the redirect points at the record's model URL.
					actionRedirect.setPath(ModelUtil.getModelUrl(kmsFtsearchConfig));
				}
			}
		} catch (Exception e) {
			messages.addError(e);
		}

		TimeCounter.logCurrentTime("Action-setDefault", false, getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return getActionForward("failure", mapping, form, request, response);
		} else {
			return actionRedirect;
		}
	}

}
