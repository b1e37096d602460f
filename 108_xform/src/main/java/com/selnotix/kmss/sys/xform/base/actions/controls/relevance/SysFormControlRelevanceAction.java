/*
 * Backs the relevance control of a form: it lets a user browse configured business modules, their
 * categories or templates and the documents under them, and returns pages of documents to link.
 * Most endpoints start from the request parameters extendXmlPath and fdControlId, which locate the
 * control's '<fdControlId>_config' property in a form dictionary; its settings JSON supplies the
 * module range, the isUseNew switch, document status codes and input-parameter mappings. Range
 * entries are module keys or 'key|templateId' pairs, and they decide which modules appear, which
 * templates or categories are listed and which template ids restrict document queries. Tree
 * endpoints build JSON nodes from the relevance configuration and the category and template
 * tables, filtered by the user's category rights. List endpoints build one HQLInfo, append
 * template, status, range and input-parameter conditions in that order, page through the target
 * model's service and rewrite each row by a fixed column layout.
 */
package com.selnotix.kmss.sys.xform.base.actions.controls.relevance;

import com.google.api.client.util.ArrayMap;
import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.exception.KmssException;
import com.selnotix.kmss.common.exception.UnexpectedRequestException;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.model.IBaseTemplateModel;
import com.selnotix.kmss.common.model.IBaseTreeModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.constant.SysAuthConstant;
import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.sys.authorization.constant.ISysAuthConstant;
import com.selnotix.kmss.sys.authorization.interfaces.SysAuthAreaUtils;
import com.selnotix.kmss.sys.authorization.util.SysAuthAreaHelper;
import com.selnotix.kmss.sys.category.interfaces.ConfigUtil;
import com.selnotix.kmss.sys.category.model.SysCategoryMain;
import com.selnotix.kmss.sys.category.service.ISysCategoryMainService;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.sys.config.dict.SysDictComplexProperty;
import com.selnotix.kmss.sys.config.dict.SysDictIdProperty;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.config.model.SysConfigParameters;
import com.selnotix.kmss.sys.doc.model.SysDocBaseInfo;
import com.selnotix.kmss.sys.language.utils.SysLangUtil;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.log.util.oper.UserOperContentHelper;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendModel;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendProperty;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendSimpleProperty;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendSubTableProperty;
import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataModel;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.profile.model.SysCommonSensitiveConfig;
import com.selnotix.kmss.sys.simplecategory.interfaces.SimpleCategoryUtil;
import com.selnotix.kmss.sys.simplecategory.model.ISysSimpleCategoryModel;
import com.selnotix.kmss.sys.xform.base.model.SysFormDefaultSwitch;
import com.selnotix.kmss.sys.xform.base.model.SysFormRelevanceLog;
import com.selnotix.kmss.sys.xform.base.model.SysFormRelevanceNode;
import com.selnotix.kmss.sys.xform.base.model.SysFormTemplate;
import com.selnotix.kmss.sys.xform.base.service.controls.relevance.ISysFormRelevanceDataService;
import com.selnotix.kmss.sys.xform.base.service.controls.relevance.ISysFormRelevanceService;
import com.selnotix.kmss.sys.xform.base.service.controls.relevance.spring.SysFormMainRelevanceContext;
import com.selnotix.kmss.sys.xform.interfaces.ISysFormRelevanceInfoConverter;
import com.selnotix.kmss.sys.xform.service.DictLoadService;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.HQLUtil;
import com.selnotix.kmss.util.HibernateUtil;
import com.selnotix.kmss.util.KmssMessage;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;
import com.sunbor.web.tag.Page;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Query;
import com.selnotix.kmss.util.ClassUtils;

/**
 * Each public method that takes mapping, form, request and response is a request endpoint; results
 * reach the view through request attributes such as 'lui-source', 'queryPage' and 'modelPath', or
 * are written straight to the response.
 */
public class SysFormControlRelevanceAction extends ExtendAction {

	private static Log logger = LogFactory
			.getLog(SysFormControlRelevanceAction.class);

	/**
	 * Cached relevance service, filled on first use by getServiceImp.
	 */
	protected ISysFormRelevanceService sysFormRelevanceService;

	/**
	 * Looks up the 'sysFormRelevanceService' bean on first use and keeps it in the field. The
	 * request argument is not read, which is why getTargetService can pass null.
	 */
	@Override
	protected ISysFormRelevanceService getServiceImp(HttpServletRequest request) {
		if (sysFormRelevanceService == null) {
			sysFormRelevanceService = (ISysFormRelevanceService) getBean(
					"sysFormRelevanceService");
		}
		return sysFormRelevanceService;
	}

	/**
	 * Does no work besides writing start and end timing marks; the dialog page is resolved from
	 * the 'displayDialog' forward.
	 */
	public ActionForward relevanceDialog(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		TimeCounter.logCurrentTime("Action-relevanceDialog", true, getClass());
		TimeCounter.logCurrentTime("Action-relevanceDialog", false, getClass());
		return getActionForward("displayDialog", mapping, form, request,
				response);
	}

	/**
	 * Finds the control's '<fdControlId>_config' property by a case-insensitive name match, among
	 * the top-level properties and one level down among each sub-table's element properties.
	 * Returns true only when its settings JSON has an 'isUseNew' value whose string is exactly
	 * 'true'. No extendXmlPath, no matching property, empty settings, a missing key or JSON that
	 * fails to parse all give false. Example: {"isUseNew":"true","modelRange":"a|t1"} gives true;
	 * {"modelRange":"a"} gives false.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private boolean isUseNew(HttpServletRequest request) {
		String fileName = request.getParameter("extendXmlPath");
		if (StringUtil.isNull(fileName)) {
			return false;
		}
		String fdControlId = request.getParameter("fdControlId");
		DictLoadService sysFormDictLoadService = (DictLoadService) SpringBeanUtil
				.getBean("sysFormDictLoadService");
		SysDictExtendModel extendModel = sysFormDictLoadService
				.loadExistFileDict(fileName);
		// Stays empty when no property matches, which falls through to the final false.
		String customElementProperties = "";
		List<SysDictCommonProperty> comPropertyList = extendModel
				.getPropertyList();
		for (SysDictCommonProperty dictProperty : comPropertyList) {
			if (dictProperty instanceof SysDictExtendSimpleProperty) {
				if (dictProperty.getName().equalsIgnoreCase(
						fdControlId + "_config")) {
					customElementProperties = ((SysDictExtendSimpleProperty) dictProperty)
							.getCustomElementProperties();
					break;
				}
			} else if (dictProperty instanceof SysDictExtendSubTableProperty) {
				// Only one level of nesting is searched here; findPropertyListByControlId recurses
				// into deeper sub-tables.
				List<SysDictCommonProperty> propertyList = ((SysDictExtendSubTableProperty) dictProperty)
						.getElementDictExtendModel().getPropertyList();
				boolean bool = false;
				for (SysDictCommonProperty commonProperty : propertyList) {
					if (commonProperty instanceof SysDictExtendSimpleProperty) {
						if (commonProperty.getName().equalsIgnoreCase(
								fdControlId + "_config")) {
							customElementProperties = ((SysDictExtendSimpleProperty) commonProperty)
									.getCustomElementProperties();
							bool = true;
							break;
						}
					}
				}
				// The inner break leaves only the sub-table loop, so this flag carries the hit out
				// of the outer loop too.
				if (bool) {
					break;
				}
			}
		}
		if (StringUtil.isNotNull(customElementProperties)) {
			try {
				JSONObject json = JSONObject.fromObject(customElementProperties);
				if (!json.containsKey("isUseNew")) {
					return false;
				} else {
					if (!json.getString("isUseNew").equals("true"))
						return false;
					return true;
				}

			} catch (Exception e) {
				return false;
			}

		}
		return false;
	}

	/**
	 * Returns the control's range string, or an empty string when the request names no dictionary
	 * file. Callers trim it and split it on commas, so it is a comma list of module keys or
	 * 'key|templateId' pairs.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private String getModelRange(HttpServletRequest request) {
		String fileName = request.getParameter("extendXmlPath");
		if (StringUtil.isNull(fileName)) {
			return "";
		}
		String fdControlId = request.getParameter("fdControlId");
		DictLoadService sysFormDictLoadService = (DictLoadService) SpringBeanUtil
				.getBean("sysFormDictLoadService");
		SysDictExtendModel extendModel = sysFormDictLoadService
				.loadExistFileDict(fileName);
		List comPropertyList = extendModel.getPropertyList();
		return findPropertyListByControlId(fdControlId,
				comPropertyList, request);
	}

	/**
	 * Depth-first search over the property list, recursing into each sub-table, for the property
	 * named '<fdControlId>_config'. For the match it reads 'modelRange' from the settings JSON, or
	 * the property's default value when there are no settings; if that is still empty it falls
	 * back to the configured relevance nodes whose message key resolves to text. Unlike isUseNew,
	 * settings that are not valid JSON are not caught here, so the exception reaches the caller.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private String findPropertyListByControlId(String fdControlId,
			List comPropertyList, HttpServletRequest request) {
		String modelRange = "";
		for (Iterator iterator = comPropertyList.iterator(); iterator.hasNext();) {
			SysDictCommonProperty dictProperty = (SysDictCommonProperty) iterator
					.next();
			if (dictProperty instanceof SysDictExtendSimpleProperty) {
				if (dictProperty.getName().equalsIgnoreCase(
						fdControlId + "_config")) {
					String customElementProperties = dictProperty
							.getCustomElementProperties();
					// A settings JSON without a 'modelRange' key leaves the range empty and so
					// triggers the fallback below.
					if (StringUtil.isNotNull(customElementProperties)) {
						JSONObject json = JSONObject
								.fromObject(customElementProperties);
						if (json.containsKey("modelRange")) {
							modelRange = json.getString("modelRange");
						}
					} else {
						modelRange = ((SysDictExtendSimpleProperty) dictProperty)
								.getDefaultValue();
					}

					// An empty range means no restriction: it is replaced by the keys of the
					// configured nodes rather than left empty.
					if (StringUtil.isNull(modelRange)) {
						Map cfgDefs = getServiceImp(request)
								.getRelevanceCfg();
						List relationList = new ArrayList();

						for (Iterator flowItera = cfgDefs.values().iterator(); flowItera
								.hasNext();) {
							SysFormRelevanceNode sysFormRelevanceNode = (SysFormRelevanceNode) flowItera
									.next();
							String messageKey = sysFormRelevanceNode
									.getModuleMessageKey();
							// 判断资源key是否存在
							String mesg = ResourceUtil.getString(messageKey);
							// Nodes whose message key yields no resource text are left out of the
							// fallback range.
							if (mesg == null) {
								// 资源不存在
								continue;
							}
							relationList.add(sysFormRelevanceNode.getKey());
						}
						// List.toString gives '[a, b]' for keys a and b; removing the brackets
						// gives 'a, b'. After the caller's comma split the second entry keeps its
						// leading space.
						modelRange = relationList.toString().replaceAll("[\\[\\]]", "");
						break;
					}
					break;
				}
			} else if (dictProperty instanceof SysDictExtendSubTableProperty) {
				// A sub-table ends the search only when it yields a non-empty range; otherwise the
				// scan goes on and a later result overwrites this one.
				SysDictExtendSubTableProperty subPro = (SysDictExtendSubTableProperty) dictProperty;
				modelRange = findPropertyListByControlId(fdControlId,
						subPro.getElementDictExtendModel().getPropertyList(),
						request);
				if (StringUtil.isNotNull(modelRange)) {
					break;
				}
			}
		}
		return modelRange;
	}

	/**
	 * Desktop tree endpoint: builds nodes with isMobile false and stores the JSONArray object
	 * itself, not its string form as getAllList does, under 'lui-source'.
	 */
	public ActionForward portlet(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		TimeCounter.logCurrentTime("Action-portlet", true, getClass());
		JSONArray array = new JSONArray();
		getJsonArray(array, request, false);
		request.setAttribute("lui-source", array);
		TimeCounter.logCurrentTime("Action-portlet", false, getClass());
		return getActionForward("lui-source", mapping, form, request, response);
	}

	/**
	 * Reduces range entries to distinct module keys in first-seen order by dropping everything
	 * from the first '|'. Example: ['a|t1', 'a|t2', 'b|b'] becomes ['a', 'b']; an entry without
	 * '|' is kept whole.
	 */
	public String[] getModelRangeArray(String[] modelRangeArray) {
		List<String> range = new ArrayList<String>();
		for (int i = 0; i < modelRangeArray.length; i++) {
			String[] strings = modelRangeArray[i].split("\\|");
			if (!range.contains(strings[0])) {
				range.add(strings[0]);
			}
		}
		String[] modelRange = new String[range.size()];
		range.toArray(modelRange);
		return modelRange;
	}

	/**
	 * Returns the template id of the first entry whose key equals the node's key, or null when
	 * that entry names the module itself ('a|a') or no entry matches. Example: ['a|t1', 'b|b']
	 * gives 't1' for node a and null for node b. A matching entry must contain '|', because
	 * split[1] is read without a length check.
	 */
	public String getTemplateId(String[] modelRangeArray,
			SysFormRelevanceNode currentModelNode) {
		for (int i = 0; i < modelRangeArray.length; i++) {
			String[] split = modelRangeArray[i].split("\\|");
			if (split[0].equals(currentModelNode.getKey())) {
				if (split[0].equals(split[1])) {
					return null;
				} else {
					return split[1];
				}
			}
		}
		return null;
	}

	/**
	 * Fills array with the tree level the client is expanding. Without parentId it lists the
	 * modules of the range. With parentId the fdKey parameter names the clicked node: its children
	 * are listed if it has any, otherwise its leaf content, which is data-service entries for
	 * nodes without categories, simple categories, or global categories and templates. Desktop
	 * nodes use text, value and autoFetch keys; mobile nodes use label, fdId and nodeType.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private void getJsonArray(JSONArray array, HttpServletRequest request,
			boolean isMobile) throws Exception {
		String parentId = request.getParameter("parentId");// 分类id
		String modelPath = request.getParameter("modelPath");
		String modelRange = getModelRange(request);
		modelRange = modelRange.trim();
		// With isUseNew on, 'key|templateId' entries collapse to module keys so buildNodeInfo sees
		// plain keys; the full string in modelRange is still handed on for template-level
		// filtering.
		String[] modelRangeArray = modelRange.split(",");
		boolean useNew = isUseNew(request);
		if (useNew) {
			modelRangeArray = getModelRangeArray(modelRangeArray);
		}
		SysFormMainRelevanceContext nodeInfo = getServiceImp(request)
				.buildNodeInfo(modelRangeArray);
		Map modelMap = nodeInfo.getNodeMap();
		// No parentId means the first level: one entry per module of the node map built from the
		// range.
		if (StringUtil.isNull(parentId)) {
			for (Iterator valueIterator = modelMap.values().iterator(); valueIterator
					.hasNext();) {
				SysFormRelevanceNode value = (SysFormRelevanceNode) valueIterator
						.next();
				JSONObject json = new JSONObject();
				String txt = ResourceUtil.getString(value.getModuleMessageKey());
				// Nodes without categories may carry their own display text, which takes
				// precedence over the resource string.
				if ("true".equals(value.getNoCategory()) && StringUtil.isNotNull(value.getModuleMessage())) {
					txt = value.getModuleMessage();
				}
				if (isMobile) {
					json.put("label", txt);
					json.put("fdId", value.getKey());
					json.put("fdKey", value.getKey());
					json.put("nodeType", "CATEGORY");
					// modelPath is the URL-encoded breadcrumb text the client sends back in later
					// requests; deeper levels append ' > name' to it.
					json.put("modelPath", URLEncoder.encode(txt, "UTF-8"));
				} else {
					json.put("text", txt);
					json.put("value", value.getKey());
					json.put("fdKey", value.getKey());
					json.put("autoFetch", true);
					json.put("modelPath", URLEncoder.encode(txt, "UTF-8"));
				}
				// isBase tells the client whether the module has sub-modules to expand.
				if (!value.getChildrenList().isEmpty()) {
					json.put("isBase", true);
				} else {
					json.put("isBase", false);
				}
				array.add(json);
			}
		} else {
			String fdKey = request.getParameter("fdKey");
			// The mobile current-document entry gets its fdTemplateId from the branches below and
			// is put at the head of the list only when the clicked node is a leaf.
			JSONObject currdomJson = new JSONObject();
			if (isMobile) {
				currdomJson.put("label", ResourceUtil
						.getString("sys-xform-base:sysform.relevance.currDoc"));
				currdomJson.put("fdId", parentId);
				currdomJson.put("fdKey", fdKey);
				currdomJson.put("nodeType", "CURRDOM");
				currdomJson.put("modelPath", URLEncoder.encode(modelPath, "UTF-8"));
			}
			// The clicked node is resolved against the range-limited node map, not the full
			// configuration.
			SysFormRelevanceNode sysFormRelevanceNode = getServiceImp(request)
					.getCfgNodeByKey(fdKey, modelMap);
			if (!sysFormRelevanceNode.getChildrenList().isEmpty()) {
				List<SysFormRelevanceNode> children = new ArrayList<>();
				// When the range narrowed this module to some of its children, buildNodeInfo
				// records them in limitNodeMap and only those are listed.
				if (nodeInfo.getLimitNodeMap().containsKey(fdKey)) {
					children = (List) nodeInfo.getLimitNodeMap().get(fdKey);
				} else {
					children = sysFormRelevanceNode.getChildrenList();
				}
				for (SysFormRelevanceNode child : children) {
					JSONObject json = new JSONObject();
					String txt = ResourceUtil
                            .getString(child.getModuleMessageKey());
					if ("true".equals(child.getNoCategory()) && StringUtil.isNotNull(child.getModuleMessage())) {
						txt = child.getModuleMessage();
					}
					// On mobile, a child without a template model records the clicked module as
					// categoryId and sets isChild; getDocByCategory uses both to point its return
					// entry back to that module.
					boolean bool = StringUtil.isNotNull(child.getTemplateModelName());
					if (isMobile) {
						json.put("label", txt);
						json.put("fdId", child.getKey());
						json.put("fdKey", child.getKey());
						json.put("nodeType", "CATEGORY");
						// 子节点无模板模型时记录所属分类
						if (!bool) {
							json.put("categoryId", parentId);
							json.put("isChild", true);
						}
						json.put("modelPath", URLEncoder.encode(txt, "UTF-8"));
					} else {
						json.put("text", txt);
						json.put("value", child.getKey());
						json.put("fdKey", child.getKey());
						json.put("autoFetch", true);
						json.put("modelPath", URLEncoder.encode(txt, "UTF-8"));
					}
					array.add(json);
				}
			} else {
				if ("true".equals(sysFormRelevanceNode.getNoCategory())) {// 没有分类
					if (isMobile) {
						currdomJson.put("fdTemplateId", parentId);
					}
					// 由节点的数据服务加载数据
					addData4NoCategory(array, request, sysFormRelevanceNode,
							modelPath, isMobile, modelRange);
				} else {
					Boolean isSimpleCategory = false;
					if (StringUtil.isNotNull(sysFormRelevanceNode
                            .getTemplateModelName())) {
						// 判断是否为树形结构或简单分类
						if (isSimpleCategory(sysFormRelevanceNode
                                .getTemplateModelName())) {
							isSimpleCategory = true;
							if (isMobile) {
								currdomJson.put("fdTemplateId", parentId);
							}
							addSimpleCategoryTreeInfo(array,
                                    sysFormRelevanceNode, request, modelMap,
									modelPath, isMobile);
						}
						// 如果点选的是父节点，则Id设为空
						if (modelMap.containsKey(parentId) || fdKey.equals(parentId)) {
							// Resetting parentId makes the global-category listing start at root
							// categories; addSimpleCategoryTreeInfo above reads the raw request
							// parentId and applies its own module-key check.
							parentId = "";
						}
						if (isMobile) {
							currdomJson.put("fdTemplateId", parentId);
						}
						// The simple-category and global-category checks are independent, so a
						// template model passing both contributes both listings.
						if (isGlobalCategory(
								sysFormRelevanceNode.getTemplateModelName())) {
							getCategoriesList(
									array, isMobile, sysFormRelevanceNode,
									parentId, request);
						}
					}
				}
			}
			// The current-document head entry is added only when the clicked node has no children,
			// that is, when leaf content was listed.
			if (isMobile) {
				if (sysFormRelevanceNode.getChildrenList().isEmpty()) {
					array.add(0, currdomJson);
				}
			}
		}
	}

	/**
	 * Returns true when the range has no template-level entries at all, or when it holds 'key|key'
	 * for this module, the whole module being selected. Example: range 'a|a,b|t1' gives true for a
	 * and false for b; range 'a,b' gives true for both. Callers treat true as list categories
	 * normally.
	 */
	private boolean isSelectModel(String key, String modelRange) {
		if (!modelRange.contains("|")) {
			return true;
		} else {
			String[] modelRangeArray = modelRange.split(",");
			for (int i = 0; i < modelRangeArray.length; i++) {
				String[] split = modelRangeArray[i].split("\\|");
				if (split[0].equals(key) && split[0].equals(split[1])) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Adds category and template nodes of a global-category module to array; nothing is loaded
	 * when noNext is 'true'. With isUseNew on and specific templates chosen for this module, only
	 * those templates are listed and marked noNext; otherwise the categories under parentId are
	 * listed, then the templates directly under parentId. Rows are filtered by the user's category
	 * rights unless the request sets pAdmin to 'true'.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void getCategoriesList(JSONArray array, boolean isMobile,
			SysFormRelevanceNode sysFormRelevanceNode, String parentId,
            HttpServletRequest request) throws Exception {
		String noNext = request.getParameter("noNext");
		if ("true".equals(noNext)) { // 如果是选中业务模块（无列表的情况下）,则不需要加载数据
			return;
		}
		String modelRange = getModelRange(request);
		modelRange = modelRange.trim();
		boolean useNew = isUseNew(request);
		boolean selectModel = isSelectModel(sysFormRelevanceNode.getKey(),
				modelRange);
		// Clearing the range switches to browsing by parentId; from here on a non-empty range
		// means list only the chosen templates.
		if (!useNew || selectModel) {
			modelRange = "";
		}

		String modelName = sysFormRelevanceNode.getTemplateModelName();
		Boolean pAdmin = "true"
				.equals(request.getParameter("pAdmin"));
		JSONArray _array = new JSONArray();
		List<String> authIds = null;
		List<String> categoryEditorIds = null;
		// Editor category ids are fetched only when the caller is not flagged pAdmin and the
		// module uses category rights; a null list tells hasAuth to rely on authIds alone.
		if (!pAdmin) {
			if (ConfigUtil.auth(modelName)) {
				categoryEditorIds = findCategoryAllEditorIds("sysCategoryMain");
			}
		}
		// authIds holds the template ids the user may read plus each category id on those
		// templates' hierarchy paths, so hasAuth can match a row by either kind of id.
		authIds = ___getCategoryAuthIds(modelName, null);
		if (StringUtil.isNotNull(modelRange)) {
			loadTemplatesByModelRange(_array, modelRange, modelName, authIds,
					categoryEditorIds, pAdmin, sysFormRelevanceNode);
		} else {
			loadCategoriesByParentId(_array, parentId
					,modelName, Boolean.TRUE, authIds, categoryEditorIds, true,pAdmin);
			// Templates are looked up only under a concrete category; at root level only
			// categories are shown.
			if (StringUtil.isNotNull(parentId)) {
				loadTemplatesByParentId(_array, parentId
						,modelName, authIds, categoryEditorIds, pAdmin);
			}
		}
        String modelPath = request.getParameter("modelPath");
		// The loaders produce neutral rows (text, value, nodeType); this loop reshapes them into
		// desktop or mobile nodes.
		for (int i = 0; i < _array.size(); i++) {
			JSONObject obj = (JSONObject) _array.get(i);
			JSONObject retObj = new JSONObject();
			if (isMobile) {
				retObj.put("label", obj.get("text"));
				retObj.put("fdId", obj.get("value"));
				retObj.put("fdTemplateId", obj.get("value"));
				retObj.put("nodeType", obj.get("nodeType"));
				if (obj.get("nodeType").equals("TEMPLATE")) {
					retObj.put("categoryId", parentId);
				}
			} else {
				retObj.put("text", obj.get("text"));
				retObj.put("value", obj.get("value"));
				retObj.put("fdTemplateId", obj.get("value"));
				retObj.put("autoFetch", true);
			}
			// Example: modelPath 'Module' and row text 'Leave' give the encoded breadcrumb 'Module
			// > Leave'.
			retObj.put("modelPath", URLEncoder
					.encode(modelPath + " > " + obj.get("text"), "UTF-8"));
			retObj.put("fdKey", sysFormRelevanceNode.getKey());
			if (obj.get("pAdmin") != null) {
				retObj.put("pAdmin", obj.get("pAdmin"));
			}
			// noNext tells the client these nodes end the tree, so the next click lists documents
			// instead of expanding.
			if (StringUtil.isNotNull(modelRange)) {
				retObj.put("noNext", "true");
			}
			array.add(retObj);
		}
	}
	
	
    /**
     * Lists only the templates that 'key|templateId' range entries name for this module. Each row
     * has the layout name, id, category hierarchy id, description or an empty literal, then
     * optionally the localized name, which replaces the name when present. Returns without a query
     * when the range names no template for this module. A row is added when hasAuth reports no
     * restriction.
     */
    @SuppressWarnings("rawtypes")
    private void loadTemplatesByModelRange(JSONArray _array,
            String modelRange, String modelName,
            List<String> authIds, List<String> categoryEditorIds, Boolean pAdmin,
            SysFormRelevanceNode sysFormRelevanceNode) throws Exception {
        	SysDictModel templateModel = SysDataDict.getInstance().getModel(modelName);
            IBaseService service = (IBaseService) getBean(templateModel.getServiceBean());
            String tableName = ModelUtil.getModelTableName(modelName);
            String langFieldName = SysLangUtil.getLangFieldName(modelName, "fdName");
            String selectBlock_lang = "";
            if(StringUtil.isNotNull(langFieldName) ) {
            	selectBlock_lang = ", "+tableName+"."+langFieldName;
            }
        	HQLInfo info = new HQLInfo();
            // Models without an fdDesc column still get a literal '' at index 3, so the localized
            // name stays at index 4, where replaceFdName reads it.
            if ("sysCategoryMain".equals(tableName) || hasDescript(modelName)) {
                info.setSelectBlock(tableName + ".fdName, " + tableName + ".fdId, "
                        + tableName + ".docCategory.fdHierarchyId, "
                        + tableName + ".fdDesc" + selectBlock_lang);
            } else {
                // 不含fdDesc的需要添加''
                info.setSelectBlock(tableName + ".fdName, " + tableName + ".fdId, "
                        + tableName + ".docCategory.fdHierarchyId, " + "''" + selectBlock_lang);
            }
            	String[] modelRangeArray = modelRange.split(",");
                List<String> templateIds =new ArrayList<String>();
            	for (int i = 0; i < modelRangeArray.length; i++) {
					String[] split = modelRangeArray[i].split("\\|");
					if (split[0].equals(sysFormRelevanceNode.getKey())) {
						if (!split[0].equals(split[1])) {
							templateIds.add(split[1]);
						}
					}
				}
            	
            	// Without template ids there is nothing to restrict to, so the method returns
            	// before any query is built.
            	if (!ArrayUtil.isEmpty(templateIds)) {
            		info.setWhereBlock(tableName + ".fdId in (:templetIds)");
            		info.setParameter("templetIds", templateIds);
				}else {
					return;
				}
            // Sorts by fdOrder when the model has it, with fdId as a tiebreak so the order is
            // stable.
            if (templateModel.getPropertyMap().containsKey("fdOrder")) {
                info.setOrderBy(tableName + ".fdOrder, " + tableName + ".fdId");
            } else {
                info.setOrderBy(tableName+".fdId");
            }
            List<Object[]> list = service.findValue(info);
			if (StringUtil.isNotNull(langFieldName)) {
            	replaceFdName(list,0,4);
			}
            JSONArray children = new JSONArray();
            for (Object[] row : list) {
                // Row index 1 is the template id and index 2 its category hierarchy id, both fed
                // to the rights check.
                if (!hasAuth(pAdmin, authIds, categoryEditorIds, true, row[1],
                        row[2])) {
                    JSONObject obj = fillToJson(row[0], row[1], row[3]);
                    obj.put("nodeType", "TEMPLATE");
                    obj.put("autoFetch", Boolean.FALSE);
                    obj.put("children", children);
                    _array.add(obj);
                }
            }
        }
	
	/**
	 * Resolves the template model's service bean and table alias from the data dictionary and
	 * delegates to the overload below.
	 */
	@SuppressWarnings("rawtypes")
	protected void loadTemplatesByParentId(JSONArray array,
			String parentId, String modelName,
			List<String> __authIds, List<String> categoryEditorIds,
			Boolean pAdmin) throws Exception {
		SysDictModel templateModel = SysDataDict.getInstance().getModel(modelName);
		IBaseService service = (IBaseService) getBean(templateModel.getServiceBean());
		String tableName = ModelUtil.getModelTableName(modelName);
		loadTemplatesByParentId(array, parentId, service,
				tableName, templateModel, __authIds, categoryEditorIds,
				pAdmin, modelName);
	}
	
	/**
	 * Adds a TEMPLATE node for each template directly in category parentId that passes the rights
	 * check; autoFetch is false because templates have nothing beneath them to fetch.
	 */
	@SuppressWarnings("rawtypes")
	protected void loadTemplatesByParentId(JSONArray array,
			String parentId, IBaseService service, String tableName,
			SysDictModel templateModel, List<String> __authList,
			List<String> categoryEditorIds, Boolean pAdmin,
			String modelName) throws Exception {
		List<Object[]> list = findTemplatesByParentId(parentId, service, tableName,
				templateModel, modelName);
		JSONArray children = new JSONArray();
		for (Object[] row : list) {
			if (!hasAuth(pAdmin, __authList, categoryEditorIds,
					true, row[1], row[2])) {
				JSONObject obj = fillToJson(row[0], row[1], row[3]);
				obj.put("nodeType", "TEMPLATE");
				obj.put("autoFetch", Boolean.FALSE);
				obj.put("children", children);
				array.add(obj);
			}
		}
	}
	
	/**
	 * Queries templates whose docCategory is exactly parentId, with the same column layout and
	 * ordering rules as loadTemplatesByModelRange, and swaps in localized names.
	 */
	protected List<Object[]> findTemplatesByParentId(String parentId,
			IBaseService service, String tableName,
			SysDictModel templateModel, String modelName) throws Exception {
		String langFieldName = SysLangUtil.getLangFieldName(modelName, "fdName");
		String selectBlock_lang = "";
		if(StringUtil.isNotNull(langFieldName)) {
			selectBlock_lang = ", "+tableName+"."+langFieldName;
		}
		HQLInfo info = new HQLInfo();
		if ("sysCategoryMain".equals(tableName) || hasDescript(modelName)) {
			info.setSelectBlock(tableName + ".fdName, " + tableName + ".fdId, "
					+ tableName + ".docCategory.fdHierarchyId, "
					+ tableName + ".fdDesc" + selectBlock_lang);
		} else {
			// 不含fdDesc的需要添加''
			info.setSelectBlock(tableName + ".fdName, " + tableName + ".fdId, "
					+ tableName + ".docCategory.fdHierarchyId, " + "''" + selectBlock_lang);
		}
		info.setWhereBlock(tableName + ".docCategory.fdId = :id");
		info.setParameter("id", parentId);
		if (templateModel.getPropertyMap().containsKey("fdOrder")) {
			info.setOrderBy(tableName + ".fdOrder, " + tableName + ".fdId");
		} else {
			info.setOrderBy(tableName+".fdId");
		}
		List<Object[]> list = service.findValue(info);
		if (StringUtil.isNotNull(langFieldName)) {
			replaceFdName(list,0,4);
		}
		return list;
	}

	/**
	 * For each row, copies the text at pos2 over pos1 when it is not empty, so the original name
	 * stays where no translation exists. Example with pos1 0 and pos2 4: a row whose index 4 holds
	 * a localized name gets that name at index 0. A null list is ignored.
	 */
	private void replaceFdName(List<Object[]> list, int pos1, int pos2) {
		if(list != null) {
			for(Object[] o: list) {
				String text = (String) o[pos2];
				if(StringUtil.isNotNull(text)) {
					o[pos1] = text;
				}
			}
		}
		
	}

	/**
	 * Adds a CATEGORY node for each child category of parentId, or each root category when
	 * parentId is empty, that passes the rights check, and returns the ids added. A node's pAdmin
	 * flag is true when the caller is flagged pAdmin or the user edits that very category; the
	 * client sends it back as the pAdmin parameter, which skips filtering one level down.
	 */
	@SuppressWarnings("rawtypes")
	protected List loadCategoriesByParentId(JSONArray array,
			String parentId, String modelName, Boolean autoFetch,
			List<String> __authList, List<String> categoryEditorIds,
			Boolean isGetTemplate, Boolean pAdmin) throws Exception {
		List<Object[]> list = findCategoriesByParentId(parentId, modelName);
		List ids = new ArrayList();
		for (Object[] row : list) {
			if (!hasAuth(pAdmin, __authList, categoryEditorIds, isGetTemplate, row[1], row[2])) {
				JSONObject obj = fillToJson(row[0], row[1], row[3]);
				obj.put("nodeType", "CATEGORY");
				obj.put("autoFetch", autoFetch);
				obj.put("children", new JSONArray());
				obj.put("pAdmin", pAdmin
						|| (categoryEditorIds != null && categoryEditorIds
								.contains(row[1])));
				array.add(obj);
				ids.add(row[1]);
			}
		}
		return ids;
	}

	/**
	 * Builds the neutral row the loaders share; text must be non-null because toString is called
	 * on it, while a null description becomes an empty string.
	 */
	protected JSONObject fillToJson(Object text, Object value, Object desc) {
		JSONObject row = new JSONObject();
		row.put("value", value);
		row.put("desc", desc != null ? desc : "");
		row.put("text", text.toString());
		return row;
	}

	/**
	 * Returns true when the row must be hidden; callers flagged pAdmin see each row.
	 */
	private Boolean hasAuth(Boolean pAdmin, List<String> __authList,
			List<String> categoryEditorIds, Boolean isGetTemplate, Object id,
			Object hierarchyId) {
		if (!pAdmin) {
			if (hasAuth(__authList, categoryEditorIds, isGetTemplate, id,
					hierarchyId)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Rights are checked only when isGetTemplate is true; otherwise nothing is hidden.
	 */
	private Boolean hasAuth(List<String> __authList,
			List<String> categoryEditorIds, Boolean isGetTemplate, Object id,
			Object hierarchyId) {
		if (isGetTemplate) {
			if (hasAuth(__authList, categoryEditorIds, id, hierarchyId)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Hides a row when its id is not in the readable id list and either no editor list was loaded
	 * or the user edits none of the categories on its hierarchy path. Example: hierarchy 'xAxBx'
	 * splits on 'x' into '', 'A', 'B'; if the editor list contains B the row stays visible even
	 * though its id is absent from the readable list.
	 */
	private Boolean hasAuth(List<String> __authList,
			List<String> categoryEditorIds, Object id, Object hierarchyId) {
		if (!__authList.contains(id) && ((categoryEditorIds != null
				&& !ArrayUtil.isArrayIntersect(categoryEditorIds.toArray(),
						hierarchyId.toString().split("x"))
				|| categoryEditorIds == null))) {
			return true;
		}
		return false;
	}

	/**
	 * 获取分类列表
	 * 
	 * @param parentId 父分类ID
	 * @param modelName 适用分类场所模型的类名
	 * @return 
	 * @throws Exception
	 */
	protected List<Object[]> findCategoriesByParentId(String parentId,
			String modelName) throws Exception {
		// Lists child categories of parentId for the given module, or root categories when
		// parentId is empty. Each row is name, id, hierarchy id, description and optionally the
		// localized name at index 4, which replaces the name when present.
		String langFieldName = SysLangUtil.getLangFieldName("com.selnotix.kmss.sys.category.model.SysCategoryMain","fdName");
		String selectBlock_lang = "";
		if(StringUtil.isNotNull(langFieldName)) {
			selectBlock_lang = ", sysCategoryMain."+langFieldName;
		}
		HQLInfo info = new HQLInfo();
		info.setSelectBlock("sysCategoryMain.fdName, sysCategoryMain.fdId, "
				+ "sysCategoryMain.fdHierarchyId, sysCategoryMain.fdDesc" + selectBlock_lang);
		if (StringUtil.isNotNull(parentId)) {
			info.setWhereBlock("sysCategoryMain.hbmParent.fdId = :id");
			info.setParameter("id", parentId);
		} else {
			info.setWhereBlock("sysCategoryMain.hbmParent.fdId is null");
		}
		// Both branches above set a where block, so appending the module filter with ' and '
		// yields a complete condition.
		info.setWhereBlock(info.getWhereBlock()
				+ " and sysCategoryMain.fdModelName = :modelName");
		info.setParameter("modelName", modelName);
		info.setOrderBy("sysCategoryMain.fdOrder, sysCategoryMain.fdId");

		ISysCategoryMainService sysCategoryMainService = (ISysCategoryMainService) getBean(
				"sysCategoryMainService");
		List<Object[]> result = sysCategoryMainService.findValue(info);
		if (StringUtil.isNotNull(langFieldName)) {
			for(Object[] o: result) {
				if(StringUtil.isNotNull((String)o[4])) {
					o[0] = (String) o[4];
				}
			}
			return result;
		}
		return result;
	}

	/**
	 * 获取某个分类下面模板的权限ID
	 * 
	 * @param modelName
	 * @param categoryId
	 * @return
	 * @throws Exception
	 */
	protected List<String> ___getCategoryAuthIds(String modelName,
                                              String categoryId) throws Exception {
        // Collects the ids the user may read: each template of the module returned under the
        // authorization checks, plus each category on its hierarchy path, without duplicates.
        // categoryId limits the query to one category; null queries the whole module.
        HQLInfo hqlInfo = new HQLInfo();
        SysDictModel templateModel = SysDataDict.getInstance().getModel(modelName);
        IBaseService baseService = (IBaseService) getBean(templateModel.getServiceBean());
        //是否启用分类机制
        if(ConfigUtil.auth(modelName)){
    		//所属分类架构权限
    		if(hqlInfo.getCheckParam(SysAuthConstant.CheckType.AllCheck) == null){
    			// The default all-check is set only when the module uses category rights and no
    			// all-check is set yet.
    			hqlInfo.setCheckParam(SysAuthConstant.CheckType.AllCheck,SysAuthConstant.AllCheck.DEFAULT);
    		}
        }
        //是否启用区域权限机制
        if(ISysAuthConstant.IS_AREA_ENABLED && ISysAuthConstant.IS_ISOLATION_ENABLED){
        	// With area rights and isolation both enabled, results are limited by area isolation
        	// for categories.
        	hqlInfo.setCheckParam(SysAuthConstant.CheckType.AreaCheck, SysAuthConstant.AreaCheck.YES);
            hqlInfo.setCheckParam(SysAuthConstant.CheckType.AreaIsolation, "category");
        }
        
        String modelTableName = ModelUtil.getModelTableName(modelName);
        hqlInfo.setSelectBlock(modelTableName
                + ".fdId, "
                + modelTableName
                + ".docCategory.fdHierarchyId,"
                + modelTableName + ".docCategory.fdName");
        if (StringUtil.isNotNull(categoryId)) {
            hqlInfo.setWhereBlock(modelTableName + ".docCategory.fdId = :categoryId");
            hqlInfo.setParameter("categoryId", categoryId);
        }
        List<?> results = baseService.findValue(hqlInfo);
        if (results.isEmpty()) {
            return new ArrayList<String>();
        }
        // Example: template T1 in category path 'xAxBx' contributes T1, A and B.
        List<String> authIds = new ArrayList<String>();
        for (int i = 0; i < results.size(); i++) {
            Object[] obj = (Object[]) results.get(i);
            String id = obj[0].toString();
            if (StringUtil.isNotNull(id) && !authIds.contains(id)) {
                authIds.add(id);
            }
            String hid = obj[1].toString();
            convertHierarchyId2Ids(hid, authIds);
        }
        return authIds;
    }
    
    /**
     * True when Hibernate maps an fdDesc column for the model; any failure, such as a class that
     * cannot be loaded, counts as false so the select falls back to the empty literal.
     */
    private boolean hasDescript(String modelName) {
        boolean flag = false;
        try {
            String fdDesc = HibernateUtil.getColumnName(
                    ClassUtils.forName(modelName), "fdDesc");
            if (StringUtil.isNotNull(fdDesc)) {
                flag = true;
            }
        } catch (Exception e) {
            flag = false;
        }
        return flag;
    }
    
    /**
     * Splits a hierarchy id on 'x' and adds each non-empty segment not already present. Example:
     * 'xAxBx' adds A and B.
     */
    private void convertHierarchyId2Ids(final String hierarchyId, List<String> authIds) {
        if (StringUtil.isNotNull(hierarchyId)) {
            String[] ids = hierarchyId.split("x");
            for (int j = 0; j < ids.length; j++) {
                if (StringUtil.isNotNull(ids[j]) && !authIds.contains(ids[j])) {
                    authIds.add(ids[j]);
                }
            }
        }
    }
	
	/**
	 * 获取当前用户为“所属分类架构-可编辑”的分类id
	 * 
	 * @return
	 * @throws Exception
	 */
	protected List<String> findCategoryAllEditorIds(String tableName) throws Exception {
		// Returns ids of categories whose all-editors include one of the current user's
		// authorization orgs. tableName is the HQL alias and must match the model of the
		// sysCategoryMainService bean, which is why the caller passes 'sysCategoryMain'.
		IBaseService baseService = (IBaseService) getBean("sysCategoryMainService");
		String whereBlock = tableName + ".authAllEditors.fdId in (:authOrgs)";
		String selectBlock = tableName + ".fdId";
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setSelectBlock(selectBlock);
		hqlInfo.setWhereBlock(whereBlock);
		hqlInfo.setParameter("authOrgs",
				UserUtil.getKMSSUser().getUserAuthInfo().getAuthOrgIds());
		return baseService.findValue(hqlInfo);
	}

	/**
	 * Delegates URL validation and the redirect to the relevance service.
	 */
	public ActionForward viewDoc(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		return getServiceImp(request).redirectAfterValidateUrl(mapping, request, response);
	}

	/**
	 * Same property lookup as isUseNew, but returns the string value of the named key from the
	 * settings JSON; no file, no property, no key or JSON that fails to parse gives an empty
	 * string.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private String getCustomElementPropertieByFiled(HttpServletRequest request,
			String filed) {
		String fileName = request.getParameter("extendXmlPath");
		if (StringUtil.isNull(fileName)) {
			return "";
		}
		String fdControlId = request.getParameter("fdControlId");
		DictLoadService sysFormDictLoadService = (DictLoadService) SpringBeanUtil
				.getBean("sysFormDictLoadService");
		SysDictExtendModel extendModel = sysFormDictLoadService
				.loadExistFileDict(fileName);
		String customElementProperties = "";
		List<SysDictCommonProperty> comPropertyList = extendModel
				.getPropertyList();
		for (SysDictCommonProperty dictProperty : comPropertyList) {
			if (dictProperty instanceof SysDictExtendSimpleProperty) {
				if (dictProperty.getName().equalsIgnoreCase(
						fdControlId + "_config")) {
					customElementProperties = ((SysDictExtendSimpleProperty) dictProperty)
							.getCustomElementProperties();
					break;
				}
			} else if (dictProperty instanceof SysDictExtendSubTableProperty) {
				List<SysDictCommonProperty> propertyList = ((SysDictExtendSubTableProperty) dictProperty)
						.getElementDictExtendModel().getPropertyList();
				boolean bool = false;
				for (SysDictCommonProperty commonProperty : propertyList) {
					if (commonProperty instanceof SysDictExtendSimpleProperty) {
						if (commonProperty.getName().equalsIgnoreCase(
								fdControlId + "_config")) {
							customElementProperties = ((SysDictExtendSimpleProperty) commonProperty)
									.getCustomElementProperties();
							bool = true;
							break;
						}
					}
				}
				if (bool) {
					break;
				}
			}
		}
		if (StringUtil.isNotNull(customElementProperties)) {
			try {
				JSONObject json = JSONObject.fromObject(customElementProperties);
				if (!json.containsKey(filed)) {
					return "";
				} else {
					return json.getString(filed);
				}

			} catch (Exception e) {
				return "";
			}

		}
		return "";
	}

	/**
	 * 获取过滤条件
	 * 
	 * @param hql
	 * @param request
	 * @param child
	 * @return
	 * @throws Exception
	 */
	private String commonFilterCondition(final HQLInfo hql,
			final HttpServletRequest request, SysFormRelevanceNode child)
			throws Exception {
		// Returns a fragment starting with ' and ' that limits documents to allowed statuses;
		// callers append it to a where block that already holds a condition. hql must already
		// carry the main model name, since codes are translated per model and the alias comes from
		// it.
		String mainModelName = child.getModelName();
		IBaseModel mainModel = (IBaseModel) ClassUtils.forName(mainModelName)
				.newInstance();

		StringBuffer where = new StringBuffer();
		where.append(" and ");
		// The modeling main model gets no status filter.
		if ("com.selnotix.kmss.sys.modeling.main.model.ModelingAppSimpleMain"
				.equals(mainModelName)) { // 轻应用兼容
			where.append(" 1=1 ");
			return where.toString();
		}
		String defaultRelevanceDocStatus = "";
		try {
			String defaultStatus = getCustomElementPropertieByFiled(request, "docStatus");
			if (StringUtil.isNull(defaultStatus)) {
				// 未配置时读取全局配置参数
				defaultStatus = (new SysFormDefaultSwitch())
							.getDefaultRelevanceDocStatus();
			}
			// 勾选已发布时自动加上已反馈
			if (defaultStatus.indexOf("30") >= 0 && defaultStatus.indexOf("31") < 0) {
				// Example: a configured '20;30' becomes '20;30;31'; '20' alone stays as it is.
				defaultStatus = defaultStatus + ";31";
			}
			if (StringUtil.isNotNull(defaultStatus)) {
				String[] docStatusArr = defaultStatus.split(";");
				for (int i = 0; i < docStatusArr.length; i++) {
					// Each code goes through the model's converter extension: no extension gives
					// '-1', which keeps the raw code; an extension without a converter gives null,
					// which drops the code; a converter may return several codes separated by ';'
					// or ','.
					String docStatus = getModelStatusByCode(hql.getModelName(),
							docStatusArr[i]);
					if (StringUtil.isNotNull(docStatus)) {
						if (docStatus.equals("-1")) {
							docStatus = docStatusArr[i];
						}
					}
					// Example: with no extension for the model, '20;30;31' becomes '20','30','31'
					// once the trailing comma is cut below.
					if (StringUtil.isNotNull(docStatus)) {
						if (docStatus.indexOf(";") != -1) {
							for (String statusCode : docStatus.split(";")) {
								defaultRelevanceDocStatus += "'" + statusCode + "',";
							}
						} else {
							for (String statusCode : docStatus.split(",")) {
								defaultRelevanceDocStatus += "'" + statusCode + "',";
							}
						}
					}
				}
				
				if (defaultRelevanceDocStatus.length() > 0) {
					defaultRelevanceDocStatus = defaultRelevanceDocStatus.substring(0,
							defaultRelevanceDocStatus.length() - 1); // 去掉末尾的逗号
				}
			}
		} catch (Exception e) {
			// Any exception while reading or translating the configured codes falls back to the
			// fixed codes 20, 30 and 31, run through the same translation.
			defaultRelevanceDocStatus = "";
			String status = "20;30;31";
			String[] docStatusArr = status.split(";");
			for (int i = 0; i < docStatusArr.length; i++) {
				String docStatus = getModelStatusByCode(hql.getModelName(), docStatusArr[i]);
				if (StringUtil.isNotNull(docStatus)) {
					if (docStatus.equals("-1")) {
						docStatus = docStatusArr[i];
					}
				}
				if (StringUtil.isNotNull(docStatus)) {
					if (docStatus.indexOf(";") != -1) {
						for (String statusCode : docStatus.split(";")) {
							defaultRelevanceDocStatus += "'" + statusCode + "',";
						}
					} else {
						for (String statusCode : docStatus.split(",")) {
							defaultRelevanceDocStatus += "'" + statusCode + "',";
						}
					}
				}

			}
			if (defaultRelevanceDocStatus.length() > 0) {
				defaultRelevanceDocStatus = defaultRelevanceDocStatus.substring(0,
						defaultRelevanceDocStatus.length() - 1); // 去掉末尾的逗号
			}
			e.printStackTrace();
		}
		
		// The status filter is used only when codes survive and the model has a readable
		// docStatus; otherwise the neutral '1=1' keeps the leading ' and ' valid.
		if (StringUtil.isNotNull(defaultRelevanceDocStatus) && PropertyUtils
				.isReadable(mainModel, "docStatus")) {
			where.append(hql.getModelTable() + ".docStatus IN (" + defaultRelevanceDocStatus + ")");
		} else {
			where.append(" 1=1 ");
		}

		return where.toString();
	}

	/**
	 * Asks the converter extension registered for modelName to translate a status code. Returns
	 * '-1' when no extension is registered, null when the extension has no converter bean, and
	 * otherwise what the converter returns.
	 */
	private String getModelStatusByCode(String modelName, String code) {
		String status = null;
		IExtension[] extensions = Plugin
				.getExtensionPoint("com.selnotix.kmss.sys.xform.info.converter")
				.getExtensions();
		IExtension extension = Plugin.getExtension(extensions, "modelName",
				modelName);
		if (extension != null) {
			ISysFormRelevanceInfoConverter converter = (ISysFormRelevanceInfoConverter) Plugin
					.getParamValue(extension, "statusDescBean");
			if (converter != null) {
				JSONObject codeJson = new JSONObject();
				codeJson.put("status", code);
				codeJson.put("modelName", modelName);
				status = converter.getStatus(codeJson);
			}
		} else {
			status = "-1";
		}
		return status;
	}

	/**
	 * Desktop search endpoint. Resolves the leaf node named by fdKey, optionally filters by
	 * subject, number, creator or creation date according to selectType, narrows by the chosen
	 * category or template, the status filter, the range's templates and the input parameters,
	 * then stores one page of rows as 'queryPage'. Errors are collected into messages and lead to
	 * the failure page.
	 */
	public ActionForward selectModuleWithField(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		KmssMessages messages = new KmssMessages();
		TimeCounter.logCurrentTime("Action-selectModuleWithField", true, getClass());
		String fdTemplateId = request.getParameter("fdTemplateId");// 分类id或模板Id

		String fdKey = request.getParameter("fdKey");
		// A missing fdKey is recorded but does not stop the method; mainModelName stays empty, no
		// query runs and the failure page follows.
		if (StringUtil.isNull(fdKey)) {
			messages.addError(
					new KmssMessage("sys-xform:sysFormMain.relevance.templateModelNameNotNull"));
		}
		String mainModelName = "";
		SysFormRelevanceNode obj = new SysFormRelevanceNode();
		Map modelMap = getServiceImp(request).getRelevanceCfg();
		Page dataPage = new Page();
		HQLInfo hql = buildPageHQLInfo(request, false);
		if (StringUtil.isNotNull(fdKey)) {
			try {
				obj = getServiceImp(request).getCfgNodeByKey(fdKey, modelMap);
			} catch (Exception e) {
				messages.addError(new KmssMessage("sys-xform:sysFormMain.relevance.matchMainModelFail"));
			}
			// Only a leaf node with a key and a main or template model yields a main model; a node
			// with children leaves mainModelName empty.
			if (obj.getChildrenList().isEmpty()) {
				if (!StringUtil.isNull(obj.getKey())) {
					if (!StringUtil.isNull(obj.getModelName())
							|| !StringUtil.isNull(obj.getTemplateModelName())) {
						mainModelName = obj.getModelName();
					}
				}
			}
		}
		if (StringUtil.isNotNull(mainModelName)) {
			request.setAttribute("mainModelName", mainModelName);
			SysDictModel model = SysDataDict.getInstance()
					.getModel(mainModelName);
			String displayfield = model.getDisplayProperty();
			StringBuffer where = new StringBuffer();
			where.append(" 1=1 ");
			// Results are limited to documents the user may read.
			hql.setCheckParam(SysAuthConstant.CheckType.AuthCheck,
					SysAuthConstant.AuthCheck.SYS_READER);
			hql.setModelName(mainModelName);
			IBaseModel mainModel = (IBaseModel) ClassUtils
					.forName(mainModelName).newInstance();
			// 初始查询条件,主文档显示字段
			String selectField = request.getParameter("selectField");
			String selectType = request.getParameter("selectType");
			// When the chosen search field does not exist on the model and a value was entered, an
			// error is recorded and an empty page goes straight to the data list.
			if (StringUtil.isNotNull(selectType)) {
				String tableName = hql.getModelTable();
				Boolean filedNotExist = false;
				if (selectType.equals("subject")) {
					if (StringUtil.isNotNull(displayfield) && PropertyUtils
							.isReadable(mainModel, displayfield)) {
						where.append(" and ").append(tableName).append(".")
								.append(displayfield)
								.append(" like :selectField");
						hql.setParameter("selectField",
								"%" + selectField + "%");
					} else if (StringUtil.isNotNull(selectField)) {
						filedNotExist = true;
						messages.addError(
								new KmssMessage(
										"sys-xform:sysFormMain.relevance.displayFieldFalseOrDictNotStandard"));
					}
				} else if (selectType.equals("number")) {
					// The number field comes from the model's converter extension or a list of
					// common property names; see getNumberField.
					String numberField = getNumberField(mainModel);
					if (StringUtil.isNotNull(numberField)) {
						where.append(" and ").append(tableName).append(".")
								.append(numberField).append(" like :number");
						hql.setParameter("number", "%" + selectField + "%");
					} else if (StringUtil.isNotNull(selectField)) {
						filedNotExist = true;
						messages.addError(
								new KmssMessage(
										"sys-xform:sysFormMain.relevance.numberFieldFalse"));
					}
				} else if (selectType.equals("creator")) {
					if (PropertyUtils.isReadable(mainModel, "docCreator")) {
						where.append(" and (").append(tableName)
								.append(".docCreator.fdName like :selectField or ")
								.append(tableName).append(
										".docCreator.fdLoginName like :selectField)");
						hql.setParameter("selectField",
								"%" + selectField + "%");
					} else if (StringUtil.isNotNull(selectField)) {
						filedNotExist = true;
						messages.addError(
								new KmssMessage("sys-xform:sysFormMain.relevance.creatorFieldFalse"));
					}
				} else if (selectType.equals("createTime")) {
					String startTime = request.getParameter("startTime");
					String endTime = request.getParameter("endTime");
					if (PropertyUtils.isReadable(mainModel, "docCreateTime")) {
						SimpleDateFormat format = new SimpleDateFormat(
								"yyyy-MM-dd");
						if (StringUtil.isNotNull(startTime)) {
							where.append(" and ").append(tableName).append(
									".docCreateTime >= :startTime");
							hql.setParameter("startTime", format.parse(startTime));
						}
						// Adding one day and using '<' includes documents created at any time on
						// the end day. Example: endTime D becomes docCreateTime < D plus one day.
						if (StringUtil.isNotNull(endTime)) {
							where.append(" and ").append(tableName).append(
									".docCreateTime < :endTime");
							Calendar cal = Calendar.getInstance();
							cal.setTime(format.parse(endTime));
							cal.add(Calendar.DATE, 1);
							hql.setParameter("endTime", cal.getTime());
						}
					} else if (StringUtil.isNotNull(startTime)
							|| StringUtil.isNotNull(endTime)) {
						filedNotExist = true;
						messages.addError(new KmssMessage("sys-xform:sysFormMain.relevance.createTimeFieldFalse"));
					}
				}
				// The messages added above are not saved on this path; the list view simply
				// receives an empty page.
				if (filedNotExist) {
					Page page = new Page();
					request.setAttribute("queryPage", page);
					return getActionForward("dataList", mapping, form, request, response);
				}
			}

			String templateModelName = obj.getTemplateModelName();
			if (StringUtil.isNotNull(fdTemplateId)) {
				if (StringUtil.isNotNull(templateModelName)) {
					String whereBlock = new String();
					// Nodes without categories filter on the template property directly, except
					// modeling nodes, which hand the template id to the query as a key.
					if ("true".equals(obj.getNoCategory())) {
						if (obj.getKey().contains("modeling") && StringUtil
								.isNotNull(obj.getTemplatePropertyName())) {
							hql.setKey("modeling-" + fdTemplateId);
						} else {
							String templatePropertyName = obj
									.getTemplatePropertyName();
							whereBlock = " and " + hql.getModelTable() + "."
									+ templatePropertyName + ".fdId=:fdTemplateId";
							hql.setParameter("fdTemplateId", fdTemplateId);
						}
					} else {
						// For category-based modules the id may name a category, so the helpers
						// match its whole subtree by hierarchy prefix; see
						// getWhereBlockWithSimpleCategory and getWhereBlockWithGlobalCategory.
						if (isSimpleCategory(templateModelName)) {
							whereBlock = getWhereBlockWithSimpleCategory(fdTemplateId, hql, obj,
									request);
						} else {
							whereBlock = getWhereBlockWithGlobalCategory(fdTemplateId, hql, obj,
									request);
						}
					}
					where.append(whereBlock);
				}
			}

			where.append(commonFilterCondition(hql, request, obj));

			// The full where block must be set here, before setNewWhere and buildInputParams,
			// because both read hql.getWhereBlock() and append to it; it also replaces the partial
			// block the category helpers stored in hql.
			hql.setWhereBlock(where.toString());

			String modelRange = getModelRange(request);
			modelRange = modelRange.trim();
			boolean useNew = isUseNew(request);
			if (useNew) {
				if(modelRange.contains("|")) {
					setNewWhere(hql,obj,modelRange);
				}
			}
			// Called even without isUseNew, since it also adds the latest-version condition for
			// versioned documents.
			buildInputParams(hql, obj, modelRange, request);
			try {
				String selectBlock = getSelectBlock(obj);
				// The request's orderby is a bare property list, with ' desc' possibly appended by
				// buildPageHQLInfo, so it is prefixed with the model alias to match the select
				// block. Example: 'docCreateTime desc' becomes '<alias>.docCreateTime desc'.
				String oldOrder = hql.getOrderBy();
				hql.setSelectBlock(selectBlock);
				if (StringUtil.isNotNull(oldOrder)) {
					hql.setOrderBy(hql.getModelTable() + "." + oldOrder);
				}

				// The page is fetched from the main model's own service when the dictionary names
				// one, otherwise from the relevance service.
				dataPage = getTargetService(hql.getModelName()).findPage(
						hql);
				detailWithSearchData(dataPage.getList(), obj.getModelName());
			} catch (Exception e) {
				messages.addError(e);
			}
		}
		request.setAttribute("queryPage", dataPage);
		TimeCounter.logCurrentTime("Action-selectModuleWithField", false,
				getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages).addButton(0).save(
					request);
			return getActionForward("failure", mapping, form, request, response);
		} else {
			return getActionForward("dataList", mapping, form, request, response);
		}
	}

	/**
	 * Uses the 'numberField' parameter of the model's converter extension when set, otherwise the
	 * first readable name from getDefaultNumberField; null when neither yields one.
	 */
	private String getNumberField(IBaseModel mainModel) {
		String numberField = null;
		String modelName = ModelUtil.getModelClassName(mainModel);
		IExtension[] extensions = Plugin
				.getExtensionPoint("com.selnotix.kmss.sys.xform.info.converter")
				.getExtensions();
		IExtension extension = Plugin.getExtension(extensions, "modelName",
				modelName);
		if (extension != null) {
			numberField = Plugin.getParamValueString(extension, "numberField");
		}
		if (StringUtil.isNull(numberField)) {
			numberField = getDefaultNumberField(mainModel);
		}
		return numberField;
	}

	/**
	 * Checks a fixed list of property names in order and returns the first one the model can read,
	 * or null.
	 */
	private String getDefaultNumberField(IBaseModel mainModel) {
		String defaultNumberField = null;
		if (PropertyUtils.isReadable(mainModel, "fdNumber")) {
			defaultNumberField = "fdNumber";
		} else if (PropertyUtils.isReadable(mainModel, "fdDocNum")) {
			defaultNumberField = "fdDocNum";
		} else if (PropertyUtils.isReadable(mainModel, "docNumber")) {
			defaultNumberField = "docNumber";
		} else if (PropertyUtils.isReadable(mainModel, "fdContractNo")) {
			defaultNumberField = "fdContractNo";
		} else if (PropertyUtils.isReadable(mainModel, "fdNo")) {
			defaultNumberField = "fdNo";
		} else if (PropertyUtils.isReadable(mainModel, "fdMeetingNum")) {
			defaultNumberField = "fdMeetingNum";
		} else if (PropertyUtils.isReadable(mainModel, "fdFileNo")) {
			defaultNumberField = "fdFileNo";
		}
		return defaultNumberField;
	}

	/**
	 * Builds the select list in a fixed nine-column layout that detailWithSearchData and the JSON
	 * builders read by index: 0 id, 1 display property, 2 creator, 3 creation time, 4 placeholder
	 * for the URL, 5 model class name, 6 placeholder for the creator flag, 7 status, 8 number
	 * field. A missing property becomes an empty literal so later indexes do not shift.
	 */
	private String getSelectBlock(SysFormRelevanceNode child)
			throws Exception {
		StringBuffer selectBlock = new StringBuffer();
		String mainModelName = child.getModelName();
		SysDictModel model = SysDataDict.getInstance().getModel(mainModelName);
		String subject = model.getDisplayProperty();
		IBaseModel mainModel = (IBaseModel) ClassUtils.forName(mainModelName)
				.newInstance();
		String tableName = ModelUtil.getModelTableName(mainModelName);
		selectBlock.append(tableName + ".fdId");
		if (PropertyUtils.isReadable(mainModel, subject)) {
			selectBlock.append("," + tableName + "." + subject);
		} else {
			selectBlock.append(",''");
		}
		if (PropertyUtils.isReadable(mainModel, "docCreator")) {
			selectBlock.append("," + tableName + ".docCreator");
		} else {
			selectBlock.append(",''");
		}
		if (PropertyUtils.isReadable(mainModel, "docCreateTime")) {
			selectBlock.append("," + tableName + ".docCreateTime");
		} else {
			selectBlock.append(",''");
		}
		// The main model's class name is written into the query as a literal so each row carries
		// it at index 5.
		selectBlock.append(",' '");
		selectBlock.append(",'" + mainModelName + "'");
		selectBlock.append(",' '");// 是否创建者
		if ("com.selnotix.kmss.sys.modeling.main.model.ModelingAppSimpleMain"
				.equals(mainModelName)) { // 轻应用兼容
			selectBlock.append(",''");
		} else {
			if (PropertyUtils.isReadable(mainModel, "docStatus")) {
				selectBlock.append("," + tableName + ".docStatus");
			} else {
				selectBlock.append(",''");
			}
		}

		String numberField = getNumberField(mainModel);
		if (StringUtil.isNotNull(numberField)) {
			selectBlock.append("," + tableName + "." + numberField);
		} else {
			selectBlock.append(",''");
		}
		return selectBlock.toString();
	}

	/**
	 * Adds simple-category nodes of the clicked module; the noNext and range handling match
	 * getCategoriesList, with an empty range meaning browse the children of parentId.
	 */
	private void addSimpleCategoryTreeInfo(JSONArray array,
			SysFormRelevanceNode sysFormRelevanceNode, HttpServletRequest request,
			Map modelMap, String modelPath, boolean isMobile) throws Exception {
		String noNext = request.getParameter("noNext");
		if ("true".equals(noNext)) { // 如果是选中业务模块（无列表的情况下）,则不需要加载数据
			return;
		}
		String modelRange = getModelRange(request);
		modelRange = modelRange.trim();
		boolean useNew = isUseNew(request);
		boolean selectModel = isSelectModel(sysFormRelevanceNode.getKey(),
				modelRange);
		// As in getCategoriesList, a non-empty range from here on means list only the chosen
		// templates.
		if (!useNew || selectModel) {
			modelRange = "";
		}

		List<?> list = findSimpleCategoryList(sysFormRelevanceNode, request, modelMap, modelRange);
		if (list != null && !list.isEmpty()) {
			if (logger.isDebugEnabled()) {
				logger.debug("找到 " + list.size() + " 个简单分类");
			}
			for (int i = 0; i < list.size(); i++) {
				Object[] category = (Object[]) list.get(i);
				addSimpleCategoryToNodes(array, request, category, sysFormRelevanceNode, modelPath,
						isMobile, modelRange);
			}
		} else {
			if (logger.isDebugEnabled()) {
				logger.debug("未找到任何简单分类");
			}
		}
	}

	/**
	 * Turns one category row (name, id, hierarchy id) into a node. With a template range the nodes
	 * are final TEMPLATE entries marked noNext; otherwise they are CATEGORY nodes the client can
	 * expand. categoryId is the raw request parentId.
	 */
	private void addSimpleCategoryToNodes(JSONArray array, HttpServletRequest request,
			Object[] category, SysFormRelevanceNode sysFormRelevanceNode, String modelPath,
			boolean isMobile, String modelRange) throws UnsupportedEncodingException {
		String categoryId = request.getParameter("parentId");
		JSONObject json = new JSONObject();
		if (isMobile) {
			json.put("label", category[0]);
			json.put("fdId", category[1]);
			json.put("fdTemplateId", category[1]);
			json.put("categoryId", categoryId);
			json.put("fdKey", sysFormRelevanceNode.getKey());
			json.put("nodeType", StringUtil.isNotNull(modelRange) ? "TEMPLATE" : "CATEGORY");
			json.put("modelPath", URLEncoder.encode(modelPath + " > " + category[0], "UTF-8"));
		} else {
			json.put("text", category[0]);
			json.put("value", category[1]);
			json.put("fdTemplateId", category[1]);
			json.put("fdKey", sysFormRelevanceNode.getKey());
			json.put("autoFetch", true);
			json.put("modelPath", URLEncoder.encode(modelPath + " > " + category[0], "UTF-8"));
		}
		if (StringUtil.isNotNull(modelRange)) {
			json.put("noNext", "true");
		}
		array.add(json);
	}

	/**
	 * Lists entries of a module without categories through the node's own data service: by the
	 * template ids the range names for this module, or, when there are none, by the id part of
	 * parentId. The entries then get the same desktop or mobile shape as in getCategoriesList.
	 */
	private void addData4NoCategory(JSONArray array, HttpServletRequest request,
			SysFormRelevanceNode sysFormRelevanceNode, String modelPath,
			boolean isMobile, String modelRange) throws UnsupportedEncodingException {
		String noNext = request.getParameter("noNext");
		if ("true".equals(noNext)) { // 如果是选中业务模块（无列表的情况下）,则不需要加载数据
			return;
		}
		String parentId = request.getParameter("parentId");
		String[] modelRangeArray = modelRange.split(",");
		List<String> templateIds =new ArrayList<String>();
    	for (int i = 0; i < modelRangeArray.length; i++) {
			String[] split = modelRangeArray[i].split("\\|");
			if (split[0].equals(sysFormRelevanceNode.getKey())) {
				if (!split[0].equals(split[1])) {
					templateIds.add(split[1]);
				}
			}
		}
    	JSONArray _array = new JSONArray();
    	ISysFormRelevanceDataService dataService = sysFormRelevanceNode.getDataService();
    	List<Map<String, Object>> datas = new ArrayList<Map<String, Object>>();
		if (ArrayUtil.isEmpty(templateIds)) {
			// parentId is expected as 'prefix-id'; the second dash-separated part is passed on,
			// and a parentId without a dash loads nothing. Example: 'p-abc' loads data for 'abc';
			// 'p-a-b' passes 'a'.
			if (parentId.split("-").length > 1) {
				datas = dataService.getDatas(parentId.split("-")[1]);
			}
		}else {
			datas = dataService.getDatasByIds(templateIds);
		}
        JSONArray children = new JSONArray();
        for (Map<String, Object> data : datas) {
                    JSONObject obj = new JSONObject();
                    obj.put("value", data.get("value"));
                    obj.put("text", data.get("text"));
                    obj.put("nodeType", "TEMPLATE");
                    obj.put("autoFetch", Boolean.FALSE);
                    obj.put("children", children);
                    _array.add(obj);
            }
        for (int i = 0; i < _array.size(); i++) {
			JSONObject obj = (JSONObject) _array.get(i);
			JSONObject retObj = new JSONObject();
			if (isMobile) {
				retObj.put("label", obj.get("text"));
				retObj.put("fdId", obj.get("value"));
				retObj.put("fdTemplateId", obj.get("value"));
				retObj.put("nodeType", obj.get("nodeType"));
				if (obj.get("nodeType").equals("TEMPLATE")) {
					retObj.put("categoryId", parentId);
				}
			} else {
				retObj.put("text", obj.get("text"));
				retObj.put("value", obj.get("value"));
				retObj.put("fdTemplateId", obj.get("value"));
				retObj.put("autoFetch", true);
			}
			retObj.put("modelPath", URLEncoder
					.encode(modelPath + " > " + obj.get("text"), "UTF-8"));
			retObj.put("fdKey", sysFormRelevanceNode.getKey());
			if (obj.get("pAdmin") != null) {
				retObj.put("pAdmin", obj.get("pAdmin"));
			}
			// Here modelRange is the control's full range, not cleared as in getCategoriesList, so
			// a non-empty configured range marks these nodes noNext.
			if (StringUtil.isNotNull(modelRange)) {
				retObj.put("noNext", "true");
			}
			array.add(retObj);
		}
	}

	/**
	 * Loads child categories of the simple-category model, or the categories a template range
	 * names, and filters them by the user's reader and editor rights unless the user administers
	 * the model. Returns an empty list when the model has no service bean, the bean is not in
	 * Spring or the query returns null.
	 */
	private List<?> findSimpleCategoryList(SysFormRelevanceNode sysFormRelevanceNode, HttpServletRequest request, Map modelMap
			, String modelRange) throws Exception {
		SysDictModel dict = SysDataDict.getInstance()
				.getModel(sysFormRelevanceNode.getTemplateModelName());
		String categoryId = request.getParameter("parentId");
		//如果点选的是父节点，则Id设为空
		if (modelMap.containsKey(categoryId)) {
			categoryId = "";
		}
		if (StringUtil.isNull(dict.getServiceBean())) {
			logger.error("模型 '" + dict.getModelName() + "' 未配置 ServiceBean !");
			return Collections.emptyList();
		}
		IBaseService baseService = (IBaseService) SpringBeanUtil.getBean(dict.getServiceBean());
		if (baseService == null) {
			logger.error("模型 '" + dict.getModelName() + "' 所配置 ServiceBean = '"
					+ dict.getServiceBean() + "' 在 Spring 找不到！");
			return Collections.emptyList();
		}
		// Administrators of the model skip rights filtering and receive each queried row.
		boolean isAdmin = false;
		if (SimpleCategoryUtil.isAdmin(baseService.getModelName())) {
			isAdmin = true;
		}
		String tableName = ModelUtil.getModelTableName(baseService.getModelName());
		StringBuilder selectBlock = null;
		selectBlock = new StringBuilder().append(tableName).append(".fdName, ")
				.append(tableName).append(".fdId, ").append(tableName).append(".fdHierarchyId ");
		HQLInfo info = new HQLInfo();
		info.setSelectBlock(selectBlock.toString());
		info.setModelName(baseService.getModelName());
		if (StringUtil.isNotNull(modelRange)) {
			String[] modelRangeArray = modelRange.split(",");
			List<String> templateIds =new ArrayList<String>();
	    	for (int i = 0; i < modelRangeArray.length; i++) {
				String[] split = modelRangeArray[i].split("\\|");
				if (split[0].equals(sysFormRelevanceNode.getKey())) {
					if (!split[0].equals(split[1])) {
						templateIds.add(split[1]);
					}
				}
			}
	    	// When the range names no template for this key, no where block is set and the query
	    	// covers every category of the model.
	    	if (!ArrayUtil.isEmpty(templateIds)) {
		    	 info.setWhereBlock(tableName + ".fdId in (:templetIds)");
		    	 info.setParameter("templetIds", templateIds);
			}
		}else {
				if (StringUtil.isNotNull(categoryId)) {
					info.setWhereBlock(" hbmParent.fdId = :categoryId");
					info.setParameter("categoryId", categoryId);
				} else {
					// 根节点分类
					info.setWhereBlock(" hbmParent.fdId is null");
				}
			}
		info.setOrderBy("fdOrder");
		if (logger.isDebugEnabled()) {
			logger.debug("查询简单分类：'" + dict.getModelName() + "' where " + info.getWhereBlock());
		}

		List<Object[]> allList = (List<Object[]>) baseService.findValue(info);
		if (allList == null) {
			return Collections.emptyList();
		}
		List filterList = new ArrayList();
		// A category is kept when the user reads it, when it is an ancestor of a category the user
		// reads or edits, or when the user edits a category on its path; see notAuth.
		if (!isAdmin) {
			List specialList = findSpecialParentCategory(baseService, baseService.getModelName(),
					tableName);
			List<String> readLists = findReaderIds(baseService, baseService.getModelName(),
					tableName);
			List<String> allEditorIds = findAllEditorIds(baseService, baseService.getModelName(),
					tableName);
			for (Object[] cate : allList) {
				if (!notAuth(readLists, specialList, allEditorIds, cate[1], cate[2])) {
					filterList.add(cate);
				}
			}
		}else {
			ArrayUtil.concatTwoList(allList, filterList);
		}
		return filterList;
	}

	/**
	 * Returns true, meaning hide, when the id is neither readable nor an ancestor of an accessible
	 * category and the editor list is present but shares no id with the category's hierarchy path.
	 * A null editor list hides nothing.
	 */
	private Boolean notAuth(List<String> readList, List<String> hierarchyReaderList,
			List<String> allEditorIds, Object id, Object hierarchyId) {
		if (notAuth(readList, hierarchyReaderList, id)) {
			if (allEditorIds != null && !ArrayUtil
					.isArrayIntersect(allEditorIds.toArray(), hierarchyId
							.toString().split("x"))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * True when both lists are present and neither contains the id; a null list means no
	 * restriction.
	 */
	private Boolean notAuth(List<String> readList, List<String> hierarchyReaderList,
			Object id) {
		if (readList != null && !readList.contains(id)
				&& hierarchyReaderList != null
				&& !hierarchyReaderList.contains(id)) {
			return true;
		}
		return false;
	}

	/**
	 * Ids of categories whose all-editors include one of the user's orgs, with area isolation for
	 * categories applied by queryWithArea.
	 */
	private List<String> findAllEditorIds(IBaseService baseService, String modelName, String tableName) throws Exception {
		String hql = "select distinct " + tableName + ".fdId from " + modelName + " " + tableName
				+ " left join " + tableName + ".authAllEditors editors";
		hql += " where editors.fdId in (:orgIds)";
		SysAuthConstant.AreaIsolation isolationType = SysAuthAreaUtils.getAreaIsolation("category");
		Query query = SysAuthAreaHelper.queryWithArea(baseService, hql, modelName, tableName,
				isolationType);
		query.setParameterList("orgIds", UserUtil.getKMSSUser().getUserAuthInfo().getAuthOrgIds());
		return query.list();
	}

	/**
	 * Ids of categories with authReaderFlag 1 or with one of the user's orgs among all-readers,
	 * under the same area isolation; without distinct, a category matched by several readers can
	 * appear more than once.
	 */
	private List findReaderIds(IBaseService baseService, String modelName, String tableName) throws Exception {
		String hql = "select " + tableName + ".fdId from " + modelName + " " + tableName
				+ " left join " + tableName + ".authAllReaders readers where ";
		hql += " (" + tableName + ".authReaderFlag=1 or readers.fdId in (:orgIds))";
		SysAuthConstant.AreaIsolation isolationType = SysAuthAreaUtils.getAreaIsolation("category");
		Query query = SysAuthAreaHelper.queryWithArea(baseService, hql, modelName, tableName,
				isolationType);
		query.setParameterList("orgIds", UserUtil.getKMSSUser().getUserAuthInfo().getAuthOrgIds());
		return query.list();
	}

	/**
	 * Collects hierarchy ids of categories the user edits or reads and turns them into the ids of
	 * their ancestors, so the path down to an accessible category stays visible.
	 */
	private List findSpecialParentCategory(IBaseService baseService, String modelName, String tableName) throws Exception {
		List parentCategoty = new ArrayList();
		String hql = "select distinct " + tableName + ".fdHierarchyId from " + modelName + " "
				+ tableName + " left join " + tableName + ".authAllEditors editors";
		hql += " left join " + tableName + ".authAllReaders readers";
		hql += " where (editors.fdId in (:orgIds)";
		hql += " or " + tableName + ".authReaderFlag=1 or readers.fdId in (:orgIds))";
		SysAuthConstant.AreaIsolation isolationType = SysAuthAreaUtils.getAreaIsolation("category");
		Query query = SysAuthAreaHelper.queryWithArea(baseService, hql, modelName,
				tableName,
				isolationType);
		query.setParameterList("orgIds",
				UserUtil.getKMSSUser().getUserAuthInfo().getAuthOrgIds());
		parentCategoty = findAllParentCategotyIds(query.list());
		return parentCategoty;
	}

	// 获取所有父分类
	private List findAllParentCategotyIds(List hierarchyIds) {
		List<String> results = new ArrayList<String>();
		for (Object hierarchyId : hierarchyIds) {
			if (StringUtil.isNull((String) hierarchyId)) {
				continue;
			}
			String[] ids = ((String) hierarchyId).split("x");
			// The bounds skip the empty first segment and the last segment, which is the category
			// itself. Example: 'xAxBxCx' splits into '', 'A', 'B', 'C' and yields A and B.
			for (int i = 1; i < ids.length - 1; i++) {
				if (!results.contains(ids[i])) {
					results.add(ids[i]);
				}
			}
		}
		return results;
	}

	/**
	 * True when the class implements ISysSimpleCategoryModel; a class that cannot be loaded is
	 * logged and counts as false.
	 */
	private boolean isSimpleCategory(String templateModelName) {
		try {
			Class<?> clazz = ClassUtils.forName(templateModelName);
			return ISysSimpleCategoryModel.class.isAssignableFrom(clazz);
		} catch (ClassNotFoundException e) {
			logger.error("加载Class '" + templateModelName + "' 出现错误：",
					e);
		}
		return false;
	}

	/**
	 * True when the class implements IBaseTemplateModel; a class that cannot be loaded is logged
	 * and counts as false.
	 */
	private boolean isGlobalCategory(String templateModelName) {
		try {
			Class<?> clazz = ClassUtils.forName(templateModelName);
			return IBaseTemplateModel.class.isAssignableFrom(clazz);
		} catch (ClassNotFoundException e) {
			logger.error("加载Class '" + templateModelName + "' 出现错误：",
					e);
		}
		return false;
	}

	/**
	 * Desktop document list. With neither fdTemplateId nor fdKey it picks a default module from
	 * mainModelName and the range and lists its documents, or forwards to category selection when
	 * mainModelName is missing. With fdKey it lists documents of that leaf node, filtered by
	 * fdTemplateId when given. With only fdTemplateId set neither branch runs and the page stays
	 * empty.
	 */
	public ActionForward updateList(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		TimeCounter.logCurrentTime("Action-updateList", true, getClass());
		HQLInfo hql = buildPageHQLInfo(request, false);
		hql.setCheckParam(SysAuthConstant.CheckType.AuthCheck,
				SysAuthConstant.AuthCheck.SYS_READER);
		String fdTemplateId = request.getParameter("fdTemplateId");// 分类id或模板Id
		String requestMainModelName = request.getParameter("mainModelName");
		String fdKey = request.getParameter("fdKey");
		String mainModelName = "";
		String path = "";
		String modelPath = request.getParameter("modelPath");
		String userAgent = request.getHeader("User-Agent"); 
		Page dataPage = new Page();
		if (StringUtil.isNull(fdTemplateId)&&StringUtil.isNull(fdKey)) {// 无须加载查询数据,但需生成查询条件
			String modelRange = getModelRange(request);
			modelRange = modelRange.trim();
			String[] modelRangeArray = modelRange.split(",");
			boolean useNew = isUseNew(request);
			if (useNew) {
				modelRangeArray = getModelRangeArray(modelRangeArray);
			}
			if (StringUtil.isNotNull(requestMainModelName)) {
				SysFormRelevanceNode currentModelNode = new SysFormRelevanceNode();

				SysFormMainRelevanceContext nodeInfo = getServiceImp(request)
						.buildNodeInfo(modelRangeArray);
				Map relevanceNodeMap = nodeInfo.getNodeMap();
				// An empty node map from the range falls back to the full configuration.
				if (relevanceNodeMap.size() == 0) {
					relevanceNodeMap = getServiceImp(request)
							.getRelevanceCfg();
				}
				SysFormRelevanceNode mainModelNode = findNodeByModelName(
						getServiceImp(request).getRelevanceCfg(),
						requestMainModelName);
				// The requested model's node is used when its key contains one of the range
				// entries; otherwise the first range entry picks the node.
				if (StringUtil.isNotNull(mainModelNode.getKey())
						&& isContainCurrentModel(modelRangeArray,
								mainModelNode.getKey())) {
					currentModelNode = mainModelNode;
				}else {
					currentModelNode = getServiceImp(request)
							.getCfgNodeByKey(modelRangeArray[0], relevanceNodeMap);
				}
				if (StringUtil.isNotNull(currentModelNode.getKey())) {
					List<SysFormRelevanceNode> childrenList = currentModelNode.getChildrenList();
					// A module with sub-modules is replaced by its first child, since documents
					// are queried per leaf node.
					if (!ArrayUtil.isEmpty(childrenList)) {
						currentModelNode = childrenList.get(0);
					}
					path = currentModelNode.getModuleMessageKey();
					hql.setModelName(currentModelNode.getModelName());
					StringBuffer where = new StringBuffer();
					where.append("1=1");
					where.append(commonFilterCondition(hql,
							request, currentModelNode));
					hql.setWhereBlock(where.toString());  

					if (useNew) {
						if(modelRange.contains("|")) {
							setNewWhere(hql,currentModelNode,modelRange);
						}
					}
					buildInputParams(hql, currentModelNode,  modelRange,  request);
					// Modeling nodes pass the application id as a query key instead of a where
					// condition; it is the part after the first dash of the node key with any
					// '__simple' suffix removed. Example: key 'modeling-app1__simple' gives
					// 'modelingApp-app1'.
					if ("true".equals(currentModelNode.getNoCategory())
							&& currentModelNode.getKey().contains("modeling") &&
							StringUtil.isNotNull(currentModelNode.getTemplatePropertyName())) { // 兼容modeling
						// fdKey is empty in this branch, so this check leaves it unchanged.
						boolean isModelingSimple = StringUtil.isNotNull(fdKey) && fdKey.endsWith("__simple");
						if(isModelingSimple) {
							fdKey=fdKey.substring(0, fdKey.length()-"__simple".length());
						}
						String appId = currentModelNode.getKey().split("-")[1];
						if(StringUtil.isNotNull(appId) && appId.endsWith("__simple")) {
							appId = appId.substring(0, appId.length()-"__simple".length());
						}
						
						hql.setKey("modelingApp-" + appId);
					}
					String selectBlock = getSelectBlock(currentModelNode);
					String oldOrder = hql.getOrderBy();
					hql.setSelectBlock(selectBlock);
					if (StringUtil.isNotNull(oldOrder)) {
						hql.setOrderBy(hql.getModelTable() + "." + oldOrder);
					}
					dataPage = getTargetService(
							currentModelNode.getModelName()).findPage(hql);
					detailWithSearchData(dataPage.getList(),
							currentModelNode.getModelName());
					// For Internet Explorer user agents the path text is re-encoded from UTF-8
					// bytes as ISO-8859-1; the end of the method reverses this before storing
					// modelPath.
					if(userAgent.contains("MSIE")||(userAgent.contains("rv")&&userAgent.contains("Trident"))) {
						modelPath = new String(ResourceUtil.getString(path).getBytes("utf-8"),"ISO-8859-1");
					} else {
						modelPath = ResourceUtil.getString(path);
					}
					// modeling 无资源名时显示为 应用名 > 模板名
					if(StringUtil.isNull(modelPath) && "true".equals(currentModelNode.getNoCategory()) && currentModelNode.getKey().contains("modeling")) { // 兼容modeling
						modelPath = currentModelNode.getModuleMessage();//应用名
						String templateId = null;
						// Without a resource text, modeling nodes show 'application > template';
						// the template id comes from the range only when isUseNew is on.
						if(useNew) {
							templateId = getTemplateId(modelRange.split(","), currentModelNode); //模板Id
						}
						IBaseModel tempModel = getTargetService(currentModelNode.getTemplateModelName()).findByPrimaryKey(templateId,null,true);
						if(tempModel != null){
							String templateName = (String)PropertyUtils.getProperty(tempModel, "fdName");
							modelPath+=" > "+templateName;
						}
					}
					request.setAttribute("_fdKey", currentModelNode.getKey());
				}
			} else {
				// Without a main model name no default module can be chosen, so the user is sent
				// to pick a category first.
				return getActionForward("selectCatogary", mapping, form, request, response);
			}

		}
	
		// Only a leaf node with a key and a model is queried; otherwise the empty page from above
		// is kept.
		if (StringUtil.isNotNull(fdKey)) {
			Map modelMap = getServiceImp(request).getRelevanceCfg();
			SysFormRelevanceNode obj = getServiceImp(request).getCfgNodeByKey(fdKey, modelMap);
			if (obj.getChildrenList().isEmpty()) {
				if (!StringUtil.isNull(obj.getKey())) {
					if (!StringUtil.isNull(obj.getModelName()) || !StringUtil
							.isNull(obj.getTemplateModelName())) {
						mainModelName = obj.getModelName();
						hql.setModelName(mainModelName);
						String templateModelName = obj.getTemplateModelName();
						StringBuffer whereBlock = new StringBuffer();
						whereBlock.append("1=1");
						String selectBlock = getSelectBlock(obj);
						String oldOrder = hql.getOrderBy();
						hql.setSelectBlock(selectBlock);
						if (StringUtil.isNotNull(oldOrder)) {
							hql.setOrderBy(hql.getModelTable() + "." + oldOrder);
						}
						if (StringUtil.isNotNull(templateModelName)) {
							if (StringUtil.isNotNull(fdTemplateId)) { // 根据分类或模板加载数据
								if ("true".equals(obj.getNoCategory())) {
									if (obj.getKey().contains("modeling") && StringUtil
											.isNotNull(
													obj.getTemplatePropertyName())) {
										hql.setKey("modeling-" + fdTemplateId);
									} else {
										String templatePropertyName = obj
												.getTemplatePropertyName();
										whereBlock.append(" and ");
										whereBlock
												.append(hql.getModelTable() + "." + templatePropertyName + ".fdId=:fdTemplateId");
										hql.setParameter("fdTemplateId",
												fdTemplateId);
									}
								} else {
									if (isSimpleCategory(templateModelName)) {
										whereBlock.append(getWhereBlockWithSimpleCategory(fdTemplateId, hql,
												obj, request));
									} else {
										whereBlock.append(getWhereBlockWithGlobalCategory(fdTemplateId, hql,
												obj, request));
									}
								}
							} else { // 加载其他无模板模块数据
								if ("true".equals(obj.getNoCategory())
										&& fdKey.contains("modeling") && StringUtil
										.isNotNull(
												obj.getTemplatePropertyName())) {
									boolean isModelingSimple = StringUtil.isNotNull(fdKey) && fdKey.endsWith("__simple");
									if(isModelingSimple) {
										fdKey=fdKey.substring(0, fdKey.length()-"__simple".length());
									}
									String appId = fdKey.split("-")[1];
									if(StringUtil.isNotNull(appId) && appId.endsWith("__simple")) {
										appId = appId.substring(0, appId.length()-"__simple".length());
									}
									hql.setKey("modelingApp-" + appId);
								}
							}

						}
						whereBlock.append(commonFilterCondition(hql,
								request, obj));

						hql.setWhereBlock(whereBlock.toString());
						String modelRange = getModelRange(request);
						modelRange = modelRange.trim();
						boolean useNew = isUseNew(request);
						if (useNew) {
							if(modelRange.contains("|")) {
								setNewWhere(hql,obj,modelRange);
							}
						}					
						buildInputParams(hql, obj, modelRange, request);
						dataPage = getTargetService(mainModelName).findPage(hql);
						detailWithSearchData(dataPage.getList(), obj.getModelName());
					}
				}
			}
		}
		response.setCharacterEncoding("UTF-8");
		request.setAttribute("queryPage", dataPage);
		// modelPath 编码再次转换回UTF-8
		if(userAgent.contains("MSIE")||(userAgent.contains("rv")&&userAgent.contains("Trident"))) {
			// Reverses the ISO-8859-1 conversion for Internet Explorer agents; in the
			// default-module branch the round trip restores the resource text unchanged.
			modelPath = new String(modelPath.getBytes("ISO-8859-1"),"utf-8");
		}
		
		
		request.setAttribute("modelPath", modelPath); 
		TimeCounter.logCurrentTime("Action-updateList", false, getClass());
		return getActionForward("dataList", mapping, form, request, response);
	}
	
	/**
	 * Plain substring test on trimmed values. Example: key 'ab' matches entry 'a'; an empty entry,
	 * as an empty range produces, matches any key.
	 */
	private boolean isContainCurrentModel (String[] modelRangeArray,String mainModelNodeKey) {
		for (String modelRange : modelRangeArray) {
			if (mainModelNodeKey.trim().contains(modelRange.trim())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Prefers the service bean the data dictionary names for modelName and falls back to the
	 * relevance service when the model is unknown or the bean is missing. Passing null to
	 * getServiceImp works because it ignores the request.
	 */
	private IBaseService getTargetService(String modelName) {
		IBaseService  service = null;
		SysDictModel sysDictModel = SysDataDict.getInstance()
				.getModel(modelName);
		if (sysDictModel != null) {
			String serviceBean = sysDictModel.getServiceBean();
			if (StringUtil.isNotNull(serviceBean)) {
				service = (IBaseService) SpringBeanUtil.getBean(serviceBean);
			}
		}
		if (service == null) {
			service = getServiceImp(null);
		}
		return service;
	}

	/**
	 * Adds 'templateProperty.fdId in (:templetIds)' for the template ids the range names for this
	 * node. If the range also holds 'key|key' for it, the scan stops and nothing is added, even
	 * when template entries came earlier. Example: 'a|t1,a|t2' limits node a to t1 and t2;
	 * 'a|t1,a|a' adds nothing.
	 */
	private void setNewWhere(HQLInfo hql, SysFormRelevanceNode currentModelNode, String modelRange) {
		String whereblock = hql.getWhereBlock();
		String[] modelRangeArray = modelRange.split(",");
		List<String> templateIds =new ArrayList<String>();
		for (int i = 0; i < modelRangeArray.length; i++) {
			String[] split = modelRangeArray[i].split("\\|");
			if (split[0].equals(currentModelNode.getKey())) {
				if (!split[0].equals(split[1])) {
					templateIds.add(split[1]);
				}else {
					// 选择的是模块本身时不限制模板
					return;
				}
			}
		}
    	if (!ArrayUtil.isEmpty(templateIds)) {
    		whereblock = StringUtil.linkString(whereblock, " and ",
    				hql.getModelTable() + "." + currentModelNode.getTemplatePropertyName() + ".fdId in (:templetIds)");
				hql.setWhereBlock(whereblock);
				hql.setParameter("templetIds", templateIds);
		}
	}

	/**
	 * Finds the node whose main model equals the requested class. Modules with children are
	 * matched only through their children, leaf modules by themselves, and the first match wins.
	 * With no match an empty node with a null key comes back, which callers test through getKey.
	 */
	private SysFormRelevanceNode findNodeByModelName(Map relevanceNodeMap,
			String requestMainModelName) {
		Collection<SysFormRelevanceNode> nodes = relevanceNodeMap.values();
		SysFormRelevanceNode currentModelNode = new SysFormRelevanceNode();
		for (SysFormRelevanceNode node : nodes) {
			List<SysFormRelevanceNode> childrenList = node.getChildrenList();
			boolean getNode = false;
			if (childrenList.size() > 0) {
				for (SysFormRelevanceNode sub : childrenList) {
					if (StringUtil.isNotNull(sub.getModelName()) && sub
							.getModelName().equals(requestMainModelName)) {
						currentModelNode = sub;
						getNode = true;
						break;
					}
				}
			} else {
				if (StringUtil.isNotNull(node.getModelName()) && node
						.getModelName().equals(requestMainModelName)) {
					currentModelNode = node;
					getNode = true;
					break;
				}
			}
			if (getNode) {
				break;
			}
		}
		return currentModelNode;
	}

	/**
	 * Rewrites each row of the fixed select layout in place: creator becomes the person's name or
	 * '', creation time a date string, index 4 the document action URL, index 6 'true' or 'false'
	 * for whether the current user created it, index 7 a status description. The model's URL must
	 * contain '?', since the action URL is the part before it. Rows go to the operation log before
	 * they are rewritten.
	 */
	private void detailWithSearchData(List dataList, String modelName) {
		SysDictModel model = SysDataDict.getInstance().getModel(modelName); //主文档模型
		String url = model.getUrl();
		String actionUrl = url.substring(0, url.indexOf("?"));
		if (UserOperHelper.allowLogOper("selectModuleWithField", modelName)) {
			UserOperContentHelper.putFinds(dataList);//对象日志
		}
		for (Object array : dataList) {
			Object[] objectArray = (Object[]) array;
			String fdId = (String) objectArray[0];
			// A column selected as '' for models without a creator is not a person, so it becomes
			// an empty name.
			SysOrgPerson docCreator = objectArray[2] instanceof SysOrgPerson ? (SysOrgPerson) objectArray[2] : null;
			objectArray[2] = docCreator != null ? docCreator.getFdName() : ""; // DocCreator
			objectArray[3] = DateUtil.convertDateToString(
					objectArray[3] instanceof Date ? (Date) objectArray[3] : null,
					DateUtil.PATTERN_DATE); // createTime
			objectArray[4] = actionUrl; // 文档编辑地址

			// 判断是否为创建者
			if (UserUtil.getUser().equals(docCreator)) {
				objectArray[6] = "true"; // isCreator
			} else {
				objectArray[6] = "false";
			}
			// 替换文档显示状态
			objectArray[7] = getStatusDescrByCode(modelName, (String)objectArray[7], fdId);   // docStatus;
		}
	}

	/**
	 * Asks the model's converter for a description of the code, passing the document id too; falls
	 * back to the built-in descriptions when nothing comes back and returns null for codes neither
	 * knows.
	 */
	private String getStatusDescrByCode(String modelName, String code, String fdId) {
		String statusDesc = null;
		IExtension[] extensions = Plugin
				.getExtensionPoint("com.selnotix.kmss.sys.xform.info.converter")
				.getExtensions();
		IExtension extension = Plugin.getExtension(extensions, "modelName",
				modelName);
		if (extension != null) {
			ISysFormRelevanceInfoConverter converter = (ISysFormRelevanceInfoConverter) Plugin
					.getParamValue(extension, "statusDescBean");
			if (converter != null) {
				JSONObject codeJson = new JSONObject();
				codeJson.put("status", code);
				codeJson.put("modelName", modelName);
				codeJson.put("fdId", fdId);
				statusDesc = converter.getStatusDesc(codeJson);
			}
		}
		if (StringUtil.isNull(statusDesc)) { // 未取到则取默认状态描述
			statusDesc = getDefaultStatusDesc(code);
		}
		return statusDesc;
	}
	/**
	 * Maps the seven standard status codes to resource texts; an unknown code gives null.
	 */
	@SuppressWarnings("rawtypes")
	private String getDefaultStatusDesc(String code) {
		Map<String, String> docStatusMap = new ArrayMap<>();
		docStatusMap.put("10",
				ResourceUtil.getString("sys-xform-base:sysform.relevance.draft"));
		docStatusMap.put("20",
				ResourceUtil.getString("sys-xform-base:sysform.relevance.pending"));
		docStatusMap.put("11",
				ResourceUtil.getString("sys-xform-base:sysform.relevance.refuse"));//驳回
		docStatusMap.put("00",
				ResourceUtil.getString("sys-xform-base:sysform.relevance.discard"));
		docStatusMap.put("30",
				ResourceUtil.getString("sys-xform-base:sysform.relevance.publish"));
		docStatusMap.put("31",
				ResourceUtil.getString("sys-xform-base:sysform.relevance.feedBack"));
		docStatusMap.put("40",
				ResourceUtil.getString("sys-xform-base:sysform.relevance.expire"));
		return docStatusMap.get(code);
	}

	/**
	 * Builds the category condition for a global-category module. If fdTemplateId is a category,
	 * documents of templates in it and its subcategories match by hierarchy prefix; otherwise it
	 * is treated as a template id. Example: a category with hierarchy 'xAx' binds 'xAx%', which
	 * also matches 'xAxBx'. The fragment is also stored alone in hql, which callers overwrite with
	 * their full block.
	 */
	private String getWhereBlockWithGlobalCategory(String fdTemplateId, HQLInfo hql,
			SysFormRelevanceNode obj, HttpServletRequest request)
			throws Exception {
		String templatePropertyName = obj.getTemplatePropertyName();
		SysCategoryMain category = (SysCategoryMain) getServiceImp(request)
				.findByPrimaryKey(
						fdTemplateId, SysCategoryMain.class.getName(), true);
		String whereBlock = " and ";
		if (category != null) {
			whereBlock = whereBlock + hql.getModelTable() + "."
					+ templatePropertyName + ".docCategory.fdHierarchyId like :category";
			hql.setParameter("category", category.getFdHierarchyId() + "%");
			hql.setWhereBlock(whereBlock);
		} else {
			whereBlock = whereBlock + hql.getModelTable() + "."
					+ templatePropertyName + ".fdId=:fdTemplateId";
			hql.setParameter("fdTemplateId", fdTemplateId);
			hql.setWhereBlock(whereBlock);
		}
		return whereBlock;
	}

	/**
	 * Same idea for simple-category models: a tree node with a hierarchy id matches itself and its
	 * descendants by prefix, one without a hierarchy id matches by its id alone.
	 */
	private String getWhereBlockWithSimpleCategory(String fdTemplateId, HQLInfo hql,
			SysFormRelevanceNode obj, HttpServletRequest request)
			throws Exception {
		String templateModelName = obj.getTemplateModelName();
		String templatePropertyName = obj.getTemplatePropertyName();
		String whereBlock = " and ";
		IBaseTreeModel treeModel = (IBaseTreeModel) getServiceImp(request).findByPrimaryKey(
				fdTemplateId, templateModelName, true);
		if (StringUtil.isNull(treeModel.getFdHierarchyId())) {
			whereBlock = whereBlock + hql.getModelTable() + "."
					+ templatePropertyName + ".fdId=:_treeFdId";
			hql.setParameter("_treeFdId", treeModel.getFdId());
		} else {
			whereBlock = whereBlock + hql.getModelTable() + "."
					+ templatePropertyName + ".fdHierarchyId like :_treeHierarchyId";
			hql.setParameter("_treeHierarchyId", treeModel.getFdHierarchyId() + "%");
		}
		return whereBlock;
	}

	/**
	 * Reads paging from the request: page number defaults to 0, orderby is dropped unless HQLUtil
	 * accepts it as a property list, and ordertype 'down' appends ' desc'. The requested row size
	 * applies only on mobile; desktop pages hold 10 rows. A non-numeric pageno or rowsize throws
	 * NumberFormatException.
	 */
	private HQLInfo buildPageHQLInfo(HttpServletRequest request, boolean isMobile) {
		String s_pageno = request.getParameter("pageno");
		String s_rowsize = request.getParameter("rowsize");
		String orderby = request.getParameter("orderby");
		String ordertype = request.getParameter("ordertype");
		boolean isReserve = false;
		if (ordertype != null && ordertype.equalsIgnoreCase("down")) {
			isReserve = true;
		}
		int pageno = 0;
		int rowsize = SysConfigParameters.getRowSize();
		if (s_pageno != null && s_pageno.length() > 0) {
			pageno = Integer.parseInt(s_pageno);
		}
		if (s_rowsize != null && s_rowsize.length() > 0) {
			rowsize = Integer.parseInt(s_rowsize);
		}
		if (orderby != null && !HQLUtil.isPropertyList(orderby)) {
			orderby = null;
		}
		if (isReserve && orderby != null) {
			orderby += " desc";
		}
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setOrderBy(orderby);
		hqlInfo.setPageNo(pageno);
		if (!isMobile) {
			hqlInfo.setRowSize(10);
		} else {
			hqlInfo.setRowSize(rowsize);
		}
		return hqlInfo;
	}

	/**
	 * Builds a category path by prepending each category name with '>>' while walking up to the
	 * root, then a fixed root label. Example: category C under B under A, with sPath S, yields
	 * label>>A>>B>>C>>S. Models other than SysCategoryMain return sPath unchanged.
	 */
	public static String getSPath(IBaseModel baseModel, String sPath) {
		if (baseModel instanceof SysCategoryMain) {
			SysCategoryMain sysCategoryMain = (SysCategoryMain) baseModel;
			sPath = StringUtil.linkString(sysCategoryMain.getFdName(), ">>",
					sPath);
			if (sysCategoryMain.getFdParent() != null) {
				sPath = getSPath((SysCategoryMain) sysCategoryMain.getFdParent(),
						sPath);
			} else {
				sPath = StringUtil.linkString("按类别", ">>", sPath);
			}
		}
		return sPath;
	}

	/**
	 * Lists relevance log records page by page; unlike buildPageHQLInfo it honours the requested
	 * row size on every client.
	 */
	public ActionForward viewRightDiffusionLog(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		TimeCounter.logCurrentTime("Action-viewRightDiffusionLog", true,
				getClass());
		KmssMessages messages = new KmssMessages();
		try {
			String s_pageno = request.getParameter("pageno");
			String s_rowsize = request.getParameter("rowsize");
			String orderby = request.getParameter("orderby");
			String ordertype = request.getParameter("ordertype");
			boolean isReserve = false;
			if (ordertype != null && ordertype.equalsIgnoreCase("down")) {
				isReserve = true;
			}
			int pageno = 0;
			int rowsize = SysConfigParameters.getRowSize();
			if (s_pageno != null && s_pageno.length() > 0) {
				pageno = Integer.parseInt(s_pageno);
			}
			if (s_rowsize != null && s_rowsize.length() > 0) {
				rowsize = Integer.parseInt(s_rowsize);
			}
			if (orderby != null && !HQLUtil.isPropertyList(orderby)) {
				orderby = null;
			}
			if (isReserve && orderby != null) {
				orderby += " desc";
			}
			HQLInfo hqlInfo = new HQLInfo();
			hqlInfo.setOrderBy(orderby);
			hqlInfo.setPageNo(pageno);
			hqlInfo.setRowSize(rowsize);
			hqlInfo.setModelName("com.selnotix.kmss.sys.xform.base.model.SysFormRelevanceLog");
			Page queryPage = getServiceImp(request).findPage(hqlInfo);
			setLogDetailInfo(queryPage.getList(), request);
			request.setAttribute("queryPage", queryPage);
		} catch (Exception e) {
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-viewRightDiffusionLog", false,
				getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return getActionForward("failure", mapping, form, request,
					response);
		} else {
			return getActionForward("list", mapping, form, request, response);
		}
	}

	/**
	 * Turns each log record into a map for the view. The creation time is cut to the first ten
	 * characters of its string form; creator, opener and creation time must be present.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private void setLogDetailInfo(List queryList, HttpServletRequest request) {
		List detailInfo = new ArrayList();
		if (UserOperHelper.allowLogOper("viewRightDiffusionLog",
				SysFormRelevanceLog.class.getName())) {
			UserOperContentHelper.putFinds(queryList);
		}
		for (Object model : queryList) {
			Map infoArray = new ArrayMap();
			SysFormRelevanceLog sysFormRelevanceLog = (SysFormRelevanceLog) model;
			infoArray.put("fdId", sysFormRelevanceLog.getFdId());
			infoArray.put("docSubject", sysFormRelevanceLog.getDocSubject());
			infoArray.put("mainSubject", sysFormRelevanceLog.getMainSubject());
			infoArray.put("actionUrl", getActionUrl(
					sysFormRelevanceLog.getSysXformMainModelName()));
			infoArray.put("fdMainId", sysFormRelevanceLog.getSysXformMainId());
			infoArray.put("docCreator",
					sysFormRelevanceLog.getDocCreator().getFdName());
			infoArray.put("authOpener",
					sysFormRelevanceLog.getSysXformAuthOpener().getFdName());
			infoArray.put("docCreateTime",
					sysFormRelevanceLog.getDocCreateTime().toString()
							.substring(0, 10));
			detailInfo.add(infoArray);
		}
		request.setAttribute("detailInfo", detailInfo);
	}

	/**
	 * Returns the model's dictionary URL up to the '?'; the URL must contain one.
	 */
	private String getActionUrl(String modelName) {
		SysDataDict sysDataDict = SysDataDict.getInstance();
		SysDictModel sysDictModel = sysDataDict.getModel(modelName);
		String url = sysDictModel.getUrl();
		return url.substring(0, url.indexOf("?"));
	}

	/**
	 * Deletes the log records listed in List_Selected and accepts POST only. Records are loaded,
	 * logged and deleted one by one, so a failure stops the loop and the remaining ids are not
	 * processed.
	 */
	public ActionForward deleteRightDiffusionLog(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		TimeCounter.logCurrentTime("Action-deleteRightDiffusionLog", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
			if (!request.getMethod().equals("POST")) {
				throw new UnexpectedRequestException();
			}
			String[] ids = request.getParameterValues("List_Selected");
			if (ids == null) {
				logger.error("删除记录的ID未能为空！");
				throw new KmssException(new KmssMessage("sys-xform:sysFormRelevance"
						+ ".relevance.deleteIdCantBeNull"));
			}
			for (String id : ids) {
				SysFormRelevanceLog sysFormRelevanceLog = (SysFormRelevanceLog) getServiceImp(request)
						.findByPrimaryKey(id,
								SysFormRelevanceLog.class.getName(), false);
				if (UserOperHelper.allowLogOper("deleteRightDiffusionLog",
						null)) {
					UserOperContentHelper.putDelete(sysFormRelevanceLog);
				}
				getServiceImp(request).delete(sysFormRelevanceLog);
			}
		} catch (Exception e) {
			e.printStackTrace();
			messages.addError(e);
		}
		// The message page gets button 1 before the outcome is known; on error button 0 is added
		// as well.
		KmssReturnPage.getInstance(request).addMessages(messages).addButton(1)
				.save(request);
		TimeCounter.logCurrentTime("Action-deleteRightDiffusionLog", false, getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addButton(0).save(request);
			return getActionForward("failure", mapping, form, request, response);
		} else {
			request.setAttribute("SUCCESS_PAGE_AUTO_CLOSE", "false");
			return getActionForward("success", mapping, form, request, response);
		}
	}

	/**
	 * Writes a status/msg JSON straight to the response: status '1' when the sensitive config's
	 * relevance switch is 'true', otherwise '0'. Returns nothing, so no forward follows.
	 */
	public void isEnabled(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject json = new JSONObject();
		Boolean xformRelevanceEnable = "true".equals(SysCommonSensitiveConfig.newInstance().getXformRelevanceEnable()) ? true : false;
		if (xformRelevanceEnable) {
			json.put("status", "1");
			json.put("msg", "可见");
	    } else {
	        json.put("status", "0");
	        json.put("msg", "不可见");
	    }
		response.setCharacterEncoding("UTF-8");
		response.getWriter().print(json.toString());
	}

	/**
	 * Mobile tree endpoint: same node building as portlet with isMobile true, stored in string
	 * form.
	 */
	public ActionForward getAllList(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		KmssMessages messages = new KmssMessages();
		try {
			JSONArray array = new JSONArray();
			getJsonArray(array, request, true);
			request.setAttribute("lui-source", array.toString());
		} catch (Exception e) {
			messages.addError(e);
		}
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages).addButton(0).save(request);
			return mapping.findForward("failure");
		}
		return mapping.findForward("lui-source");
	}

	/**
	 * Builds the mobile breadcrumb for fdKey and, when cateId names a category of that module, the
	 * chain from the root category down to cateId.
	 */
	public ActionForward pathList(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		KmssMessages messages = new KmssMessages();
		try {
			JSONArray array = new JSONArray();
			String cateId = request.getParameter("cateId");
			String fdKey = request.getParameter("fdKey");
			String modelRange = getModelRange(request);
			String[] modelRangeArray = modelRange.split(",");
			boolean useNew = isUseNew(request);
			if (useNew) {
				modelRangeArray = getModelRangeArray(modelRangeArray);
			}
			Map modelMap = getServiceImp(request).buildNodeInfo(modelRangeArray).getNodeMap();
			// The loop body ends with break, so it runs at most once and only serves to skip the
			// work when the node map is empty.
			for (Iterator valueIterator = modelMap.values().iterator(); valueIterator.hasNext();) {
				if (StringUtil.isNotNull(fdKey)) {
					SysFormRelevanceNode node = checkIsInModelRangeArray(modelMap, fdKey, array);
					if (node != null) {
						if (!fdKey.equals(cateId) && StringUtil.isNotNull(cateId) && StringUtil
									.isNotNull(
											node.getTemplateModelName())) {
							if (!"true".equals(node.getNoCategory())) {
							JSONArray cate = new JSONArray();
							// Simple categories are walked upward through getFdParent; a category
							// whose fdIsAvailable is 'false' adds nothing.
							if (isSimpleCategory(node.getTemplateModelName())) {
								IBaseModel templateModel = getServiceImp(request)
										.getBaseDao().findByPrimaryKey(cateId,
												node.getTemplateModelName(),
												true);
								if (templateModel != null) {
									boolean bool = false;
									if (PropertyUtils.isReadable(templateModel,
											"fdIsAvailable")) {
										Object fdIsAvailable = PropertyUtils
												.getProperty(templateModel,
														"fdIsAvailable");
										if (fdIsAvailable != null && "false"
												.equals(fdIsAvailable.toString())) {
											bool = true;
										}
									}
									if (!bool && templateModel instanceof ISysSimpleCategoryModel) {
										ISysSimpleCategoryModel baseTemplateModel = (ISysSimpleCategoryModel) templateModel;
										if (baseTemplateModel != null) {
											JSONObject json = new JSONObject();
											json.put("fdId", cateId);
											json.put("fdKey", fdKey);
											json.put("fdTemplateId", cateId);
											json.put("label",
													baseTemplateModel.getFdName());
											cate.add(json);
										}
										while (baseTemplateModel.getFdParent() != null
												&& baseTemplateModel
														.getFdParent() instanceof ISysSimpleCategoryModel) {
											baseTemplateModel = (ISysSimpleCategoryModel) baseTemplateModel
													.getFdParent();
											JSONObject json = new JSONObject();
											json.put("fdId",
													baseTemplateModel
															.getFdId());
											json.put("fdKey", fdKey);
											json.put("fdTemplateId",
													baseTemplateModel
															.getFdId());
											json.put("label",
													baseTemplateModel
															.getFdName());
											cate.add(json);
										}
									}
								}
							} else if (getServiceImp(request)
									.getBaseDao()
									.isExist(SysCategoryMain.class.getName(),
											cateId)) {
								// Global categories are walked upward the same way once an
								// existence check has passed.
								SysCategoryMain sysCategoryMain = (SysCategoryMain) getServiceImp(
										request).getSysCategoryMainServiceImp()
										.findByPrimaryKey(cateId);
								if (sysCategoryMain != null) {
									JSONObject json = new JSONObject();
									json.put("fdId", cateId);
									json.put("fdKey", fdKey);
									json.put("fdTemplateId",
											sysCategoryMain.getFdId());
									json.put("label",
											sysCategoryMain.getFdName());
									cate.add(json);
								}
								while (sysCategoryMain
										.getFdParent() != null) {
									sysCategoryMain = (SysCategoryMain) sysCategoryMain
											.getFdParent();
									JSONObject json = new JSONObject();
									json.put("fdId",
											sysCategoryMain.getFdId());
									json.put("fdKey", fdKey);
									json.put("fdTemplateId",
											sysCategoryMain
													.getFdId());
									json.put("label",
											sysCategoryMain
													.getFdName());
									cate.add(json);
								}
							}
							// Entries were collected from cateId up to the root, so reversing puts
							// the root first.
							Collections.reverse(cate);
							array.addAll(cate);
							}
						}
					}
				} 
				break;
			}
			request.setAttribute("lui-source", array.toString());
		} catch (Exception e) {
			messages.addError(e);
		}
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return mapping.findForward("failure");
		}
		return mapping.findForward("lui-source");
	}

	/**
	 * Finds fdKey among the modules or their children and appends breadcrumb entries to array: one
	 * entry for a module, or the parent module followed by the child. Returns the node, or null
	 * when fdKey is not found.
	 */
	private SysFormRelevanceNode checkIsInModelRangeArray(Map modelMap, String fdKey,
			JSONArray array) throws Exception {
		SysFormRelevanceNode relevanceNote = null;
		for (Iterator valueIterator = modelMap.values().iterator(); valueIterator
				.hasNext();) {
			SysFormRelevanceNode value = (SysFormRelevanceNode) valueIterator.next();
			if (value.getKey().equals(fdKey)) {
				relevanceNote = value;
				String txt = ResourceUtil.getString(value.getModuleMessageKey());
				if ("true".equals(value.getNoCategory())) {
					txt = value.getModuleMessage();
				}
				JSONObject json = new JSONObject();
				json.put("fdId", fdKey);
				json.put("fdKey", fdKey);
				json.put("label", txt);
				json.put("modelPath", URLEncoder.encode(txt, "UTF-8"));
				array.add(json);
				break;
			}
			// 在子节点中查找
			List<SysFormRelevanceNode> childrenList = value.getChildrenList();
			boolean isInchildren = false;
			for (SysFormRelevanceNode node : childrenList) {
				if (node.getKey().equals(fdKey)) {
					isInchildren = true;
					relevanceNote = node;
					String parentTxt = ResourceUtil.getString(value.getModuleMessageKey());
					if ("true".equals(value.getNoCategory())) {
						parentTxt = value.getModuleMessage();
					}
					JSONObject parent = new JSONObject();
					parent.put("fdId", value.getKey());
					parent.put("fdKey", value.getKey());
					parent.put("label", parentTxt);
					parent.put("modelPath", URLEncoder.encode(parentTxt, "UTF-8"));
					array.add(parent);
					String childTxt = ResourceUtil.getString(node.getModuleMessageKey());
					if ("true".equals(node.getNoCategory())) {
						childTxt = node.getModuleMessage();
					}
					JSONObject child = new JSONObject();
					child.put("fdId", fdKey);
					child.put("fdKey", fdKey);
					child.put("label", childTxt);
					child.put("modelPath", URLEncoder.encode(childTxt, "UTF-8"));
					array.add(child);
					break;
				}
			}
			if (isInchildren) {
				break;
			}
		}
		return relevanceNote;
	}

	/**
	 * Mobile document list. Without fdTemplateId and fdKey it picks a default module as updateList
	 * does; with fdKey it lists documents of that leaf node. On the first page, unless notSearch
	 * is 'true', a RETURNNODE entry comes first; each row then becomes a DOCUMENTNODE, and paging
	 * data is added.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public ActionForward getDocByCategory(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		KmssMessages messages = new KmssMessages();
		try {
			
			String requestMainModelName = request.getParameter("modelName");
			String fdTemplateId = request.getParameter("fdTemplateId");// 分类id或模板Id
			String fdKey = request.getParameter("fdKey");
			String modelPath = request.getParameter("modelPath");
			String categoryId = request.getParameter("categoryId");
			String isChild = request.getParameter("isChild");
			String mainModelName = "";
			HQLInfo hql = buildPageHQLInfo(request, true);
			hql.setCheckParam(SysAuthConstant.CheckType.AuthCheck,
					SysAuthConstant.AuthCheck.SYS_READER);
			Page dataPage = new Page();
			if (StringUtil.isNull(fdTemplateId)&&StringUtil.isNull(fdKey)) {// 无须加载查询数据,但需生成查询条件
				String modelRange = getModelRange(request);
				modelRange = modelRange.trim();
				String[] modelRangeArray = modelRange.split(",");
				boolean useNew = isUseNew(request);
				if (useNew) {
					modelRangeArray = getModelRangeArray(modelRangeArray);
				}
				if (StringUtil.isNotNull(requestMainModelName)) {
					SysFormRelevanceNode currentModelNode = new SysFormRelevanceNode();

					SysFormMainRelevanceContext nodeInfo = getServiceImp(request)
							.buildNodeInfo(modelRangeArray);
					Map relevanceNodeMap = nodeInfo.getNodeMap();
					if (relevanceNodeMap.size() == 0) {
						relevanceNodeMap = getServiceImp(request)
								.getRelevanceCfg();
					}
					SysFormRelevanceNode mainModelNode = findNodeByModelName(
							getServiceImp(request).getRelevanceCfg(),
							requestMainModelName);
					// Unlike updateList, the match is a substring test against the printed range
					// array, such as '[a, b]'.
					if (StringUtil.isNotNull(mainModelNode.getKey())
							&& Arrays.toString(modelRangeArray)
									.contains(mainModelNode.getKey())) {
						currentModelNode = mainModelNode;
					}else {
						currentModelNode = getServiceImp(request)
								.getCfgNodeByKey(modelRangeArray[0], relevanceNodeMap);
					}
					List<SysFormRelevanceNode> childrenList = currentModelNode.getChildrenList();
					if (!ArrayUtil.isEmpty(childrenList)) {
						currentModelNode = childrenList.get(0);
					}
					hql.setModelName(currentModelNode.getModelName());
					StringBuffer where = new StringBuffer();
					where.append("1=1");
					where.append(commonFilterCondition(hql,
							request, currentModelNode));
					hql.setWhereBlock(where.toString());

					if (useNew) {
							if(modelRange.contains("|")) {
								setNewWhere(hql,currentModelNode,modelRange);
							}
					}					
					buildInputParams(hql, currentModelNode,  modelRange,  request);
					if ("true".equals(currentModelNode.getNoCategory())
							&& currentModelNode.getKey().contains("modeling") &&
							StringUtil.isNotNull(currentModelNode.getTemplatePropertyName())) { // 兼容modeling
						boolean isModelingSimple = StringUtil.isNotNull(fdKey) && fdKey.endsWith("__simple");
						if(isModelingSimple) {
							fdKey=fdKey.substring(0, fdKey.length()-"__simple".length());
						}
						String appId = currentModelNode.getKey().split("-")[1];
						hql.setKey("modelingApp-" + appId);
					}
					String selectBlock = getSelectBlock(currentModelNode);
					String oldOrder = hql.getOrderBy();
					hql.setSelectBlock(selectBlock);
					if (StringUtil.isNotNull(oldOrder)) {
						hql.setOrderBy(hql.getModelTable() + "." + oldOrder);
					}
					dataPage = getTargetService(
							currentModelNode.getModelName()).findPage(hql);
					detailWithSearchData(dataPage.getList(), currentModelNode.getModelName());
				}
			}
			if (StringUtil.isNotNull(fdKey)) {
				Map modelMap = getServiceImp(request).getRelevanceCfg();
				SysFormRelevanceNode obj = getServiceImp(request).getCfgNodeByKey(fdKey, modelMap);
				// Unlike updateList, a leaf node is used without checking its key or models.
				if (obj.getChildrenList().isEmpty()) {
						mainModelName = obj.getModelName();
						hql.setModelName(mainModelName);
						String templateModelName = obj.getTemplateModelName();
						StringBuffer whereBlock = new StringBuffer();
						whereBlock.append("1=1");
						String selectBlock = getSelectBlock(obj);
						String oldOrder = hql.getOrderBy();
						hql.setSelectBlock(selectBlock);
						if (StringUtil.isNotNull(oldOrder)) {
							hql.setOrderBy(hql.getModelTable() + "." + oldOrder);
						}
						if (StringUtil.isNotNull(templateModelName)) {
							if (StringUtil.isNotNull(fdTemplateId)) { // 根据分类或模板加载数据
								if ("true".equals(obj.getNoCategory())) {
									if (obj.getKey().contains("modeling") && StringUtil
											.isNotNull(
													obj.getTemplatePropertyName())) {
										hql.setKey("modeling-" + fdTemplateId);
									} else {
										String templatePropertyName = obj
												.getTemplatePropertyName();
										whereBlock.append(" and ");
										whereBlock
												.append(hql.getModelTable() + "." + templatePropertyName + ".fdId=:fdTemplateId");
										hql.setParameter("fdTemplateId",
												fdTemplateId);
									}
								} else {
									if (isSimpleCategory(templateModelName)) {
										whereBlock.append(getWhereBlockWithSimpleCategory(fdTemplateId, hql,
												obj, request));
									} else {
										whereBlock.append(getWhereBlockWithGlobalCategory(fdTemplateId, hql,
												obj, request));
									}
								}
							} else { // 加载其他无模板模块数据
								if ("true".equals(obj.getNoCategory())
										&& fdKey.contains("modeling") && StringUtil
										.isNotNull(
												obj.getTemplatePropertyName())) {
									boolean isModelingSimple = StringUtil.isNotNull(fdKey) && fdKey.endsWith("__simple");
									if(isModelingSimple) {
										fdKey=fdKey.substring(0, fdKey.length()-"__simple".length());
									}
									String appId = fdKey.split("-")[1];
									hql.setKey("modelingApp-" + appId);
								}
							}

						}
						whereBlock.append(commonFilterCondition(hql,
								request, obj));

						hql.setWhereBlock(whereBlock.toString());
						String modelRange = getModelRange(request);
						modelRange = modelRange.trim();
						boolean useNew = isUseNew(request);
						if (useNew) {
							if(modelRange.contains("|")) {
								setNewWhere(hql,obj,modelRange);
							}
						}					
						buildInputParams(hql, obj, modelRange, request);
						dataPage = getTargetService(hql.getModelName()).findPage(hql);
						detailWithSearchData(dataPage.getList(), obj.getModelName());
					}
				}
			List findList = dataPage.getList();
			JSONArray datas = new JSONArray();
			String s_pageno = request.getParameter("pageno");
			String notSearch = request.getParameter("notSearch");
			// A missing pageno counts as the first page.
			if ((StringUtil.isNull(s_pageno) || "1".equals(s_pageno)) && !"true".equals(notSearch)) {
				getServiceImp(request).getCfgNodeByKey(fdKey, getServiceImp(request).getRelevanceCfg());
				JSONObject returnJson = new JSONObject();
				// The return target is the most specific id known: categoryId, else fdTemplateId,
				// else fdKey.
				returnJson.put("fdId", StringUtil.isNotNull(categoryId) ? categoryId : StringUtil.isNotNull(fdTemplateId) ? fdTemplateId : fdKey);
				returnJson.put("label", isUseNew(request) ? ResourceUtil.getString("sys-xform-base:sysform.relevance.returnModule") : ResourceUtil.getString("sys-xform-base:sysform.relevance.return"));
				returnJson.put("modelPath", URLEncoder.encode(modelPath, "UTF-8"));
				// Children marked isChild in getJsonArray return to their parent module, which
				// arrives in categoryId.
				returnJson.put("fdKey", "true".equals(isChild) ? categoryId : fdKey);
				returnJson.put("nodeType", "RETURNNODE");
				datas.add(returnJson);
			}
			// Indexes follow getSelectBlock's layout: 0 id, 1 display text, 5 model name, 6
			// creator flag.
			for (int i = 0; i < findList.size(); i++) {
				Object[] object = (Object[])findList.get(i);
				JSONObject json = new JSONObject();
				json.put("fdId", object[0]);// fdDocId
				json.put("label", object[1]);// fdDocSubject
				json.put("fdModelName", object[5]);// 模型名
				json.put("isCreator", object[6]);// isCreator
				json.put("nodeType", "DOCUMENTNODE");
				datas.add(json);
			}
			
			JSONObject page = new JSONObject();
			page.put("currentPage", dataPage.getPageno());
			page.put("pageSize", dataPage.getRowsize());
			page.put("totalSize", dataPage.getTotalrows());
			
			JSONObject json = new JSONObject();
			json.put("datas", datas);
			json.put("page", page);
			
			request.setAttribute("lui-source", json.toString());
		} catch (Exception e) {
			messages.addError(e);
		}
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return mapping.findForward("failure");
		}
		return mapping.findForward("lui-source");
	}

	/**
	 * Keyword search for the mobile tree. With isUseNew on it filters module or sub-module labels
	 * by substring; otherwise it searches templates of the module's template model by display
	 * property and returns them as TEMPLATE nodes.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public ActionForward searchCateList(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		KmssMessages messages = new KmssMessages();
		try {
			JSONArray array = new JSONArray();
			String keyword = request.getParameter("keyword");
			String fdKey = request.getParameter("fdKey");
			String modelRange = getModelRange(request);
			modelRange = modelRange.trim();
			String[] modelRangeArray = modelRange.split(",");
			boolean useNew = isUseNew(request);
			if (useNew) {
				modelRangeArray = getModelRangeArray(modelRangeArray);
				SysFormMainRelevanceContext nodeInfo = getServiceImp(request)
						.buildNodeInfo(modelRangeArray);
				Map modelMap = nodeInfo.getNodeMap();
				if (StringUtil.isNull(fdKey)) {
					for (Iterator valueIterator = modelMap.values().iterator(); valueIterator
							.hasNext();) {
						SysFormRelevanceNode value = (SysFormRelevanceNode) valueIterator.next();
						String txt = ResourceUtil.getString(value.getModuleMessageKey());
						if (txt.contains(keyword)) {
							JSONObject json = new JSONObject();
							json.put("label", txt);
							json.put("fdId", value.getKey());
							json.put("fdKey", value.getKey());
							// useNew is true in this branch, so leaf modules become TEMPLATE and
							// modules with children CATEGORY.
							json.put("nodeType", useNew && value.getChildrenList().isEmpty() ? "TEMPLATE" : "CATEGORY");
							json.put("modelPath", URLEncoder.encode(txt, "UTF-8"));
							if (!value.getChildrenList().isEmpty()) {
								json.put("isBase", true);
							} else {
								json.put("isBase", false);
							}
							array.add(json);
						}
					}
				} else {
					SysFormRelevanceNode sysFormRelevanceNode = getServiceImp(request).getCfgNodeByKey(fdKey, modelMap);
					if (!sysFormRelevanceNode.getChildrenList().isEmpty()) {
						List<SysFormRelevanceNode> children = new ArrayList<>();
						if (nodeInfo.getLimitNodeMap().containsKey(fdKey)) {
							children = (List) nodeInfo.getLimitNodeMap().get(fdKey);
						} else {
							children = sysFormRelevanceNode.getChildrenList();
						}
						for (SysFormRelevanceNode child : children) {
							String txt = ResourceUtil.getString(child.getModuleMessageKey());
							boolean bool = StringUtil.isNotNull(child.getTemplateModelName());
							if (txt.contains(keyword)) {
								JSONObject json = new JSONObject();
								json.put("label", txt);
								json.put("fdId", child.getKey());
								json.put("fdKey", child.getKey());
								// Since useNew is true here, the expression yields TEMPLATE.
								json.put("nodeType", bool && !useNew ? "CATEGORY" : "TEMPLATE");
								json.put("modelPath", URLEncoder.encode(txt, "UTF-8"));
								array.add(json);
							}
						}
					}
				}
			} else {
				HQLInfo hql = buildPageHQLInfo(request, true);
				String mainModelName = request.getParameter("modelName");
				SysFormRelevanceNode obj = new SysFormRelevanceNode();
				Map modelMap = getServiceImp(request).getRelevanceCfg();
				// Without fdKey the first top-level module whose main model equals the modelName
				// parameter is used.
				if (!StringUtil.isNotNull(fdKey)) {
					for (Iterator valueIterator = modelMap.keySet().iterator(); valueIterator.hasNext();) {
						Object key = valueIterator.next();
						SysFormRelevanceNode node = (SysFormRelevanceNode) modelMap.get(key);
						if (mainModelName.equals(node.getModelName())) {
							obj = node;
							break;
						}
					}
				} else {
					obj = getServiceImp(request).getCfgNodeByKey(fdKey, modelMap);
				}
				String tempModelName = obj.getTemplateModelName();
				if (StringUtil.isNotNull(tempModelName)) {
					SysDictModel model = SysDataDict.getInstance().getModel(tempModelName);
					hql.setCheckParam(SysAuthConstant.CheckType.AuthCheck, SysAuthConstant.AuthCheck.SYS_READER);
					hql.setModelName(tempModelName);
					StringBuffer where = new StringBuffer();
					String displayfield = model.getDisplayProperty();
					IBaseModel mainModel = (IBaseModel) ClassUtils.forName(tempModelName).newInstance();
					if (StringUtil.isNotNull(displayfield) && PropertyUtils.isReadable(mainModel, displayfield)) {
						where.append(hql.getModelTable() + "." + displayfield + " like :keyword");
						hql.setParameter("keyword", "%" + keyword + "%");
					} else {
						messages.addError(new KmssMessage("sys-xform:sysFormMain.relevance.displayFieldFalseOrDictNotStandard"));
					}
					// If the display property is missing an error is recorded, yet the query still
					// runs with an empty where block before the failure page is chosen.
					hql.setWhereBlock(where.toString());
					IBaseService baseService = (IBaseService) SpringBeanUtil.getBean(model.getServiceBean());
					List templateList = baseService.findList(hql);
					if (templateList != null && !templateList.isEmpty()) {
						for (int i = 0; i < templateList.size(); i++) {
							IBaseTemplateModel templateModel = (IBaseTemplateModel) templateList.get(i);
							JSONObject json = new JSONObject();
							json.put("label", templateModel.getFdName());
							json.put("fdId", templateModel.getFdId());
							json.put("fdTemplateId", templateModel.getFdId());
							json.put("fdKey", obj.getKey());
							json.put("nodeType", "TEMPLATE");
							// notSearch stops getDocByCategory from adding a return entry when a
							// template is opened from search results.
							json.put("notSearch", "true");
							array.add(json);
						}
					}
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
		}
		return mapping.findForward("lui-source");
	}

	/**
	 * Mobile keyword search over documents of one module, chosen by fdKey or by the modelName
	 * parameter. It applies the same template, status, range and input-parameter conditions as the
	 * other list endpoints and returns DOCUMENTNODE JSON without a return entry.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public ActionForward searchDocList(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		KmssMessages messages = new KmssMessages();
		String fdTemplateId = request.getParameter("fdTemplateId");// 分类id或模板Id
		String fdKey = request.getParameter("fdKey"); 
		String mainModelName = "";
		SysFormRelevanceNode obj = new SysFormRelevanceNode();
		Map modelMap = getServiceImp(request).getRelevanceCfg();
		HQLInfo hql = buildPageHQLInfo(request, true);
		if (!StringUtil.isNotNull(fdKey)) {
			mainModelName = request.getParameter("modelName");
			for (Iterator valueIterator = modelMap.keySet().iterator(); valueIterator.hasNext();) {
				Object key = valueIterator.next();
				SysFormRelevanceNode node = (SysFormRelevanceNode) modelMap.get(key);
				if (mainModelName.equals(node.getModelName())) {
					obj = node;
					break;
				}
			}
		} else {
			try {
				obj = getServiceImp(request).getCfgNodeByKey(fdKey, modelMap);
			} catch (Exception e) {
				messages.addError(new KmssMessage("sys-xform:sysFormMain.relevance.matchMainModelFail"));
			}
			// A node with children leaves mainModelName empty.
			if (obj.getChildrenList().isEmpty()) {
				mainModelName = obj.getModelName();
			} 
		}
		SysDictModel model = SysDataDict.getInstance().getModel(mainModelName);
		String displayfield = model.getDisplayProperty();
		StringBuffer where = new StringBuffer();
		where.append("1=1");
		hql.setCheckParam(SysAuthConstant.CheckType.AuthCheck,
				SysAuthConstant.AuthCheck.SYS_READER);
		hql.setModelName(mainModelName);
		IBaseModel mainModel = (IBaseModel) ClassUtils.forName(mainModelName).newInstance();
		String keyword = request.getParameter("keyword");
		if (StringUtil.isNotNull(displayfield) && PropertyUtils.isReadable(mainModel, displayfield)) {
			where.append(" and ").append(hql.getModelTable()).append(".").append(displayfield).append(" like :keyword");
			hql.setParameter("keyword", "%" + keyword + "%");
		} else {
			messages.addError(new KmssMessage("sys-xform:sysFormMain.relevance.displayFieldFalseOrDictNotStandard"));
		}
		String templateModelName = obj.getTemplateModelName();
		if (StringUtil.isNotNull(templateModelName)) {
			if (StringUtil.isNotNull(fdTemplateId)) { // 根据分类或业务表单加载数据
				if ("true".equals(obj.getNoCategory()) && obj.getKey().contains("modeling")
						&& StringUtil.isNotNull(obj.getTemplatePropertyName())) { 
					hql.setKey("modeling-" + fdTemplateId);
				} else if (isSimpleCategory(templateModelName)) {
					where.append(getWhereBlockWithSimpleCategory(fdTemplateId, hql,obj, request));
				} else {
					where.append(getWhereBlockWithGlobalCategory(fdTemplateId,hql, obj, request));
				}
			} else { // 加载其他无业务表单模块数据
				if ("true".equals(obj.getNoCategory()) && fdKey.contains("modeling") && StringUtil.isNotNull(obj.getTemplatePropertyName())) { // 兼容modeling
					boolean isModelingSimple = StringUtil.isNotNull(fdKey) && fdKey.endsWith("__simple");
					if(isModelingSimple) {
						fdKey=fdKey.substring(0, fdKey.length()-"__simple".length());
					}
					String appId = fdKey.split("-")[1];
					hql.setKey("modelingApp-" + appId);
				}
			}
		}
		where.append(commonFilterCondition(hql, request, obj));
		// As elsewhere, the block is set before setNewWhere and buildInputParams append to it.
		hql.setWhereBlock(where.toString());
		String modelRange = getModelRange(request);
		modelRange = modelRange.trim();
		boolean useNew = isUseNew(request);
		if (useNew) {
				if(modelRange.contains("|")) {
					setNewWhere(hql,obj,modelRange);
				}
		}					
		buildInputParams(hql, obj, modelRange, request);
		try {
			String selectBlock = getSelectBlock(obj);
			String oldOrder = hql.getOrderBy();
			hql.setSelectBlock(selectBlock);
			if (StringUtil.isNotNull(oldOrder)) {
				hql.setOrderBy(hql.getModelTable() + "." + oldOrder);
			}
			Page dataPage = getTargetService(hql.getModelName()).findPage(hql);
			detailWithSearchData(dataPage.getList(), obj.getModelName());
			
			List findList = dataPage.getList();
			JSONArray datas = new JSONArray();
			for (int i = 0; i < findList.size(); i++) {
				Object[] object = (Object[]) findList.get(i);
				JSONObject json = new JSONObject();
				json.put("fdId", object[0]);// fdDocId
				json.put("label", object[1]);// fdDocSubject
				json.put("fdModelName", object[5]);// 模型名
				json.put("isCreator", object[6]);// isCreator
				json.put("nodeType", "DOCUMENTNODE");
				datas.add(json);
			}
			
			JSONObject page = new JSONObject();
			page.put("currentPage", dataPage.getPageno());
			page.put("pageSize", dataPage.getRowsize());
			page.put("totalSize", dataPage.getTotalrows());
			
			JSONObject json = new JSONObject();
			json.put("datas", datas);
			json.put("page", page);
			
			request.setAttribute("lui-source", json.toString());
		} catch (Exception e) {
			messages.addError(e);
		}
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages).addButton(0).save(request);
			return mapping.findForward("failure");
		}
		return mapping.findForward("lui-source");
	}

	/**
	 * Writes to the response a JSON list of fields usable for mapping, for the first module of
	 * modelRangeValue: main document properties accepted by isOptionProperty with a resolvable
	 * label and, when the first entry names a template and the main model is an IExtendDataModel,
	 * the form's fields stored in the database. Each entry has name, label, type and dictType
	 * ('mainDoc' or 'xform'). Returns null, so no forward follows.
	 */
	public ActionForward getMappingFileds(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		response.setCharacterEncoding("UTF-8");
		request.setCharacterEncoding("UTF-8");
		String modelRangeValue = request.getParameter("modelRangeValue");
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		String[] modelRangeArray = modelRangeValue.split(",");
		modelRangeArray = getModelRangeArray(modelRangeArray);
		SysFormMainRelevanceContext nodeInfo = getServiceImp(request).buildNodeInfo(modelRangeArray);
		Map modelMap = nodeInfo.getNodeMap();
		SysFormRelevanceNode sysFormRelevanceNode = null;
		String templateId = "";
		// Example: 'a|t1,b|b' yields templateId 't1' for module a; 'a|a' or 'a' yields none.
		if(modelRangeValue.contains("|")) {
			String[] split = modelRangeValue.split(",")[0].split("\\|");
			if (split.length > 1 && ! split[0].equals(split[1])) { 	// 范围中指定了模板时取模板Id
				 templateId = split[1];
			}
		}
		sysFormRelevanceNode = getServiceImp(request).getCfgNodeByKey(modelRangeArray[0], modelMap);
		if (sysFormRelevanceNode != null && StringUtil.isNotNull(sysFormRelevanceNode.getModelName())) {
			boolean isExtendDataModel = false;
			String mainModelName = sysFormRelevanceNode.getModelName();
			SysDictModel model = SysDataDict.getInstance().getModel(mainModelName);
			if (model != null) {
				Map<String, SysDictCommonProperty> map = model.getPropertyMap();
				for (String key : map.keySet()) {
					SysDictCommonProperty property = map.get(key);
					if (isOptionProperty(property)) {
						String lable = ResourceUtil.getString(property.getMessageKey());
						if(StringUtil.isNull(lable)) {
							continue;
						}
						Map<String, String> mapElement = new HashMap<String, String>();
						mapElement.put("name", property.getName());
						mapElement.put("label", lable.replace(".", ""));
						mapElement.put("type", property.getType());
						mapElement.put("dictType", "mainDoc");
						list.add(mapElement);
					}
				}
			}
			try {
				Class<?> clazz = ClassUtils.forName(mainModelName);
				isExtendDataModel =  IExtendDataModel.class.isAssignableFrom(clazz);
			} catch (ClassNotFoundException e) {
				logger.error("加载Class '" + mainModelName + "' 出现错误：", e);
			}
			if (isExtendDataModel && StringUtil.isNotNull(templateId) && StringUtil.isNotNull(sysFormRelevanceNode.getTemplateModelName())) {
				// 后台扩展字段传参
				SysDictExtendModel extendModel = getExtendModelByTemplate(templateId,sysFormRelevanceNode.getTemplateModelName(), request);
				if(extendModel != null && StringUtil.isNotNull(extendModel.getEntityName())){
					// 增加xform自定义的字段
					for (SysDictCommonProperty dictProperty : extendModel.getPropertyList()) {
						if (dictProperty instanceof SysDictExtendProperty) {
							if (((SysDictExtendProperty)dictProperty).isWriteToDb()) {
								// Sub-table fields are listed as 'table.field' with the label
								// 'table label.field label'; the sub-table itself gets no entry.
								if (dictProperty instanceof SysDictExtendSubTableProperty) {
									List<SysDictCommonProperty> propertyList = ((SysDictExtendSubTableProperty) dictProperty)
											.getElementDictExtendModel()
											.getPropertyList();
									for (SysDictCommonProperty commonProperty : propertyList) {
										if (commonProperty instanceof SysDictExtendProperty) {
											if (((SysDictExtendProperty) commonProperty)
													.isWriteToDb()) {
												Map<String, String> mapElement = new HashMap<String, String>();
												mapElement.put("name",
														((SysDictExtendProperty) dictProperty)
																.getName() + "."
																+ commonProperty.getName());
												mapElement.put("label",
														((SysDictExtendProperty) dictProperty)
																.getLabel() + "."
																+ ((SysDictExtendProperty) commonProperty)
																.getLabel());
												mapElement.put("type",
														commonProperty.getType());
												mapElement.put("dictType", "xform");
												list.add(mapElement);
											}
										}
									}
									continue;
								}
								Map<String, String> mapElement = new HashMap<String, String>();
								mapElement.put("name", dictProperty.getName());
								mapElement.put("label",
										((SysDictExtendProperty) dictProperty).getLabel());
								mapElement.put("type", dictProperty.getType());
								mapElement.put("dictType", "xform");
								list.add(mapElement);
							}
						}
					}
				}
			}
		}

		response.getWriter().print(JSONArray.fromObject(list));
		return null;
	}

	/**
	 * Finds the form file name of the top-level form (no parent form) bound to the template and
	 * loads its extend dictionary; null when no such form exists.
	 */
	private SysDictExtendModel getExtendModelByTemplate(String templateId, String templateName, HttpServletRequest request) throws Exception {
		SysDictExtendModel extendModel = null;
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setModelName(SysFormTemplate.class.getName());
		hqlInfo.setSelectBlock("fdFormFileName");
		hqlInfo.setWhereBlock("fdModelId=:fdModelId and fdModelName=:fdModelName and fdParentForm.fdId is null");
		hqlInfo.setParameter("fdModelId", templateId);
		hqlInfo.setParameter("fdModelName", templateName);
		List fdFormFileName = getServiceImp(request).findValue(hqlInfo);
		if (!ArrayUtil.isEmpty(fdFormFileName)) {
		    DictLoadService dictLoadService = (DictLoadService) SpringBeanUtil.getBean("sysFormDictLoadService");
			extendModel = dictLoadService.loadDictByFileName(fdFormFileName.get(0).toString());
		}
		return extendModel;
	}

	/**
	 * Adds conditions to hql: first, for versioned document models, the latest-version condition;
	 * then, when the control defines inputParams, the request sends values and a range exists, one
	 * condition per mapped field. The config JSON maps a key to fieldIdForm, fieldDataTypeForm and
	 * fieldDictTypeForm; the request JSON maps the same key to an array whose first element is the
	 * value. Form fields join their storage entity as _xformtable0 (main form) or _xformtable1,
	 * _xformtable2 and so on (sub-tables); built-in fields use the model alias.
	 */
	@SuppressWarnings({ "unused", "rawtypes" })
	private void buildInputParams(HQLInfo hql, SysFormRelevanceNode currentModelNode, String modelRange, HttpServletRequest request) throws Exception { //  扩展关联信息，拼接QHL条件和参数
		if (ClassUtils.forName(currentModelNode.getModelName()).newInstance() instanceof SysDocBaseInfo) {
			hql.setWhereBlock((StringUtil.linkString(hql.getWhereBlock(), " and ",
					hql.getModelTable() + ".docIsNewVersion is true"))); // 如果是 有版本管理的关联，读最新版本
		}
		// Captured after the version condition so the input conditions are appended to it.
		String whereblock = hql.getWhereBlock();
		String inputParamsValueMap = request.getParameter("inputParams");
		String inputParams = getCustomElementPropertieByFiled(request,
				"inputParams");
		if (currentModelNode != null
				&& StringUtil.isNotNull(inputParams) && !"null".equals(inputParams)
				&& StringUtil.isNotNull(inputParamsValueMap) && !"null".equals(inputParamsValueMap)
				&& StringUtil.isNotNull(modelRange)) {
			String templateId = "";
			if(modelRange.contains("|")) {
				String templateIdOfNode = getTemplateId(modelRange.split(","), currentModelNode);
				if (StringUtil.isNotNull(templateIdOfNode)) {
					templateId = templateIdOfNode;
				}
			}
			 // A range naming a template reads field definitions from that template's form
			 // dictionary; otherwise the main model's dictionary is used.
			 SysDictModel model = null;
			 if(StringUtil.isNotNull(templateId)) {
				 model = getExtendModelByTemplate(templateId,currentModelNode.getTemplateModelName(), request);
			 }else {
				 model = SysDataDict.getInstance().getModel(currentModelNode.getModelName());
			 }
			 try {
				 // Occurrences of 'quot;' are replaced by double quotes before parsing.
				 JSONObject json = JSONObject.fromObject(inputParams.replaceAll("quot;", "\""));
				 JSONObject jsonValue = JSONObject.fromObject(inputParamsValueMap.replaceAll("quot;", "\""));
				 if (json != null && jsonValue != null ) {
					String where = "";
					boolean isExit = false;
					boolean isExitMainform = false;
					Map<String,String> tableMap = new HashMap<String,String>();
					// Sub-table aliases are numbered from 1 because 0 belongs to the main form;
					// paramIndex gives each condition its own parameter names, fieldValue0,
					// fieldValue1 and so on.
					int index = 1;
					int paramIndex = 0;
					for (Iterator iterator = json.keySet().iterator(); iterator.hasNext();) {
						Object key = iterator.next();
						JSONObject object = (JSONObject) json.get(key);
                        // Keys without a request value are skipped; only the first array element
                        // is used.
                        if (jsonValue.get(key) == null || jsonValue.get(key).toString().equals("null")) {
                            continue;
                        }
						JSONArray array = (JSONArray) jsonValue.get(key);
						String fieldValue = "";
						if (!ArrayUtil.isEmpty(array)) {
							fieldValue = array.get(0).toString();
							if (StringUtil.isNotNull(fieldValue)) {
								String fieldIdForm = object.get("fieldIdForm").toString();
								String dataType = object.get("fieldDataTypeForm").toString();
								String dictType = object.get("fieldDictTypeForm").toString();
								if (dictType.equals("xform")) {
									isExit = true;
									// Stripping '.fdId' and '.fdName' leaves a dot only for
									// sub-table fields, so 'sub.field.fdId' counts as a sub-table
									// field and 'field.fdId' does not.
									String myForm = fieldIdForm.replaceAll(".fdId", "").replaceAll(".fdName", "");//兼容中括号字段的值带fdid 和fdname后缀
									if (myForm.contains(".")) {// 子表单字段
										SysDictExtendSubTableProperty property = (SysDictExtendSubTableProperty) model.getPropertyMap().get(fieldIdForm.substring(0, fieldIdForm.indexOf(".")));
										if (property != null) {
											String subEntityName = property.getElementDictExtendModel().getEntityName();
											if(StringUtil.isNotNull(subEntityName)) {
												fieldIdForm = fieldIdForm.substring(fieldIdForm.indexOf(".") + 1);
												// Each sub-table entity gets one alias, reused for
												// its further fields.
												if(!tableMap.containsKey(subEntityName)){
													tableMap.put(subEntityName, "_xformtable"+String.valueOf(index));
													index++;
												}
												where += getWhereByDataType("fieldValue"+String.valueOf(paramIndex),fieldValue,fieldIdForm, tableMap.get(subEntityName),dataType,hql);
												paramIndex++;
											}
										}
									}else {// 主表单字段
										String entityName = ((SysDictExtendModel) model).getEntityName();
										if(StringUtil.isNotNull(entityName)) {
											isExitMainform = true;
											where += getWhereByDataType("fieldValue"+String.valueOf(paramIndex),fieldValue,fieldIdForm,"_xformtable0",dataType,hql);
											paramIndex++;
										}
									}
								}else {// 主文档内置字段
									where += getWhereByDataType("fieldValue"+String.valueOf(paramIndex),fieldValue,fieldIdForm,hql.getModelTable(),dataType,hql);
									paramIndex++;
								}
							}
						}
					}
					
					// Form fields need their storage entities joined: each alias is added to the
					// join block with a leading comma and tied to the document by fdId (main form)
					// or fdParent (sub-table).
					if (isExit) {// 子表单字段or主文档扩展字段
						StringBuffer sbuff =new StringBuffer();
						String myWhere = "";
						if (StringUtil.isNotNull(hql.getJoinBlock())) {// 兼容主文档属性已采用leftjoin情况
							sbuff.append(hql.getJoinBlock());
						}
						if(isExitMainform) {
							String entityName = ((SysDictExtendModel) model).getEntityName();
							sbuff.append("," + entityName + " _xformtable0");
							myWhere += " and " +hql.getModelTable() + ".fdId=_xformtable0.fdId";
						}
						Iterator iterator = tableMap.keySet().iterator();
						while (iterator.hasNext()) {
							String key = (String) iterator.next();
							sbuff.append("," + key +" " + tableMap.get(key));
							myWhere += " and " +hql.getModelTable() + ".fdId="+tableMap.get(key)+".fdParent";
						}
						
						// Each fragment starts with ' and ', so substring(4) strips ' and' before
						// linking with the existing block. Example: ' and t.a=:fieldValue0 and
						// t.b=:fieldValue1' becomes ' t.a=:fieldValue0 and t.b=:fieldValue1'.
						hql.setWhereBlock(StringUtil.linkString(whereblock,
								" and ", (where + myWhere).substring(4)));
						hql.setJoinBlock(sbuff.toString());
					} else if(StringUtil.isNotNull(where)){
						hql.setWhereBlock(StringUtil.linkString(whereblock,
								" and ", (where).substring(4)));
					}
					// Set whenever both JSON values parse, even when no condition was added.
					hql.setDistinctType(1);
				}
			} catch (Exception e) {
				// A parse or lookup failure is logged and the where block keeps its earlier value,
				// though parameters bound before the failure stay in hql.
				logger.error("解析 " + inputParams + "成json异常",e);
			}
		}
	}

	/**
	 * Returns one condition fragment starting with ' and ' for a field of the given data type and
	 * binds its parameters into hql; any failure returns an empty string, so the condition is
	 * dropped.
	 */
	private String getWhereByDataType(String field,String fieldValue,String fieldName,String tableName,String dataType,HQLInfo hql) {
       try {
           if (StringUtil.isNull(dataType) || "string".equalsIgnoreCase(dataType)
                   || "RTF".equalsIgnoreCase(dataType)) {
               // Example: 'x;y' binds the list [x, y] to an in(...) condition; 'x' binds a plain
               // equality.
               if (fieldValue.contains(";")) {
                   hql.setParameter(field, Arrays
                           .asList(fieldValue.split(";")));
                   return " and " + tableName + "." + fieldName + " in(:"
                           + field + ")";
               } else {
                   hql.setParameter(field, fieldValue);
                   return " and " + tableName + "." + fieldName + "=:"
                           + field;
               }
           } else if ("Integer".equalsIgnoreCase(dataType)
                   || "Long".equalsIgnoreCase(dataType)
                   || "Double".equalsIgnoreCase(dataType)
                   || "BigDecimal".equalsIgnoreCase(dataType)) {
               // 校验为数字，防止拼接注入
               new BigDecimal(fieldValue.trim());
               // A value that BigDecimal cannot parse throws and ends in the empty-string return.
               return " and " + tableName + "." + fieldName + "="
                       + fieldValue + "";
           } else if ("Date".equalsIgnoreCase(dataType)
                   || "Time".equalsIgnoreCase(dataType)) {
               Date d = DateUtil.convertStringToDate(fieldValue, "date",
                       ResourceUtil.getLocaleByUser());
               hql.setParameter(field, d);
   
               // Date and Time values match the whole day: from the parsed date up to, but not
               // including, the next day.
               String paraEnd = field + "_end";
               Calendar dEnd = Calendar.getInstance();
               dEnd.setTime(d);
               dEnd.add(Calendar.DATE, 1);
               hql.setParameter(paraEnd, dEnd.getTime());
   
               return " and " + tableName + "." + fieldName + ">=:"
                       + field + " and " + tableName + "." + fieldName
                       + "<:" + paraEnd + "";
           } else if ("DateTime".equalsIgnoreCase(dataType)) {
               Date d = DateUtil.convertStringToDate(fieldValue, "datetime",
                       ResourceUtil.getLocaleByUser());
               hql.setParameter(field, d);
   
               String paraEnd = field + "_end";
               Calendar dEnd = Calendar.getInstance();
               dEnd.setTime(d);
               // DateTime values match a one-minute window starting at the parsed time.
               dEnd.add(Calendar.MINUTE, 1);
               hql.setParameter(paraEnd, dEnd.getTime());
   
               return " and " + tableName + "." + fieldName + ">=:"
                       + field + " and " + tableName + "." + fieldName
                       + "<:" + paraEnd + "";
           } else {// dataType异常,强制按string处理
               hql.setParameter(field, fieldValue);
               return " and " + tableName + "." + fieldName + "=:"
                       + field;
           }
       }catch(Exception e) {
          return ""; 
       }
	}

	/**
	 * Decides which dictionary properties are offered for mapping: a displayable property without
	 * a message key is logged and left out; otherwise an id property is offered, and other
	 * properties must be writable, displayable and not complex.
	 */
	private boolean isOptionProperty(SysDictCommonProperty commonProperty) {
		if (commonProperty.isCanDisplay()
				&& StringUtil.isNull(commonProperty.getMessageKey())) {
			logger.error(commonProperty.getName() + "的messageKey为空，直接过滤！");
			return false;
		}
		if (commonProperty instanceof SysDictIdProperty || (
                !commonProperty.isReadOnly() && commonProperty.isCanDisplay()
                        && !(
                        commonProperty instanceof SysDictComplexProperty))) {
			return true;
		}
		return false;
	}
}
