/*
 * Serves summary-approval views of workflow documents. It finds documents awaiting the current
 * user's approval and keeps those whose forms flag fields as summary. It turns their form data
 * into summary JSON made of label/value pairs and sub-table grids, reports which fast pass or
 * reject operations each current workitem offers, and runs a one-click pass or refuse through the
 * process engine. Per-model handlers, loaded once from a plugin extension point, supply base
 * document fields and option data. Dictionaries, property lists, "curTemplateId" and the
 * "isSubForm" flag are shared through attributes of the current HTTP request, so getSubFormId must
 * run before getSummary reads "isSubForm" in the same request.
 */
package com.selnotix.kmss.sys.lbpmservice.support.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.model.IDocStatusModel;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.constant.SysAuthConstant;
import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.config.model.SysConfigParameters;
import com.selnotix.kmss.sys.lbpm.engine.builder.ExtAttribute;
import com.selnotix.kmss.sys.lbpm.engine.builder.NodeDefinition;
import com.selnotix.kmss.sys.lbpm.engine.builder.OperationContainer;
import com.selnotix.kmss.sys.lbpm.engine.builder.OperationDefinition;
import com.selnotix.kmss.sys.lbpm.engine.builder.OperationsDefinition;
import com.selnotix.kmss.sys.lbpm.engine.builder.ProcessDefinition;
import com.selnotix.kmss.sys.lbpm.engine.builder.WorkitemInstance;
import com.selnotix.kmss.sys.lbpm.engine.integrate.expecterlog.ILbpmExpecterLogService;
import com.selnotix.kmss.sys.lbpm.engine.integrate.expecterlog.LbpmExpecterLogServiceImp;
import com.selnotix.kmss.sys.lbpm.engine.manager.ProcessServiceManager;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationInfo;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationParameters;
import com.selnotix.kmss.sys.lbpm.engine.persistence.AccessManager;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmExpecterLog;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmHistoryExpecterLog;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmNode;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmNodeDefinition;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcessDefinition;
import com.selnotix.kmss.sys.lbpm.engine.service.ExecuteParameters;
import com.selnotix.kmss.sys.lbpm.engine.service.NodeInstanceInfo;
import com.selnotix.kmss.sys.lbpm.engine.service.ProcessExecuteService;
import com.selnotix.kmss.sys.lbpm.engine.service.ProcessInstanceInfo;
import com.selnotix.kmss.sys.lbpm.engine.service.WorkitemInstanceInfo;
import com.selnotix.kmss.sys.lbpmservice.interfaces.LbpmUtil;
import com.selnotix.kmss.sys.lbpmservice.node.reviewnode.ReviewNode;
import com.selnotix.kmss.sys.lbpmservice.node.support.AbstractManualNode;
import com.selnotix.kmss.sys.lbpmservice.node.support.rules.RefuseRule;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmSettingDefault;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmSummaryApprovalConfig;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmUsageContent;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmOperMainService;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmProcessService;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmSummaryApprovalConfigService;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmSummaryApprovalService;
import com.selnotix.kmss.sys.lbpmservice.support.service.LbpmSummaryApplovalHandler;
import com.selnotix.kmss.sys.lbpmservice.support.service.LbpmSummaryApplovalLangHandler;
import com.selnotix.kmss.sys.lbpmservice.taglib.MultiLangTextGroupTag;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendModel;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendProperty;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendSimpleProperty;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendSubTableProperty;
import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataModel;
import com.selnotix.kmss.sys.metadata.interfaces.ISysMetadataParser;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.xform.base.service.ISysFormTemplateService;
import com.selnotix.kmss.sys.xform.service.DictLoadService;
import com.selnotix.kmss.sys.xform.util.LangUtil;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.HQLUtil;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.util.XMLUtil;
import com.selnotix.kmss.web.taglib.xform.DataSourceType;
import com.sunbor.web.tag.Page;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.lang.StringEscapeUtils;
import org.dom4j.Document;
import org.dom4j.Element;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Acts both as the summary-approval service and as an XML data bean, whose getDataList returns the
 * current node's default opinion texts.
 */
public class LbpmSummaryApprovalServiceImpl extends BaseServiceImp
		implements
			ILbpmSummaryApprovalService, IXMLDataBean {
	private static final Logger logger = LoggerFactory.getLogger(LbpmSummaryApprovalServiceImpl.class);

	/**
	 * Keyed by model class name and filled only by the static block, so every instance shares one
	 * map. Each handler extension must supply both a modelName and a class, because
	 * ConcurrentHashMap rejects null keys and values. A model name with no entry makes formatData
	 * produce no rows, and makes handleLangData fall back to the template id from the request.
	 */
	private static final Map<String, LbpmSummaryApplovalHandler> handlers = new ConcurrentHashMap<String, LbpmSummaryApplovalHandler>();
	/**
	 * Lists the operations a workitem currently allows. One instance serves every call of this
	 * service.
	 */
	private final InternalLbpmProcessOperationInfo operationInfo = new InternalLbpmProcessOperationInfo();
	private AccessManager accessManager;
	private ProcessExecuteService processExecuteService;
	private ProcessServiceManager processServiceManager;
	private ISysMetadataParser sysMetadataParser;
	private ILbpmSummaryApprovalConfigService lbpmSummaryApprovalConfigService;
	private ISysFormTemplateService sysFormTemplateService;
	private ILbpmProcessService lbpmProcessService ;
	private ILbpmExpecterLogService lbpmExpecterLogService;
	private DictLoadService dictLoadService;
	static {
		IExtension[] extensions = Plugin
				.getExtensionPoint("com.selnotix.kmss.sys.lbpmservice.support.summary")
				.getExtensions();
		for (IExtension iExtension : extensions) {
			if ("handler".equals(iExtension.getAttribute("name"))) {
				String modelName = (String) Plugin
						.getParamValue(iExtension, "modelName");
				LbpmSummaryApplovalHandler handler = (LbpmSummaryApplovalHandler) Plugin
						.getParamValue(iExtension, "class");
				handlers.put(modelName, handler);
			}
		}
	}
	public void setAccessManager(AccessManager accessManager) {
		this.accessManager = accessManager;
	}
	public void setProcessExecuteService(ProcessExecuteService processExecuteService) {
		this.processExecuteService = processExecuteService;
	}
	public void setProcessServiceManager(ProcessServiceManager processServiceManager) {
		this.processServiceManager = processServiceManager;
	}
	public void setSysMetadataParser(ISysMetadataParser sysMetadataParser) {
		this.sysMetadataParser = sysMetadataParser;
	}
	public void setLbpmSummaryApprovalConfigService(
			ILbpmSummaryApprovalConfigService lbpmSummaryApprovalConfigService) {
		this.lbpmSummaryApprovalConfigService = lbpmSummaryApprovalConfigService;
	}
	public void setSysFormTemplateService(
			ISysFormTemplateService sysFormTemplateService) {
		this.sysFormTemplateService = sysFormTemplateService;
	}
	public void setLbpmProcessService(
			ILbpmProcessService lbpmProcessService) {
		this.lbpmProcessService = lbpmProcessService;
	}
	public void setLbpmExpecterLogService(
			ILbpmExpecterLogService lbpmExpecterLogService) {
		this.lbpmExpecterLogService = lbpmExpecterLogService;
	}
	public void setDictLoadService(DictLoadService dictLoadService){
		this.dictLoadService = dictLoadService;
	}
	/**
	 * Builds the list for one business model. It collects the processes the current user must
	 * approve and keeps the templates whose form history metadata marks a field summary="true". It
	 * then picks a template, either the requested one or the first found, loads that template's
	 * pending documents, drops those whose form file has no summary metadata, and formats rows.
	 * "headers" holds the template tabs shown to the user.
	 */
	@Override
	public JSONObject findDataList(RequestContext requestInfo) throws Exception {
		JSONObject rtnData = new JSONObject();
		String modelName = requestInfo.getParameter("modelName");
		String templateId = requestInfo.getParameter("templateId");
		// Each row is [fdModelId, fdTemplateModelId]. The contains checks drop duplicates while
		// keeping query order, at the cost of a linear scan per row.
		List<Object[]> results = getMyApprovalProcessInfo();
		List<String> mainModelIds = new ArrayList<String>();
		List<String> templateModelIds = new ArrayList<String>();
		Map<String,String> templateIdSubjectMap = new HashMap<String,String>();
		for(Object[] result : results){
			String mainModelId = (String)result[0];
			String templateModelId = (String)result[1];
			if(!mainModelIds.contains(mainModelId)){
				mainModelIds.add(mainModelId);
			}
			if(StringUtil.isNotNull(templateModelId) && !templateModelIds.contains(templateModelId)){
				templateModelIds.add(templateModelId);
			}
		}
		List models = null;
		List<Map<String,Object>> headers = new ArrayList<Map<String,Object>>();
		Map<String, String> metadataXmlMap =new HashMap<String, String>();
		// Nothing is queried when no document is pending or the model is not in the data
		// dictionary. models then stays null, and the result carries empty rows and empty headers.
		if(!ArrayUtil.isEmpty(mainModelIds) && isRegisteredModel(modelName)){
			// Derives the HQL alias from the class name by the same rule as getTableName, so
			// "com.x.KmReviewMain" becomes "kmReviewMain".
			String tableName = modelName.substring(modelName.lastIndexOf(".")+1);
			tableName = tableName.substring(0, 1).toLowerCase()+tableName.substring(1);
			// Rows here are [fdId, extendFilePath, fdTemplate.fdId, fdTemplate.fdName], and index
			// 0 is not read. The model must have an fdTemplate with an fdName, or the query fails.
			results = getExtendFilePaths(modelName,tableName,mainModelIds);
			List<String> extendFilePaths = new ArrayList<String>();
			for(Object[] result : results){
				String extendFilePath = (String)result[1];
				String templateModelId = (String)result[2];
				String templateSubject = (String)result[3];
				if(StringUtil.isNotNull(extendFilePath)	&& !extendFilePaths.contains(extendFilePath)){
					extendFilePaths.add(extendFilePath);
				}
				// A later row for the same template overwrites the earlier name.
				templateIdSubjectMap.put(templateModelId, templateSubject);
			}
			results = getFormTemplateInfo(templateModelIds,extendFilePaths);
			Map<String, String> templateInfo = new LinkedHashMap<String,String>();
			// A plain text search for summary="true" or summary='true' anywhere in the metadata
			// XML, not an XML parse, so any element carrying that attribute makes the form
			// qualify.
			Pattern pattern = Pattern.compile("summary=(\"true\"|'true')");
			for(Object[] result : results){
				String templateModelId = (String)result[0];
				String fdMetadataXml = (String)result[1];
				String extendFilePath = (String)result[2];
				Matcher matcher = pattern.matcher(fdMetadataXml);
				if(matcher.find()){
					// Keyed by form file name. filterDataList only checks that an entry is
					// present.
					metadataXmlMap.put(extendFilePath, fdMetadataXml);
					// Tabs are collected only when no template was requested. The LinkedHashMap
					// keeps query order, so the first summary template found becomes the default.
					if(StringUtil.isNull(templateId)){
						templateInfo.put(templateModelId, templateIdSubjectMap.get(templateModelId));
					}
				}
			}
			if(StringUtil.isNull(templateId)){
				Set<Map.Entry<String,String>> entries = templateInfo.entrySet();
				Iterator<Map.Entry<String, String>> it = entries.iterator();
				while(it.hasNext()){
					Map.Entry<String, String> next = it.next();
					Map<String,Object> header = new HashMap<String,Object>();
					header.put("fdId", next.getKey());
					header.put("fdName", next.getValue());
					headers.add(header);
					// Only the first entry sets templateId, because later passes see it non-null.
					// Every entry still becomes a header, but only the first one's documents are
					// loaded.
					if(StringUtil.isNull(templateId)){
						templateId = next.getKey();
					}
				}
			}else{
				// With a requested template, only that one tab is shown. Its name is null if the
				// template was not among the pending documents.
				Map<String,Object> header = new HashMap<String,Object>();
				header.put("fdId", templateId);
				header.put("fdName", templateIdSubjectMap.get(templateId));
				headers.add(header);
			}
			// If no summary template was found and none was requested, templateId stays null and
			// models stays null.
			if(StringUtil.isNotNull(templateId)){
				HQLInfo hqlInfo = new HQLInfo();
				StringBuffer whereBlock = new StringBuffer();
				hqlInfo.setModelName(modelName);
				// Restricts the load to documents that are both from the chosen template and in
				// the pending list. AllCheck with DEFAULT applies the standard permission filter.
				whereBlock.append(tableName+".fdTemplate.fdId = :templateId and ");
				hqlInfo.setParameter("templateId", templateId);
				whereBlock.append(HQLUtil.buildLogicIN(tableName+".fdId", mainModelIds));
				hqlInfo.setWhereBlock(whereBlock.toString());
				hqlInfo.setCheckParam(SysAuthConstant.CheckType.AllCheck, SysAuthConstant.AllCheck.DEFAULT);
				models = findList(hqlInfo);
			}
		}
		List newModels = null;
		if(!ArrayUtil.isEmpty(models)){
			newModels = filterDataList(models,metadataXmlMap);
		}else{
			newModels = new ArrayList();
		}
		// formatData is called even for an empty list, so the response always has "rows" and
		// "emptyData".
		rtnData = formatData(newModels,requestInfo);
		rtnData.put("headers", headers);
		return rtnData == null ? new JSONObject() : rtnData;
	}
	/**
	 * True only for a non-empty name that the data dictionary knows. This guards the substring and
	 * HQL use of the request parameter in findDataList.
	 */
	private boolean isRegisteredModel(String modelName) {
		return StringUtil.isNotNull(modelName)
				&& SysDataDict.getInstance().getModel(modelName) != null;
	}
	/**
	 * Returns distinct [fdModelId, fdTemplateModelId] pairs for processes with status "20" that
	 * are not deleted, have no LbpmQueue entry, and that LbpmUtil limits to those the current user
	 * may approve.
	 */
	private List getMyApprovalProcessInfo() throws Exception{
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setModelName("com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess");
		hqlInfo.setSelectBlock("lbpmProcess.fdModelId,lbpmProcess.fdTemplateModelId");
		hqlInfo.setCheckParam(SysAuthConstant.CheckType.AllCheck, SysAuthConstant.AllCheck.DEFAULT);
		String[] fdCurrentHandler = new String[]{UserUtil.getUser().getFdId()};
		if (fdCurrentHandler != null) {
			// LbpmUtil writes the limit condition for the user's id into hqlInfo's where block.
			// That block is read back below and placed last.
			LbpmUtil.buildLimitBlockForMyApproval("lbpmProcess",hqlInfo, ArrayUtil.asList(fdCurrentHandler));
		} else {
			LbpmUtil.buildLimitBlockForMyApproval("lbpmProcess", hqlInfo);
		}
		StringBuffer whereBlock = new StringBuffer();
		whereBlock.append("lbpmProcess.fdStatus = :fdStatus and ");
		hqlInfo.setParameter("fdStatus", "20");
		whereBlock.append("lbpmProcess.docDeleteFlag=0 and ");
		// The correlated not-exists drops any process that still has a queue entry.
		whereBlock.append("not exists (select lbpmQueue.fdProcessId from com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmQueue lbpmQueue where lbpmProcess.fdId = lbpmQueue.fdProcessId) and ");
		// The limit condition from LbpmUtil completes the trailing "and" of the conditions above.
		whereBlock.append(StringUtil.isNotNull(hqlInfo.getWhereBlock()) ? hqlInfo.getWhereBlock()
				: "");
		hqlInfo.setWhereBlock(whereBlock.toString());
		// Distinct type 1 makes each model/template pair appear once even when several workitems
		// match.
		hqlInfo.setDistinctType(1);
		return findValue(hqlInfo);
	}
	
	/**
	 * Returns one row per pending document of the given model: its id, form file path, template id
	 * and template name.
	 */
	private List getExtendFilePaths(String modelName,String tableName,List<String> mainModelIds) throws Exception{

		HQLInfo hqlInfo = new HQLInfo();
		StringBuffer whereBlock = new StringBuffer();
		hqlInfo.setModelName(modelName);
		whereBlock.append(HQLUtil.buildLogicIN(tableName+".fdId", mainModelIds));
		hqlInfo.setWhereBlock(whereBlock.toString());
		hqlInfo.setCheckParam(SysAuthConstant.CheckType.AllCheck, SysAuthConstant.AllCheck.DEFAULT);
		hqlInfo.setSelectBlock(tableName+".fdId,"+tableName+".extendFilePath, "+tableName+".fdTemplate.fdId,"+tableName+".fdTemplate.fdName");
		return findValue(hqlInfo);
	}
	
	/**
	 * Reads form template history rows whose template id and form file name are both in the given
	 * lists. It returns [fdModelId, fdMetadataXml, fdFormFileName], and findDataList scans the
	 * metadata for the summary flag.
	 */
	private List getFormTemplateInfo(List<String> templateModelIds,List<String> extendFilePaths) throws Exception{
		HQLInfo hqlInfo = new HQLInfo();
		StringBuffer whereBlock = new StringBuffer();
		hqlInfo.setModelName("com.selnotix.kmss.sys.xform.base.model.SysFormTemplateHistory");
		whereBlock.append(HQLUtil.buildLogicIN("sysFormTemplateHistory.fdModelId", templateModelIds));
		whereBlock.append(" and "+HQLUtil.buildLogicIN("sysFormTemplateHistory.fdFormFileName", extendFilePaths));
		hqlInfo.setWhereBlock(whereBlock.toString());
		hqlInfo.setSelectBlock("sysFormTemplateHistory.fdModelId,sysFormTemplateHistory.fdMetadataXml,sysFormTemplateHistory.fdFormFileName");
		return findValue(hqlInfo);
	}
	/**
	 * 根据metadataXmlMap，过滤出带有summary属性字段的model
	 * @param models
	 * @param metadataXmlMap
	 * @return  models
	 * @throws Exception 
	 */
	private List filterDataList(List models,Map<String,String> metadataXmlMap) throws Exception{
		List newModels = new ArrayList();
		for(Object model : models){	
			// Only extend-data models can have a form file. A model whose file has no entry in
			// metadataXmlMap has no summary field and is dropped.
			if (!(model instanceof IExtendDataModel)) {
				continue;
			}
			IExtendDataModel dataModel = (IExtendDataModel) model;
			String metadataXml = metadataXmlMap.get(dataModel.getExtendFilePath());
			if(StringUtil.isNotNull(metadataXml)) {
				newModels.add(model);
			}
		}
		return newModels;
	}
	
	/**
	 * Keeps the extend-data models whose stored data contains a summary field. The verdict is
	 * computed once per form file path and reused from rsCache for later models on the same path.
	 * A null path is never looked up, so each such model is checked again, and hasSummaryControls
	 * returns false for it.
	 */
	private List filterDataList(List models) throws Exception {
		List newModels = new ArrayList();
		Map<String, Boolean> rsCache = new HashMap();
		for (Object model : models) {
			if (!(model instanceof IExtendDataModel)) {
				continue;
			}
			IExtendDataModel dataModel = (IExtendDataModel) model;
			String extendFilePath = dataModel.getExtendFilePath();
			if (StringUtil.isNotNull(extendFilePath)
					&& rsCache.containsKey(extendFilePath)) {
				if (rsCache.get(extendFilePath)) {
					newModels.add(model);
				}
			} else {
				boolean result = this.hasSummaryControls(dataModel);
				if (result) {
					newModels.add(model);
				}
				rsCache.put(extendFilePath, result);
			}
		}
		return newModels;
	}

	/**
	 * Resolves the form dictionary for the model's file, reusing the request attribute
	 * "dictExtendModelMap" that getDictModel also fills. It returns false on empty form data, a
	 * null path or a missing dictionary. Otherwise it tests the data keys against the dictionary.
	 */
	private boolean hasSummaryControls(IExtendDataModel dataModel)
			throws Exception {
		Map<String, Object> modelData = dataModel.getExtendDataModelInfo()
				.getModelData();
		Set<String> keySet = modelData.keySet();
		if (keySet.isEmpty()) {
			return false;
		}
		SysDictExtendModel dictExtendModel = null;
		String extendFilePath = dataModel.getExtendFilePath();
		if(StringUtil.isNull(extendFilePath)){
			return false;
		}
		Map<String, SysDictExtendModel> dictMap =
				(Map<String, SysDictExtendModel>) Plugin.currentRequest().getAttribute("dictExtendModelMap");
		if (dictMap != null
				&& dictMap.containsKey(extendFilePath)) {
			dictExtendModel = dictMap.get(extendFilePath);
		} else {
			dictExtendModel = dictLoadService
					.loadDictByFileName(extendFilePath);
		}
		if (dictExtendModel == null) {
			return false;
		}
		// The map is created on first use and stored on the current request, so later calls in the
		// same request reuse the loaded dictionaries. A current request must exist.
		if(dictMap==null){
			dictMap = new HashMap<String, SysDictExtendModel>();
			Plugin.currentRequest().setAttribute("dictExtendModelMap", dictMap);
		}
		dictMap.put(extendFilePath, dictExtendModel);
		Map<String, SysDictCommonProperty> properties = dictExtendModel
				.getPropertyMap();
		return hasSummaryControls(properties, modelData);
	}

	/**
	 * Scans the rows of one sub-table against the sub-table's own dictionary and stops at the
	 * first row holding a summary field. The value under key must be a list of maps: a null list
	 * would throw in the loop.
	 */
	private boolean hasSummaryControlsSubTable(
			SysDictExtendSubTableProperty property,
			Map<String, Object> modelData, String key) {
		boolean hasSummaryControls = false;
		Map<String, SysDictCommonProperty> subTableproperties = property
				.getElementDictExtendModel().getPropertyMap();
		List<Map<String, Object>> subTableDatas = (List) modelData.get(key);
		for (Map<String, Object> subTableData : subTableDatas) {
			hasSummaryControls = hasSummaryControls(subTableproperties,
					subTableData);
			if (hasSummaryControls) {
				break;
			}
		}
		return hasSummaryControls;
	}

	/**
	 * Walks only the keys present in the data, not the whole dictionary, so a summary field with
	 * no stored key does not count. Sub-table keys recurse into their rows, and the sub-table's
	 * own summary flag is never read. For example, data {a:1, t:[{b:2}]} with only b flagged gives
	 * true through t.
	 */
	private boolean hasSummaryControls(
			Map<String, SysDictCommonProperty> properties,
			Map<String, Object> modelData) {
		boolean hasSummaryControls = false;
		Set<String> keySet = modelData.keySet();
		Iterator<String> it = keySet.iterator();
		while (it.hasNext()) {
			String key = it.next();
			SysDictCommonProperty property = properties.get(key);
			if (property == null
					|| !(property instanceof SysDictExtendProperty)) {
				continue;
			}
			if (property instanceof SysDictExtendSubTableProperty) {
				if (hasSummaryControlsSubTable(
						(SysDictExtendSubTableProperty) property, modelData,
						key)) {
					hasSummaryControls = true;
					break;
				} else {
					continue;
				}
			}
			if (property.isSummary()) {
				hasSummaryControls = true;
				break;
			}
		}
		return hasSummaryControls;
	}
	
	/**
	 * 转换数据结构
	 * @param models
	 * @return
	 */
	private JSONObject formatData(List models,RequestContext requestInfo)
	{
		// rows stays empty when no handler is registered for modelName. Any exception while
		// building rows is logged, and the rows built before it are still returned.
		JSONObject rtnData = new JSONObject();
		List<Map<String,Object>> rows = new ArrayList<Map<String,Object>>();
		String modelName = requestInfo.getParameter("modelName");
		try {
			if(!ArrayUtil.isEmpty(models)){
				LbpmSummaryApplovalHandler handler = handlers.get(modelName);
				if(handler!=null){
				for(Object model :models){
						if(!(model instanceof IExtendDataModel)){
							continue;
						}	
						// The handler's map must contain fdId, docSubject, a SysOrgElement under
						// docCreator and a Date under docCreateTime. A missing creator or time
						// throws, and the catch below ends the loop, so the remaining models are
						// skipped.
						Map<String,Object> elems = handler.handler((IBaseModel)model);
						Map<String,Object> row = new HashMap<String,Object>();
						row.put("fdId", elems.get("fdId"));
						row.put("subject", elems.get("docSubject"));
						JSONObject docCreator = new JSONObject();
						docCreator.put("fdId", ((SysOrgElement)elems.get("docCreator")).getFdId());
						docCreator.put("fdName", ((SysOrgElement)elems.get("docCreator")).getFdName());
						row.put("docCreator", docCreator);
						// Building the formatter per row avoids sharing SimpleDateFormat, which is
						// not thread-safe.
						row.put("docCreateTime", new SimpleDateFormat(ResourceUtil.getString("date.format.time.sec")).format(elems.get("docCreateTime")));
						// getSummary runs before loadFastApproveInfo. Through getDictModel it
						// calls getSubFormId, which sets the "isSubForm" request attribute that
						// getSummary then reads.
						row.put("summary", getSummary((IBaseModel)model));
						// A null datas means the batch flags are not recorded for this list.
						row.put("btn", loadFastApproveInfo((IBaseModel)model, null));
						rows.add(row);
					}
				}
			}	
		} catch (Exception e) {
			logger.error("summary model加载失败", e);
		}
		rtnData.put("rows", rows);
		if(rows.isEmpty()){
			rtnData.put("emptyData", true);
		}else{
			rtnData.put("emptyData", false);
		}
		return rtnData;
	}
	/**
	 * 加载快速审批按钮
	 * @param model
	 * @param datas
	 */
	private Map<String, Object> loadFastApproveInfo(IBaseModel model, JSONObject datas) {
		boolean isBatchApprove = false;
		boolean isBatchReject = false;
		Map<String, Object> btns = new HashMap<String, Object>();
		btns.put("isFastApprove", false);
		btns.put("isFastReject", false);
		// Loads the process by the document's id, so this code relies on a process sharing its
		// document's id.
		ProcessInstanceInfo info = this.processExecuteService
				.load(model.getFdId());
		List<NodeInstanceInfo> nodeinfos = info.getCurrentNodeInfos();
		for (NodeInstanceInfo nodeinfo : nodeinfos) {
			List<WorkitemInstanceInfo> workitemInstanceInfos = nodeinfo
					.getHandlerWrokitemInfos();
			for (WorkitemInstanceInfo workitemInstanceInfo : workitemInstanceInfos) {
				workitemInstanceInfo.getWorkitem();
				List<OperationInfo> workitemOperations = this.operationInfo
						.getWorkitemOperationInfos(workitemInstanceInfo);
				NodeDefinition nodeDef = nodeinfo.getNodeDefinitionInfo().getDefinition();
				// A node whose definition is not a manual node ends only this node's workitem
				// loop. The remaining current nodes are still examined.
				if(!(nodeDef instanceof AbstractManualNode))
				{
					break;
				}
				for (OperationInfo operationInfo : workitemOperations) {
					// Flags are OR-ed over every workitem of every manual current node. Pass or
					// sign enables approve, and refuse or superRefuse enables reject. For example,
					// node A offering sign and node B offering refuse sets both flags to true.
					if ("handler_pass"
							.equals(operationInfo.getType())
							|| "handler_sign"
									.equals(operationInfo.getType())) {
						btns.put("isFastApprove", true);
						isBatchApprove = true;
					}
					if ("handler_refuse"
							.equals(operationInfo.getType())
							|| "handler_superRefuse"
									.equals(operationInfo.getType())) {
						btns.put("isFastReject", true);
						isBatchReject = true;
					}
				}
			}
		}
		// getProcessInfo copies these keys from datas into request attributes after
		// formatPersonInfo has run.
		if (datas != null) {
			datas.put("isBatchApprove", isBatchApprove);
			datas.put("isBatchReject", isBatchReject);
		}
		return btns;
	}
	
	/**
	 * Chooses the sub-form the viewer should see and records "isSubForm" on the request.
	 * Candidates come from current nodes that have handler workitems, then from nodes in the
	 * current user's history expecter logs. The request parameter "s_xform" restricts the choice
	 * to that sub-form id, and "fdTaskInstanceId" restricts current nodes to the one holding that
	 * workitem. The id "default" is resolved to the default sub-form of the template in
	 * "curTemplateId" when that sub-form can be found.
	 */
	private String getSubFormId(String fdId) throws Exception{
		String fdSubFormId = "";
		String subFormFlagId = "";
		String fdTaskInstanceId = "";
		HttpServletRequest currentRequest = Plugin.currentRequest();
		if (currentRequest != null) {
			subFormFlagId = currentRequest.getParameter("s_xform");
			fdTaskInstanceId = currentRequest.getParameter("fdTaskInstanceId");
		}
		boolean subFormFlag = false;
		if(StringUtil.isNotNull(subFormFlagId)){
			subFormFlag = true;
		}
		 // Insertion order matters: the fallback after both loops takes the first sub-form id
		 // collected.
		 Map<String, Set<String>> subFormMap = new LinkedHashMap<String, Set<String>>();
		 Map<String, String> subFormNameMap = new HashMap<String, String>();
		 Map<String, AbstractManualNode> nodeDefMap = new HashMap<String, AbstractManualNode>();
		 Set<String> taskSubFormSet = new HashSet<String>();

		ProcessInstanceInfo processInstanceInfo = this.processExecuteService.load(fdId);
		List<NodeInstanceInfo> nodes = processInstanceInfo.getCurrentNodeInfos();
		for (NodeInstanceInfo nodeInfo : nodes) {
			// Nodes with no handler workitems cannot be acted on by this user's view and are
			// skipped.
			if (nodeInfo.getHandlerWrokitemInfos().isEmpty()) {
				continue;
			}
			NodeDefinition nodeDefiniton = nodeInfo.getNodeDefinitionInfo().getDefinition();
			if (nodeDefiniton instanceof AbstractManualNode) {
				AbstractManualNode node = (AbstractManualNode)nodeDefiniton;
				if (!nodeDefMap.containsKey(node.getId())) {
					nodeDefMap.put(node.getId(), node);
				}
				
				String subFormId = node.getSubFormId();
				String subFormName = node.getSubFormName();
				
				subFormNameMap.put(subFormId, subFormName);
				if (subFormMap.containsKey(subFormId)) {
					((Set)subFormMap.get(subFormId)).add(node.getId());
				} else {
					Set<String> nodeIdSet = new HashSet<String>();
					nodeIdSet.add(node.getId());
					subFormMap.put(subFormId, nodeIdSet);
				}
				taskSubFormSet.add(subFormId);
				// Once a sub-form is chosen, later nodes are still recorded in the maps but do not
				// change the choice.
				if (StringUtil.isNull(fdSubFormId)){
					// With "s_xform" present, a node is chosen only when its sub-form equals the
					// requested id. A node that does not match is passed over.
					if (subFormFlag) {
						if (subFormFlagId.equals(subFormId)) {
							fdSubFormId = subFormFlagId;
						}
						continue;
						 }
					// With a task id present, a current node is chosen only if one of its handler
					// workitems has that id. Example: task "w2" skips a node holding only "w1" and
					// chooses a later node holding "w2".
					if (StringUtil.isNotNull(fdTaskInstanceId)) {
							boolean isExit = false;
							for (WorkitemInstanceInfo workitemInstanceInfo : nodeInfo.getHandlerWrokitemInfos()) {
								String fdTaskId = workitemInstanceInfo.getWorkitem().getFdId();
								if (fdTaskId.equals(fdTaskInstanceId)) {
									isExit = true;
									break;
								}
							}
							if (!isExit) {
								continue;
							}
						 }
					fdSubFormId = subFormId;
				}
			}
		}
		// The bean must be the LbpmExpecterLogServiceImp class itself, because the cast would
		// otherwise throw ClassCastException.
		LbpmExpecterLogServiceImp logService = (LbpmExpecterLogServiceImp) SpringBeanUtil
				.getBean("lbpmExpecterLogService");
		List<LbpmHistoryExpecterLog> currHistoryLog = logService
				.findCurrOrgHistoryByProcessId(processInstanceInfo
						.getProcessInstance().getFdId());
		ProcessDefinition processDef = processInstanceInfo
				.getProcessDefinitionInfo().getDefinition();
		// History nodes may also supply the sub-form, but the task-id filter is not applied to
		// them.
		for (LbpmHistoryExpecterLog log : currHistoryLog) {
			String nodeId = log.getFdFactId();
			NodeDefinition nodeDefiniton = processDef.findActivity(nodeId);
			if (nodeDefiniton instanceof AbstractManualNode) {
				AbstractManualNode node = (AbstractManualNode)nodeDefiniton;
				if (!nodeDefMap.containsKey(node.getId())) {
					nodeDefMap.put(node.getId(), node);
				}
				String subFormId = node.getSubFormId();
				String subFormName = node.getSubFormName();
				subFormNameMap.put(subFormId, subFormName);
				if (subFormMap.containsKey(subFormId)) {
					subFormMap.get(subFormId).add(node.getId());
				} else {
					Set<String> nodeList = new HashSet<String>();
					nodeList.add(node.getId());
					subFormMap.put(subFormId, nodeList);
				}
				if (StringUtil.isNull(fdSubFormId)) {
					if (subFormFlag) {
						if (subFormFlagId.equals(subFormId)) {
							fdSubFormId = subFormFlagId;
						}
						continue;
					}
					fdSubFormId = subFormId;
				}
			}
		}
		// When the requested sub-form matched nothing and is not "default", falls back to the
		// first collected sub-form. This stays empty only if no manual node was found.
		if (StringUtil.isNull(fdSubFormId) && subFormFlag && !"default".equals(subFormFlagId)){
			if (!subFormMap.isEmpty()){
				for (Map.Entry<String, Set<String>> entry : subFormMap.entrySet()) {
						fdSubFormId = entry.getKey();
						break;
				}
			}
		}
		
		if(StringUtil.isNotNull(fdSubFormId)) {
			
			// 从当前请求中获取全局业务表单主Id
			String curTemplateId = (String) Plugin.currentRequest().getAttribute("curTemplateId");
			
			// Any id other than "default", or "default" without a template id, is returned as is
			// with isSubForm set to true.
			if(!"default".equals(fdSubFormId) || StringUtil.isNull(curTemplateId)) {
				// 不是全局业务表单，设置为true
				Plugin.currentRequest().setAttribute("isSubForm", true);
				return fdSubFormId;
			}
			
			// 全局业务表单，isSubForm设置为false
			Plugin.currentRequest().setAttribute("isSubForm", false);
			
			// 根据主Id获取默认全局业务表单Id
			String defaultId = sysFormTemplateService.getDefaultSubFormIdByTemplateId(curTemplateId);
			// If no default id exists, or no sub-form is both marked the default web form and
			// pointing at it, the method falls through and returns "default" with isSubForm false.
			if(StringUtil.isNotNull(defaultId)) {
				IBaseModel formTempalte = sysFormTemplateService.findByPrimaryKey(defaultId);
				if(formTempalte != null
						&& PropertyUtils.isReadable(formTempalte, "fdSubForms")) {
					// 遍历子表单集合，查找默认的主表单
					List<IBaseModel> fdSubForms = (List<IBaseModel>) PropertyUtils.getProperty(formTempalte, "fdSubForms");
					for(IBaseModel fdSubForm : fdSubForms) {
						if(PropertyUtils.isReadable(fdSubForm, "fdIsDefWebForm")
								&& PropertyUtils.isReadable(fdSubForm, "fdPcFormId")) {
							Boolean fdIsDefWebForm = (Boolean) PropertyUtils.getProperty(fdSubForm, "fdIsDefWebForm");
							String fdPcFormId = (String) PropertyUtils.getSimpleProperty(fdSubForm, "fdPcFormId");
							// 如果是主的，则默认子表单的Id，就取主子表单Id
							if(fdIsDefWebForm && defaultId.equals(fdPcFormId)) {
								fdSubFormId = fdSubForm.getFdId();
								return fdSubFormId;
							}
						}
					}
				}
			}
		} else {
			// 不是子表单，设置为false
			Plugin.currentRequest().setAttribute("isSubForm", false);
		}
		return fdSubFormId;
	
	}
	
	/**
	 * 获取当前业务配置表单的字典
	 * @param model
	 * @return
	 * @throws Exception
	 */
	private SysDictExtendModel getDictModel(IBaseModel model) throws Exception {
		// The model must be an extend-data model, or the cast throws.
		IExtendDataModel dataModel = (IExtendDataModel) model;
		// Always runs getSubFormId first, which also sets "isSubForm" for getSummary.
		String fdSubFormId = getSubFormId(model.getFdId());
		SysDictExtendModel dictExtendModel = null;
		String extendFilePath = dataModel.getExtendFilePath();
		// Swaps the form id in the file name for the sub-form id and keeps the version suffix.
		// Example: "a/b/form1_3" with sub-form "s9" becomes "a/b/s9_3". The file name must contain
		// "_", since substring(-1) would throw.
		if(StringUtil.isNotNull(fdSubFormId) && !"default".equals(fdSubFormId)) {
			int index = extendFilePath.lastIndexOf("/");
			// 把路径字符串从最后字符/处分割成两段，区分需要替换的地方
			String leftStr = extendFilePath.substring(0,index+1);
			String rightStr = extendFilePath.substring(index+1);
			// 保留版本号，移除formId
			int vIndex = rightStr.lastIndexOf("_");
			String version = rightStr.substring(vIndex);
			// 重新拼装路径
			extendFilePath = leftStr + fdSubFormId + version;
		}
		// Shares the request cache with hasSummaryControls. The key is the rewritten path, and a
		// null lookup result is cached too, so a missing dictionary is not reloaded within the
		// request.
		Map<String, SysDictExtendModel> dictMap =
				(Map<String, SysDictExtendModel>) Plugin.currentRequest().getAttribute("dictExtendModelMap");
		if (dictMap != null
				&& dictMap.containsKey(extendFilePath)) {
			dictExtendModel = dictMap.get(extendFilePath);
		} else {
			dictExtendModel = dictLoadService
					.loadDictByFileName(extendFilePath);
			if(dictMap==null){
				dictMap = new HashMap<String, SysDictExtendModel>();
				Plugin.currentRequest().setAttribute("dictExtendModelMap", dictMap);
			}
			dictMap.put(extendFilePath, dictExtendModel);
		}
		return dictExtendModel;
	}
	/**
	 * 加载对应属性名字以及对应属性值
	 * @param model
	 * @return
	 * @throws Exception
	 */
	private JSONObject getSummary(IBaseModel model) throws Exception {
		JSONObject summary = new JSONObject();
		IExtendDataModel dataModel = (IExtendDataModel) model;
		// Must come first: getDictModel runs getSubFormId, which sets the "isSubForm" attribute
		// unboxed below. Without it the unboxing throws.
		SysDictExtendModel dictModel = getDictModel(dataModel);
		List<SysDictCommonProperty> propertyList = null;
		List<SysDictCommonProperty> propertyListCache= null;
		// The per-request property-list cache is keyed by the original file path. On a first
		// visit, propertyListCache collects the properties that produced output and is stored at
		// the end. When an entry exists, that cached list replaces the dictionary's full list.
		Map<String, List<SysDictCommonProperty>> propertyListCacheMap = 
				(Map<String, List<SysDictCommonProperty>>) Plugin.currentRequest().getAttribute("propertyListCache");
		String extendFilePath = dataModel.getExtendFilePath();
		if(propertyListCacheMap!=null){
			propertyList = propertyListCacheMap.get(extendFilePath);
			if(propertyList==null){
				propertyListCache = new ArrayList<SysDictCommonProperty>();
			}
		}else{
			propertyListCacheMap = new HashMap<String,List<SysDictCommonProperty>>();
			propertyListCache = new ArrayList<SysDictCommonProperty>();
		}
		if(propertyList==null){
			propertyList = dictModel.getPropertyList();
		}
		Map<String, SysDictCommonProperty> propertyMap = dictModel.getPropertyMap();
		Map<String, Object> modelData = dataModel.getExtendDataModelInfo()
				.getModelData();
		String content = "";
		JSONArray properties = new JSONArray();
		JSONArray tables = new JSONArray();
		// The cast and unboxing need the attribute to be present, which getDictModel has just
		// ensured.
		boolean isSubForm = (boolean) Plugin.currentRequest().getAttribute("isSubForm");
		for (SysDictCommonProperty property : propertyList) {
			if (property == null
					|| !(property instanceof SysDictExtendProperty)) {
				continue;
			}
			// Fields tied to a sub-table column through a relation table are left out here.
			// handlerSubTableProperty shows them as that table's extra row.
			if (StringUtil.isNotNull(property.getRelationTable())) {
				continue;
			}
			// Fields that belong only to sub-forms are hidden while the main form is being viewed.
			if (!isSubForm && property.isSubFormField()) {
				continue;
			}
			String key = property.getName();
			if (property instanceof SysDictExtendSubTableProperty
					&& modelData.get(key) == null && !property.isSummary()
					&& propertyListCache != null) {
				propertyListCache.add(property);
			}
			// A sub-table with data is always rendered as a table, whatever its own summary flag.
			// Its columns are filtered by each column's summary flag instead.
			if (property instanceof SysDictExtendSubTableProperty
					&& (List) modelData.get(key) != null) {
				if(propertyListCache!=null){
				   propertyListCache.add(property);
			}
				tables.add(handlerSubTableProperty(dictModel.getPropertyList(), 
						modelData,
						(SysDictExtendSubTableProperty)property,
						(List) modelData.get(key),
						model));
				continue;
			}

			if (!property.isSummary()) {
				continue;
			}
			if(propertyListCache!=null){
				   propertyListCache.add(property);
				}
			String value = "";
			// A missing value is shown as an empty string. formatVal is called only for non-null
			// values.
			if (modelData.get(key) != null) {
				value = formatVal(modelData.get(key), property);
			}
			
			if(property instanceof SysDictExtendSimpleProperty){
				SysDictExtendSimpleProperty simpleProperty = (SysDictExtendSimpleProperty)property;
				// For a numeric text field with scale -1, only the integer part is shown: "12.75"
				// becomes "12". formatVal leaves such values unrounded because the scale is
				// negative.
				if("inputText".equals(property.getBusinessType()) && "Double".equals(property.getType())){
					if(simpleProperty.getScale()==-1){
						String[] val = value.split("\\.");
						value = val[0];
					}
				}
			}

			String customElementProperties = property.getCustomElementProperties();		
			if(StringUtil.isNotNull(customElementProperties)) {
				JSONObject jSONObject = JSONObject.fromObject(customElementProperties);
				String thousandShow = (String)jSONObject.get("thousandShow");
				// The lookbehind and lookahead insert a comma before each group of three digits
				// counted from the end of the integer part, so "1234567.5" becomes "1,234,567.5"
				// and the fraction is untouched.
				if(((!StringUtil.isNull(value)) || !"".equals(value)) && StringUtil.isNotNull(thousandShow) && "true".equals(thousandShow)) {
					String[] str = value.split("\\.");
					if(str.length>1){
						value = str[0].replaceAll("(?<=\\d)(?=(?:\\d{3})+$)", ",").concat(".").concat(str[1]);
					}else{
					     value = str[0].replaceAll("(?<=\\d)(?=(?:\\d{3})+$)", ",");
					}
				}
			}
			//设置日期到日精度情况
			SysDictExtendProperty dictExtendProperty = (SysDictExtendProperty) property;
			// 处理国际化数据
			value = handleLangData(value, dictExtendProperty, model);
			
			// Date7 values longer than eight characters keep only their first seven, so a
			// "yyyy-MM-dd" value becomes "yyyy-MM".
			if("Date7".equalsIgnoreCase(dictExtendProperty.getType())&&value.length()>8){
				value = value.substring(0, 7);
			}
			// An empty map without id and name keys reaches formatVal's toString and gives "{}",
			// which is shown as blank.
			if ("{}".equals(value)) {
				value = "";
			}
			// Year-month and year dimensions reparse the value with the plain date format and
			// reformat it, so the value must be in that date format.
			if ("yearMonth".equalsIgnoreCase(dictExtendProperty.getDimension()) && StringUtil.isNotNull(value)) {
			    Date date = DateUtil.convertStringToDate(value, ResourceUtil.getString("date.format.date"));
			    value = DateUtil.convertDateToString(date , ResourceUtil.getString("date.format.yearMonth"));
			}
			if ("year".equalsIgnoreCase(dictExtendProperty.getDimension()) && StringUtil.isNotNull(value)) {
			    Date date = DateUtil.convertStringToDate(value, ResourceUtil.getString("date.format.date"));
			    value = DateUtil.convertDateToString(date , ResourceUtil.getString("date.format.year"));
			}
			
			String realLabel = getRealLabel(dictExtendProperty,propertyMap);
			// Plain-text summary with full-width punctuation, one "label：value。" per field. The
			// final "。" is removed below, so two fields give "A：1。B：2".
			content += realLabel 
					+ "："
					+ value + "。";
			JSONObject elem = new JSONObject();
			// Only the JSON properties array gets HTML-escaped values. "content" keeps the raw
			// text.
			String str =  StringEscapeUtils.escapeHtml(value);
			String formatType = null;
			
			// The display format sits in a nested object under "displayFormat" and is read from
			// that object's own "displayFormat" key.
			JSONObject formatObj = JSONObject.fromObject(dictExtendProperty.getCustomElementProperties());
			if(formatObj != null && formatObj.containsKey("displayFormat")){
				JSONObject json =JSONObject.fromObject(formatObj.get("displayFormat"));
				formatType = json.get("displayFormat").toString();
			}
			String type = dictExtendProperty.getType();
			
			if(!"".equals(str)){
				// An 11-digit value matching the mobile prefix pattern is split 3-4-4, so
				// "13912345678" is shown as "139 1234 5678". Anything else is shown unchanged.
				if("String".equals(type) && "phoneNumber".equals(formatType)){
					String reg = "^((13[0-9])|(14[5|7])|(15([0-3]|[5-9]))|(19[0-9])|(17[013678])|(18[0-9]))\\d{8}$";
					Pattern pattern = Pattern.compile(reg);
					boolean isPhoneNumber = pattern.matcher(str).matches();
					if(isPhoneNumber && str.length()==11){
						String phone = str.substring(0, 3)+" " + str.substring(3, 7) + " "+str.substring(7, 11);
						elem.put("value", phone);
					}else{
						elem.put("value", str);
					}
				}else if("Double".equals(type) && "percent".equals(formatType)){
					//设置百分比格式
					elem.put("value", str+"%");
				}else{
					elem.put("value", str);
				}
			}else{
				elem.put("value", str);
			}

			elem.put("label", realLabel);
			elem.put("controlType", dictExtendProperty.getBusinessType());
			elem.put("type", dictExtendProperty.getType());
			properties.add(elem);
		}
		if (content.length() > 0) {
			summary.put("content",
					content.substring(0, content.length() - 1));
		} else {
			summary.put("content", content);
		}
		// "properties" is added only when at least one field was shown, while "tables" is always
		// present, possibly empty.
		if(!properties.isEmpty()){
			summary.put("properties", properties);
		}
		summary.put("tables", tables);
		// Writes the cache map back to the request so later documents in the same request can find
		// it.
		propertyListCacheMap.put(extendFilePath, propertyListCache);
		Plugin.currentRequest().setAttribute("propertyListCache", propertyListCacheMap);
		return summary;
	}

	/**
	 * For a companion "_text" field such as "fd_a_text", uses the label of "fd_a" when that is a
	 * plain extend property without a relation table, and otherwise the field's own label. indexOf
	 * cuts at the first "_text", so "x_text_y_text" looks up "x".
	 */
	private String getRealLabel(SysDictExtendProperty dictExtendProperty,Map<String, SysDictCommonProperty> propertyMap) {
		String propertyId = dictExtendProperty.getName();
		if(StringUtil.isNotNull(propertyId)&&propertyId.endsWith("_text")){
			propertyId = propertyId.substring(0,propertyId.indexOf("_text"));
			if(propertyMap.containsKey(propertyId)){
				SysDictCommonProperty property = propertyMap.get(propertyId);
				if(property != null  
						&& property instanceof SysDictExtendProperty
						&& StringUtil.isNull(property.getRelationTable())
						){
					return ((SysDictExtendProperty)property).getLabel();
				}
			}
		}
		return dictExtendProperty.getLabel();
	}
	
	@SuppressWarnings("unused")
	@Deprecated
	private String getRealLabel(SysDictExtendProperty dictExtendProperty, List<SysDictCommonProperty> propertyList) {
		String propertyId = dictExtendProperty.getName();
		if(StringUtil.isNotNull(propertyId)&&propertyId.endsWith("_text")){
			propertyId = propertyId.substring(0,propertyId.indexOf("_text"));
			for (SysDictCommonProperty property : propertyList) {
				if(property != null 
						&& property instanceof SysDictExtendProperty
						&& StringUtil.isNull(property.getRelationTable())
						){
					if(propertyId.equals(property.getName())){
						return ((SysDictExtendProperty)property).getLabel();
					}
				}
			}
		}
		return dictExtendProperty.getLabel();
	}

	/**
	 * Builds {headers, rows, otherRows} for one sub-table. Columns are the sub-table's summary
	 * fields visible for the current form, with one row per data row. otherRows holds at most one
	 * extra row made of main-form fields whose relation table is "<sub-table>.<column>", each
	 * placed under its column.
	 */
	private JSONObject handlerSubTableProperty(List<SysDictCommonProperty> propertyList,
			Map<String, Object> modelData,SysDictExtendSubTableProperty property,
			List<Map<String, Object>> subTableDatas,IBaseModel model){
		List<SysDictCommonProperty> subTableproperties = null;
		List<SysDictCommonProperty> subTablepropertiesCache = null;
		Map<String, List<SysDictCommonProperty>> subPropertyListCacheMap = 
				(Map<String, List<SysDictCommonProperty>>) Plugin.currentRequest().getAttribute("subPropertyListCache");
		String extendFilePath = ((IExtendDataModel)model).getExtendFilePath();
		// The cache key adds the sub-table name to the file path, so different sub-tables of one
		// form keep separate column lists.
		String cacheKey = extendFilePath + "_" + property.getName();
		if(subPropertyListCacheMap!=null){
			subTableproperties = subPropertyListCacheMap.get(cacheKey);
			if(subTableproperties==null){
				subTablepropertiesCache = new ArrayList<SysDictCommonProperty>();
			}
		}else{
			subPropertyListCacheMap = new HashMap<String,List<SysDictCommonProperty>>();
			subTablepropertiesCache = new ArrayList<SysDictCommonProperty>();
		}
		if(subTableproperties==null){
			subTableproperties = property.getElementDictExtendModel()
			   				.getPropertyList();
		}
		Map<String, SysDictCommonProperty> subTablePropertyMap = property.getElementDictExtendModel().getPropertyMap();
		JSONObject table = new JSONObject();
		List<List<String>> rows = new ArrayList<List<String>>();
		List<String> headers = new ArrayList<String>();
	    List<String> propertyIds = new ArrayList<String>();
	    boolean isSubForm = (boolean) Plugin.currentRequest().getAttribute("isSubForm");
	    // Columns are cached only from the first data row, so each column is recorded once even
	    // over many rows.
	    boolean isAdd = true;
		for (Map<String, Object> subTableData : subTableDatas) {

			List<String> row = new ArrayList<String>();
			for (SysDictCommonProperty subTableproperty : subTableproperties) {
				if (subTableproperty == null
						|| !(subTableproperty instanceof SysDictExtendProperty)) {
					continue;
				}
				if (!subTableproperty.isSummary()) {
					continue;
				}
				if (!isSubForm && subTableproperty.isSubFormField()) {
					continue;
				}
				String key = subTableproperty.getName();
				String value = "";
				if (subTableData.get(key) != null) {
					value = formatVal(subTableData.get(key),
									subTableproperty);
				}
				// 处理国际化数据
				value = handleLangData(value, (SysDictExtendProperty) subTableproperty, model);
				
				if ("{}".equals(value)) {
					value = "";
				}
				String customElementProperties = subTableproperty.getCustomElementProperties();
				
				if (StringUtil.isNotNull(customElementProperties)) {
					
					customElementProperties = customElementProperties.replace("quot;", "\"");
					JSONObject jSONObject = JSONObject.fromObject(customElementProperties);
					String thousandShow = (String)jSONObject.get("thousandShow");
					if(((!StringUtil.isNull(value)) || !"".equals(value)) && StringUtil.isNotNull(thousandShow) && "true".equals(thousandShow)) {
						String[] str = value.split("\\.");
						if(str.length>1){
							value = str[0].replaceAll("(?<=\\d)(?=(?:\\d{3})+$)", ",").concat(".").concat(str[1]);
						}else{
						     value = str[0].replaceAll("(?<=\\d)(?=(?:\\d{3})+$)", ",");
						}
					}
				}
			
				if(subTableproperty instanceof SysDictExtendSimpleProperty){
					SysDictExtendSimpleProperty dictExtendProperty = (SysDictExtendSimpleProperty) subTableproperty;
					if ("yearMonth".equalsIgnoreCase(dictExtendProperty.getDimension()) && StringUtil.isNotNull(value)) {
						Date date = DateUtil.convertStringToDate(value, ResourceUtil.getString("date.format.date"));
						value = DateUtil.convertDateToString(date , ResourceUtil.getString("date.format.yearMonth"));
					}
					if ("year".equalsIgnoreCase(dictExtendProperty.getDimension()) && StringUtil.isNotNull(value)) {
						Date date = DateUtil.convertStringToDate(value, ResourceUtil.getString("date.format.date"));
						value = DateUtil.convertDateToString(date , ResourceUtil.getString("date.format.year"));
					}
				}
				//设置日期到日精度情况
				if("Date7".equalsIgnoreCase(subTableproperty.getType()) && value.length() > 8){
					value = value.substring(0, 7);
				}
				
				// Headers are deduplicated by label, so two columns sharing a label get a single
				// header while every row still holds both values.
				String label = getRealLabel((SysDictExtendProperty) subTableproperty, subTablePropertyMap);
				if (!headers.contains(label)) {
					headers.add(label);
				}
				row.add(value);
				if (!propertyIds.contains(key)) {
					propertyIds.add(key);
				}
				if(isAdd && subTablepropertiesCache!=null){
					subTablepropertiesCache.add(subTableproperty);
				}
			}
			isAdd = false;
			// A data row that yields no visible summary column is not added.
			if (!row.isEmpty()) {
				rows.add(row);
			}
		}
		subPropertyListCacheMap.put(cacheKey, subTablepropertiesCache);
		Plugin.currentRequest().setAttribute("subPropertyListCache", subPropertyListCacheMap);
		List<List<String>> otherRows = new ArrayList<List<String>>();
		Map<Integer,String> rowMap = new HashMap<>();
		for (SysDictCommonProperty dictProperty : propertyList) {
			if (dictProperty == null || !(dictProperty instanceof SysDictExtendProperty)) {
				continue;
			}
			if(StringUtil.isNull(dictProperty.getRelationTable())){
				continue;
			}
			String relationTable = dictProperty.getRelationTable();
			// A relation table must have the form "detail.column". A value without a dot throws
			// ArrayIndexOutOfBoundsException, which getSummary passes to its caller.
			String detailTable = relationTable.split("\\.")[0];
			String subPropertyId = relationTable.split("\\.")[1];
			if(!propertyIds.contains(subPropertyId)){
				continue;
			}
			if(!property.getName().equals(detailTable)){
				continue;
			}
			if(dictProperty.isSummary()){
				String value = "";
				if (modelData.get(dictProperty.getName()) != null) {
					value = formatVal(modelData.get(dictProperty.getName()),dictProperty);
				}
				//处理国际化数据
				value = handleLangData(value, (SysDictExtendProperty) dictProperty, model);
				
				if("{}".equals(value)){
					value = "";
				}
				// Positions follow the first-seen order of columns. Example: columns [price, qty]
				// and a summary field related to "t.qty" with value "9" give otherRows [["",
				// "9"]]. A related field that is not flagged summary fills its position with "".
				rowMap.put(propertyIds.indexOf(subPropertyId),value);
				continue;
			}
			rowMap.put(propertyIds.indexOf(subPropertyId),"");
		}
		if(!rowMap.isEmpty()){
			List<String> row = new ArrayList<String>();
			// rowMap can only be filled when propertyIds is non-empty, which happens only after a
			// non-empty row was added, so rows.get(0) exists.
			for(int i = 0;i<rows.get(0).size();i++){
				String value = rowMap.get(i);
				if(value!=null){
					row.add(value);
				}else{
					row.add("");
				}
			}
			
			otherRows.add(row);
		}
		table.put("headers", headers);
		table.put("rows", rows);
		table.put("otherRows", otherRows);
		return table;
	}

	/**
	 * Renders a stored value as text. Dates use the date, time or date-time format by property
	 * type. Models give their fdId. Maps with both "id" and "name" give the name. inputText Double
	 * values pass through BigDecimal, rounded half up to a non-negative configured scale, so 12.5
	 * with scale 2 gives "12.50". The value must be non-null: every
	 * caller checks before calling, and toString would throw.
	 */
	private String formatVal(Object value, SysDictCommonProperty property) {
		if (value instanceof Date) {
			String reg = ResourceUtil.getString("date.format.datetime");
			if ("Date".equalsIgnoreCase(property.getType())) {
				reg = ResourceUtil.getString("date.format.date");
			}else if("Time".equalsIgnoreCase(property.getType())){
				reg = ResourceUtil.getString("date.format.time");
			}
			SimpleDateFormat dateFormat = new SimpleDateFormat(reg);
			return dateFormat.format((Date) value);
		} else if (value instanceof IBaseModel) {
			return ((IBaseModel) value).getFdId();
		} else if (value instanceof Map
				&& ((Map) value).containsKey("id")
				&& ((Map) value).containsKey("name")) {
			return (String) ((Map) value).get("name");
		} else if ("inputText".equals(property.getBusinessType()) && "Double".equals(property.getType())) {
				if(property instanceof SysDictExtendSimpleProperty){
					if(value instanceof Double && value!=null) {
						SysDictExtendSimpleProperty simpleProperty = (SysDictExtendSimpleProperty)property;
						BigDecimal bigDecimal = new BigDecimal(String.valueOf(value));
						if(simpleProperty.getScale()>=0){
							bigDecimal = bigDecimal.setScale(simpleProperty.getScale(), RoundingMode.HALF_UP);
						}
						return bigDecimal.toString();
					}
				}
		} 
		return value.toString();
	}

	/**
	 * Acts on the first current node that has handler workitems and offers the requested
	 * operation, using that node's first workitem. "pass" prefers handler_pass over handler_sign,
	 * and "refuse" prefers handler_superRefuse over handler_refuse. A refuse with no reachable
	 * target moves on to the next node. Any other opType does nothing.
	 */
	@Override
	public void approveOne(String processId, String opType, String usageContent) throws Exception{
		LbpmProcess process = accessManager
				.get(LbpmProcess.class, processId);
		ProcessInstanceInfo processInstanceInfo = processExecuteService
				.load(processId);
		List<NodeInstanceInfo> nodeinfos = processInstanceInfo
				.getCurrentNodeInfos();
		for (NodeInstanceInfo nodeinfo : nodeinfos) {
			List<WorkitemInstanceInfo> workitemInstanceInfos = nodeinfo
					.getHandlerWrokitemInfos();
			if(workitemInstanceInfos==null || workitemInstanceInfos.size()==0){
				continue;
			}
			// Only the first handler workitem of a node is considered, even when the node has
			// several.
			WorkitemInstanceInfo workitemInstanceInfo = workitemInstanceInfos.get(0);
			WorkitemInstance workitemInstance = workitemInstanceInfo
					.getWorkitem();
			List<OperationInfo> workitemOperations = this.operationInfo
					.getWorkitemOperationInfos(workitemInstanceInfo);
			if ("pass".equals(opType)) {
				if (checkHasOp(workitemOperations,
						"handler_pass")) {
					boolean exeOp = passHandle(process,"handler_pass",
							usageContent, nodeinfo, workitemInstance);
					if(!exeOp){
						continue;
					}
				} else if (checkHasOp(workitemOperations,
						"handler_sign")) {
					boolean exeOp = passHandle(process,"handler_sign",
							usageContent, nodeinfo, workitemInstance);
					if(!exeOp){
						continue;
					}
				} else {
					continue;
				}
			} else if ("refuse".equals(opType)) {
				if (checkHasOp(workitemOperations,
						"handler_superRefuse")) {
					boolean exeOp = rejectHandle(process,
							"handler_superRefuse",
							usageContent, processInstanceInfo, nodeinfo,
							workitemInstance);
					if(!exeOp){
						continue;
					}
				} else if (checkHasOp(workitemOperations,
						"handler_refuse")) {
					boolean exeOp = rejectHandle(process,
							"handler_refuse",
							usageContent, processInstanceInfo, nodeinfo,
							workitemInstance);
					if(!exeOp){
						continue;
					}
				} else {
					continue;
				}
			} else {
				continue;
			}
			// Stops after one operation has run, so at most one node is acted on per call.
			break;
		}
	}

	private boolean checkHasOp(List<OperationInfo> workitemOperations,
			String opType) {
		for (OperationInfo operationInfo : workitemOperations) {
			if (opType.equals(operationInfo.getType())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Asks RefuseRule for the nodes this node may be refused to, and returns false when there are
	 * none so approveOne tries the next node. A review node with configured refuse targets jumps
	 * to the first entry of its ";"-separated list. Otherwise the default setting chooses between
	 * the last candidate ("true") and the first one.
	 */
	private boolean rejectHandle(LbpmProcess process, String opType,
			String usageContent, ProcessInstanceInfo info,
			NodeInstanceInfo nodeinfo, WorkitemInstance workitemInstance)
			throws Exception {
		String processId = process.getFdId();
		ExecuteParameters exeParameters = new ExecuteParameters(
				process.getFdModelName(), processId);
		LbpmUsageContent lbpmUsageContent = new LbpmUsageContent();
		IBaseModel mainModel = processServiceManager.getMainModelPerstenceService().findByPrimaryKey(process.getFdModelId(),process.getFdModelName(), true);
		RefuseRule rule = RefuseRule.getInstance(
				nodeinfo.getNodeInstance().getFdFactNodeId(), info, mainModel,
				processServiceManager);
		List<String> rejectIds = null;
		if ("handler_superRefuse".equals(opType)) {
			rejectIds = rule.calculateSuperRefuseToNodeIdList();
		} else {
			rejectIds = rule.calculateCommonRefuseToNodeIdList();
		}
		if (rejectIds == null || rejectIds.isEmpty()) {
			return false;
		}
		String jumpToNodeId = "N2";
		NodeDefinition source = info.getProcessDefinitionInfo().getDefinition()
				.findActivity(nodeinfo.getNodeInstance().getFdFactNodeId());
		String deRefuseNodeIds = null;
		if (source instanceof ReviewNode) {
			deRefuseNodeIds = ((ReviewNode) source).getDeRefuseNodeIds();
		}
		if (StringUtil.isNotNull(deRefuseNodeIds)) {
			jumpToNodeId = deRefuseNodeIds.split(";")[0];
		} else {
			LbpmSettingDefault lbpmSettingDefault = new LbpmSettingDefault();
			String defaultReject = lbpmSettingDefault
					.getIsRefuseToPrevNodeDefault();
			// Example: candidates [N2, N5, N7] jump to N7 when the setting is "true" and to N2
			// otherwise.
			if ("true".equals(defaultReject)) {
				jumpToNodeId = rejectIds.get(rejectIds.size() - 1);
			} else {
				jumpToNodeId = rejectIds.get(0);
			}
		}
		JSONObject params = new JSONObject();
		String value = usageContent;
		// The audit note falls back in order: the given text, then the default refuse text in the
		// user's language, then the resource string. "&nbsp;" counts as empty.
		if (StringUtil.isNull(value)) {
			value = MultiLangTextGroupTag
					.getValueByUserLang(lbpmUsageContent.getDefaultUsageContent_refuse4Lang(),
							lbpmUsageContent.getDefaultUsageContent_refuse());
		}
		String rejectAudit = filtersContentString(value);
		if (StringUtil.isNull(rejectAudit)) {
			rejectAudit = ResourceUtil.getString(
					"lbpmperson.op.fastreject", "sys-lbpmperson");
		}
		params.put("auditNote", rejectAudit);
		params.put("jumpToNodeId", jumpToNodeId);
		String defaultKey = "sys-lbpmservice:lbmp.operation.handler_refuse";
		// Uses the name the node's operation definitions give this operation type, or the resource
		// text for defaultKey when none matches.
		String operationName = getOrOperationName(nodeinfo, opType, defaultKey);
		params.put("operationName", operationName);
		// The engine receives the workitem's activity type and id, plus auditNote, jumpToNodeId
		// and operationName as one JSON string.
		OperationParameters operParameters = new OperationParameters(processId,
				opType, workitemInstance.getFdActivityType(),
				workitemInstance.getFdId(), params.toString());
		// Exceptions from the engine propagate to approveOne's caller, so no later node is tried.
		processExecuteService.execute(operParameters, exeParameters, null);
		return true;
	}

	/**
	 * Returns the node's operation definitions, following a non-empty refId to the shared
	 * definitions served by lbpmOperMainService. It returns null, after an info log, when the node
	 * holds no operations or the reference resolves to nothing.
	 */
	private OperationsDefinition getOperationDefinition(NodeInstanceInfo nodeInfo) {
		NodeDefinition definition = nodeInfo.getNodeDefinitionInfo().getDefinition();
		if( definition == null ||!(definition instanceof OperationContainer)){
			if(logger.isInfoEnabled()){
				logger.info("the NodeDefinition is null or is not instanceof OperationContainer");
			}
			return null;
		}
		OperationsDefinition operationsDefinition = ((OperationContainer)definition).getOperationsDefinition();
		if(operationsDefinition == null ){
			if(logger.isInfoEnabled()){
				logger.info("the node "+nodeInfo.getNodeDefinitionInfo().getDefinition().getId()+" has not operationsDefinition");
			 }
			return null;
		}
		if(StringUtil.isNotNull(operationsDefinition.getRefId())){
			ILbpmOperMainService lbpmOperMainService = (ILbpmOperMainService)SpringBeanUtil.getBean("lbpmOperMainService");
			operationsDefinition = lbpmOperMainService.getRefOperationsDefinition(operationsDefinition);
			if(operationsDefinition == null){
				if(logger.isInfoEnabled()){
					logger.info("the node "+nodeInfo.getNodeDefinitionInfo().getDefinition().getId()+" has ref operationsDefinition, but it is null");
				}
				return null;
			}
		}
		return operationsDefinition;
	}
	
	/**
	 * Returns the name of the first handler operation whose type equals operType. It falls back to
	 * the resource text when the node has no such operation or no definitions.
	 */
	private String getOrOperationName(NodeInstanceInfo nodeInfo, String operType, String defaultKey) {
		String operationName = ResourceUtil.getString(defaultKey);
		OperationsDefinition operationsDefinition =  getOperationDefinition(nodeInfo);
		if(operationsDefinition == null){
			if(logger.isInfoEnabled()){
				logger.info("return default operationName "+operationName);
			}
			return operationName;
		}
		List<OperationDefinition> handlerOperations = operationsDefinition.getHandlerOperations();
		if(ArrayUtil.isEmpty(handlerOperations)){
			return operationName;
		}
		for (OperationDefinition operation : handlerOperations) {
			if(operType.equals(operation.getType())){
				operationName = operation.getName();
				break;
			}
		}
		return operationName;
	}

	/**
	 * Runs a pass or sign on the given workitem with an audit note. The note falls back from the
	 * given text to the user-language default opinion, then to the fast-approve resource text. It
	 * always returns true after the engine call.
	 */
	private boolean passHandle(LbpmProcess process, String opType,
			String usageContent, NodeInstanceInfo nodeinfo,
			WorkitemInstance workitemInstance) throws Exception {
		String processId = process.getFdId();
		ExecuteParameters exeParameters = new ExecuteParameters(
				process.getFdModelName(), processId);
		LbpmUsageContent lbpmUsageContent = new LbpmUsageContent();
		JSONObject params = new JSONObject();
		String value = usageContent;
		if (StringUtil.isNull(value)) {
			value = MultiLangTextGroupTag
					.getValueByUserLang(lbpmUsageContent.getDefaultUsageContent4Lang(),
							lbpmUsageContent.getDefaultUsageContent());
		}
		String agreeAudit = filtersContentString(value);
		if (StringUtil.isNull(agreeAudit)) {
			agreeAudit = ResourceUtil.getString(
					"lbpmperson.op.fastapprove", "sys-lbpmperson");
		}
		params.put("auditNote", agreeAudit);
		String defaultKey = "sys-lbpmservice:lbpm.operation.handler_pass";
		String operationName = getOrOperationName(nodeinfo, opType, defaultKey);
		params.put("operationName", operationName);
		OperationParameters operParameters = new OperationParameters(processId,
				opType, workitemInstance.getFdActivityType(),
				workitemInstance.getFdId(), params.toString());
		processExecuteService.execute(operParameters, exeParameters, null);
		return true;
	}

	/**
	 * Only the exact text "&nbsp;" is turned into "". Padded forms are kept.
	 */
	private String filtersContentString(String str) {
		if ("&nbsp;".equals(str)) {
			return "";
		}
		return str;
	}

	/**
	 * Returns "items" for option-based controls (checkbox, radio, select, fSelect) and null
	 * otherwise. handleLangData returns the value untouched on null.
	 */
	private String getOption(SysDictExtendProperty property) {
		String option = null;
		String[] businessTypes = new String[]{"inputCheckbox","inputRadio","select","fSelect"};
		List<String> businessTypeList = ArrayUtil.asList(businessTypes);
		if(businessTypeList.contains(property.getBusinessType())){
			option = "items";
		}
		return option;
    }
	
	/**
	 * Reads every "langHandler" extension on each call. When several exist, the last one's map is
	 * returned. With none, the result is null, and handleLangData replaces it with an empty map.
	 */
	private Map getLangMap(Map<String, Object> elems) {
        Map<String, Object> langMap = null;
        IExtension[] extensions = Plugin
                .getExtensionPoint("com.selnotix.kmss.sys.lbpmservice.support.summary").getExtensions();
        for (IExtension iExtension : extensions) {
            if ("langHandler".equals(iExtension.getAttribute("name"))) {
                LbpmSummaryApplovalLangHandler langHanlder = (LbpmSummaryApplovalLangHandler) Plugin
                        .getParamValue(iExtension, "class");
                langMap = langHanlder.handler(elems);
            }
        }
        return langMap;
	}
	
	/**
	 * Maps stored option values to display names in the viewer's language. Option text comes from
	 * a language handler fed by either the model's handler elements or the template id and form
	 * path. Any failure, including a malformed option text, is logged and the original value
	 * returned.
	 */
	private String handleLangData(String value, SysDictExtendProperty property, IBaseModel model) {
		try {
			String option = getOption(property);
			if(StringUtil.isNull(option)){
	            return value;
	        }
			Map<String, Object> elems = null;
			HttpServletRequest request = Plugin.currentRequest();
			// "curTemplateId" is set by getProcessInfo. It is used only when no handler is
			// registered for the model.
			String curTemplateId = (String) Plugin.currentRequest().getAttribute("curTemplateId");
			String modelName = request.getParameter("modelName");
			// Without a modelName parameter, the model's own class name selects the handler.
			if(StringUtil.isNull(modelName)){
				modelName = ModelUtil.getModelClassName(model);
			}
			LbpmSummaryApplovalHandler handler = handlers.get(modelName);
			if(handler != null){
				elems = handler.handler(model);
			}else{
				if(StringUtil.isNotNull(curTemplateId)){
					elems = new HashMap<String,Object>();
					elems.put("fdTemplateId", curTemplateId);
					elems.put("extendFilePath", PropertyUtils.getProperty(model, "extendFilePath"));
				}
			}
			if(elems == null){
				return value;
			}
			Map langMap = Optional.ofNullable(getLangMap(elems)).orElse(new HashMap<>());

            // Prefers the locale stored in the session and falls back to the user's locale.
            Locale locale = (Locale)request.getSession().getAttribute("com.selnotix.kmss.web.action.LOCALE");
            if (locale == null) {
                locale = UserUtil.getKMSSUser().getLocale();
            }
            String text = null;
			if("items".equals(option)) {
				// The local text is merged with the "zh-cn" text line by line. An empty local line
				// takes the default line at the same index, and default lines beyond the local
				// ones are appended. Example: local "Ja" with default "Yes|1\nNo|0" gives "Ja"
				// followed by "No|0".
				String local = LangUtil.getValueFromJSON(langMap, property.getName(), option, locale.getLanguage());
				String defaultLan = LangUtil.getValueFromJSON(langMap, property.getName(), option, "zh-cn");
				if(StringUtil.isNull(local)) {
					local = defaultLan;
				}
				if(StringUtil.isNotNull(local)) {
					StringBuilder builder =new StringBuilder();
					String[] locals = local.split("\n");
					String[] defaultLans = defaultLan.split("\n");
					Boolean flag = false;
					for(int i=0;i<locals.length;i++) {
						if(StringUtil.isNull(locals[i])) {
							flag = true;
							String defaultOpt = defaultLans[i];
							builder.append(defaultOpt);
						} else {
							builder.append(locals[i]);
						}
						if(i!=(locals.length-1)) {
							builder.append("\r\n");
						}
					}
					if(locals.length < defaultLans.length) {
						flag = true;
						for(int j=locals.length;j<defaultLans.length;j++) {
							if(j==locals.length) {
								builder.append("\r\n");
							}
							builder.append(defaultLans[j]);
							if(j!=(defaultLans.length-1)) {
								builder.append("\r\n");
							}
						}
					}
					if(flag) {
						local = builder.toString();
					}
				}
				// Both texts are joined with "%^%", and the split below requires exactly two
				// parts. Otherwise it throws a JspException, which the catch logs, and the value
				// is returned unchanged.
				text= local + "%^%" + defaultLan;
			}else {
				text = LangUtil.getValueFromJSON(langMap, property.getName(), option, locale.toString());
			}
			List<DataSourceType> result = new ArrayList<DataSourceType>();
			if (StringUtil.isNotNull(text) && !"%^%".equals(text)) {
				String[] textSource = text.split("%\\^%");
				if (textSource.length != 2) {
					throw new JspException("国际化资源配置格式存在问题，请联系管理员核对数据:"+text);
				}
				String[] values = textSource[0].split("\n");
				String[] valuesSource = textSource[1].split("\n");
				// Each line is "name|value". When the local line has only a name, the value comes
				// from the default line. For example, local "Ja\nNein" with default "Yes|1\nNo|0"
				// gives (Ja,1) and (Nein,0). Local lines beyond the default text are skipped.
				for (int i = 0; i < Math.min(values.length, valuesSource.length); ++i) {
					String[] temp = values[i].split("\\|");
					String[] tempSource = valuesSource[i].split("\\|");
					DataSourceType dsType = new DataSourceType();
					String tmpVal = "";
					String tmpName = "";
					if (temp.length == 1) {
						tmpName = temp[0];
						if (tempSource.length == 2) {
							tmpVal = tempSource[1];
						} else {
							tmpVal = tempSource[0];
						}
					} else if (tempSource.length > 0) {
						if (tempSource.length == 2) {
							tmpVal = tempSource[1];
						} else {
							tmpVal = temp[0];
						}
						tmpName = temp[0];
					}
					if(StringUtil.isNull(tmpName) && StringUtil.isNull(tmpVal)) {
					} else {
						dsType.setName(tmpName);
						dsType.setValue(tmpVal);
						result.add(dsType);
					}
				}
			}
			// A multi-value is stored as ";"-separated values. Each one matching an option value
			// is replaced by its name and the names are joined by ";", so "1;0" with (Ja,1) and
			// (Nein,0) gives "Ja;Nein". Values with no match are dropped, and if nothing matches
			// the value stays as it was.
			String[] mutiVals = value.split(";");
			if (mutiVals.length < 1) {
				for (DataSourceType dataSourceType : result) {
					if (StringUtil.isNotNull(value) && value.equals(dataSourceType.getValue())) {
						value = dataSourceType.getName();
						return value;
					}
				}
				return value;
			}
			String mutilValStr = ""; 
			for (int i = 0; i < mutiVals.length; ++i) {
				for (DataSourceType dataSourceType : result) {
					// A radio with Double type stores values such as "1.0", so only the integer
					// part "1" is compared. Here a value without a "." never matches.
					if ("inputRadio".equals(property.getBusinessType()) && "Double".equals(property.getType())) {
						if (StringUtil.isNotNull(mutiVals[i]) && mutiVals[i].contains(".")) {
							String[] muti = mutiVals[i].split("\\.");
							if (muti[0].equals(dataSourceType.getValue())) {
								mutilValStr += dataSourceType.getName() + ";";
							}
						}
						continue;
					}
					if (StringUtil.isNotNull(mutiVals[i]) && mutiVals[i].equals(dataSourceType.getValue())) {
						mutilValStr += dataSourceType.getName() + ";";
					}
				}
			}
			if (StringUtil.isNotNull(mutilValStr)) {
				value = mutilValStr.substring(0, mutilValStr.length() - 1);
			}
			return value;
		} catch (Exception e) {
			logger.error("{}", e);
		}
		return value;
	}
	
	@Override
	public JSONObject getDatas(RequestContext requestInfo) throws Exception {
		JSONObject datas = new JSONObject();
		String fdConfigId = requestInfo.getParameter("fdConfigId");
		// The configuration must exist, or the next line throws NullPointerException.
		LbpmSummaryApprovalConfig lbpmSummaryApprovalConfig = (LbpmSummaryApprovalConfig) 
				lbpmSummaryApprovalConfigService.findByPrimaryKey(fdConfigId);
		requestInfo.setAttribute("templateName", lbpmSummaryApprovalConfig.getFdTemplateName());
		getNodeInfo(requestInfo, lbpmSummaryApprovalConfig, datas);
		getProcessInfo(requestInfo, lbpmSummaryApprovalConfig, datas);
		Object isEmpty = datas.get("processEmpty");
		if(isEmpty == null || !((Boolean)isEmpty)){
			if(isNotifyTodoDone(requestInfo, lbpmSummaryApprovalConfig)){
				requestInfo.setAttribute("processEmpty", "true");
				datas.put("processEmpty", true);
			}
		}
		return datas;
	}

	private boolean isNotifyTodoDone(RequestContext requestInfo,
			LbpmSummaryApprovalConfig lbpmSummaryApprovalConfig) throws Exception {
		List notifyTodoInfos = getNotifyTodoInfoList(requestInfo, lbpmSummaryApprovalConfig);
		if(notifyTodoInfos == null || notifyTodoInfos.isEmpty()){
			return false;
		}
		return true;
	}
	
	private List getNotifyTodoList( LbpmSummaryApprovalConfig lbpmSummaryApprovalConfig ) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		 hqlInfo.setModelName("com.selnotix.kmss.sys.notify.model.SysNotifyTodo");
		 hqlInfo.setWhereBlock("sysNotifyTodo.fdModelId = :fdModelId and sysNotifyTodo.fdModelName = :fdModelName");
		 hqlInfo.setParameter("fdModelId", lbpmSummaryApprovalConfig.getFdId());
		 hqlInfo.setParameter("fdModelName", ModelUtil.getModelClassName(lbpmSummaryApprovalConfig));
		return findList(hqlInfo);
	}

	private List getNotifyTodoInfoList(RequestContext requestInfo,
			LbpmSummaryApprovalConfig lbpmSummaryApprovalConfig) throws Exception {
		List notifyTodos = getNotifyTodoList(lbpmSummaryApprovalConfig);
		List notifyTodoInfos = null;
		if(notifyTodos == null){
			return notifyTodoInfos;
		}
		for(Object object : notifyTodos){
			if(!PropertyUtils.isReadable(object, "fdLink")){
				continue;
			}
			String fdLink = (String)PropertyUtils.getProperty(object, "fdLink");
			if(StringUtil.isNotNull(fdLink)){
				String[] params = fdLink.split("\\?");
				if(params.length<2){
					continue;
				}
				String param = params[1];
				String ctime = StringUtil.getParameter(param, "ctime");
				if(StringUtil.isNotNull(ctime) 
					&& ctime.equals(requestInfo.getParameter("ctime"))){
					if(!PropertyUtils.isReadable(object, "hbmDoneInfos")){
						continue;
					}
					notifyTodoInfos =(List)PropertyUtils.getProperty(object, "hbmDoneInfos");
					return notifyTodoInfos;
				}
			}
		}
		return notifyTodoInfos;
	}

	private void getNodeInfo(RequestContext requestInfo,
			LbpmSummaryApprovalConfig lbpmSummaryApprovalConfig,JSONObject datas) throws Exception {
		String fdNodeFactId = requestInfo.getParameter("fdNodeFactId");
		String fdNodeFactName = getNodeFactName(requestInfo,lbpmSummaryApprovalConfig,fdNodeFactId);
		requestInfo.setAttribute("fdNodeFactName", fdNodeFactName);
		JSONObject node = new JSONObject();
		node.put("nodeId", fdNodeFactId);
		node.put("nodeName", fdNodeFactName);
		// "fdNodeType" was set by getNodeFactName just before, so it is never stale here.
		node.put("nodeType", requestInfo.getAttribute("fdNodeType"));
		datas.put("node", node);
	}
	
	/**
	 * Looks up the node by fact id in the template's latest process definition, stores the root
	 * element name of its XML as "fdNodeType", and returns its name. With no definition or no
	 * matching node, "fdNodeType" is "" and the name comes from the configuration service.
	 */
	private String getNodeFactName(RequestContext requestInfo,LbpmSummaryApprovalConfig lbpmSummaryApprovalConfig,String fdFactId) throws Exception{
		LbpmProcessDefinition processDefinition = lbpmSummaryApprovalConfigService
				   .getLastProcessDefinitionByModelId(lbpmSummaryApprovalConfig.getFdTemplateId());
		if(processDefinition == null) {
			requestInfo.setAttribute("fdNodeType", "");
			return lbpmSummaryApprovalConfigService.getNodeFactNameByConfig(lbpmSummaryApprovalConfig,fdFactId);
		}
		List<LbpmNodeDefinition> nodeDefinitions = processDefinition.getNodeDefinitions();
		for(LbpmNodeDefinition lbpmNodeDefinition : nodeDefinitions){
			if(lbpmNodeDefinition.getFdFactId().equals(fdFactId)){
				Document document = XMLUtil.readXML(lbpmNodeDefinition.getFdContent());
				Element root =document.getRootElement();
				requestInfo.setAttribute("fdNodeType", root.getName());
				return lbpmNodeDefinition.getFdFactName();
			}
		}
		requestInfo.setAttribute("fdNodeType", "");
		return lbpmSummaryApprovalConfigService.getNodeFactNameByConfig(lbpmSummaryApprovalConfig,fdFactId);
	}
	
	/**
	 * Returns the "processType" attribute of the matching node's XML root, or null if that
	 * attribute is absent. When no node matches it returns "0". A template with no process
	 * definition throws NullPointerException here.
	 */
	private String getNodeProcessType(LbpmSummaryApprovalConfig lbpmSummaryApprovalConfig,String fdFactId)
			throws Exception{
		LbpmProcessDefinition processDefinition = lbpmSummaryApprovalConfigService
				   .getLastProcessDefinitionByModelId(lbpmSummaryApprovalConfig.getFdTemplateId());
		List<LbpmNodeDefinition> nodeDefinitions = processDefinition.getNodeDefinitions();
		for(LbpmNodeDefinition lbpmNodeDefinition : nodeDefinitions){
			if(lbpmNodeDefinition.getFdFactId().equals(fdFactId)){
				Document document = XMLUtil.readXML(lbpmNodeDefinition.getFdContent());
				Element root =document.getRootElement();
				return root.attributeValue("processType");
			}
		}
		return "0";
	}
	
	/**
	 * Loads one page of matching processes and then the documents behind them. All documents are
	 * loaded as the model of the first process, so every process on the page is assumed to share
	 * that model, which the template filter makes likely. It also writes the paging values to
	 * request attributes and datas.
	 */
	private void getProcessInfo(RequestContext requestInfo,LbpmSummaryApprovalConfig lbpmSummaryApprovalConfig,
			JSONObject datas) throws Exception{
		String templateId = lbpmSummaryApprovalConfig.getFdTemplateId();
		requestInfo.setAttribute("curTemplateId", templateId);
		HQLInfo hqlInfo = buildHqlInfo(requestInfo,lbpmSummaryApprovalConfig);
		Page page = findPage(hqlInfo);
		List<LbpmProcess> lbpmProcesses = page.getList();
		if(lbpmProcesses.isEmpty()){
			requestInfo.setAttribute("processEmpty", "true");
			datas.put("processEmpty", true);
			return;
		}
		requestInfo.setAttribute("pageNo", page.getPageno());
		requestInfo.setAttribute("totalSize", page.getTotalrows());
		String modelName = lbpmProcesses.get(0).getFdModelName();
		List<String> modelIds = new ArrayList<String>();
		for(LbpmProcess lbpmProcess : lbpmProcesses){
			String modelId = lbpmProcess.getFdModelId();
			modelIds.add(modelId);
		}
		String tableName = getTableName(modelName);
		hqlInfo = new HQLInfo();
		hqlInfo.setModelName(modelName);
		// The IN query loads exactly the documents on this page, so the page size bounds the list.
		hqlInfo.setWhereBlock(HQLUtil.buildLogicIN(tableName+".fdId",modelIds));
		List processData = findList(hqlInfo);
		JSONArray processes = formatPersonInfo(processData,datas);
		requestInfo.setAttribute("isBatchApprove",datas.optBoolean("isBatchApprove"));
		requestInfo.setAttribute("isBatchReject",datas.optBoolean("isBatchReject"));
		datas.put("currentPage", requestInfo.getAttribute("pageNo"));
		datas.put("pageSize", requestInfo.getAttribute("pageSize"));
		datas.put("totalSize", requestInfo.getAttribute("totalSize"));
		if(processes.isEmpty()){
			requestInfo.setAttribute("processEmpty", "true");
			datas.put("processEmpty", true);
		}
	}
	
	/**
	 * Builds one JSON entry per document. The subject comes from the dictionary's display property
	 * unless that is "fdId". A summary is added only for form-backed models, and the view URL is
	 * the dictionary URL with ${fdId} replaced and its first character dropped, so
	 * "/km/x.do?fdId=${fdId}" becomes "km/x.do?fdId=abc".
	 */
	private JSONArray formatPersonInfo(List processData,JSONObject datas) throws Exception{
		JSONArray processes = new JSONArray();
    	for(int i = 0;i<processData.size();i++){
    		IBaseModel model = (IBaseModel)processData.get(i);
    		String fdId = model.getFdId();
    		String displayProperty = getDisplayProperty(model);
    		String docSubject = "";
    		if(StringUtil.isNotNull(displayProperty) && !"fdId".equals(displayProperty)){
    			docSubject = (String)PropertyUtils.getProperty(model,displayProperty);
    		}else{
    			docSubject = (String)PropertyUtils.getProperty(model,"docSubject");
    		}
    		SysOrgElement docCreator = (SysOrgElement)PropertyUtils.getProperty(model,"docCreator");
    		Date docCreateTime = (Date) PropertyUtils.getProperty(model,"docCreateTime");
    		JSONObject summary = null;
    		if(model instanceof IExtendDataModel
    				&& sysMetadataParser.getDictModel(model) instanceof SysDictExtendModel){
    			summary = getSummary(model);
    		}
    		// Passing datas makes loadFastApproveInfo record the batch approve and reject flags
    		// there.
    		Map<String, Object> btns = loadFastApproveInfo(model, datas);
    		SysDictModel dict = SysDataDict.getInstance().getModel(ModelUtil.getModelClassName(model));
    		String url = dict.getUrl();
    		if(StringUtil.isNotNull(url)) {
    			url=url.replace("${fdId}", fdId).substring(1);
    		}
    		JSONObject process = new JSONObject();
    		process.put("fdId", fdId);
    		process.put("docSubject", docSubject);
    		process.put("label", docSubject);
    		process.put("docCreatorId", docCreator.getFdId());
    		process.put("docCreatorName", docCreator.getFdName());
    		process.put("docCreateTime", DateUtil.convertDateToString(docCreateTime, DateUtil.PATTERN_DATETIME));
    		process.put("url", url);
    		if(summary != null && !summary.isEmpty()){
    			process.put("summary", summary);
    		}
    		process.put("btn", btns);
    		processes.add(process);
       }
       datas.put("processes", processes);
       return processes;
	}

	@Override
	public void setTodoDone(RequestContext requestInfo) throws Exception {
		String fdConfigId = requestInfo.getParameter("fdConfigId");
		String fdNodeFactId = requestInfo.getParameter("fdNodeFactId");
		LbpmSummaryApprovalConfig lbpmSummaryApprovalConfig = (LbpmSummaryApprovalConfig) 
				lbpmSummaryApprovalConfigService.findByPrimaryKey(fdConfigId);
		if(!isHandler(lbpmSummaryApprovalConfig)){
			requestInfo.setAttribute("isNotHandler", "true");
			return;
		}
		List list = lbpmSummaryApprovalConfigService.getProcessDatas(lbpmSummaryApprovalConfig,
				"setTodoDone",fdNodeFactId);
		if(list != null && !list.isEmpty()){
			return;
		}
		String processType = getNodeProcessType(lbpmSummaryApprovalConfig,fdNodeFactId);
		if("1".equals(processType) || "0".equals(processType)){
			processServiceManager.getNotifyService().setTodoDone(lbpmSummaryApprovalConfig,fdNodeFactId, null);
		}else{
			processServiceManager.getNotifyService().setTodoDone(lbpmSummaryApprovalConfig,fdNodeFactId, UserUtil.getUser().getFdId());
		}
	}
	
	private boolean isHandler(LbpmSummaryApprovalConfig lbpmSummaryApprovalConfig) throws Exception {
		List notifyTodoList = getNotifyTodoList(lbpmSummaryApprovalConfig);
		if(notifyTodoList == null || notifyTodoList.isEmpty()){
			return false;
		}
		boolean isHandler = false;
		for(Object notifyTodo : notifyTodoList){
			if(!PropertyUtils.isReadable(notifyTodo, "fdParameter2")){
				continue;
			}
			String fdParameter = (String)PropertyUtils.getProperty(notifyTodo, "fdParameter2");
			if(StringUtil.isNotNull(fdParameter) && UserUtil.checkUserId(fdParameter)){
				isHandler = true;
				break;
			}
		}
		if(isHandler){
			return true;
		}
		return false;
	}

	/**
	 * The model's class must be in the data dictionary, or this throws NullPointerException.
	 */
	private String getDisplayProperty(Object model){
		SysDictModel sysDictModel = SysDataDict.getInstance().getModel(ModelUtil.getModelClassName(model));
		return sysDictModel.getDisplayProperty();
	}

	
	/**
	 * Builds a paged query that joins LbpmProcess with its workitems. It keeps processes with
	 * status "20", not deleted and not queued, that have a top-level workitem with status "20", of
	 * review or sign type, at the requested fact node. Further filters are template id
	 * (configuration first, then request), template key and creation before "fdTime". The limit
	 * condition uses the user's authorized org ids.
	 */
	private HQLInfo buildHqlInfo(RequestContext requestInfo, LbpmSummaryApprovalConfig lbpmSummaryApprovalConfig)
				throws Exception {
		String templateId = lbpmSummaryApprovalConfig.getFdTemplateId();
		HQLInfo hqlInfo ;
		String templateKey = lbpmSummaryApprovalConfig.getFdTemplateKey();
		String fdNodeFactId = requestInfo.getParameter("fdNodeFactId");
		String fdTime = requestInfo.getParameter("fdTime");
		if(StringUtil.isNull(templateId) && requestInfo != null){
			templateId = requestInfo.getParameter("templateId");
		}

		// The instance exists only to derive the model class name and the HQL table alias.
		LbpmProcess lbpmProcess = LbpmProcess.class.newInstance();
		String modelName = ModelUtil.getModelClassName(lbpmProcess);
		String tableName = ModelUtil.getModelTableName(lbpmProcess);
		hqlInfo = new HQLInfo();
		hqlInfo.setModelName(modelName);
		LbpmUtil.buildLimitBlockForMyApproval(tableName, hqlInfo, 
				UserUtil.getKMSSUser().getUserAuthInfo().getAuthOrgIds());
		hqlInfo.setCheckParam(SysAuthConstant.CheckType.AllCheck, SysAuthConstant.AllCheck.DEFAULT);

		StringBuffer whereBlock = new StringBuffer();
		// LbpmUtil's limit condition comes first and is joined to the filters below with "and".
		whereBlock.append(StringUtil.isNotNull(hqlInfo.getWhereBlock())? hqlInfo.getWhereBlock()+" and ":"");
		if(StringUtil.isNotNull(templateId)){
			whereBlock.append(tableName+".fdTemplateModelId = :templateId and ");
			hqlInfo.setParameter("templateId", templateId);
		}
		if(StringUtil.isNotNull(templateKey)){
			whereBlock.append(tableName+".fdKey = :templateKey and ");
			hqlInfo.setParameter("templateKey", templateKey);
		}
		if(StringUtil.isNotNull(fdTime)){
			whereBlock.append(tableName+".fdCreateTime < :fdTime and ");
			// "fdTime" must be a number that DateUtil.getTimeByNubmer turns into a time. A
			// non-numeric value throws NumberFormatException.
			hqlInfo.setParameter("fdTime", DateUtil.getTimeByNubmer(Long.valueOf(fdTime)));
		}
		String[] status = new String[] { "20" };
		whereBlock.append(HQLUtil.buildLogicIN(tableName+".fdStatus", ArrayUtil.asList(status))+" and ");
		whereBlock.append(tableName+".docDeleteFlag=0");
		whereBlock.append(" and lbpmWorkitem.fdProcess.fdId = "+ tableName+".fdId");	
		whereBlock.append(" and lbpmWorkitem.fdParent is null");
		whereBlock.append(" and lbpmWorkitem.fdNode.fdFactNodeId = :nodeFactId");
		hqlInfo.setParameter("nodeFactId", fdNodeFactId);
		String[] workItemStatus = new String[] { "20" };
		whereBlock.append(" and "+HQLUtil.buildLogicIN("lbpmWorkitem.fdStatus", ArrayUtil.asList(workItemStatus)));
		String[] workItemType = new String[] { "reviewWorkitem", "signWorkitem" };
		whereBlock.append(" and "+HQLUtil.buildLogicIN("lbpmWorkitem.fdActivityType", ArrayUtil.asList(workItemType)));
		
		List<String> lbpmQueueProcessIds = lbpmSummaryApprovalConfigService.getLbpmQueueProcessIds();
		if(lbpmQueueProcessIds != null && !lbpmQueueProcessIds.isEmpty()){
			// Appending "not" to the field name negates the IN list, so processes still in the
			// queue are left out.
			whereBlock.append(" and "+HQLUtil.buildLogicIN(tableName+".fdId not", lbpmQueueProcessIds));
		}
		
		hqlInfo.setWhereBlock(whereBlock.toString());
		String joinBlock="";
        if(StringUtil.isNotNull(hqlInfo.getJoinBlock())){
            joinBlock = hqlInfo.getJoinBlock();
        }
        // The comma adds LbpmWorkitem as a second entity in the from clause, and the where
        // conditions above tie it to the process. Any join block set by LbpmUtil is kept in front.
        hqlInfo.setJoinBlock(joinBlock +", com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmWorkitem lbpmWorkitem ");
		String s_pageno = requestInfo.getParameter("pageno");
		String s_rowsize = requestInfo.getParameter("rowsize");
		int pageno = 0;
		int rowsize = SysConfigParameters.getRowSize();
		// Page number defaults to 0 and row size to the system setting. A non-numeric parameter
		// throws NumberFormatException.
		if (s_pageno != null && s_pageno.length() > 0) {
			pageno = Integer.parseInt(s_pageno);
		}
		if (s_rowsize != null && s_rowsize.length() > 0) {
			rowsize = Integer.parseInt(s_rowsize);
		}
		hqlInfo.setPageNo(pageno);
		hqlInfo.setRowSize(rowsize);
		requestInfo.setAttribute("pageSize", rowsize);
		// Distinct stops a process matching several workitems from appearing more than once on the
		// page.
		hqlInfo.setDistinctType(1);
		return hqlInfo;
	}

	
	/**
	 * Lower-cases the first letter of the simple class name, so "a.b.LbpmProcess" gives
	 * "lbpmProcess".
	 */
	private String getTableName(String modelName){
		String[] items = modelName.split("\\.");
		return items[items.length-1].substring(0, 1).toLowerCase()
						+ items[items.length-1].substring(1);
	}

	@Override
	public List getDataList(RequestContext requestInfo) throws Exception {
		return getOperationDefaultUsage(requestInfo);
	}
	
	/**
	 * Reads the node's "lbpmCustomizeContentJson" extension attribute and returns a one-element
	 * list with the pass and refuse default opinions in the user's language and their required
	 * flags. It returns an empty list when the node is not found or the attribute is empty. The
	 * process must exist, and the JSON must contain all four keys or getString throws.
	 */
	@Override
	public List getOperationDefaultUsage(RequestContext requestInfo){
		List result = new ArrayList();
		String processId = requestInfo
				.getParameter("fdProcessId");
		String nodeFactId = requestInfo
				.getParameter("fdNodeFactId");
		LbpmProcess lbpmProcess = accessManager
				.get(LbpmProcess.class, processId);
		ProcessDefinition definition = this.processServiceManager
				.getProcessInfoLoader().loadProcessDefinition(
						lbpmProcess);
		NodeDefinition nodeDefinition = definition.findActivity(nodeFactId);
		if(nodeDefinition == null){
			return result;
		}
		if (nodeDefinition != null) {
			for (ExtAttribute ext : nodeDefinition.getExtAttributes()) {
				if("lbpmCustomizeContentJson".equals(ext.getName())){
					String value = ext.getValue();
					if(StringUtil.isNotNull(value)){
						// 将空字符串值替换为空格后再解析
						JSONObject json = JSONObject.fromObject(value.replaceAll("\\\"\"", "\\\"  \""));
						//通过，默认意见文字
						String passLang = json.getString("customizeUsageContent_lang");
						JSONArray passArr = JSONArray.fromObject(passLang);
						String passUsage = getLangValue(passArr);
						//通过，意见是否必填
						String isPassRequired = json.getString("isPassContentRequired");
						
						//拒绝，默认意见文字
						String refuseLang = json.getString("customizeUsageContentRefuse_lang");
						JSONArray refuseArr = JSONArray.fromObject(refuseLang);
						String refuseUsage = getLangValue(refuseArr);
						//拒绝，意见是否必填
						String isRefuseRequired = json.getString("isRefuseContentRequired");
						
						Map<String, Object> elem = new HashMap<String, Object>();
						elem.put("defaultUsageContent", passUsage);
						elem.put("isPassContentRequired", isPassRequired);
						
						elem.put("defaultUsageContent_refuse", refuseUsage);
						elem.put("isRefuseContentRequired", isRefuseRequired);
						result.add(elem);
					}
					break;
				}
			}
		}
		return result;
	}
	
	/**
	 * Returns the value of the first entry whose "lang" equals the user's language and country
	 * joined by "-", for example "en-US". Java's locale gives a lower-case language and an
	 * upper-case country, so entries must use that case. With no match it returns "".
	 */
	private String getLangValue(JSONArray arr){
		for (int i = 0; i < arr.size(); i++) {
			JSONObject elem = arr.getJSONObject(i);
			String country = UserUtil.getKMSSUser().getLocale().getCountry();
			String language = UserUtil.getKMSSUser().getLocale().getLanguage();
			if( (language + "-" + country).equals(elem.get("lang"))){
				return elem.getString("value");
			}
		}
		return "";
	}
	/**
	 * Builds richer rows for a review list. Rows carry current approvers taken from active
	 * expecter logs, left blank when the document status is "30", a fixed review view URL, and a
	 * summary for form-backed models. Only for the review main model are number, status, template
	 * name, id and icon, and current node names filled in. The document id is also used as the
	 * process id.
	 */
	@Override
	public JSONArray getProcessReviewInfo(List processData, JSONObject datas, RequestContext requestInfo)
			throws Exception {
    	JSONArray processes = new JSONArray();
    	for(int i = 0;i<processData.size();i++){
    		IBaseModel model = (IBaseModel)processData.get(i);
    		String fdId = model.getFdId();
    		String displayProperty = getDisplayProperty(model);
    		String docSubject = "";
    		String fdNumber = "" ;
    		String docStatus = "" ;
    		String nodeName = "" ;
    		String tempName ="" ;
    		String tempId = "";
    		String icon= "" ;
    		StringBuffer buff = new StringBuffer();
    		StringBuffer buf = new StringBuffer();
    		//用于控制审批人之间的分隔符
    		int count = 0 ;
    		LbpmProcess processInfo = (LbpmProcess) lbpmProcessService.findByPrimaryKey(model.getFdId());
    		List<LbpmExpecterLog> expecterLogs = lbpmExpecterLogService.findActiveByProcessId(processInfo.getFdId(), true);
    		if(model instanceof IDocStatusModel) {
    			IDocStatusModel modelTemp = (IDocStatusModel) model;
    			if (!"30".equals(modelTemp.getDocStatus())) {
        			if(expecterLogs.size()>0) {
        				for(LbpmExpecterLog expecter : expecterLogs) {
        					if(expecter.getFdHandler() != null) {
        						buff.append(expecter.getFdHandler().getFdName());
        						buf.append(expecter.getFdHandler().getFdId());
        					} else {
        						buff.append("");
        						buf.append("");
        					}
        					// A separator follows every entry but the last, and count rises only
        					// with a separator, so it tracks the index. Three logs A, B, C give
        					// "A,B,C", and a null handler leaves an empty slot: "A,,C".
        					if(count!=expecterLogs.size()-1) {
        						buff.append(",");
        						buf.append(",");
        						count++;
        					} 
        				}
        			}
        			} else {
        				buff.append("");
        				buf.append("");
        			}
    		}
    		
			if(StringUtil.isNotNull(displayProperty) && !"fdId".equals(displayProperty)){
    			docSubject = (String)PropertyUtils.getProperty(model,displayProperty);
    		} else {
    			docSubject = (String)PropertyUtils.getProperty(model,"docSubject");
    		}
    		SysOrgElement docCreator = (SysOrgElement)PropertyUtils.getProperty(model,"docCreator");
    		Date docCreateTime = (Date) PropertyUtils.getProperty(model,"docCreateTime");
    		Date docPublishTime = (Date) PropertyUtils.getProperty(model,"docPublishTime");
    		JSONObject summary = null;
    		if(model instanceof IExtendDataModel
    				&& sysMetadataParser.getDictModel(model) instanceof SysDictExtendModel){
    			summary = getSummary(model);
    		}
    		SysDataDict.getInstance().getModel(ModelUtil.getModelClassName(model));
    		StringBuffer url = new StringBuffer();
    		url.append("/km/review/km_review_main/kmReviewMain.do?method=view&fdId=");
    		url.append(fdId);
    		SysDictModel sysDictModel = model.getSysDictModel();
    		if("com.selnotix.kmss.km.review.model.KmReviewMain".equals(sysDictModel.getModelName())) {
    			// Looks up the template by the process's template model id. If that fails, it
    			// reads the document's fdTemplate id with a query and loads that template.
    			IBaseModel templateModel = lbpmProcessService.findByPrimaryKey(processInfo.getFdTemplateModelId(), "com.selnotix.kmss.km.review.model.KmReviewTemplate", true);
    			if(templateModel==null) {   			 
    				IBaseModel mainModel = lbpmProcessService.findByPrimaryKey(processInfo.getFdModelId(), "com.selnotix.kmss.km.review.model.KmReviewMain", true);
	    			HQLInfo hqlInfo = new HQLInfo();
	    			hqlInfo.setModelName(sysDictModel.getModelName());
	    			hqlInfo.setSelectBlock("kmReviewMain.fdTemplate.fdId");
	    			hqlInfo.setWhereBlock(" kmReviewMain.fdId=:fdId");
	    			hqlInfo.setParameter("fdId", mainModel.getFdId());
	    			List list = lbpmProcessService.findValue(hqlInfo);
	    			if(list.size()!=0) {
	    				String fdTemplateId = list.get(0).toString();
	    				templateModel = lbpmProcessService.findByPrimaryKey(fdTemplateId, "com.selnotix.kmss.km.review.model.KmReviewTemplate", true);
	    			}
	        		}
	    		if(PropertyUtils.isReadable(model, "fdNumber")) {
	    			Object fdNumberValue = PropertyUtils.getProperty(model, "fdNumber");
	    			if( fdNumberValue !=null)
	    			fdNumber = fdNumberValue.toString();
	    		}
	    		if(PropertyUtils.isReadable(model, "docStatus")) {
	    			Object docStatusValue = PropertyUtils.getProperty(model, "docStatus");
	    			if( docStatusValue !=null)
	    			docStatus = docStatusValue.toString();
	    		}
	    		if(templateModel!=null) {
		    		if(PropertyUtils.isReadable(templateModel, "fdName")) {
		    			Object tempNameValue = PropertyUtils.getProperty(templateModel, "fdName");
		    			if( tempNameValue !=null)
		    			tempName = tempNameValue.toString();
		    		}
		    		if(PropertyUtils.isReadable(templateModel, "fdId")) {
		    			Object tempIdValue = PropertyUtils.getProperty(templateModel, "fdId");
		    			if( tempIdValue !=null)
		    			tempId = tempIdValue.toString();
		    		}
		    		if(PropertyUtils.isReadable(templateModel, "fdIcon")) {
		    			Object iconValue = PropertyUtils.getProperty(templateModel, "fdIcon");
		    			if( iconValue !=null)
		    			icon = iconValue.toString();
		    		}
	    	  }
	    		// Current node names are joined by commas. A process with no current nodes gets a
	    		// fixed end-node label.
	    		if(processInfo!=null && processInfo.getFdNodes().size()!=0) {
	    		List<LbpmNode> nodeList = processInfo.getFdNodes();
	    		for(LbpmNode node : nodeList) {
	    			nodeName += node.getFdFactNodeName() +",";
	    		}
	    		if(StringUtil.isNotNull(nodeName)) {
	    			nodeName = nodeName.substring(0,nodeName.length()-1);
	    		}
	    	}else {
	    		nodeName = "结束节点";
	    	}
    	
    	}
    		JSONObject process = new JSONObject();
    		process.put("fdId", fdId);
    		process.put("docSubject", docSubject);
    		process.put("label", docSubject);
    		process.put("docCreatorId", docCreator.getFdId());
    		process.put("docCreatorName", docCreator.getFdName());
    		process.put("docCreateTime", DateUtil.convertDateToString(docCreateTime, DateUtil.PATTERN_DATETIME));
    		process.put("docPublishTime", DateUtil.convertDateToString(docPublishTime, DateUtil.PATTERN_DATETIME));
    		process.put("fdNumber", fdNumber);
    		process.put("docStatus", docStatus);
    		process.put("reviewPerson",checkValue(buff.toString()) );
    		process.put("reviewPersonId",checkValue(buf.toString()) );
    		process.put("nodeName",nodeName);
    		process.put("tempName",tempName);
    		process.put("tempId",tempId);
    		if(icon!= null && !"".equals(icon)) {
        		process.put("icon",icon);
    		} else {
    			process.put("icon","");
    		}
    		process.put("url", url.toString());   		
    		if(summary != null && !summary.isEmpty()){
    			process.put("summary", summary);
    		}
    		processes.add(process);
       }
       datas.put("processes", processes);
       return processes;
	}
	
	/**
	 * Drops repeated comma-separated entries and keeps first-seen order, so "A,B,A" gives "A,B".
	 * split drops trailing empty parts but keeps inner ones, so "A,,C" stays "A,,C" and "" stays
	 * "".
	 */
	private String checkValue(String valueStr) {
		String rtn = "";
		String[] parStr = valueStr.split(",");
		// 去除重复数据
		List<String> rtnList = new ArrayList<String>();
		for(String pars : parStr) {
			if(rtnList.contains(pars)==false) { 
				rtnList.add(pars);
			}
		} 
		// 数据拼装成原有格式
		if(!ArrayUtil.isEmpty(rtnList)) {
			for(String s : rtnList) {
				rtn += s +",";
			}
		}
		// 去除字符串最后一位“,”
		if(StringUtil.isNotNull(rtn)) {
			rtn = rtn.substring(0,rtn.length()-1);
		}
		return rtn;
	}
}
