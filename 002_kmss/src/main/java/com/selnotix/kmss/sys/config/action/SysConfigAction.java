/*
 * Serves administrator web actions: listing and running system-initialization beans, reloading
 * configuration and data-dictionary caches, changing a logback logger's level at runtime, and
 * exporting chosen modules' data dictionaries as a downloadable JSON file. Each action gathers
 * errors in a KmssMessages, saves it to the return page, and forwards to "failure" when an error
 * was recorded, otherwise to its normal forward. The export runs exportModuleDict, then
 * fromDictToJson, then download. For each dictionary model, fromDictToJson merges its metadata
 * with the model-to-form mapping that mappingAnalysis reads from a model instance.
 * setCommonProperty, setCommonEnums and getEnums fill the shared per-property fields.
 */
package com.selnotix.kmss.sys.config.action;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.LoggerContext;

import com.selnotix.kmss.common.actions.BaseAction;
import com.selnotix.kmss.common.convertor.ModelConvertor_Common;
import com.selnotix.kmss.common.convertor.ModelConvertor_ModelListToFormList;
import com.selnotix.kmss.common.convertor.ModelConvertor_ModelListToString;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.exception.KmssException;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IKmssSystemInitBean;
import com.selnotix.kmss.common.service.IKmssSystemInitializeBean;
import com.selnotix.kmss.framework.util.PluginConfigLocationsUtil;
import com.selnotix.kmss.sys.config.design.SysCfgModule;
import com.selnotix.kmss.sys.config.design.SysCfgModuleInfo;
import com.selnotix.kmss.sys.config.design.SysConfigs;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictAttachmentProperty;
import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.sys.config.dict.SysDictComplexProperty;
import com.selnotix.kmss.sys.config.dict.SysDictIdProperty;
import com.selnotix.kmss.sys.config.dict.SysDictListProperty;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.config.dict.SysDictModelProperty;
import com.selnotix.kmss.sys.config.dict.SysDictSimpleProperty;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.log.util.oper.UserOperContentHelper;
import com.selnotix.kmss.sys.log.xml.SysLogOperXml;
import com.selnotix.kmss.util.ClassUtils;
import com.selnotix.kmss.util.EnumerationTypeUtil;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;
import com.sunbor.web.tag.enums.Type;
import com.sunbor.web.tag.enums.ValueLabel;

import java.beans.PropertyDescriptor;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.beanutils.PropertyUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Public methods use the (mapping, form, request, response) action signature and return either a
 * named forward or null when they have already written or forwarded the response themselves.
 */
public class SysConfigAction extends BaseAction {

	/**
	 * Built from the runtime class, so a subclass logs under its own name rather than this
	 * class's.
	 */
	protected final Logger logger = LoggerFactory.getLogger(this.getClass());

	public ActionForward systemInitPage(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {

		// Exceptions are not thrown out of this action; they become error messages so the failure
		// page can show them.
		KmssMessages messages = new KmssMessages();
		try {

			// The returned list is raw, so each entry is cast to IKmssSystemInitBean before its
			// name is read.
			List beanList = SpringBeanUtil.getBeansForType(IKmssSystemInitBean.class);
			List<String> initNames = new ArrayList<String>();
			for (int i = 0; i < beanList.size(); i++) {
				String name = ((IKmssSystemInitBean) beanList.get(i))
						.initName();
				// Beans whose initName is null are left out, so the page lists only named
				// initializers and may show an empty list.
				if(name != null){
					initNames.add(name);
				}
			}
			// The page reads the names from the "initNames" request attribute; it is not set when
			// bean lookup throws.
			request.setAttribute("initNames", initNames);

		} catch (Exception e) {
			messages.addError(e);
		}

		// Messages are saved to the request on both paths, so the target page can render them even
		// when there is no error.
		KmssReturnPage.getInstance(request).addMessages(messages)
				.addButton(0).save(request);

		if (messages.hasError()) {
			return mapping.findForward("failure");
		}
		return mapping.findForward("initPage");
	}

	public ActionForward systemInit(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {

		// A single try wraps the whole loop, so an exception from one bean stops the run and later
		// beans are not initialized; messages from earlier beans are kept.
		KmssMessages messages = new KmssMessages();
		try {
			List beanList = SpringBeanUtil
					.getBeansForType(IKmssSystemInitializeBean.class);
			// The operation-log model name and description are set only when operation logging is
			// enabled for "systemInit".
			if (UserOperHelper.allowLogOper("systemInit", null)) {
				UserOperHelper.setModelNameAndModelDesc(null, ResourceUtil
						.getString("global.init.system"));
			}
			for (int i = 0; i < beanList.size(); i++) {
				IKmssSystemInitializeBean kmssSystemInitializeBean = (IKmssSystemInitializeBean) beanList
						.get(i);
				// Null bean entries and null message results are skipped, so a bean may return
				// null to report nothing.
				if (kmssSystemInitializeBean != null) {
					KmssMessages kmssMessages = kmssSystemInitializeBean
							.initializeData();
					if (kmssMessages != null) {
						messages.concat(kmssMessages);
					}
				}
			}

		} catch (Exception e) {
			messages.addError(e);
		}

		// The page gets a new KmssMessages holding the same message entries, and the error check
		// below runs on that copy.
		KmssMessages messages2 = new KmssMessages();
		messages2.getMessages().addAll(messages.getMessages());

		KmssReturnPage.getInstance(request).addMessages(messages2).addButton(
				1).save(request);

		if (messages2.hasError()) {
			return mapping.findForward("failure");
		}
		// Set only on the success path, after the error check, so the failure forward never
		// carries this attribute.
		request.setAttribute(
				"SUCCESS_PAGE_AUTO_CLOSE",
				"false");

		return mapping.findForward("success");
	}

	/**
	 * 重新加载配置信息和数据字典
	 */
	public ActionForward resetConfig(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// Errors from any of the three reloads are collected here instead of propagating to the
		// caller.
		KmssMessages messages = new KmssMessages();
		try {
			if (UserOperHelper.allowLogOper("resetConfig", null)) {
				UserOperHelper.setModelNameAndModelDesc(null, ResourceUtil
						.getString("sys-admin:home.nav.sysAdmin"));
			}

			// The reloads run in this order; if one throws, the ones after it are skipped and the
			// error is reported, leaving those caches as they were.
			SysConfigs.reload();
			SysDataDict.reload();
			SysLogOperXml.reload();
		} catch (Exception e) {
			messages.addError(e);
		}
		KmssReturnPage.getInstance(request).addMessages(messages).addButton(
				0).save(request);

		if (messages.hasError()) {
			return mapping.findForward("failure");
		}
		// After a successful reload, when the modeling configuration folder exists under the kmss
		// config path, the request is passed to the modeling role reload action. Null is returned
		// because that forward produces the response; without the folder the normal success
		// forward is used.
		if(new File(PluginConfigLocationsUtil.getKmssConfigPath()+"/sys/modeling/").exists()){
			String url = "/sys/modeling/auth/sys_auth_role/sysModelingAuthRole.do?method=reload";
			request.getRequestDispatcher(url).forward(request, response);
			return null;
		}
		return mapping.findForward("success");
	}

	/**
	 * 改变logback日志级别
	 */
	public ActionForward chgLog(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		KmssMessages messages = new KmssMessages();
		try {
			// The "class" parameter names the logger to change and is recorded in the operation
			// log under "calssName".
			String calssName = request.getParameter("class");

			if (UserOperHelper.allowLogOper("Base_UrlParam", null)) {
				UserOperHelper.setModelNameAndModelDesc(null, ResourceUtil
						.getString("sys-admin:home.nav.sysAdmin"));
				UserOperHelper.getParam().put("calssName", calssName);
			}
			// The cast holds only when SLF4J is bound to logback; otherwise the ClassCastException
			// is caught below and shown as an error.
			LoggerContext loggerContext = (LoggerContext) LoggerFactory
					.getILoggerFactory();
			// Logback returns the existing logger for this name or creates one, so an unknown
			// class or package name still yields a logger whose level can be set.
			ch.qos.logback.classic.Logger vLogger = loggerContext
					.getLogger(calssName);
			String level = request.getParameter("level");
			// The level is matched case-insensitively against five names, e.g. "debug" sets DEBUG;
			// any other value, or a missing parameter, throws and the logger's level is left
			// unchanged.
			if ("DEBUG".equalsIgnoreCase(level)) {
				vLogger.setLevel(Level.DEBUG);
			} else if ("ERROR".equalsIgnoreCase(level)) {
				vLogger.setLevel(Level.ERROR);
			} else if ("INFO".equalsIgnoreCase(level)) {
				vLogger.setLevel(Level.INFO);
			} else if ("WARN".equalsIgnoreCase(level)) {
				vLogger.setLevel(Level.WARN);
			} else if ("TRACE".equalsIgnoreCase(level)) {
				vLogger.setLevel(Level.TRACE);
			} else {
				throw new Exception("未定义的错误级别");
			}
		} catch (Exception e) {
			messages.addError(e);
		}
		KmssReturnPage.getInstance(request).addMessages(messages).addButton(
				0).save(request);

		if (messages.hasError()) {
			return mapping.findForward("failure");
		}
		return mapping.findForward("success");
	}

	/**
	 * 导出业务模块的数据字典json文件
	 */
	public ActionForward exportModuleDict(ActionMapping mapping, ActionForm form,
    		HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// Builds the export from the "key" request parameters; modules that fail to convert are
		// missing from this array rather than stopping the export.
		JSONArray jsonArray = fromDictToJson(request);
		// When operation logging is allowed, each exported module's urlPrefix and moduleName are
		// recorded as a find entry.
		if (UserOperHelper.allowLogOper("Base_UrlParam", null)) {
			UserOperHelper.setModelNameAndModelDesc(null, ResourceUtil
					.getString("sys-admin:home.nav.sysAdmin"));
			if (jsonArray != null && jsonArray.size() > 0) {
				for (int i = 0; i < jsonArray.size(); i++) {
					JSONObject obj = jsonArray.getJSONObject(i);
					UserOperContentHelper.putFind(obj.getString("urlPrefix"),
							obj.getString("moduleName"), "");
				}
			}
		}
		// Written with an indent of 2 for readability; the method returns null because download
		// has already filled the response.
		this.download(response, jsonArray.toString(2));
		return null;
	}


	/**
	 * 将Java对象数据字典转化为json文件
	 */
	@SuppressWarnings("rawtypes")
	private JSONArray fromDictToJson(HttpServletRequest request) throws Exception {
		//所有模块
		SysConfigs configs = SysConfigs.getInstance();
		// Module infos only carry the url prefix, so each one is used to fetch the full
		// SysCfgModule.
		List modules = configs.getModuleInfoList();
		// Both maps are keyed by the url prefix with "/" replaced by ".", e.g. "/a/b/" becomes
		// ".a.b."; request keys must use this same form to be found.
		HashMap<String, String> moduleMap = new HashMap<String, String>();
		HashMap<String, SysCfgModule> modulesMap = new HashMap<String, SysCfgModule>();
		//所有模块标识和中文
		for (int i = 0; i < modules.size(); i++) {
			SysCfgModule module = configs.getModule(
					((SysCfgModuleInfo) modules.get(i)).getUrlPrefix());
			String text = module.getMessageKey();
			// Modules without a message key are not indexed and so cannot be exported.
			if (!StringUtil.isNull(text)) {
				text = ResourceUtil.getString(text, Locale.getDefault());
				String path = module.getUrlPrefix().replace("/", ".");
				moduleMap.put(path, text);
				modulesMap.put(path, module);
			}
		}
		//要转换的业务模块名称
		String[] key = request.getParameterValues("key");
		// With no "key" parameters the loop does nothing and an empty JSON array is returned.
		if (key == null) {
			key = new String[0];
		}
		List<Object> moduleJList = new ArrayList<Object>();
		Map<String, Object> moduleJMap = null;
		//循环要转换的业务模块
		for (int i = 0; i < key.length; i++) {
			// Each module has its own try: a key missing from moduleMap makes get return null and
			// toString throw, and the catch below logs it and goes on with the next key.
			try {
				//业务模块的中文名称
				String moduleName = moduleMap.get(key[i]).toString();
				SysCfgModule moduleJ = modulesMap.get(key[i]);
				moduleJMap = new HashMap<String, Object>();
				//取出数据字典中的所有模型
				List<String> ftsearches = SysDataDict.getInstance().getModelInfoList();
				List<Object> modelJList = new ArrayList<Object>();
				Map<String, Object> modelJMap = null;
				//循环数据字典
				for (int j = 0; j < ftsearches.size(); j++) {
					//过滤相同模块的key
					if (ftsearches.get(j).toString().contains(key[i])) {
						modelJMap = new HashMap<String, Object>();
						IBaseModel baseModel = null;
						SysDictModel dictModel = SysDataDict.getInstance().getModel(ftsearches.get(j).toString());
						Map attrMap = new HashMap();
						Map formMap = new HashMap();
						// The model is instantiated and its field values read; if that fails, the
						// mapping is read from the dictionary model name instead, and the error is
						// logged.
						try {
							baseModel = (IBaseModel) ClassUtils.forName(ftsearches.get(j).toString()).newInstance();
							attrMap = this.getClassAttrs(attrMap, baseModel);

							formMap = this.mappingAnalysis(baseModel.getClass().getName());
						} catch (Exception e) {
							logger.error("转换失败", e);
							formMap = this.mappingAnalysis(ftsearches.get(j).toString());
						}
						// mappingAnalysis puts all four maps even when analysis fails, so these
						// lookups return maps that may be empty.
						Map baseMap = (Map) formMap.get("baseMap");
						Map modelMap = (Map) formMap.get("modelMap");
						Map detailMap = (Map) formMap.get("detailMap");
						Map modelKeysMap = (Map) formMap.get("modelKeysMap");
						Map<String, Object> globalMap = new HashMap<String, Object>();
						// The model label falls back to the table name when the message key is
						// empty or resolves to an empty string.
						if (StringUtil.isNotNull(dictModel.getMessageKey())) {
							String label = ResourceUtil.getString(dictModel.getMessageKey(), Locale.getDefault());
							if (StringUtil.isNotNull(label)) {
								globalMap.put("label", label);
							} else {
								globalMap.put("label", dictModel.getTable());
							}
						} else {
							globalMap.put("label", dictModel.getTable());
						}
						globalMap.put("table", dictModel.getTable());
						globalMap.put("modelName", dictModel.getModelName());
						globalMap.put("displayProperty", dictModel.getDisplayProperty());
						globalMap.put("serviceBean", dictModel.getServiceBean());
						globalMap.put("discriminatorValue", dictModel.getDiscriminatorValue());
						globalMap.put("url", dictModel.getUrl());
						modelJMap.put("global", globalMap);
						List<SysDictCommonProperty> propertyList = dictModel.getPropertyList();
						List<Object> propertyJList = new ArrayList<Object>();
						Map<String, Object> propertyJMap = null;
						//循环所有字段
						for (int k = 0; k < propertyList.size(); k++) {
							SysDictCommonProperty property = propertyList.get(k);
							propertyJMap = new HashMap<String, Object>();
							// For simple properties the form key comes from baseMap: a
							// ModelConvertor_Common gives its target property name plus, when it
							// has a date-time type, the pattern under "date.format.<type>" in the
							// request locale; a String entry is used as the form key as it is.
							if (property instanceof SysDictSimpleProperty) {
								SysDictSimpleProperty simpleProperty = (SysDictSimpleProperty) property;
								String name = simpleProperty.getName();
								propertyJMap.put("key", name);
								propertyJMap.put("propertyType", "simple");
								propertyJMap = this.setCommonProperty(propertyJMap, simpleProperty);
								propertyJMap.put("length", simpleProperty.getLength());
								propertyJMap.put("defaultValue", simpleProperty.getDefaultValue());
								propertyJMap.put("validators", simpleProperty.getValidators());
								Map formObj = new HashMap();
								if (name != null) {
									if ((baseMap != null) && (baseMap.containsKey(name))) {
										Map childMap = new HashMap();
										Object formKey = baseMap.get(name);
										if ((formKey instanceof ModelConvertor_Common)) {
											String formKeyName = ((ModelConvertor_Common) formKey).getTPropertyName();
											String dateType = ((ModelConvertor_Common) formKey).getDateTimeType();
											childMap.put("formKey", formKeyName);
											if (StringUtil.isNotNull(dateType)) {
												String pattern = ResourceUtil.getString(
														"date.format" + "." + dateType, request.getLocale());
												childMap.put("format", pattern);
											}
										} else if ((formKey instanceof String)) {
											childMap.put("formKey", (String) formKey);
										}
										formObj.put("children", childMap);
									}
								}
								// Enum options are added to the same $form map as the form-key
								// children.
								formObj = this.setCommonEnums(formObj, property);
								propertyJMap.put("$form", formObj);
							} else if ((property instanceof SysDictModelProperty)) {
								SysDictModelProperty modelProperty = (SysDictModelProperty) property;
								String name = modelProperty.getName();
								propertyJMap.put("key", name);
								propertyJMap.put("propertyType", "model");
								propertyJMap = this.setCommonProperty(propertyJMap, modelProperty);
								propertyJMap.put("cascade", modelProperty.getCascade());
								propertyJMap.put("constrained", modelProperty.isConstrained());
								propertyJMap.put("where", modelProperty.getWhere());

								propertyJMap.put("treeModel", modelProperty.isTreeModel());
								propertyJMap.put("validators", modelProperty.getValidators());
								propertyJMap.put("editRender", modelProperty.getEditRender());
								propertyJMap.put("showRender", modelProperty.getShowRender());
								// The referenced model's dictionary entry, when its type is known,
								// supplies each child's subDataType.
								SysDictModel modelDict = null;
								if (StringUtil.isNotNull(modelProperty.getType()))
									modelDict = SysDataDict.getInstance().getModel(modelProperty.getType());
								if (StringUtil.isNotNull(modelProperty.getMessageKey())) {
									// The message key has the form "bundle:key", e.g. "x:y"
									// resolves key "y" in bundle "x"; a key without a colon adds
									// no label.
									String[] keys = modelProperty.getMessageKey().split(":");
									if (keys.length >= 2) {
										String label = ResourceUtil.getString(keys[1], keys[0]);
										propertyJMap.put("label", label);
									}
								}
								Map formObj = new HashMap();
								// modelMap holds the dotted mapping entries grouped by their first
								// part, so each child pairs a referenced-model attribute with its
								// form field.
								if (modelMap.containsKey(name)) {
									Map keyFormMap = (Map) modelMap.get(name);
									JSONArray childArray = new JSONArray();
									for (Iterator<Map.Entry<String, String>> it = keyFormMap.entrySet().iterator(); it.hasNext();) {
										Map.Entry<String, String> entry = it.next();
										Map childJsonObj = new HashMap();
										// Children with an empty attribute name are dropped;
										// dataType and subDataType are written only when the
										// referenced model is in the dictionary.
										if (StringUtil.isNotNull(entry.getKey())) {
											if (modelDict != null) {
												SysDictCommonProperty com = modelDict.getPropertyMap().get(entry.getKey());
												if (com != null) {
													childJsonObj.put("dataType", "base");
													childJsonObj.put("subDataType", com.getType());
												} else {
													childJsonObj.put("dataType", "base");
													childJsonObj.put("subDataType", "");
												}
											}
											childJsonObj.put("key", entry.getKey());
											childJsonObj.put("formkey", entry.getValue());
											childArray.add(childJsonObj);
										}
									}
									formObj.put("children", childArray);
								}
								formObj = this.setCommonEnums(formObj, modelProperty);
								propertyJMap.put("$form", formObj);
							} else if ((property instanceof SysDictListProperty)) {
								SysDictListProperty listProperty = (SysDictListProperty) property;
								String name = listProperty.getName();
								propertyJMap.put("propertyType", "list");
								propertyJMap = this.setCommonProperty(propertyJMap, listProperty);
								propertyJMap.put("cascade", listProperty.getCascade());
								propertyJMap.put("elementColumn", listProperty.getElementColumn());
								propertyJMap.put("indexColumn", listProperty.getIndexColumn());
								propertyJMap.put("table", listProperty.getTable());
								propertyJMap.put("orderBy", listProperty.getOrderBy());
								propertyJMap.put("where", listProperty.getWhere());
								propertyJMap.put("inverse", listProperty.isInverse());
								propertyJMap.put("validators", listProperty.getValidators());
								propertyJMap.put("key", name);
								SysDictModel modelDict = null;
								if (StringUtil.isNotNull(listProperty.getType()))
									modelDict = SysDataDict.getInstance().getModel(listProperty.getType());
								Map formObj = new HashMap();
								// A list mapped to a delimited string (modelKeysMap) is handled
								// first; only otherwise is a list mapped to a form list
								// (detailMap) expanded into detail rows.
								if (modelKeysMap.containsKey(name)) {
									Map keyFormMap = (Map) modelKeysMap.get(name);
									JSONArray childArray = new JSONArray();
									for (Iterator<Map.Entry<String, String>> it = keyFormMap.entrySet().iterator(); it.hasNext();) {
										Map.Entry<String, String> entry = it.next();
										Map childJsonObj = new HashMap();
										if (StringUtil.isNotNull(entry.getKey())) {
											if (modelDict != null) {
												SysDictCommonProperty com = modelDict.getPropertyMap().get(entry.getKey());
												if (com != null) {
													childJsonObj.put("dataType", "base");
													childJsonObj.put("subDataType", com.getType());
												} else {
													childJsonObj.put("dataType", "base");
													childJsonObj.put("subDataType", "");
												}
											}
											childJsonObj.put("key", entry.getKey());
											childJsonObj.put("formkey", entry.getValue());
											childArray.add(childJsonObj);
										}
									}
									formObj.put("children", childArray);
								} else if (detailMap.containsKey(name)) {
									String formsName = (String) detailMap.get(name);
									// The list's element type must be a dictionary model; if it is
									// not, the exception reaches the per-module catch and the
									// whole module is left out of the export.
									Map detailMappingMap = this.mappingAnalysis(listProperty.getType());
									Map detailBaseMap = (Map) detailMappingMap.get("baseMap");
									Map detailModelMap = (Map) detailMappingMap.get("modelMap");
									SysDictModel dictDetailModel = SysDataDict.getInstance().getModel(listProperty.getType());
									propertyJMap.put("key", name);
									propertyJMap.put("showRender", listProperty.getShowRender());
									propertyJMap.put("editRender", listProperty.getEditRender());
									propertyJMap.put("validators", listProperty.getValidators());
									//明细表 字段
									List<Object> childArray = new ArrayList<Object>();
									List<SysDictCommonProperty> detailPropertyList = dictDetailModel.getPropertyList();
									for (int detailJ = 0; detailJ < detailPropertyList.size(); detailJ++) {
										SysDictCommonProperty detailObj = detailPropertyList.get(detailJ);
										Map<String, Object> detailPropMap = new HashMap<String, Object>();
										if (detailObj instanceof SysDictSimpleProperty) {
											SysDictSimpleProperty detailSimple = (SysDictSimpleProperty) detailObj;
											String detailName = detailSimple.getName();
											detailPropMap.put("key", detailSimple.getName());
											detailPropMap.put("dataType", "base");
											detailPropMap.put("subDataType", detailSimple.getType());
											detailPropMap.put("length", detailSimple.getLength());
											detailPropMap.put("notNull", detailSimple.isNotNull());
											detailPropMap.put("readOnly", detailSimple.isReadOnly());
											detailPropMap.put("hidden", !detailSimple.isCanDisplay());
											detailPropMap.put("showRender", detailSimple.getShowRender());
											detailPropMap.put("editRender", detailSimple.getEditRender());
											Map<String, Object> chidrenMap = new HashMap<String, Object>();
											detailPropMap.put("$form", chidrenMap);
											if (detailBaseMap.containsKey(detailName)) {
												Object formKey = detailBaseMap.get(detailName);
												if ((formKey instanceof ModelConvertor_Common)) {
													String formKeyName = 
														((ModelConvertor_Common) formKey).getTPropertyName();

													// Detail form keys are prefixed with the form-list
													// name and an index placeholder, e.g. list "items"
													// and field "name" give "items[!{index}].name";
													// "!{index}" stays literal in the JSON.
													String formKeySimpe = formsName + "[!{index}]." + formKeyName;
													chidrenMap.put("formKey", formKeySimpe);
												} else if ((formKey instanceof String)) {
													String formKeySimpe = 
														formsName + "[!{index}]." + (String) formKey;
													chidrenMap.put("formKey", formKeySimpe);
												}
											} else {
												// A simple detail property with no mapping entry
												// uses its own property name after the prefix.
												String formKeySimpe = 
													formsName + "[!{index}]." + detailName;
												chidrenMap.put("formKey", formKeySimpe);
											}
										} else if ((detailObj instanceof SysDictModelProperty)) {
											SysDictModelProperty detailProperty = (SysDictModelProperty) detailObj;
											String detailName = detailProperty.getName();
											detailPropMap.put("key", detailName);
											detailPropMap.put("dataType", "object");
											detailPropMap.put("subDataType", detailProperty.getType());
											detailPropMap.put("notNull", detailProperty.isNotNull());
											detailPropMap.put("readOnly", detailProperty.isReadOnly());
											detailPropMap.put("hidden", !detailProperty.isCanDisplay());
											detailPropMap.put("showRender", detailProperty.getShowRender());
											detailPropMap.put("editRender", detailProperty.getEditRender());
											if (detailModelMap.containsKey(detailName)) {
												Map detailKeyFormMap = (Map) detailModelMap.get(detailName);
												SysDictModel detailModelDict = null;
												if (StringUtil.isNotNull(detailProperty.getType()))
													detailModelDict = SysDataDict.getInstance().getModel(detailProperty.getType());
												List<Object> detailChildArray = new ArrayList<Object>();
												for (Iterator<Map.Entry<String, String>> it = detailKeyFormMap.entrySet().iterator(); it.hasNext();) {
													Map.Entry<String, String> entry = it.next();
													Map<String, Object> detailChildJsonObj = new HashMap<String, Object>();
													if (StringUtil.isNotNull(entry.getKey())) {
														if (detailModelDict != null) {
															SysDictCommonProperty com = detailModelDict.getPropertyMap().get(entry.getKey());
															if (com != null) {
																detailChildJsonObj.put("dataType", "base");
																detailChildJsonObj.put("subDataType", com.getType());
															} else {
																detailChildJsonObj.put("dataType", "base");
																detailChildJsonObj.put("subDataType", "");
															}
														}
														detailChildJsonObj.put("key", entry.getKey());
														String formKeyModel = formsName + "[!{index}]."+ entry.getValue();
														detailChildJsonObj.put("formkey", formKeyModel);
														detailChildArray.add(detailChildJsonObj);
													}
												}
												// For model detail properties $form is a list of
												// child mappings, unlike the single map used for
												// simple and id detail properties, and it is set
												// only when a mapping exists.
												detailPropMap.put("$form", detailChildArray);
											}
										} else if ((detailObj instanceof SysDictIdProperty)) {
											SysDictIdProperty detailIdProperty = 
												(SysDictIdProperty) detailObj;
											String formKeyId = formsName + "[!{index}]." + detailIdProperty.getName();
											detailPropMap.put("key", detailIdProperty.getName());
											detailPropMap.put("dataType", "base");
											// Id properties in detail rows are exported with a
											// fixed "String" subtype and a form key built from the
											// id name.
											detailPropMap.put("subDataType", "String");
											Map<String, Object> chidrenMap = new HashMap<String, Object>();
											chidrenMap.put("formKey", formKeyId);
											detailPropMap.put("$form", chidrenMap);
										}
										childArray.add(detailPropMap);
									}
									formObj.put("children", childArray);
								}
								formObj = this.setCommonEnums(formObj, listProperty);
								propertyJMap.put("$form", formObj);
							} else if ((property instanceof SysDictComplexProperty)) {
								SysDictComplexProperty complexProperty = (SysDictComplexProperty) property;
								String name = complexProperty.getName();
								propertyJMap.put("key", name);
								propertyJMap.put("propertyType", "complex");
								propertyJMap = this.setCommonProperty(propertyJMap, complexProperty);
								propertyJMap.put("calculated", complexProperty.isCalculated());
								propertyJMap.put("treeModel", complexProperty.isTreeModel());
								Map<String, Object> formObj = new HashMap<String, Object>();
								// Complex properties resolve their form key and date format the
								// same way as simple properties.
								if (baseMap.containsKey(name)) {
									Object formKey = baseMap.get(name);
									Map<String, Object> childMap = new HashMap<String, Object>();
									if ((formKey instanceof ModelConvertor_Common)) {
										String formKeyName = 
											((ModelConvertor_Common) formKey).getTPropertyName();

										String dateType = 
											((ModelConvertor_Common) formKey).getDateTimeType();
										childMap.put("formKey", formKeyName);
										if (StringUtil.isNotNull(dateType)) {
											String pattern = 
												ResourceUtil.getString("date.format" + "." + dateType, 
														request.getLocale());
											childMap.put("format", pattern);
										}
									} else if ((formKey instanceof String)) {
										childMap.put("formKey", (String) formKey);
									}
									formObj.put("children", childMap);
								}
								formObj = this.setCommonEnums(formObj, property);
								propertyJMap.put("$form", formObj);
							} else if ((property instanceof SysDictIdProperty)) {
								SysDictIdProperty idProperty = (SysDictIdProperty) property;
								propertyJMap.put("key", idProperty.getName());
								propertyJMap.put("propertyType", "id");
								propertyJMap = this.setCommonProperty(propertyJMap, idProperty);
							}
							// A property of a subtype not handled above leaves its map empty and
							// is not exported; handled subtypes always put a key, so they are
							// kept.
							if (!propertyJMap.isEmpty())
								propertyJList.add(propertyJMap);
						}

						List<Object> attachments = new ArrayList<Object>();
						// Attachments are listed apart from attrs, each with its name and, when
						// the message key has a "bundle:key" form, a resolved label.
						for (SysDictAttachmentProperty att : dictModel.getAttachmentPropertyList()) {
							String name = att.getName();
							Map<String, Object> attJsonObj = new HashMap<String, Object>();
							attJsonObj.put("key", name);
							attJsonObj.put("propertyType", "attachment");
							if (StringUtil.isNotNull(att.getMessageKey())) {
								String[] keys = att.getMessageKey().split(":");
								if (keys.length >= 2) {
									String label = ResourceUtil.getString(keys[1],
											keys[0]);
									attJsonObj.put("label", label);
								}
							}
							attachments.add(attJsonObj);
						}
						modelJMap.put("attrs", propertyJList);
						modelJMap.put("attachments", attachments);

						modelJList.add(modelJMap);
					}
				}
				if (modelJList != null) {
					moduleJMap.put("models", modelJList);
				}
				// The module entry's label and prefix come from the maps built at the start, keyed
				// by the requested key.
				moduleJMap.put("moduleName", moduleName);
				moduleJMap.put("urlPrefix", moduleJ.getUrlPrefix());
				moduleJMap.put("defaultValidator", moduleJ.getDefaultValidator());
				moduleJList.add(moduleJMap);
			} catch (Exception e) {
				log.error("模块标识:" + key[i], e);
			}
		}
		// The nested maps and lists are turned into JSON objects and arrays in one pass.
		return JSONArray.fromObject(moduleJList);
	}

	/**
	 * json文件下载
	 */
	private void download(HttpServletResponse response, String content)
			throws Exception {
		InputStream fis = null;
		OutputStream out = null;
		try {
			// Encoding to UTF-8 first lets the content length be the exact byte count, since
			// available() on a byte-array stream returns the bytes left to read.
			fis = new ByteArrayInputStream(content.getBytes("UTF-8"));
			// reset clears any headers and buffered output set earlier, so only the JSON download
			// is sent.
			response.reset();
			response.setContentLength(fis.available());
			response.setContentType("application/octet-stream");
			response.setHeader("Content-Disposition",
					"attachment;filename=\"" + "dataDict" + ".json" + "\"");
			out = response.getOutputStream();
			// The bytes are copied one at a time until read returns -1 at the end of the array.
			int c = fis.read();
			while (c != -1) {
				out.write(c);
				c = fis.read();
			}
			response.flushBuffer();
		} catch (IOException e) {
			// IO failures are rethrown wrapped in a KmssException; the finally block still closes
			// both streams.
			throw new KmssException(e);
		} finally {
			try {
				if (fis != null) {
					fis.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
				logger.error("error:", e);
			}
		}
	}

	/**
	 * 解析modelToForm的映射关系
	 */
	@SuppressWarnings({ "rawtypes", "unused" })
	private Map mappingAnalysis(String modelName){
		// The result holds four entries: "baseMap", "modelMap", "detailMap" and "modelKeysMap".
		// All are put after the try, so callers get them, possibly empty, even when the class
		// cannot be loaded or analysed.
		Map mappingMap = new HashMap();
		Map baseMap = new HashMap();
		Map modelMap = new HashMap();
		Map detailMap = new HashMap();
		Map modelKeysMap = new HashMap();
		try  {
			Class lsTempClass = ClassUtils.forName(modelName);
			// A fresh instance is needed because the mapping is read from its toFormPropertyMap
			// bean property, found by scanning the class's property descriptors.
			Object object = lsTempClass.newInstance();
			PropertyDescriptor[] sProperties = PropertyUtils
					.getPropertyDescriptors(lsTempClass);
			for (int i = 0; i < sProperties.length; i++) {
				String sPropertyName = sProperties[i].getName();
				if ("toFormPropertyMap".equals(sPropertyName)) {
					ModelToFormPropertyMap map = (ModelToFormPropertyMap) 
						PropertyUtils.getProperty(object, "toFormPropertyMap");
					List<String> ls = map.getPropertyList();
					Map pMap = map.getPropertyMap();
					for(String p : ls){
						// Empty property names in the mapping list are skipped.
						if(StringUtil.isNotNull(p)){
							if(p.contains(".")){
								Map keyForm = new HashMap();
								// Split at the first dot, e.g. "owner.name" gives model "owner"
								// and attribute "name", and "a.b.c" gives "a" and "b.c"; entries
								// sharing a model are grouped into one map.
								String model = p.substring(0, p.indexOf("."));
								String attrName = p.substring(p.indexOf(".") + 1, p.length());
								String formName = (String) pMap.get(p);
								keyForm.put("key", attrName);
								keyForm.put("formKey", formName);
								if(modelMap.containsKey(model)){
									Map keyFormMap = (Map) modelMap.get(model);
									keyFormMap.put(attrName, formName);
								}else{
									Map keyFormMap = new HashMap();
									keyFormMap.put(attrName, formName);
									modelMap.put(model, keyFormMap);
								}
							}else{
								Object obj = pMap.get(p);
								if(obj != null){
									// Undotted entries are sorted by the type of their mapped
									// value: form-list converters go to detailMap, list-to-string
									// converters to modelKeysMap, Strings and common converters to
									// baseMap; other values are ignored.
									if(obj instanceof ModelConvertor_ModelListToFormList){
										String formsName = 
											((ModelConvertor_ModelListToFormList)obj).getTPropertyName();
										detailMap.put(p, formsName);
									}else if(obj instanceof ModelConvertor_ModelListToString ){
										Map keyForm = new HashMap();
										String s = 
											((ModelConvertor_ModelListToString)obj).getSPropertyName();
										String t = 
											((ModelConvertor_ModelListToString)obj).getTPropertyName();
										// Source and target names are colon-separated lists paired
										// by position up to the shorter length, e.g. "id:name" and
										// "ids:names" give {id=ids, name=names}.
										String[] sK = s.split(":");
										String[] tK = t.split(":");
										int len = sK.length < tK.length ? sK.length : tK.length;
										for(int j = 0; j < len; j++){  
											String sV = sK[j];
											String tV = tK[j];
											keyForm.put(sV, tV);
								        }
										modelKeysMap.put(p, keyForm);
									}else if((obj instanceof String)||(obj instanceof ModelConvertor_Common)){
										baseMap.put(p, obj);
									}
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			// Any failure is logged and analysis stops; entries gathered before it remain in the
			// maps.
			logger.error("解析modelToForm的映射关系错误", e);
		}
		mappingMap.put("baseMap", baseMap);
		mappingMap.put("modelMap", modelMap);
		mappingMap.put("detailMap", detailMap);
		mappingMap.put("modelKeysMap", modelKeysMap);
		return mappingMap;
	}

	/**
	 * 取model的所有属性
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private Map getClassAttrs(Map attrMap, Object modelObj) {
		// Walks from the model's class up through every superclass, Object included, so inherited
		// and static fields are read too.
		Class lsTempClass = modelObj.getClass();
	    while(lsTempClass != null){
	      Field[] field = lsTempClass.getDeclaredFields();
	      for(int i = 0 ; i < field.length ; i++){	      
	        String name = "";
	        try{
	          Field f = field[i];
	          name = f.getName();
	          // setAccessible lets private fields be read; a field that still cannot be read is
	          // logged and skipped without stopping the walk.
	          f.setAccessible(true);
	          Object obj = f.get(modelObj);
	          // Subclass fields are stored first, so a superclass field with the same name
	          // overwrites that entry.
	          attrMap.put(name, obj);
	        }catch(Exception e){
	          logger.error("error:", e);
	        }
	      }
	      lsTempClass = lsTempClass.getSuperclass();
	    }
	    return attrMap;
	}

	/**
	 * 取枚举类型的对应值
	 */
	@SuppressWarnings("unchecked")
	private JSONArray getEnums(String typeName) {
		JSONArray objArray = new JSONArray();
		try {
			// The type is looked up by name among the column enums; an unknown name makes the loop
			// below throw, which ends in the null return.
			Type type = EnumerationTypeUtil.newInstance()
					.getColumnEnums().findType(typeName);
			for (int j = 0; j < type.getValueLabels().size(); j++) {
				JSONObject obj = new JSONObject();
				ValueLabel valueLabel = (ValueLabel) type.getValueLabels()
						.get(j);
				// Each label is resolved from the entry's label key and bundle.
				String label = EnumerationTypeUtil.findString(valueLabel
						.getLabelKey(), valueLabel.getBundle(), null, null);
				// Entries with an empty value are left out of the options.
				if(StringUtil.isNotNull(valueLabel.getValue())){
					obj.put("label", label);
					obj.put("value", valueLabel.getValue());
					objArray.add(obj);
				}
			}
		} catch (Exception e) {
			logger.error("获取枚举类型" + typeName + "的对应值出错！", e);
			// Returning null rather than an empty array lets setCommonEnums tell a failed lookup
			// apart and skip the options field.
			return null;
		}
		return objArray;
	}

	/**
	 * 设置枚举选项
	 */
	private Map<String, Object> setCommonEnums(Map<String, Object> commonObject, SysDictCommonProperty commonProperty){
		// Options are added only when the property names an enum type and that lookup succeeded;
		// the passed map is changed in place and returned.
		if (StringUtil.isNotNull(commonProperty.getEnumType())) {
			JSONArray obj = this.getEnums(commonProperty.getEnumType());
			if(obj != null)
				commonObject.put("options", obj);
		}
		return commonObject;
	}

	/**
	 * 设置公有属性
	 */
	private Map<String, Object> setCommonProperty(Map<String, Object> commonObject, SysDictCommonProperty commonProperty){
		// Optional text fields are written only when not empty, so they are absent from the JSON
		// rather than null or blank.
		if (StringUtil.isNotNull(commonProperty.getDialogJS()))
			commonObject.put("dialogJS", commonProperty.getDialogJS());
		if (StringUtil.isNotNull(commonProperty.getEnumType()))
			commonObject.put("enumType", commonProperty.getEnumType());
		if (StringUtil.isNotNull(commonProperty.getMessageKey())) {
			// Only the first two colon-separated parts are used, as bundle and key; a message key
			// with fewer than two parts gives no label.
			String[] key = commonProperty.getMessageKey().split(":");
			if (key.length >= 2) {
				String label = ResourceUtil.getString(key[1], key[0]);
				commonObject.put("label", label);
			}
		}
		if (StringUtil.isNotNull(commonProperty.getType()))
			commonObject.put("type", commonProperty.getType());
		if (StringUtil.isNotNull(commonProperty.getColumn()))
			commonObject.put("column", commonProperty.getColumn());
		// The boolean flags are written for every property, whatever their values.
		commonObject.put("canDisplay", commonProperty.isCanDisplay());
		commonObject.put("canRelation", commonProperty.isCanRelation());
		commonObject.put("canSearch", commonProperty.isCanSearch());
		commonObject.put("canSubscribe", commonProperty.isCanSubscribe());
		commonObject.put("langSupport", commonProperty.isLangSupport());
		commonObject.put("notNull", commonProperty.isNotNull());
		commonObject.put("readOnly", commonProperty.isReadOnly());
		commonObject.put("unique", commonProperty.isUnique());
		commonObject.put("validate", commonProperty.isValidate());
		return commonObject;
	}

}
