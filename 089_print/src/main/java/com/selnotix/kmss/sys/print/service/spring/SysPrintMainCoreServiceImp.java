/*
 * Picks the print template that applies to a document and builds the data used to print it. It
 * also drives the online office "set red" and revision-clearing flows for the printed Word file.
 * Template lookup takes the first core model and can be moved to a sub-template or related
 * template by request parameters. isEnablePrintTemplate stores the chosen template and its
 * settings as request attributes, and initPrintData reads them back later in the same request.
 * initPrintJsonData turns every dictionary property of the main model into a rendered value keyed
 * by property name. The save methods fill template bookmarks from that JSON, send them to the
 * office service and keep the result as an attachment under the key "sysprint_main_word".
 */
package com.selnotix.kmss.sys.print.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.convertor.ModelConvertor_Common;
import com.selnotix.kmss.common.convertor.ModelConvertor_ModelListToString;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseCoreOuterServiceImp;
import com.selnotix.kmss.sys.attachment.forms.AttachmentDetailsForm;
import com.selnotix.kmss.sys.attachment.integrate.wps.interfaces.ISysAttachmentWpsCenterOfficeProvider;
import com.selnotix.kmss.sys.attachment.integrate.wps.util.BookMarkUtil;
import com.selnotix.kmss.sys.attachment.integrate.wps.util.SysAttWpsCenterUtil;
import com.selnotix.kmss.sys.attachment.integrate.wps.util.SysAttWpsCloudUtil;
import com.selnotix.kmss.sys.attachment.model.IAttachment;
import com.selnotix.kmss.sys.attachment.model.SysAttMain;
import com.selnotix.kmss.sys.attachment.service.ISysAttMainCoreInnerService;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.sys.config.dict.SysDictListProperty;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.config.dict.SysDictModelProperty;
import com.selnotix.kmss.sys.config.dict.SysDictSimpleProperty;
import com.selnotix.kmss.sys.config.loader.ConfigLocationsUtil;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmAuditNoteService;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendElementProperty;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendModel;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendProperty;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendSimpleProperty;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendSubTableProperty;
import com.selnotix.kmss.sys.metadata.forms.ExtendDataFormInfo;
import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataForm;
import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataModel;
import com.selnotix.kmss.sys.metadata.interfaces.ISysMetadataParser;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.print.interfaces.ISysPrintMainCoreService;
import com.selnotix.kmss.sys.print.interfaces.ISysPrintMainForm;
import com.selnotix.kmss.sys.print.interfaces.ISysPrintTemplateModel;
import com.selnotix.kmss.sys.print.model.SysPrintTemplate;
import com.selnotix.kmss.sys.print.model.SysPrintTemplateHistory;
import com.selnotix.kmss.sys.print.service.ISysPrintTemplateHistoryService;
import com.selnotix.kmss.sys.print.service.ISysPrintTemplateService;
import com.selnotix.kmss.sys.print.util.SysPrintFileUtil;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.ClassUtils;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.EnumerationTypeUtil;
import com.selnotix.kmss.util.NumberUtil;
import com.selnotix.kmss.util.ObjectUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONObject;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.io.FilenameUtils;
import org.hibernate.collection.internal.PersistentList;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SysPrintMainCoreServiceImp extends BaseCoreOuterServiceImp implements ISysPrintMainCoreService {

	/**
	 * Injected through its setter; every template lookup in this class goes through it.
	 */
	private ISysPrintTemplateService sysPrintTemplateService;
	
	/**
	 * Injected through its setter; used to find template history by edition in initPrintData and
	 * setTemplateContext.
	 */
	private ISysPrintTemplateHistoryService sysPrintTemplateHistoryService;

	private static final Logger logger = LoggerFactory.getLogger(SysPrintMainCoreServiceImp.class);

	public void setSysPrintTemplateService(
			ISysPrintTemplateService sysPrintTemplateService) {
		this.sysPrintTemplateService = sysPrintTemplateService;
	}
	
	public void setSysPrintTemplateHistoryService(ISysPrintTemplateHistoryService sysPrintTemplateHistoryService) {
		this.sysPrintTemplateHistoryService = sysPrintTemplateHistoryService;
	}

	/**
	 * Returns at once unless the form is an ISysPrintMainForm and the setting model is an
	 * ISysPrintTemplateModel. Only the first core model of the setting is used, and its id is
	 * copied into the form only when that template has a temp file name.
	 */
	public void initFormSetting(IExtendForm mainForm, String mainKey, IBaseModel settingModel, String settingKey,
			RequestContext requestContext) throws Exception {
		if (!(mainForm instanceof ISysPrintMainForm) || !(settingModel instanceof ISysPrintTemplateModel)) {
			return;
		}
		if (logger.isDebugEnabled()) {
			logger.debug("加载打印模板信息到主文档中");
		}
		List<SysPrintTemplate> settingList = sysPrintTemplateService.getCoreModels(
				settingModel, null);
		// An empty result leaves the form's print template id as it was.
		if (settingList.isEmpty()) {
			if (logger.isDebugEnabled()) {
				logger.debug("打印模板信息信息不存在，忽略加载操作");
			}
			return;
		}
		SysPrintTemplate sysPrintTemplate = settingList != null && settingList.size() > 0
				? settingList.get(0) : null;
		if (sysPrintTemplate != null
				&& StringUtil.isNotNull(sysPrintTemplate.getFdTmpFileName())) {
			ISysPrintMainForm sysPrintMainForm = (ISysPrintMainForm) mainForm;
			sysPrintMainForm.setPrintTemplateId(
					sysPrintTemplate.getFdId());
		}
	}

	@Override
	public Boolean isEnablePrintTemplate(IBaseModel mainModel, String key, HttpServletRequest request) {
		SysPrintTemplate template = getSysPrintTemplate(mainModel, key, request);
		if (template == null || StringUtil.isNull(template.getFdDisplayJsp())) {
			return false;
		}
		Boolean fdPrintTemplate = template.getFdPrintTemplate();
        if (template == null || fdPrintTemplate == null || !template.getFdPrintTemplate()) {
        	return false;
        }
        String fdTmpFileName = template.getFdTmpFileName();
        request.setAttribute("fdTmpFileName", fdTmpFileName);
        request.setAttribute("fdPrintMode", template.getFdPrintMode());
        request.setAttribute("sysPrintTemplateModel", template);
        request.setAttribute("fdTemplateId", mainModel.getFdId());
    	// A failed regeneration is only logged; the method still returns true and the attributes
    	// above stay set.
    	try {
    		SysPrintGenerateService.reGenerate(template);
			} catch (Exception e) {
				logger.error("打印数据初始化失败："+e.getMessage(), e);
			}
		return true;
	}

	@Override
	public Boolean isEnablePrint(IBaseModel mainModel, String key, HttpServletRequest request) {
		SysPrintTemplate template = getSysPrintTemplate(mainModel, key, request);
		if (template == null) {
			return false;
		}
		Boolean fdPrintTemplate = template.getFdPrintTemplate();
        if (fdPrintTemplate != null && fdPrintTemplate) {
        	return true;
        }else {
			return false;
		}
	}

	/**
	 * Sub-templates are checked first through the s_print parameter, then the related templates of
	 * whichever template was chosen so far, through m_print. For example, if s_print=B and B is a
	 * sub-template of A, B's related templates are then searched for m_print. An absent or
	 * unmatched id, or s_print equal to "default", keeps the current template.
	 */
	private SysPrintTemplate getSysPrintTemplate(IBaseModel mainModel, String key, HttpServletRequest request) {
		SysPrintTemplate template = getSysPrintTemplate(mainModel, key);
		if (template == null) {
			return null;
		}
		//判断子模板
		List<SysPrintTemplate> fdSubTemplates = template.getFdSubTemplates();
		if (!ArrayUtil.isEmpty(fdSubTemplates)) {
			String subPrintId = request.getParameter("s_print");
			if (StringUtil.isNotNull(subPrintId) && !"default".equals(subPrintId)) {
				for (SysPrintTemplate temp : fdSubTemplates) {
					if (subPrintId.equals(temp.getFdId())) {
						template = temp;
						break;
					}
				}
			}
		}
		//判断关联模板
		List<SysPrintTemplate> fdRelTemplates = template.getFdRelTemplates();
		if (!ArrayUtil.isEmpty(fdRelTemplates)) {
			String printId = request.getParameter("m_print");
			if (StringUtil.isNotNull(printId)) {
				for (SysPrintTemplate temp : fdRelTemplates) {
					if (printId.equals(temp.getFdId())) {
						template = temp;
						break;
					}
				}
			}
		}
		return template;
	}
	
	@Override
	public SysPrintTemplate getSysPrintTemplate(IBaseModel mainModel, String key) {
		try {
			List<SysPrintTemplate> list = sysPrintTemplateService.getCoreModels(mainModel, key);
	        if (list == null || list.isEmpty()) {
	            return null;
	        }
	        return list.get(0);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			return null;
		}
	}

	@Override
	public void initPrintData(IBaseModel mainModel, IExtendForm mainForm, HttpServletRequest request) throws Exception {
		String fdPrintMode = (String) request.getAttribute("fdPrintMode");
		if (mainForm instanceof IExtendDataForm) {
			IExtendDataForm dataForm = (IExtendDataForm) mainForm;
			ExtendDataFormInfo formInfo = dataForm.getExtendDataFormInfo();
			if (formInfo != null) {
				String extendFilePath = formInfo.getExtendFilePath();
				extendFilePath = extendFilePath == null ? "" : extendFilePath;
				// Example: for the path "abc_v12", indexOf("_v") is 3, so the edition is
				// substring(5), which is "12". A path without "_v" gives "" and the history lookup
				// is skipped.
				String fdTemplateEdition = extendFilePath.indexOf("_v") > -1 ? extendFilePath
						.substring(extendFilePath.indexOf("_v") + 2) : "";
				SysPrintTemplate template = (SysPrintTemplate) request.getAttribute("sysPrintTemplateModel");
    			if (template != null && StringUtil.isNotNull(fdTemplateEdition)) {
					List<SysPrintTemplateHistory> historyList = sysPrintTemplateHistoryService.findTemplateHistoryList(template.getFdModelName(), template.getFdModelId(), fdTemplateEdition);
					if (historyList != null && !historyList.isEmpty()) {
						SysPrintTemplateHistory history = historyList.get(0);
						// Prefers the history entry that belongs to this exact template. If none
						// matches, the first entry returned is kept.
						for (SysPrintTemplateHistory sub : historyList) {
							if (sub.getFdTemplate() != null && sub.getFdTemplate().getFdId().equals(template.getFdId())) {
								history = sub;
								break;
							}
						}
						try {
							SysPrintGenerateService.reGenerate(history);
						} catch (Exception e) {
							logger.error("打印数据初始化失败："+e.getMessage(), e);
						}
						// The history's mode and file name are applied even when regeneration
						// failed above.
						fdPrintMode = history.getFdPrintMode();
						request.setAttribute("fdTmpFileName", history.getFdTmpFileName());
					}
				}
			}
		}
		// "2".equals(...) is null-safe, so a request without a print mode builds nothing.
		if ("2".equals(fdPrintMode)) {
			setWordPrintModelData(mainModel, mainForm, request);
		}
	}
	
	@Override
	public void setTemplateContext(IBaseModel mainModel, IBaseModel templateModel, HttpServletRequest request) throws Exception {
		if (mainModel instanceof IExtendDataModel) {
			IExtendDataModel dataModel = (IExtendDataModel) mainModel;
			String extendFilePath = dataModel.getExtendFilePath();
			if (StringUtil.isNotNull(extendFilePath)) {
				String fdTemplateEdition = extendFilePath.indexOf("_v") > -1 ? extendFilePath
						.substring(extendFilePath.indexOf("_v") + 2) : "";
						SysPrintTemplate template = getSysPrintTemplate(templateModel, null);
	    			if (template != null && StringUtil.isNotNull(fdTemplateEdition)) {
						List<SysPrintTemplateHistory> historyList = sysPrintTemplateHistoryService.findTemplateHistoryList(template.getFdModelName(), template.getFdModelId(), fdTemplateEdition);
						if (historyList != null && !historyList.isEmpty()) {
							SysPrintTemplateHistory history = historyList.get(0);
							request.setAttribute("fdPrintMode", history.getFdPrintMode());
						}
			}
		}
		}
	}
	
	@Override
	@SuppressWarnings("unchecked")
	public JSONObject initPrintJsonData(IBaseModel mainModel, IExtendForm mainForm, HttpServletRequest request) throws Exception{
		ISysMetadataParser sysMetadataParser = (ISysMetadataParser) SpringBeanUtil.getBean("sysMetadataParser");
		SysDictModel dict = sysMetadataParser.getDictModel(mainModel);
		Map<String, SysDictCommonProperty> propertyMap = dict.getPropertyMap();
		JSONObject json = new JSONObject();
		Set<String> keys = propertyMap.keySet();
		Iterator<String> keyIterator = keys.iterator();
		while(keyIterator.hasNext()){
			String key= keyIterator.next();
			SysDictCommonProperty dictPro = propertyMap.get(key);
			Object obj = getPropertyValue(mainModel, mainForm, key, dictPro);
			if (obj == null) {
				try {
					obj = sysMetadataParser.getFieldValue(mainModel, key, true);
				} catch (Exception e) {
					//ignore
				}
			}
			// Base rendering runs before the custom-form rendering. A list property that base
			// rendering turns into row maps is not an extend property, so it passes through the
			// second step unchanged.
			if (dictPro != null && obj != null) {
				obj = getBasePropRender(dictPro, obj);
				obj = getXFormProRender(dictPro, obj, mainModel);
			}
			json.put(key, getStringValue(obj));
		}
		return json;
	}
	

	@SuppressWarnings("unchecked")
	public void setWordPrintModelData(IBaseModel mainModel, IExtendForm mainForm, HttpServletRequest request) throws Exception{
		JSONObject json = this.initPrintJsonData(mainModel, mainForm, request);
		loadAttachmentBookmark(json, mainModel);
		// 二维码书签
		loadQRCodeBookmark(json, mainModel);
		request.setAttribute("resultJson", json);
	}
	

	/**
	 * 获取对应属性里面的value值
	 * @param mainModel
	 * @param mainForm
	 * @param key
	 * @param dictPro
	 * @return
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	private Object getPropertyValue(IBaseModel mainModel, IExtendForm mainForm, String key, SysDictCommonProperty dictPro) throws Exception {
        Object value = null;
		if (dictPro instanceof SysDictExtendProperty) {
			// Precondition: an extend property implies the form is an IExtendDataForm; otherwise
			// this cast throws ClassCastException.
			IExtendDataForm extendDataForm= (IExtendDataForm)mainForm;
			ExtendDataFormInfo info = extendDataForm.getExtendDataFormInfo();
			Map map= info.getFormData();
			Map mapNew = (Map)SysPrintFileUtil.deepClone(map);
			value = mapNew.get(key);
			// A "_text" entry wins over the raw value whenever the key exists, even if its value
			// is null.
			if (mapNew.containsKey(key + "_text")) {
				value = mapNew.get(key + "_text");
			}
			// For a year-month dimension, a string stored in the date.format.date pattern is
			// parsed and written again in the date.format.yearMonth pattern. Non-string values are
			// left as they are.
			if ("yearMonth".equalsIgnoreCase(((SysDictExtendProperty)dictPro).getDimension())) {
				if (value instanceof String) {
					Date date = DateUtil.convertStringToDate(
							(String) value,
							ResourceUtil
									.getString("date.format.date"));
					value = DateUtil.convertDateToString(date,
							ResourceUtil
									.getString("date.format.yearMonth"));
				}
			}
			if ("year".equalsIgnoreCase(((SysDictExtendProperty)dictPro).getDimension())) {
				if (value instanceof String) {
					Date date = DateUtil.convertStringToDate(
							(String) value,
							ResourceUtil
									.getString("date.format.date"));
					value = DateUtil.convertDateToString(date,
							ResourceUtil
									.getString("date.format.year"));
				}
			}
			return value;
		}else {
			ModelToFormPropertyMap toFormMap = mainModel.getToFormPropertyMap();
			Map propMap = toFormMap.getPropertyMap();
			Object popKey  = propMap.get(key);
			// Some properties are mapped only through their ".fdName" form, so that key is tried
			// as a fallback.
			if (popKey == null) {
				popKey  = propMap.get(key + ".fdName");
			}
			value = null;
			if (popKey instanceof ModelConvertor_Common) {
				ModelConvertor_Common convertor = (ModelConvertor_Common) popKey;
				key = convertor.getTPropertyName();
			}
			// The target name is expected to look like "x:y", and only the part after the first
			// colon is used. For example, "a:fdNames" becomes "fdNames"; a name without a colon
			// keeps the key from the step above.
			if (popKey instanceof ModelConvertor_ModelListToString) {
				ModelConvertor_ModelListToString convertor = (ModelConvertor_ModelListToString) popKey;
				String tPropName = convertor.getTPropertyName();
				if (tPropName != null) {
					String[] propNameParts = tPropName.split(":");
					if (propNameParts.length > 1) {
						key = propNameParts[1];
					}
				}
			}
			key = convertPropertyName(mainForm.getClass().getName(), key);
			// An unreadable property leaves value null, which triggers the metadata fallback in
			// the caller.
			if (PropertyUtils.isReadable(mainForm, key)) {
				value = PropertyUtils.getProperty(mainForm, key);
			}
			return value;
		}
	}
	/**
	 * 兼容部分字段不一致的问题
	 * @param mainFormName
	 * @param propertyName
	 * @return 转换后的属性名
	 */
	private String convertPropertyName(String mainFormName, String propertyName) {
		if ("com.selnotix.kmss.km.imissive.forms.KmImissiveSendMainForm".equals(mainFormName)) {
			if ("fdMissiveMaintoNames".equals(propertyName)) {
				return "fdMaintoNames";
			}
			if ("fdMissiveCopytoNames".equals(propertyName)) {
				return "fdCopytoNames";
			}
			if ("fdMissiveReporttoNames".equals(propertyName)) {
				return "fdReporttoNames";
			}
		}
		return propertyName;
	}
	//自定义表单增强数据处理
	private Object getXFormDataRender(SysDictCommonProperty dictPro, Object obj, IBaseModel mainModel) throws Exception {
		obj = getXFormEnumRender(dictPro, obj); 
		obj = getXFormOrgRender(dictPro, obj);
		obj = getRtfRender(dictPro, obj);
		obj = getQRCodeRender(dictPro, obj, mainModel);
		return obj;
	}

	/**
	 * 判断是否是组织机构类型
	 * 
	 * @param type
	 * @return
	 * @throws Exception 
	 */
	@SuppressWarnings("rawtypes")
	private boolean isOrgType(String type) throws Exception {
		Class clz = null;
		try {
			clz = ClassUtils.forName(type);
			if (clz != null) {
				if (SysOrgElement.class.isAssignableFrom(clz)) {
					return true;
				}
			}
			if(!type.endsWith("[]")){
				return false;
			}
			String newType = type.substring(0, type.length() - 2);
			clz = ClassUtils.forName(newType);
			if (clz == null || !SysOrgElement.class.isAssignableFrom(clz)) {
				return false;
			}
		} catch (Exception e) {
			return false;
		}
		return true;
	}
	
	/***
	 * 自定义表单枚举值转换为显示文本
	 * @param dictPro
	 * @param obj
	 * @return
	 * @throws Exception
	 */
	private Object getXFormEnumRender(SysDictCommonProperty dictPro, Object obj) throws Exception {
		if (obj == null) {
			return obj;
		}
		if (dictPro instanceof SysDictExtendSimpleProperty) {
			String enumType = dictPro.getEnumType();
			String enumValues = dictPro.getEnumValues();
			
			// For simple properties, the enumType lookup is used only when no inline enumValues
			// are set. A Boolean becomes "1" or "0" before the label lookup.
			if (StringUtil.isNotNull(enumType) && StringUtil.isNull(enumValues)) {
				String enumValue = obj instanceof Boolean
						? ("true".equals(obj.toString()) ? "1" : "0")
						: obj.toString();
				String label = EnumerationTypeUtil
						.getColumnEnumsLabel(enumType, enumValue);
				obj = label;
			}
			if (StringUtil.isNotNull(enumValues)) {
				// Doubles are rounded to two places before the string comparison below.
				if(obj instanceof Double) {
					Double doubleObj = (Double) obj;
					obj =  NumberUtil.roundDecimal(doubleObj, 2);
				}
				StringBuffer vText = new StringBuffer();
				String[] items = enumValues.split(";");
				String[] values = obj.toString().split(";");
				// Multi-select values are separated by ";". The outer loop runs over the enum
				// items, so the output follows the enumValues order. Example: with enumValues
				// "Yes|1;No|0", the value "0;1" becomes "Yes;No".
				for (int i = 0; i < items.length; i++) {
					for (String itemValue : values) {
						String[] keyValues = items[i].split("\\|");
						String _value = "";
						String _key;
						if (keyValues.length > 1) {
							_key = keyValues[0];
							_value = keyValues[1];
						} else {
							_key = _value = keyValues[0];
						}
						if (_value.equals(itemValue)) {
							if (vText.length() > 0) {
								vText.append(";" + _key);
							} else {
								vText.append(_key);
							}
						}

					}
				}
				if (StringUtil.isNotNull(vText.toString())) {
					obj = vText.toString();
				}
			}
		}
		if (dictPro instanceof SysDictExtendElementProperty) {
			String enumType = dictPro.getEnumType();
			String enumValues = dictPro.getEnumValues();

			// Element properties apply enumType even when enumValues is also set. The inline list
			// is then matched against the resulting label, and the first match wins.
			if (StringUtil.isNotNull(enumType)) {
				String enumValue = obj instanceof Boolean
						? ("true".equals(obj.toString()) ? "1" : "0")
						: obj.toString();
				String label = EnumerationTypeUtil
						.getColumnEnumsLabel(enumType, enumValue);
				obj = label;
			}
			if (StringUtil.isNotNull(enumValues)) {
				String[] items = enumValues.split(";");
				for (int i = 0; i < items.length; i++) {
					String[] keyValues = items[i].split("\\|");
					String _value = "";
					String _key;
					if (keyValues.length > 1) {
						_key = keyValues[0];
						_value = keyValues[1];
					} else {
						_key = _value = keyValues[0];
					}
					if (_value.equals(obj.toString())) {
						obj = _key;
						break;
					}
				}
			}
		}
		return obj;
	}

	/**
	 * 自定义表单组织架构元素处理方法
	 * 
	 * @param dictPro
	 * @param obj
	 * @return
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	private Object getXFormOrgRender(SysDictCommonProperty dictPro, Object obj) throws Exception {
		if (dictPro != null && isOrgType(dictPro.getType())) {
			if (obj instanceof ArrayList) {
				List<SysOrgElement> orgList = (ArrayList<SysOrgElement>) obj;
				StringBuffer sb = new StringBuffer();
				for (SysOrgElement ele : orgList) {
					String value = ele.getFdName();
					if (StringUtil.isNotNull(sb.toString())) {
						value = ";" + value;
					}
					sb.append(value);
				}
				obj = sb.toString();
			}
		}
		return obj;
	}
	
	//rtf数据处理
	private Object getRtfRender(SysDictCommonProperty dictPro, Object obj) throws Exception {
		// Rich-text values are reduced to plain text by removing HTML tags.
		if (dictPro != null && obj != null && "rtf".equalsIgnoreCase(dictPro.getType())) {
			obj = StringUtil.clearHTMLTag(obj.toString());
		}
		return obj;
	}
	
	//日期显示转化
	private Object getDateRender(SysDictCommonProperty dictPro, Object obj) throws Exception {
		if (dictPro != null && obj instanceof Date) {
			if ("Date".equalsIgnoreCase(dictPro.getType())) {
				obj= DateUtil
						.convertDateToString((Date) obj, DateUtil.PATTERN_DATE);
			} else if ("Time".equalsIgnoreCase(dictPro.getType())) {
				obj= DateUtil
						.convertDateToString((Date) obj, "HH:mm");
			}else if ("DateTime".equalsIgnoreCase(dictPro.getType())) {
				obj= DateUtil
						.convertDateToString((Date) obj, DateUtil.PATTERN_DATETIME);
			}
		}
		return obj;
	}
	
	/**
	 * 动态生成二维码
	 *
	 * @param dictPro
	 * @param obj
	 * @return
	 */
	private Object getQRCodeRender(SysDictCommonProperty dictPro, Object obj, IBaseModel mainModel) {
		// For QR-code properties the value is always replaced by a link to the loadQRCode action.
		// The link carries the encoded URL from the property's custom settings. When mold and
		// valType both equal "11", the model dictionary's URL is used instead, with ${fdId}
		// replaced by the document id.
		if (dictPro != null && "qrCode".equalsIgnoreCase(dictPro.getBusinessType())) {
			String custProp = dictPro.getCustomElementProperties();
			JSONObject json = JSONObject.fromObject(custProp);
			String url = (String)json.get("url");
			url = StringUtil.isNotNull(url) ? URLEncoder.encode(StringUtil.formatUrl(url)) : "";
			if ("11".equals((String)json.get("mold")) && "11".equals((String)json.get("valType"))) {
				SysDictModel dictModel = mainModel.getSysDictModel();
				String fdId = mainModel.getFdId();
				if (dictModel != null) {
					url = dictModel.getUrl();
					url = StringUtil.formatUrl(url.replace("${fdId}", fdId));
					url = URLEncoder.encode(url);
				}
			}
			String qrCodeUrl = StringUtil.formatUrl("/sys/print/data/sysPrintWordData.do?method=loadQRCode&url=" + url);
			return qrCodeUrl;
		}
		return obj;
	}

	
	/**
	 *数据字典模板数据处理方法
	 * @param dictPro
	 * @param obj
	 * @return
	 */
	private Object getBasePropRender(SysDictCommonProperty dictPro, Object obj) throws Exception {
		if (dictPro instanceof SysDictSimpleProperty) {
			String enumType = dictPro.getEnumType();
			if (StringUtil.isNotNull(enumType) && obj != null) {
				String enumValue = obj instanceof Boolean
						? ("true".equals(obj.toString()) ? "1" : "0")
						: obj.toString();
				String label = EnumerationTypeUtil
						.getColumnEnumsLabel(enumType, enumValue);
				obj = label;
			}
			obj = getRtfRender(dictPro, obj);
			obj = getDateRender(dictPro, obj);
		}
		if (dictPro instanceof SysDictModelProperty) {
			SysDictModelProperty dictModel = (SysDictModelProperty) dictPro;
			// The display property name comes from the dictionary entry of the referenced model
			// type.
			String displayProperty = SysDataDict.getInstance().getModel(dictModel.getType())
					.getDisplayProperty();
			try {
				obj = PropertyUtils.getProperty(obj,
						displayProperty);
			} catch (Exception e) {
				//ignore
			}
		}
		if (dictPro instanceof SysDictListProperty) {
			SysDictModel sdm = SysDataDict.getInstance().getModel(dictPro.getType());
			Map<String, SysDictCommonProperty> subTableMapDict = sdm.getPropertyMap();
			// Each row becomes a map keyed "<listName>__<subKey>", with the value rendered
			// recursively and reduced to a string. For example, list "fdDetails" with sub key
			// "fdAmount" gives "fdDetails__fdAmount". List values of any other class pass through
			// unchanged.
			if (obj instanceof PersistentList) {
				List<Map> detailList = new ArrayList<Map>();
				PersistentList list = (PersistentList) obj;
				for (int k = 0; k < list.size(); k++) {
					Object item = list.get(k);
					Set set = subTableMapDict.keySet();
					Iterator subKeyIterator = set.iterator();
					Map map = new HashMap();
					while (subKeyIterator.hasNext()) {
						String subKey = (String) subKeyIterator.next();
						Object value = PropertyUtils.getProperty(item, subKey);
						SysDictCommonProperty itemDict = subTableMapDict.get(subKey);
						value = getBasePropRender(itemDict, value);
						map.put(dictPro.getName() + "__" + subKey,
								getStringValue(value));
					}
					detailList.add(map);
				}
				return detailList;
			}
		}
		return obj;
	}

	/**
	 * 自定义表单模板数据处理方法
	 * 
	 * @param dictPro
	 * @param obj
	 * @param mainModel
	 * @return
	 * @throws Exception
	 */
	private Object getXFormProRender(SysDictCommonProperty dictPro, Object obj, IBaseModel mainModel) throws Exception {
		// Sub-table values are rewritten in place, row by row, and the same list is returned. A
		// sub-table value that is not an ArrayList is returned unchanged. Every other extend
		// property goes through getXFormDataRender.
		if (dictPro instanceof SysDictExtendProperty) {
			if (dictPro instanceof SysDictExtendSubTableProperty) {
				SysDictExtendModel subTableExtModel = ((SysDictExtendSubTableProperty) dictPro)
						.getElementDictExtendModel();
				Map<String, SysDictCommonProperty> subTableMapDict = subTableExtModel
						.getPropertyMap();
				if (obj instanceof ArrayList) {
					List objList = (ArrayList) obj;
					for (int k = 0; k < objList.size(); k++) {
						Map map = (Map) objList.get(k);
						Set set = map.keySet();
						Iterator keyIterator = set.iterator();
						while (keyIterator.hasNext()) {
							String subKey = (String) keyIterator.next();
							Object value = map.get(subKey);

							// A column without a dictionary entry gets a null itemDict. The render
							// helpers below check for null, and instanceof is false for null.
							SysDictCommonProperty itemDict = subTableMapDict.get(subKey);
							if (itemDict instanceof SysDictExtendSimpleProperty) {
								String dimension = ((SysDictExtendSimpleProperty) itemDict)
										.getDimension();
								if ("yearMonth".equalsIgnoreCase(dimension)) {
									if (value instanceof String) {
										Date date = DateUtil.convertStringToDate(
												(String) value,
												ResourceUtil
														.getString("date.format.date"));
										value = DateUtil.convertDateToString(date,
												ResourceUtil
														.getString("date.format.yearMonth"));
									}
								}
								if ("year".equalsIgnoreCase(dimension)) {
									if (value instanceof String) {
										Date date = DateUtil.convertStringToDate(
												(String) value,
												ResourceUtil
														.getString("date.format.date"));
										value = DateUtil.convertDateToString(date,
												ResourceUtil
														.getString("date.format.year"));
									}
								}
							}
							value = getXFormDataRender(itemDict, value, mainModel);
							// Only replaces the value of an existing key while iterating the key
							// set; no key is added.
							map.put(subKey, getStringValue(value));
						}
					}
					return obj;
				}

			} else {
				obj = getXFormDataRender(dictPro, obj, mainModel);
			}
		}
		return obj;
	}
	
	
	
   	
   @Override
	public void loadAttachmentBookmark(JSONObject json, IBaseModel mainModel) {
		if (mainModel instanceof IAttachment) {
			IAttachment att = (IAttachment) mainModel;
			Map map = att.getAttachmentForms();
			Set set = map.keySet();
			Iterator keyIterator = set.iterator();
			while (keyIterator.hasNext()) {
				String key = (String) keyIterator.next();
				if (key == null) {
					continue;
				}
				AttachmentDetailsForm attForm = (AttachmentDetailsForm) map
						.get(key);

				List fileList = attForm.getAttachments();
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < fileList.size(); i++) {
					SysAttMain attMain = (SysAttMain) fileList.get(i);
					if (i == 0) {
						sb.append(attMain.getFdFileName());
					} else {
						sb.append("\n").append(attMain.getFdFileName());
					}
				}
				json.put(key, sb.toString());
			}
		}
	}

	private void loadAuditNoteBookmark(JSONObject json, IBaseModel mainModel,
			RequestContext requestContext) {
		ILbpmAuditNoteService lbpmAuditNoteService = (ILbpmAuditNoteService) SpringBeanUtil
				.getBean("lbpmAuditNoteService");
		lbpmAuditNoteService.findByModelId(mainModel.getFdId(), requestContext);
	}

	/**
	 * Always sets docQRCode. With no dictionary model the encoded URL is empty. Otherwise ${fdId}
	 * in the dictionary URL is replaced by the document id before encoding.
	 */
	private void loadQRCodeBookmark(JSONObject json, IBaseModel mainModel) {
		SysDictModel dictModel = mainModel.getSysDictModel();
		String fdId = mainModel.getFdId();
		String url = "";
		if (dictModel != null) {
			url = dictModel.getUrl();
			url = StringUtil.formatUrl(url.replace("${fdId}", fdId));
			url = URLEncoder.encode(url);
		}
		json.put("docQRCode", StringUtil.formatUrl("/sys/print/data/sysPrintWordData.do?method=loadQRCode&url=" + url));
	}
    

	/**
	 * 返回标准值
	 * 
	 * @param obj
	 * @return
	 */
	@SuppressWarnings("unchecked")
	private Object getStringValue(Object obj) {
		if (obj instanceof String) {
			String value = (String) obj;
			return value;
		} else if (obj instanceof Integer) {
			return obj.toString();
		} else if(obj instanceof Double) {
			return ObjectUtil.parseDouble(obj).toString();
		} else if(obj instanceof Long) {
			return ObjectUtil.parseLong(obj).toString();
		}else if (obj instanceof Map) {
			Map map = (Map) obj;
			return (String) map.get("name");
		} else if (obj instanceof Date) {
			return DateUtil
					.convertDateToString((Date) obj, DateUtil.PATTERN_DATE);
		} else if (obj instanceof ArrayList) {
			return obj;
		} else if (obj instanceof SysOrgElement) {
			return ((SysOrgElement) obj).getFdName();
		}
		return "";
	}


	/**
	 * 打印模板导入导出用
	 */
	public List<?> exportData(String id, String modelName)
			throws Exception {
		List<?> processes = new ArrayList();
		processes.addAll(sysPrintTemplateService.findValue(
				null, "fdModelId = '" + escapeHql(id) + "' and fdModelName = '" + escapeHql(modelName)
						+ "'", null));
		return processes;
	}

	// 转义HQL字符串字面量中的单引号
	private static String escapeHql(String value) {
		// Doubles each single quote, so O'Neil becomes O''Neil. A null stays null and is
		// concatenated as the text "null".
		return value == null ? null : value.replace("'", "''");
	}

	

	@Override
	public String saveSetRedByWps(HttpServletRequest request, IBaseModel mainModel, IExtendForm mainForm) throws Exception {
		//根据配置的模版获取模版文件
		String fdTemplateModelId = request.getParameter("fdTemplateModelId");
		String fdTemplateModelName = request.getParameter("fdTemplateModelName");
		String fdTemplateKey = request.getParameter("fdTemplateKey");
		List<SysAttMain> atts = getSysAttMainCoreInnerService(request).findByModelKey(fdTemplateModelName,
				fdTemplateModelId,fdTemplateKey);
		if(!atts.isEmpty()) {
			SysAttMain sysAttMain = atts.get(0);
			String contentWpsDownloadUrl = SysAttWpsCloudUtil.getWpsDownloadUrl(sysAttMain.getFdId());
			if(StringUtil.isNotNull(contentWpsDownloadUrl)){
				if (logger.isDebugEnabled()) {
					logger.debug("模板下载地址："+contentWpsDownloadUrl);
				}
				String tempExt = FilenameUtils.getExtension(sysAttMain.getFdFileName());
				
				List<String>templateBookMarkList = BookMarkUtil.getBookMarkList(getFileInputStream(contentWpsDownloadUrl), tempExt);
				if(!templateBookMarkList.isEmpty()) {
					List<Map<String,Object>> fileInfos = new ArrayList<Map<String,Object>>();
					Map<String,Object> fileInfo = new HashMap<String,Object>();
					fileInfo.put("location", contentWpsDownloadUrl);
					// The current time in milliseconds is appended to the file id, so repeated
					// calls send distinct ids, for example "f1" followed by the millisecond count.
					fileInfo.put("fileID", sysAttMain.getFdFileId() + new Date().getTime());
					fileInfo.put("ext", tempExt);
					fileInfo.put("sourceType", 1);
					fileInfo.put("args", new HashMap());
					fileInfos.add(fileInfo);
					
					List<Map<String,Object>> fillDatas = new ArrayList<Map<String,Object>>();
					JSONObject json = this.initPrintJsonData(mainModel, mainForm, request);
					loadAttachmentBookmark(json, mainModel);
					for(String bookMark : templateBookMarkList) {
						Map<String,Object> fillData = new HashMap<String,Object>();
						// 二维码书签
						if("docQRCode".equals(bookMark)) {
							fillData.put("bookmark", "docQRCode");
							fillData.put("content", "");
							fillData.put("type", 0);
							fillDatas.add(fillData);
							continue;
						}
						fillData.put("bookmark", bookMark);
						if(json.containsKey(bookMark)) {
							String bookMarkValue = json.get(bookMark).toString();
							// List values such as detail tables serialize as JSON arrays starting
							// with "[", and these are blanked, so bookmarks only ever receive
							// plain values.
							if(StringUtil.isNotNull(bookMarkValue)&&bookMarkValue.startsWith("[")) {
								fillData.put("content", "");
							}else {
								fillData.put("content", json.get(bookMark));
							}
						}else {
							fillData.put("content", "");
						}
						fillData.put("type", 0);
						fillDatas.add(fillData);
					}
					String wpsId = SysAttWpsCloudUtil.setRed(fileInfos, fillDatas, mainModel.getFdId(), 
							mainModel.getClass().getName(), sysAttMain.getFdId(), "3");
					//执行成功后把生成的word附件保存到对应业务模块的附件中
					if(StringUtil.isNotNull(wpsId)){
						SysAttMain att = new SysAttMain();
						List<SysAttMain> attsMain = getSysAttMainCoreInnerService(request).findByModelKey(mainModel.getClass().getName(),
								mainModel.getFdId(), "sysprint_main_word");
						// The existing "sysprint_main_word" attachment is reused and updated;
						// otherwise a new one is added.
						if(!attsMain.isEmpty()) {
							att = attsMain.get(0);
						}
						att.setFdModelId(mainModel.getFdId());
						att.setFdModelName(mainModel.getClass().getName());
						att.setFdKey("sysprint_main_word");
						String templateFilePath = "/sys/attachment/templateFile/editOnlinePrint.docx";
						// If the placeholder file is missing, FileNotFoundException is thrown
						// before anything is stored.
						File file = new File(ConfigLocationsUtil.getWebContentPath() + templateFilePath);
						InputStream in = null;
						if(file.exists()){
							in= new FileInputStream(file);
						} else {
							throw new FileNotFoundException(file.getPath());
						}
						ByteArrayOutputStream bao = new ByteArrayOutputStream();
						byte[] buff = new byte[100];
						int rc = 0;
						try {
							while ((rc = in.read(buff, 0, 100)) > 0) {
								bao.write(buff, 0, rc);
							}
						} catch (IOException e) {
							in.close();
							throw e;
						}
						// The placeholder bytes are followed by the attachment id, encoded in the
						// platform default charset.
						String appendStr = att.getFdId();
						byte[] appendByte = appendStr.getBytes();
						bao.write(appendByte);
						byte[] byt = bao.toByteArray();
						InputStream newin = new ByteArrayInputStream(byt);
						att.setInputStream(newin);
						// For a ByteArrayInputStream, available() is the full remaining length, so
						// the size is the placeholder length plus the appended id bytes.
						double fileSize = newin.available();
						att.setFdSize(fileSize);
						att.setFdAttType("office");
						att.setFdFileName("editOnlinePrint.docx");
						try {
							if(!attsMain.isEmpty()) {
								getSysAttMainCoreInnerService(request).update(att);
							}else {
								getSysAttMainCoreInnerService(request).add(att);
							}
						} catch (Exception e) {
							throw new RuntimeException(e);
						}finally {
							if(in!=null) {
								in.close();
							}
							if(newin!=null) {
								newin.close();
							}
						}
						return wpsId;
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * 获取传输文件流
	 * @param sUrl
	 * @return
	 */
	public static InputStream getFileInputStream(String sUrl) {
		InputStream is = null;
		try {
			URL url = new URL(sUrl);
			URLConnection conn = url.openConnection();
			conn.connect();
			is = conn.getInputStream();
		} catch (Exception ex) {
			ex.printStackTrace();
			if(is!=null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return is;
	}

	@Override
	public String saveSetRedResultByWps(JSONObject object,HttpServletRequest request) throws Exception {
		SysAttMain att = new SysAttMain();
		String fdModelId = object.getString("fdModelId");
		String fdModelName = object.getString("fdModelName");
		String fdDownLoadUrl = object.getString("fdDownloadUrl");
		//查询模版文件名
		String fdTemplateModelId = request.getParameter("fdTemplateModelId");
		String fdTemplateModelName = request.getParameter("fdTemplateModelName");
		String fdTemplateKey = request.getParameter("fdTemplateKey");
		List<SysAttMain> tematts = getSysAttMainCoreInnerService(request).findByModelKey(fdTemplateModelName,
				fdTemplateModelId,fdTemplateKey);
		List<SysAttMain> atts = getSysAttMainCoreInnerService(request).findByModelKey(fdModelName,fdModelId,"sysprint_main_word");
		InputStream in = null; 
		if(!atts.isEmpty()) {
			att = atts.get(0);
		}
		if(StringUtil.isNotNull(fdDownLoadUrl)) {
			try {
				URL url = new URL(fdDownLoadUrl);
				URLConnection conn = url.openConnection();
				conn.connect();
				in = conn.getInputStream();
			} catch (Exception ex) {
				ex.printStackTrace();
				throw ex;
			}
		} else {
			// An empty download URL fails with IllegalArgumentException before any attachment is
			// written.
			throw new IllegalArgumentException("fdDownloadUrl is empty");
		}
		
		att.setInputStream(in);
		att.setFdModelId(fdModelId);
		att.setFdModelName(fdModelName);
		att.setFdKey("sysprint_main_word");
		if(!tematts.isEmpty()) {
			att.setFdFileName(tematts.get(0).getFdFileName());
		}
		double fileSize = in.available();
		att.setFdSize(fileSize);
		att.setFdAttType("office");
		try {
			if(!atts.isEmpty()) {
				getSysAttMainCoreInnerService(request).update(att);
			}else{
				getSysAttMainCoreInnerService(request).add(att);
			}
			// The sync runs inside the same try, so a sync failure is rethrown as a
			// RuntimeException even though the attachment is already saved.
			SysAttWpsCloudUtil.syncAttToAddByMainId(att.getFdId());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}finally {
			if(in!=null) {
				in.close();
			}
		}
		return att.getFdId();
	}
	
	/**
	 *用来获取附件服务
	 */
	private ISysAttMainCoreInnerService sysAttMainService;

	/**
	 * Fetches the sysAttMainService bean on first use and caches it in the field. The request
	 * argument is not used.
	 */
	protected ISysAttMainCoreInnerService getSysAttMainCoreInnerService(
			HttpServletRequest request) {
		if (sysAttMainService == null) {
			sysAttMainService = (ISysAttMainCoreInnerService) SpringBeanUtil
					.getBean("sysAttMainService");
		}
		return sysAttMainService;
	}

	/**
	 * 获取清除痕迹结果
	 */
	@Override
	public String saveWpsClearRevisions(HttpServletRequest request) throws Exception{
		String fdModelId = request.getParameter("fdModelId");
		String fdModelName = request.getParameter("fdModelName");
		List<SysAttMain> atts = getSysAttMainCoreInnerService(request).findByModelKey(fdModelName,
				fdModelId,"sysprint_main_word");
		if(!atts.isEmpty()) {
			SysAttMain sysAttMain = atts.get(0);
			String contentWpsDownloadUrl = SysAttWpsCloudUtil.getWpsDownloadUrl(sysAttMain.getFdId());
			String ext = FilenameUtils.getExtension(sysAttMain.getFdFileName());
			return SysAttWpsCloudUtil.opRevisions(contentWpsDownloadUrl, sysAttMain.getFdFileId(), ext,
					fdModelId, fdModelName, sysAttMain.getFdId(), "4");
		}
		return null;
	}

	@Override
	public String saveSetRedByWpsCenter(HttpServletRequest request, IBaseModel mainModel, IExtendForm mainForm) throws Exception {
		//根据配置的模版获取模版文件
		String fdTemplateModelId = request.getParameter("fdTemplateModelId");
		String fdTemplateModelName = request.getParameter("fdTemplateModelName");
		String fdTemplateKey = request.getParameter("fdTemplateKey");
		List<SysAttMain> atts = getSysAttMainCoreInnerService(request).findByModelKey(fdTemplateModelName,
				fdTemplateModelId,fdTemplateKey);
		if(!atts.isEmpty()) {
			SysAttMain sysAttMain = atts.get(0);
			String tempExt = FilenameUtils.getExtension(sysAttMain.getFdFileName());
			List<String>bookMarkList = BookMarkUtil.getBookMarkList(getSysAttMainCoreInnerService(request).getInputStream(sysAttMain), tempExt);
			if(!bookMarkList.isEmpty()) {
				List<Map<String,Object>> fillDatas = new ArrayList<Map<String,Object>>();
				JSONObject json = this.initPrintJsonData(mainModel, mainForm, request);
				loadAttachmentBookmark(json, mainModel);

				List<Map<String,Object>> fileInfos = new ArrayList<Map<String,Object>>();  //生成word记录
				Map<String,Object> fileInfo = new HashMap<String,Object>();
				fileInfo.put("templateId", sysAttMain.getFdId());
				fileInfo.put("templateName", sysAttMain.getFdFileName());
				fileInfos.add(fileInfo);
				//根据书签配置
				for(String bookMark : bookMarkList) {
					Map<String,Object> fillData = new HashMap<String,Object>();
					// 二维码书签
					if("docQRCode".equals(bookMark)) {
						fillData.put("bookmark", "docQRCode");
						fillData.put("content", "");
						fillData.put("type", 0);
						fillDatas.add(fillData);
						continue;
					}
					fillData.put("bookmark", bookMark);
					if(json.containsKey(bookMark)) {
						String bookMarkValue = json.get(bookMark).toString();
						if(StringUtil.isNotNull(bookMarkValue)&&bookMarkValue.startsWith("[")) {
							fillData.put("content", "");
						}else {
							fillData.put("content", json.get(bookMark));
						}
					}else {
						fillData.put("content", "");
					}
					fillData.put("type", 0);
					fillDatas.add(fillData);
				}
				String wpsId = SysAttWpsCenterUtil.wpsCenterWrapHeader(fileInfos, fillDatas,mainModel.getFdId(),
						mainModel.getClass().getName(),sysAttMain.getFdId(), "3", UserUtil.getUser().getFdId());
				//执行成功后把生成的word附件保存到对应业务模块的附件中
				if(StringUtil.isNotNull(wpsId)){
					SysAttMain att = new SysAttMain();
					List<SysAttMain> attsMain = getSysAttMainCoreInnerService(request).findByModelKey(mainModel.getClass().getName(),
							mainModel.getFdId(), "sysprint_main_word");
					if(!attsMain.isEmpty()) {
						att = attsMain.get(0);
					}
					att.setFdModelId(mainModel.getFdId());
					att.setFdModelName(mainModel.getClass().getName());
					att.setFdKey("sysprint_main_word");
					String templateFilePath = "/sys/attachment/templateFile/editOnlinePrint.docx";
					File file = new File(ConfigLocationsUtil.getWebContentPath() + templateFilePath);
					InputStream in = null;
					if(file.exists()){
						in= new FileInputStream(file);
					} else {
						throw new FileNotFoundException(file.getPath());
					}
					ByteArrayOutputStream bao = new ByteArrayOutputStream();
					byte[] buff = new byte[100];
					int rc = 0;
					try {
						while ((rc = in.read(buff, 0, 100)) > 0) {
							bao.write(buff, 0, rc);
						}
					} catch (IOException e) {
						in.close();
						throw e;
					}
					// The attachment id is appended to the placeholder bytes, as in the cloud
					// flow.
					String appendStr = att.getFdId();
					byte[] appendByte = appendStr.getBytes();
					bao.write(appendByte);
					byte[] byt = bao.toByteArray();
					InputStream newin = new ByteArrayInputStream(byt);
					att.setInputStream(newin);
					double fileSize = newin.available();
					att.setFdSize(fileSize);
					att.setFdAttType("office");
					att.setFdFileName("editOnlinePrint.docx");
					try {
						if(!attsMain.isEmpty()) {
							getSysAttMainCoreInnerService(request).update(att);
						}else {
							getSysAttMainCoreInnerService(request).add(att);
						}
					} catch (Exception e) {
						throw new RuntimeException(e);
					}finally {
						if(in!=null) {
							in.close();
						}
						if(newin!=null) {
							newin.close();
						}
					}
					return wpsId;
				}
			}
		}
		return null;
	}

	@Override
	public String saveSetRedResultByWpsCenter(JSONObject object,HttpServletRequest request) throws Exception {
		SysAttMain att = new SysAttMain();
		String fdModelId = object.getString("fdModelId");
		String fdModelName = object.getString("fdModelName");
		String fdDownLoadUrl = object.getString("fdDownloadUrl");
		//查询模版文件名
		String fdTemplateModelId = request.getParameter("fdTemplateModelId");
		String fdTemplateModelName = request.getParameter("fdTemplateModelName");
		String fdTemplateKey = request.getParameter("fdTemplateKey");
		List<SysAttMain> tematts = getSysAttMainCoreInnerService(request).findByModelKey(fdTemplateModelName,
				fdTemplateModelId,fdTemplateKey);
		List<SysAttMain> atts = getSysAttMainCoreInnerService(request).findByModelKey(fdModelName,fdModelId,"sysprint_main_word");
		InputStream in = null;
		if(!atts.isEmpty()) {
			att = atts.get(0);
		}
		if(StringUtil.isNotNull(fdDownLoadUrl)) {
			ISysAttachmentWpsCenterOfficeProvider provider = (ISysAttachmentWpsCenterOfficeProvider)SpringBeanUtil.getBean("wpsCenterProvider");
			try {
				in = provider.downloadWithUrl(fdDownLoadUrl);
			} catch (Exception ex) {
				ex.printStackTrace();
				throw ex;
			}
		} else {
			throw new IllegalArgumentException("fdDownloadUrl is empty");
		}

		att.setInputStream(in);
		att.setFdModelId(fdModelId);
		att.setFdModelName(fdModelName);
		att.setFdKey("sysprint_main_word");
		if(!tematts.isEmpty()) {
			att.setFdFileName(tematts.get(0).getFdFileName());
		}
		double fileSize = in.available();
		att.setFdSize(fileSize);
		att.setFdAttType("office");
		try {
			if(!atts.isEmpty()) {
				getSysAttMainCoreInnerService(request).update(att);
			}else{
				getSysAttMainCoreInnerService(request).add(att);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}finally {
			if(in!=null) {
				in.close();
			}
		}
		return att.getFdId();
	}
	@Override
	public String saveWpsCenterClearRevisions(HttpServletRequest request) throws Exception{
		String fdModelId = request.getParameter("fdModelId");
		String fdModelName = request.getParameter("fdModelName");
		List<SysAttMain> atts = getSysAttMainCoreInnerService(request).findByModelKey(fdModelName,
				fdModelId,"sysprint_main_word");
		if(!atts.isEmpty()) {
			SysAttMain sysAttMain = atts.get(0);
			return SysAttWpsCenterUtil.wpsCenterOperateClean(sysAttMain,UserUtil.getUser().getFdId(), "4");
		}
		return null;
	}
}
