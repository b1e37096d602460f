/*
 * Runs the assistant's check templates against a business document. It finds the templates bound
 * to a template record and keeps those whose node groups cover the current workflow node. It then
 * rebuilds a document model from the page's posted form data and hands both to
 * RuleUtils.checkProcess. getTemplateInfoByModel loads the group configuration through the group
 * service and filters with filterTemplates. execRule picks the view or edit path; each converts
 * model to form, overlays the posted JSON, converts back, copies extended-form values and swaps
 * enum codes for labels before checking. getTemplateInfo tells the page whether checks exist,
 * which groups to show and which fields the templates map.
 */
package com.selnotix.kmss.sys.iassister.service.spring;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseCoreInnerServiceImp;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.iassister.model.SysIassisterPm;
import com.selnotix.kmss.sys.iassister.model.SysIassisterTemplate;
import com.selnotix.kmss.sys.iassister.model.SysIassisterTgroup;
import com.selnotix.kmss.sys.iassister.service.ISysIassisterTemplateService;
import com.selnotix.kmss.sys.iassister.service.ISysIassisterTgroupService;
import com.selnotix.kmss.sys.iassister.util.AssisterUtils;
import com.selnotix.kmss.sys.iassister.util.RuleUtils;
import com.selnotix.kmss.sys.iassister.util.SysIassisterUtil;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmNode;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmProcessService;
import com.selnotix.kmss.sys.metadata.exception.KmssUnExpectFieldException;
import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataForm;
import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataModel;
import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataService;
import com.selnotix.kmss.sys.metadata.interfaces.ISysMetadataParser;
import com.selnotix.kmss.sys.metadata.service.ISysMetadataService;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.organization.service.ISysOrgPersonService;
import com.selnotix.kmss.sys.xform.interfaces.ISysFormTemplateModel;
import com.selnotix.kmss.sys.xform.interfaces.XFormUtil;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.ClassUtils;
import com.selnotix.kmss.util.EnumerationTypeUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.beanutils.PropertyUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SysIassisterTemplateServiceImp extends BaseCoreInnerServiceImp implements ISysIassisterTemplateService {
	private static final Logger logger = LoggerFactory.getLogger(SysIassisterTemplateServiceImp.class);

	@Override
	public List<SysIassisterTemplate> getTemplateInfoByModel(String fdModelId, String fdModelName, String nodeId)
					throws Exception {
		// Templates are matched on both the template record id and its model name, so the same id
		// under another model name is not picked up.
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock("sysIassisterTemplate.fdModelId = :fdModelId and sysIassisterTemplate.fdModelName = :fdModelName");
		hqlInfo.setParameter("fdModelId", fdModelId);
		hqlInfo.setParameter("fdModelName", fdModelName);
		SysIassisterTgroup tgroup = AssisterUtils.getService(ISysIassisterTgroupService.class).getTgroupByTemplate(fdModelId, fdModelName);
		// A missing group record or empty groups text yields an empty array, and filterTemplates
		// then returns no templates at all rather than every template.
		JSONArray tgroups = tgroup != null
						? JSONArray.parseArray(StringUtil.isNotNull(tgroup.getGroups()) ? tgroup.getGroups() : "[]")
						: new JSONArray();
		List<SysIassisterTemplate> allTemplates = this.findList(hqlInfo);
		return filterTemplates(allTemplates, tgroups, nodeId);
	}

	/**
	 * Keeps a template only when its fdId appears as a "key" in the "templates" list of a group
	 * whose "nodes" array contains one of the requested node ids; results keep the order of
	 * allTemplates. Example: nodeId "N1,N2" and a group {nodes:["N2"], templates:[{key:"T1"}]}
	 * admit the template whose fdId is T1.
	 */
	private List<SysIassisterTemplate> filterTemplates(List<SysIassisterTemplate> allTemplates,
					JSONArray tgroups, String nodeId) {
		List<SysIassisterTemplate> rtn = new ArrayList<>();
		// Used only as a set of template ids; every value put is true.
		JSONObject fitTemplateIds = new JSONObject();
		int len = tgroups.size();
		for (int i = 0; i < len; i++) {
			JSONObject tg = tgroups.getJSONObject(i);
			JSONArray gnodeIds = tg.getJSONArray("nodes");
			// nodeId可能是逗号分隔的多个节点id
			String[] nodeIds = nodeId.split(",");
			for (int ni = 0; ni < nodeIds.length; ni++) {
				String nid = nodeIds[ni];
				// A group without a "nodes" entry gives null here and matches no node.
				if (gnodeIds != null && gnodeIds.contains(nid)) {
					JSONArray groupTemplates = tg.getJSONArray("templates");
					// 同一模板可能在多个节点分组里出现，按key合并去重
					int tlen = groupTemplates.size();
					for (int j = 0; j < tlen; j++) {
						fitTemplateIds.put(groupTemplates.getJSONObject(j).getString("key"), true);
					}
				}
			}
		}
		for (SysIassisterTemplate t : allTemplates) {
			if (fitTemplateIds.containsKey(t.getFdId())) {
				rtn.add(t);
			}
		}
		return rtn;
	}

	/**
	 * Any mode other than "view", including a missing one, takes the edit path.
	 */
	@Override
	public JSONArray execRule(Map<String, String> paramData, HttpServletRequest request) throws Exception {
		String fdPageMode = paramData.get("fdPageMode");
		if ("view".equals(fdPageMode)) {
			return checkOnViewPage(paramData, request);
		} else {
			// edit,add页面目前处理方法一致
			return checkOnEditPage(paramData, request);
		}
	}

	/**
	 * 查看页面的规则检查
	 */
	private JSONArray checkOnViewPage(Map<String, String> paramData, HttpServletRequest request) throws Exception {
		// Returned empty when no template applies or the document id does not resolve to a model.
		JSONArray rtn = new JSONArray();
		// 获取模板信息
		List<SysIassisterTemplate> templateList = getTemplateInfoByModel(paramData.get("fdTmplateModelId"),
						paramData.get("fdTemplateModelName"), paramData.get("nodeId"));
		if (!ArrayUtil.isEmpty(templateList)) {
			// 查阅状态，使用form数据进行检查，能保证是页面最新的数据。
			// 获取主文档模块bean
			String fdModelId = paramData.get("fdModelId");
			String fdModelName = paramData.get("fdModelName");
			SysDictModel templateModel = SysDataDict.getInstance().getModel(fdModelName);
			IBaseService baseService = (IBaseService) SpringBeanUtil.getBean(templateModel.getServiceBean());
			// 获取model
			IBaseModel model = baseService.findByPrimaryKey(fdModelId, null, true);
			if (model != null) {
				RequestContext requestContext = new RequestContext(request);
				String formData = paramData.get("formData");
				IExtendForm form = null;
				JSONArray formDataJson = null;
				// 获取baseForm
				form = baseService.convertModelToForm(form, model, requestContext);
				formDataJson = JSONArray.parseArray(formData);
				// 页面传的数据覆盖给form
				ISysMetadataParser sysMetadataParser = (ISysMetadataParser) SpringBeanUtil.getBean("sysMetadataParser");
				SysDictModel dictModel = sysMetadataParser.getDictModel(model);
				RuleUtils.copyValueFromJsonToForm(formDataJson, form, dictModel);
				// Converting back gives the checks a model that carries the page values.
				model = baseService.convertFormToModel(form, model, requestContext);
				// 复制动态表单数据，不用转换模版。formDataMap就是动态表单的map。
				if ((model instanceof IExtendDataModel) && (form instanceof IExtendDataForm)) {
					IExtendDataForm extendFrm = (IExtendDataForm) form;
					Map<String, Object> xformDataMap = extendFrm.getExtendDataFormInfo().getFormData();
					convertXformDataToModel(xformDataMap, model, sysMetadataParser, dictModel);
				}
				// 特殊处理一下枚举类属性，转成标签，比如页面显示：性别：男，检查项中输出的是1和2，比较不准确。
				procModelInfo(model, dictModel);
				return RuleUtils.checkProcess(templateList, model, formDataJson, sysMetadataParser);
			}

		}
		return rtn;
	}

	/**
	 * Unlike the view path, it needs non-empty formData, and it builds a fresh model instance when
	 * the document id does not resolve.
	 */
	private JSONArray checkOnEditPage(Map<String, String> paramData, HttpServletRequest request) throws Exception {
		JSONArray rtn = new JSONArray();
		// 获取模板信息
		List<SysIassisterTemplate> templateList = getTemplateInfoByModel(paramData.get("fdTmplateModelId"),
						paramData.get("fdTemplateModelName"), paramData.get("nodeId"));
		String formData = paramData.get("formData");
		if (!ArrayUtil.isEmpty(templateList) && StringUtil.isNotNull(formData)) {
			// 获取模板model
			SysDictModel templateDicModel = SysDataDict.getInstance().getModel(paramData.get("fdTemplateModelName"));
			IBaseService templateService = (IBaseService) SpringBeanUtil.getBean(templateDicModel.getServiceBean());
			// The template record is used only to tell whether a new document belongs to a form
			// template.
			IBaseModel templateModel = templateService.findByPrimaryKey(paramData.get("fdTmplateModelId"), null, true);

			String fdModelId = paramData.get("fdModelId");
			String fdModelName = paramData.get("fdModelName");
			String fdKey = paramData.get("fdKey");
			SysDictModel mainDicModel = SysDataDict.getInstance().getModel(fdModelName);
			IBaseService baseService = (IBaseService) SpringBeanUtil.getBean(mainDicModel.getServiceBean());
			RequestContext requestContext = new RequestContext(request);
			boolean newFlag = false;
			// 主文档不存在时为新增状态，新生成一个主文档model
			IBaseModel model = baseService.findByPrimaryKey(fdModelId, null, true);
			if (model == null) {
				newFlag = true;
				// fdModelName must name a loadable class with a public no-argument constructor.
				model = (IBaseModel) ClassUtils.forName(fdModelName).newInstance();
				// 模板为表单模板时，为新model设置扩展表单文件
				if (templateModel instanceof ISysFormTemplateModel
								&& model instanceof IExtendDataModel
								&& baseService instanceof IExtendDataService) {
					ISysFormTemplateModel xformTemplateModel = (ISysFormTemplateModel) templateModel;
					IExtendDataModel extendModel = (IExtendDataModel) model;
					if (StringUtil.isNull(fdKey)) {
						// 默认取模型类名首字母小写
						String simpleName = model.getClass().getSimpleName();
						// Example: a model class FooMain gives the key fooMain.
						fdKey = simpleName.substring(0, 1).toLowerCase() + simpleName.substring(1);
					}
					// 获取扩展表单文件路径
					String extendFilePath  = XFormUtil.getFileName(xformTemplateModel, fdKey);
					extendModel.setExtendFilePath(extendFilePath);
					// 初始化模型设置
					ISysMetadataService sysMetadataService = (ISysMetadataService) SpringBeanUtil.getBean("sysMetadataService");
					// Runs after the extend file path is set on the new model.
					sysMetadataService.initModelSetting(requestContext, model);
				}
			}
			IExtendForm form = null;
			JSONArray formDataJson = null;
			// 获取baseForm
			form = baseService.convertModelToForm(form, model, requestContext);
			formDataJson = JSONArray.parseArray(formData);
			// 页面传的数据覆盖给form
			ISysMetadataParser sysMetadataParser = (ISysMetadataParser) SpringBeanUtil.getBean("sysMetadataParser");
			SysDictModel dictModel = sysMetadataParser.getDictModel(model);
			RuleUtils.copyValueFromJsonToForm(formDataJson, form, dictModel);
			model = baseService.convertFormToModel(form, model, requestContext);
			// docCreator is set after convertFormToModel, so that conversion cannot replace it;
			// any failure here is only logged, and the check still runs without a creator.
			try {
				// 新建文档时从form设置docCreator
				if (newFlag) {
					ISysOrgPersonService personService = (ISysOrgPersonService) SpringBeanUtil.getBean("sysOrgPersonService");
					String docCreatorId = SysIassisterUtil.getProperty("docCreatorId", form);
					SysOrgPerson person = (SysOrgPerson) personService.findByPrimaryKey(docCreatorId);
					PropertyUtils.setProperty(model, "docCreator", person);
				}
			} catch (Exception e) {
				logger.error("属性docCreator设置到模型错误", e);
			}

			// 复制动态表单数据，不用转换模版。formDataMap就是动态表单的map。
			if ((model instanceof IExtendDataModel) && (form instanceof IExtendDataForm)) {
				IExtendDataForm extendFrm = (IExtendDataForm) form;
				Map<String, Object> xformDataMap = extendFrm.getExtendDataFormInfo().getFormData();
				convertXformDataToModel(xformDataMap, model, sysMetadataParser, dictModel);
			}
			// 特殊处理一下枚举类属性，转成标签
			procModelInfo(model, dictModel);
			return RuleUtils.checkProcess(templateList, model, formDataJson, sysMetadataParser);
		}
		return rtn;
	}


	/**
	 * Each entry is set on its own, so a field the parser rejects is logged and skipped while the
	 * remaining fields are still copied.
	 */
	private void convertXformDataToModel(Map<String, Object> xformDataMap, IBaseModel model, ISysMetadataParser sysMetadataParser,
					SysDictModel dictModel) {
		for (Map.Entry<String, Object> item : xformDataMap.entrySet()) {
			String fieldName = item.getKey();
			Object value = item.getValue();
			try {
				sysMetadataParser.setFieldValue(model, fieldName, value);
			} catch (KmssUnExpectFieldException e1) {
				logger.error(new StringBuilder("字段名称").append(fieldName).append("，值").append(value).append("无法设置到model").toString(), e1);
			} catch (Exception e) {
				logger.error(new StringBuilder("字段名称").append(fieldName).append("，值").append(value).append("无法设置到model").toString(), e);
			}
		}
	}

	/**
	 * For every String-typed enum property with an enum type, replaces the value on the model with
	 * its display label from EnumerationTypeUtil; a code without a label becomes an empty string.
	 * The model is changed in place, so afterwards those fields hold labels, not codes.
	 */
	private void procModelInfo(IBaseModel model, SysDictModel dictModel) throws Exception {
		Map<String, SysDictCommonProperty> fieldMap = dictModel.getPropertyMap();
		for (String fieldName : fieldMap.keySet()) {
			SysDictCommonProperty property = dictModel.getPropertyMap().get(fieldName);
			if (property == null) {
				continue;
			}
			String fieldType = property.getType();
			if (StringUtil.isNotNull(fieldType) && property.isEnum() && "String".equalsIgnoreCase(fieldType)){
				String enumType = property.getEnumType();
				if (StringUtil.isNotNull(enumType)) {
					String enumValue = "";
					String enumCode = SysIassisterUtil.getProperty(fieldName, model);
					enumValue = EnumerationTypeUtil.getColumnEnumsLabel(enumType, enumCode);
					if (StringUtil.isNull(enumValue) ) {
						enumValue = "";
					}
					PropertyUtils.setSimpleProperty(model, fieldName, enumValue);
				}
			}
		}
	}

	/**
	 * Returns {mappingFields, showGroups, hasCheckItems}. When mainModelId is given it is looked
	 * up as a process and the node ids come from all of its nodes; otherwise the caller's nodeId
	 * is used.
	 */
	@Override
	public JSONObject getTemplateInfo(JSONObject params) throws Exception {
		JSONObject rtn = new JSONObject();
		JSONArray mappingFields = new JSONArray();
		JSONArray showGroups = new JSONArray();
		rtn.fluentPut("mappingFields", mappingFields);
		rtn.fluentPut("showGroups", showGroups);
		List<String> mfields = new ArrayList<>();

		String nodeId = "";
		String mainModelId = params.getString("mainModelId");
		if (StringUtil.isNotNull(mainModelId)) {
			nodeId = getCurNode(mainModelId);
		} else {
			nodeId = params.getString("nodeId");
		}

		String templateId = params.getString("templateId");
		String templateModelName = params.getString("templateModelName");
		// 组装基础信息
		List<SysIassisterTemplate> templates = getTemplateInfoByModel(templateId,
						templateModelName, nodeId);
		// 当前节点是否有检查模板
		rtn.fluentPut("hasCheckItems", templates.size() > 0);
		// 组装分组信息
		SysIassisterTgroup tgroup = AssisterUtils.getService(ISysIassisterTgroupService.class).getTgroupByTemplate(templateId, templateModelName);
		JSONArray tgroups = tgroup != null
						? JSONArray.parseArray(StringUtil.isNotNull(tgroup.getGroups()) ? tgroup.getGroups() : "[]")
						: new JSONArray();
		int len = tgroups.size();
		for (int i = 0; i < len; i++) {
			JSONObject tg = tgroups.getJSONObject(i);
			JSONArray gnodeIds = tg.getJSONArray("nodes");
			// The break adds each group once even when several of the node ids match it.
			if (gnodeIds!= null) {
				// nodeId可能是逗号分隔的多个节点id
				for (String nid : nodeId.split(",")) {
					if (gnodeIds.contains(nid)) {
						showGroups.add(tg);
						break;
					}
				}
			}
		}
		// 组装模板信息
		for (SysIassisterTemplate t : templates) {
			List<SysIassisterPm> pms = t.getParamsMapping();
			// Each mapping's fieldId may hold several $-wrapped names, and all of them are
			// collected.
			for (SysIassisterPm pm : pms) {
				List<String> mfieldNames = new ArrayList<>();
				if (StringUtil.isNotNull(pm.getFieldId())) {
					extractFieldNames(mfieldNames, new StringBuilder(pm.getFieldId()));
				}
				for (String mfn : mfieldNames) {
					// The list lookup drops repeats while keeping the first-seen order of field
					// names across all templates.
					if (!mfields.contains(mfn)) {
						mfields.add(mfn);
					}
				}
			}
		}
		for (String mfn : mfields) {
			mappingFields.add(mfn);
		}
		return rtn;
	}

	/**
	 * Returns the fdFactNodeId of every node of the process, comma-joined in the order getFdNodes
	 * gives them, e.g. "N1,N2"; an id that is not a process yields "".
	 */
	private String getCurNode(String fdId) throws Exception {
		// 根据流程id获取流程的所有节点id，逗号分隔
		ILbpmProcessService lbpmProcessService = (ILbpmProcessService) SpringBeanUtil.getBean("lbpmProcessService");
		IBaseModel model = lbpmProcessService.findByPrimaryKey(fdId, null, true);
		if (model != null && model instanceof LbpmProcess) {
			LbpmProcess process = (LbpmProcess) model;
			StringBuffer sb = new StringBuffer();
			int n = 0;
			for (LbpmNode node :process.getFdNodes()) {
				if (n > 0) {
					sb.append(",");
				}
				sb.append(node.getFdFactNodeId());
				n++;
			}
			return sb.toString();
		}

		return "";
	}


	/**
	 * Appends each name wrapped in a pair of $ signs, left to right, consuming fieldBuilder as it
	 * goes. Trace for "$a$+$b$": the first $ is cut, giving "a$+$b$"; "a" is taken, leaving
	 * "+$b$"; that still has a $, so the call recurses and takes "b". A lone $, as in "x$y", adds
	 * nothing.
	 */
	private static void extractFieldNames(List<String> mfieldNames, StringBuilder fieldBuilder) {
		// 逐个提取$...$之间的字段名，递归处理剩余部分
		int idx = fieldBuilder.indexOf("$");
		if (idx > -1) {
			// Text before the first $ is discarded.
			fieldBuilder.delete(0, idx + 1);
		}
		idx = fieldBuilder.indexOf("$");
		if (idx > -1) {
			mfieldNames.add(fieldBuilder.substring(0, idx));
			fieldBuilder.delete(0, idx + 1);
		}
		if (fieldBuilder.length() > 0 && fieldBuilder.toString().contains("$")) {
			extractFieldNames(mfieldNames, fieldBuilder);
		}
	}

}
