/*
 * Web action that supplies JSON entries to the scope selectors of workflow authorization, stored
 * in the request attribute "lui-source". getAllList reshapes the scope tree service's data list
 * into label, fdId, param and nodeType entries, optionally filtered by keyword. pathList takes the
 * flow definitions whose module message key equals moduleKey and emits one module entry for each.
 * When categoryId is given, it also adds that category and its ancestors, root first. The kind of
 * category is decided by reflection on the template model class: simple categories load through
 * this action's own DAO, global ones through sysCategoryMainService. Each method forwards to
 * "lui-source", or to "failure" with messages when an exception is caught.
 */
package com.selnotix.kmss.sys.lbpmext.authorize.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.model.IBaseTemplateModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.sys.category.model.SysCategoryMain;
import com.selnotix.kmss.sys.config.design.SysCfgFlowDef;
import com.selnotix.kmss.sys.config.design.SysConfigs;
import com.selnotix.kmss.sys.lbpmext.authorize.service.ILbpmAuthorizeScopeService;
import com.selnotix.kmss.sys.simplecategory.interfaces.SimpleCategoryUtil;
import com.selnotix.kmss.sys.simplecategory.model.ISysSimpleCategoryModel;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import com.selnotix.kmss.util.ClassUtils;

public class LbpmAuthorizeScopeAction extends ExtendAction {

	private static Log logger = LogFactory.getLog(LbpmAuthorizeScopeAction.class);

	/**
	 * Created on first use by getServiceImp. pathList uses only its base DAO, to load
	 * simple-category templates by id and model name.
	 */
	protected ILbpmAuthorizeScopeService lbpmAuthorizeScopeService;

	@Override
	protected IBaseService getServiceImp(HttpServletRequest request) {
		if (lbpmAuthorizeScopeService == null) {
			lbpmAuthorizeScopeService = (ILbpmAuthorizeScopeService) getBean("lbpmAuthorizeScopeService");
		}
		return lbpmAuthorizeScopeService;
	}

	// 全部列表选择器，流程列表
	public ActionForward getAllList(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		KmssMessages messages = new KmssMessages();
		try {
			JSONArray array = new JSONArray();
			String keyword = request.getParameter("keyword");

			IXMLDataBean lbpmAuthorizeScopeTreeService = (IXMLDataBean) SpringBeanUtil
					.getBean("lbpmAuthorizeScopeTreeService");
			List<?> results = lbpmAuthorizeScopeTreeService
					.getDataList(new RequestContext(request));

			for (int i = 0; i < results.size(); i++) {
				Map<String, String> map = (Map<String, String>) results.get(i);
				// The keyword test is a case-sensitive substring match on the entry's text.
				if (StringUtil.isNotNull(keyword)) {
					if (!map.get("text").contains(keyword)) {
						continue;
					}
				}
				String beanName = map.get("beanName");
				JSONObject json = new JSONObject();
				json.put("label", map.get("text"));
				json.put("fdId", map.get("value"));
				// param is the part of beanName from the first "&" onward, including the "&". For
				// example, "x&categoryId=1" gives param "&categoryId=1" and nodeType CATEGORY,
				// while a beanName with no "&" gives an empty param and TEMPLATE.
				json.put("param",
						beanName.contains("&") ? beanName.substring(beanName
								.indexOf("&")) : "");
				json.put("nodeType", beanName.contains("&") ? "CATEGORY"
						: "TEMPLATE");
				array.add(json);
			}

			// The whole array is stored as JSON text for the "lui-source" forward to render.
			request.setAttribute("lui-source", array.toString());
		} catch (Exception e) {
			messages.addError(e);
		}

		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return mapping.findForward("failure");
		} else {
			return mapping.findForward("lui-source");
		}
	}

	// 工作流路径列表
	@SuppressWarnings({ "unchecked" })
	public ActionForward pathList(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		KmssMessages messages = new KmssMessages();
		try {
			JSONArray array = new JSONArray();
			List<SysCfgFlowDef> allFlowDef = SysConfigs.getInstance()
					.getAllFlowDef();
			String categoryId = request.getParameter("categoryId");
			String moduleKey = request.getParameter("moduleKey");
			String authType = request.getParameter("authType");
			for (SysCfgFlowDef sysCfgFlowDef : allFlowDef) {
				// moduleKey is required: if the parameter is absent, equals is called on null, and
				// the resulting exception ends in the failure forward.
				if (!moduleKey.equals(sysCfgFlowDef.getModuleMessageKey())) {
					continue;
				}
				String moduleMessages = sysCfgFlowDef.getModuleMessageKey();
				String moduleMessage = null;
				if (StringUtil.isNotNull(moduleMessages)) {
					moduleMessage = ResourceUtil.getString(moduleMessages);
				}

				JSONObject json = new JSONObject();
				// fdId and param are query-string fragments rather than ids. Only showText is
				// escaped here, while modelName is concatenated as it is.
				json.put(
						"fdId",
						"&modelName=" + sysCfgFlowDef.getModelName()
								+ "&showText="
								+ StringUtil.escape(moduleMessage));
				json.put("param", "&moduleKey="
						+ sysCfgFlowDef.getModuleMessageKey());
				json.put("label", moduleMessage);
				array.add(json);

				// Without categoryId, each matching flow definition contributes only its module
				// entry.
				if (StringUtil.isNotNull(categoryId)) {
					JSONArray cate = new JSONArray();
					// 是否实现ISysSimpleCategoryModel接口
					if (isSimpleCategory(sysCfgFlowDef.getTemplateModelName())) {
						// The category id is looked up under the flow definition's template model
						// name, so a category from another module yields null and no entries.
						IBaseModel templateModel = getServiceImp(request)
								.getBaseDao().findByPrimaryKey(categoryId,
										sysCfgFlowDef.getTemplateModelName(),
										true);
						// 类别模板存在
						if (templateModel != null) {
							// 类别模板存在，且类别可用（fdIsAvailable属性为false则不可用）
							boolean bool = false;
							// The category is skipped only when fdIsAvailable is readable and its
							// string form is "false". A missing or null property counts as
							// available, and the module entry above is still emitted either way.
							if (PropertyUtils.isReadable(templateModel,
									"fdIsAvailable")) {
								Object fdIsAvailable = PropertyUtils.getProperty(
										templateModel, "fdIsAvailable");
								if (fdIsAvailable != null) {
									if ("false".equals(fdIsAvailable
											.toString()))
										bool = true;
								}
							}
							if (!bool) {
								if (templateModel instanceof ISysSimpleCategoryModel) {

									ISysSimpleCategoryModel baseTemplateModel = (ISysSimpleCategoryModel) templateModel;
									if (baseTemplateModel != null) {
										JSONObject json2 = new JSONObject();

										json2.put(
												"fdId",
												"&categoryId="
														+ baseTemplateModel
																.getFdId()
														+ "&categoryName="
														+ StringUtil
																.escape(baseTemplateModel
																		.getFdName())
														+ "&modelName="
														+ sysCfgFlowDef
																.getModelName()
														+ "&moduleName="
														+ moduleMessage
														+ "&showText="
														+ StringUtil
																.escape(moduleMessage
																		+ "/"
																		+ SimpleCategoryUtil
																				.getCategoryPathName(baseTemplateModel)));
										// Simple-category entries carry the request's authType,
										// whereas global-category entries below always send
										// authType=00.
										json2.put(
												"param",
												"&moduleKey="
														+ sysCfgFlowDef
																.getModuleMessageKey()
														+ "&authType="
														+ authType
														+ "&categoryId="
														+ baseTemplateModel
																.getFdId());
										json2.put("label",
												baseTemplateModel.getFdName());
										cate.add(json2);

									}
									// Walks up the tree while the parent is also a simple
									// category, adding one entry per ancestor, so cate runs from
									// the selected category up to the root.
									while (baseTemplateModel.getFdParent() != null
											&& (baseTemplateModel.getFdParent() instanceof ISysSimpleCategoryModel)) {

										baseTemplateModel = (ISysSimpleCategoryModel) baseTemplateModel
												.getFdParent();
										JSONObject json2 = new JSONObject();
										json2.put(
												"fdId",
												"&categoryId="
														+ baseTemplateModel
																.getFdId()
														+ "&categoryName="
														+ StringUtil
																.escape(baseTemplateModel
																		.getFdName())
														+ "&modelName="
														+ sysCfgFlowDef
																.getModelName()
														+ "&moduleName="
														+ moduleMessage
														+ "&showText="
														+ StringUtil
																.escape(moduleMessage
																		+ "/"
																		+ SimpleCategoryUtil
																				.getCategoryPathName(baseTemplateModel)));
										json2.put(
												"param",
												"&moduleKey="
														+ sysCfgFlowDef
																.getModuleMessageKey()
														+ "&authType="
														+ authType
														+ "&categoryId="
														+ baseTemplateModel
																.getFdId());
										json2.put("label",
												baseTemplateModel.getFdName());
										cate.add(json2);
									}
								}
							}
						}
					} else if (isGlobalCategory(sysCfgFlowDef
							.getTemplateModelName())) {
						IBaseService baseservice = (IBaseService) getBean("sysCategoryMainService");
						// Global categories are looked up by id through sysCategoryMainService
						// instead of the template DAO.
						SysCategoryMain sysCategoryMain = (SysCategoryMain) baseservice
								.findByPrimaryKey(categoryId);
						// 类别模板存在
						if (sysCategoryMain != null) {
							JSONObject json2 = new JSONObject();
							json2.put("label", sysCategoryMain.getFdName());
							json2.put("param",
									"&moduleKey="
											+ sysCfgFlowDef
													.getModuleMessageKey()
											+ "&authType=00"
											+ "&categoryId="
											+ sysCategoryMain.getFdId());

							json2.put(
									"fdId",
									"&categoryId="
											+ sysCategoryMain.getFdId()
											+ "&categoryName="
											+ StringUtil
													.escape(sysCategoryMain
															.getFdName())
											+ "&modelName="
											+ sysCfgFlowDef.getModelName()
											+ "&moduleName="
											+ moduleMessage
											+ "&showText="
											+ StringUtil
													.escape(moduleMessage
															+ "/"
															+ getShowText(sysCategoryMain)));
							cate.add(json2);

							// Each ancestor is cast to SysCategoryMain and gets an entry in the
							// same format, again ordered from the child to the root.
							while (sysCategoryMain.getFdParent() != null) {

								sysCategoryMain = (SysCategoryMain) sysCategoryMain
										.getFdParent();
								JSONObject json3 = new JSONObject();
								json3.put("label", sysCategoryMain.getFdName());
								json3.put("param",
										"&moduleKey="
												+ sysCfgFlowDef
														.getModuleMessageKey()
												+ "&authType=00"
												+ "&categoryId="
												+ sysCategoryMain.getFdId());
								json3.put(
										"fdId",
										"&categoryId="
												+ sysCategoryMain.getFdId()
												+ "&categoryName="
												+ StringUtil
														.escape(sysCategoryMain
																.getFdName())
												+ "&modelName="
												+ sysCfgFlowDef.getModelName()
												+ "&moduleName="
												+ moduleMessage
												+ "&showText="
												+ StringUtil
														.escape(moduleMessage
																+ "/"
																+ getShowText(sysCategoryMain)));
								cate.add(json3);
							}
						}
					}
					// Reversing puts the root first. For example, C under B under A builds [C, B,
					// A], which becomes [A, B, C] and is appended after this module's entry.
					Collections.reverse(cate);
					array.addAll(cate);
				}

			}

			request.setAttribute("lui-source", array.toString());
		} catch (Exception e) {
			messages.addError(e);
		}

		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return mapping.findForward("failure");
		} else {
			return mapping.findForward("lui-source");
		}
	}

	// 获得分类路径"/"连接线
	private String getShowText(SysCategoryMain sysCategoryMain) {
		// Builds the path from the root down to this category, joined by "/". For A above B above
		// C, a call for C returns "A/B/C". The walk goes through getHbmParent until it reaches
		// null.
		String rtnVal = sysCategoryMain.getFdName();
		SysCategoryMain parentCategory = (SysCategoryMain) sysCategoryMain
				.getHbmParent();
		while (parentCategory != null) {
			rtnVal = parentCategory.getFdName() + "/" + rtnVal;
			parentCategory = (SysCategoryMain) parentCategory.getHbmParent();
		}
		return rtnVal;
	}

	/**
	 * A class that cannot be loaded is logged and treated as not simple. If the global check then
	 * fails the same way, pathList adds no category entries for that flow definition.
	 */
	private boolean isSimpleCategory(String templateModelName) {
		try {
			Class<?> clazz = ClassUtils.forName(templateModelName);
			return ISysSimpleCategoryModel.class.isAssignableFrom(clazz);
		} catch (ClassNotFoundException e) {
			logger.error("加载Class '" + templateModelName + "' 出现错误：", e);
		}
		return false;
	}

	/**
	 * pathList tries this only after isSimpleCategory returns false, so a class that matches both
	 * interfaces is handled as a simple category.
	 */
	private boolean isGlobalCategory(String templateModelName) {
		try {
			Class<?> clazz = ClassUtils.forName(templateModelName);
			return IBaseTemplateModel.class.isAssignableFrom(clazz);
		} catch (ClassNotFoundException e) {
			logger.error("加载Class '" + templateModelName + "' 出现错误：", e);
		}
		return false;
	}

}
