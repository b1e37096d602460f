/*
 * Loads and saves form permission configurations, each stored as one JSON string tied to an
 * application model or to a flow. load resolves the model, either from the flow or directly. For a
 * flow it sorts the process nodes and publishes the editable ones as JSON node and menu lists,
 * then publishes the form dictionary data and the stored configuration. ajaxSave finds the
 * configuration the same way, then updates it or creates a new one linked to the model and flow.
 * When both ids are sent, the model-id lookups run second and replace what the flow lookup found.
 * Services are looked up on first use and cached in fields.
 */
package com.selnotix.kmss.sys.modeling.auth.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.sys.lbpm.engine.api.ProcessDefinitionHolder;
import com.selnotix.kmss.sys.lbpm.engine.builder.NodeDefinition;
import com.selnotix.kmss.sys.lbpmservice.api.LbpmService;
import com.selnotix.kmss.sys.modeling.auth.model.SysModelingRightConfig;
import com.selnotix.kmss.sys.modeling.auth.service.ISysModelingRightConfigService;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppFlow;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;
import com.selnotix.kmss.sys.modeling.base.service.IModelingAppFlowService;
import com.selnotix.kmss.sys.modeling.base.service.IModelingAppModelService;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class SysModelingXformRightConfigAction extends ExtendAction {

	/**
	 * Sent with the flow to getDefinitionByTemplate to pick the process definition.
	 */
	private final static String TEMP_SETKEY = "modelingApp";
	protected ISysModelingRightConfigService sysModelingRightConfigService;

	@Override
	protected ISysModelingRightConfigService getServiceImp(
			HttpServletRequest request) {
		if (sysModelingRightConfigService == null) {
			sysModelingRightConfigService = (ISysModelingRightConfigService) getBean(
					"sysModelingRightConfigService");
		}
		return sysModelingRightConfigService;
	}

	private IModelingAppModelService modelingAppModelService;
	private IModelingAppFlowService modelingAppFlowService;

	private LbpmService lbpmService;

	protected IModelingAppModelService getModelingAppModelService() {
		if (modelingAppModelService == null) {
			modelingAppModelService = (IModelingAppModelService) getBean(
					"modelingAppModelService");
		}
		return modelingAppModelService;
	}

	protected IModelingAppFlowService getModelingAppFlowService() {
		if (modelingAppFlowService == null) {
			modelingAppFlowService = (IModelingAppFlowService) getBean(
					"modelingAppFlowService");
		}
		return modelingAppFlowService;
	}

	protected LbpmService getLbpmService() {
		if (lbpmService == null) {
			lbpmService = (LbpmService) getBean("lbpmService");
		}
		return lbpmService;
	}

	public ActionForward load(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		TimeCounter.logCurrentTime("Action-load", true, getClass());
		KmssMessages messages = new KmssMessages();
		boolean hasFlow = false;
		try {
			String fdAppModelId = request.getParameter("fdAppModelId");
			String fdAppFlowId = request.getParameter("fdAppFlowId");
			ModelingAppModel mam = null;
			SysModelingRightConfig mrc = null;
			// A flow id sets hasFlow, which later selects the "load4Flow" view.
			if (StringUtil.isNotNull(fdAppFlowId)) {
				ModelingAppFlow appFlow = (ModelingAppFlow) getModelingAppFlowService()
						.findByPrimaryKey(fdAppFlowId);
				mrc = getServiceImp(request)
						.getModelingRightConfigByFlowId(fdAppFlowId);
				mam = appFlow.getFdModel();
				hasFlow = true;

				ProcessDefinitionHolder pdholder = getLbpmService()
						.getDefinitionByTemplate(appFlow, TEMP_SETKEY);
				JSONArray ja = new JSONArray();
				JSONArray menus = new JSONArray();
				// Sorts the definition's node list in place, first by id length and then
				// lexically, so "N2" (length 2) comes before "N10" (length 3). If either id is
				// empty the comparator returns -1.
				Collections.sort(pdholder.getDefinition().getNodes(),
						new Comparator<NodeDefinition>() {
							@Override
							public int compare(NodeDefinition arg0,
									NodeDefinition arg1) {
								if (StringUtil.isNotNull(arg0.getId())
										&& StringUtil
												.isNotNull(arg1.getId())) {
									if (arg0.getId()
											.length() == arg1.getId()
													.length()) {
										return arg0.getId()
												.compareTo(arg1.getId());
									}
									return arg0.getId().length()
											- arg1.getId().length();
								}
								return -1;
							}
						});
				for (NodeDefinition nd : pdholder.getDefinition().getNodes()) {
					// Only these six node types go into the node and menu lists; any other type is
					// skipped.
					if ("draftNode".equals(nd.getType())
							|| "reviewNode".equals(nd.getType())
							|| "signNode".equals(nd.getType())
							|| "adHocSubFlowNode".equals(nd.getType())
							|| "freeSubFlowNode".equals(nd.getType())
							|| "embeddedSubFlowNode".equals(nd.getType())) {
						JSONObject jo = new JSONObject();
						// The node list uses the localized name, while the menu text below uses
						// the plain nd.getName().
						String nodeName = getNodeNameByLang(nd,
								UserUtil.getKMSSUser().getLocale());
						jo.accumulate("id", nd.getId());
						jo.accumulate("name",
								nd.getId() + "." + nodeName);
						jo.accumulate("type", nd.getType());
						ja.add(jo);
						JSONObject menu = new JSONObject();
						menu.accumulate("text", nd.getId() + "." + nd.getName());
						// Each menu entry calls the page function renderAuthCfg with the node id.
						menu.accumulate("href", "javascript:" + "renderAuthCfg('"
								+ nd.getId() + "');");
						menus.add(menu);
					}
				}
				// toString(2) writes the JSON indented by two spaces.
				request.setAttribute("nodes", ja.toString(2));
				request.setAttribute("menus", menus.toString(2));

			}
			// A model id replaces mam and mrc even when a flow id already set them.
			if (StringUtil.isNotNull(fdAppModelId)) {
				mam = (ModelingAppModel) getModelingAppModelService()
						.findByPrimaryKey(fdAppModelId);
				mrc = getServiceImp(request)
						.getModelingRightConfigByModelId(fdAppModelId);
			}

			// If neither id was sent, mam is still null, so this throws and the request goes to
			// the failure forward.
			request.setAttribute("xform", getModelingAppModelService()
					.getFormDictDataByAppModelId(mam.getFdId()).toString(2));
			// "{}" stands in when there is no stored configuration or its JSON is empty.
			String cfgJson = "{}";
			if (mrc != null && StringUtil.isNotNull(mrc.getFdJson())) {
				cfgJson = mrc.getFdJson();
			}
			request.setAttribute("cfgJson", cfgJson);
		} catch (Exception e) {
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-load", false, getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return getActionForward("failure", mapping, form, request,
					response);
		}
		// hasFlow is checked only after the error check, so a failing flow request still goes to
		// "failure".
		if (hasFlow) {
			return getActionForward("load4Flow", mapping, form, request,
					response);
		}
		return getActionForward("load", mapping, form, request, response);
	}

	/**
	 * 异步保存结果数据
	 */
	public ActionForward ajaxSave(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject json = new JSONObject();
		try {
			String fdAppModelId = request.getParameter("fdAppModelId");
			String fdAppFlowId = request.getParameter("fdAppFlowId");
			String cfgJson = request.getParameter("cfgJson");
			SysModelingRightConfig mrc = null;
			ModelingAppModel mam = null;
			ModelingAppFlow appFlow = null;
			if (StringUtil.isNotNull(fdAppFlowId)) {
				mrc = getServiceImp(request)
						.getModelingRightConfigByFlowId(fdAppFlowId);
				appFlow = (ModelingAppFlow) getModelingAppFlowService()
						.findByPrimaryKey(fdAppFlowId);
				mam = appFlow.getFdModel();
			}

			// As in load, the model-id lookup runs last and wins when both ids are present.
			if (StringUtil.isNotNull(fdAppModelId)) {
				mam = (ModelingAppModel) getModelingAppModelService()
						.findByPrimaryKey(fdAppModelId);
				mrc = getServiceImp(request)
						.getModelingRightConfigByModelId(fdAppModelId);
			}

			// A new configuration gets whatever model and flow were resolved; with only a model
			// id, appFlow stays null.
			if (mrc == null) {
				mrc = new SysModelingRightConfig();
				mrc.setFdModelingAppModel(mam);
				mrc.setFdModelingAppFlow(appFlow);
				mrc.setFdJson(cfgJson);
				getServiceImp(request).add(mrc);
			} else {
				mrc.setFdJson(cfgJson);
				getServiceImp(request).update(mrc);
			}
			// errcode 0 signals success; the catch below sets 1 with the localized error text plus
			// the exception message.
			json.put("errcode", 0);
			json.put("errmsg",
					ResourceUtil.getString(
							"sys-modeling-auth:sysModelingAuth.saveRoleAuth.form.set.success"));
		} catch (Exception ex) {
			json.put("errcode", 1);
			json.put("errmsg",
					ResourceUtil.getString(
							"sys-modeling-auth:sysModelingAuth.saveRoleAuth.form.set.error")
							+ ex.getMessage());
		}
		response.setContentType("application/jsonp");
		response.setCharacterEncoding("utf-8");
		response.getWriter().write(json.toString());
		return null;

	}

	/**
	 * Returns the node's plain name unless language support is switched on in config and the
	 * node's langs JSON holds a "nodeName" array with a matching language entry.
	 */
	private String getNodeNameByLang(NodeDefinition nd, Locale locale) {
		String nodeName = nd.getName();
		if (locale == null) {
			return nodeName;
		}
		if ("true".equals(
				ResourceUtil.getKmssConfigString("kmss.lang.suportEnabled"))
				&& StringUtil.isNotNull(nd.getLangs())) {
			JSONObject jo = JSONObject.fromObject(nd.getLangs());
			if (jo.containsKey("nodeName")) {
				String lang = locale.getLanguage();
				// Builds a tag such as "zh-CN": getLanguage gives "zh" with no hyphen, so Locale
				// zh_CN's toString "zh_CN" becomes "zh-CN".
				if (!lang.contains("-")) {
					lang = locale.toString().replace("_", "-");
				}
				// Reached when toString has no underscore, such as a locale with no country, and
				// joins language and country with "-".
				if (!lang.contains("-")) {
					lang = locale.getLanguage() + "-" + locale.getCountry();
				}
				JSONArray langArrays = jo.getJSONArray("nodeName");
				Iterator iterator = langArrays.iterator();
				while (iterator.hasNext()) {
					Object jsonObj = iterator.next();
					JSONObject langObj = (JSONObject) jsonObj;
					String langStr = langObj.getString("lang");
					String langName = langObj.getString("value");
					// The first entry whose lang equals the tag wins; if none matches, the plain
					// name is returned.
					if (lang.equals(langStr)) {
						nodeName = langName;
						return nodeName;
					}
				}
			}
		}
		return nodeName;
	}
}
