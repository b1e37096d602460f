/*
 * Base class for modeling trigger actions. execute checks the configured pre-conditions against
 * the current document, filters that document's detail-table rows into the context, then hands
 * over to the subclass's doExecute and clears the thread-bound dictionary-loading state whether or
 * not it succeeds. The protected methods are building blocks for subclasses. They query target and
 * pre-documents through HQL built from parameter lists, resolve formula and attachment parameters
 * for each detail row, and expand each combination of row, pre-document and target document into
 * its own TriggerActionContext. Most of those contexts pass through addToContextAndCommit, which
 * calls the doCommit hook and aborts the run once the template context is flagged as stopped;
 * getPreModels, parsePreQuery and doCommit are hooks with neutral defaults.
 */
package com.selnotix.kmss.sys.modeling.main.service.action;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.attachment.forms.IAttachmentForm;
import com.selnotix.kmss.sys.attachment.model.IAttachment;
import com.selnotix.kmss.sys.attachment.service.ISysAttachmentService;
import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.lbpm.engine.manager.ProcessServiceManager;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendModel;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendProperty;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendSubTableProperty;
import com.selnotix.kmss.sys.metadata.exception.KmssUnExpectFieldException;
import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataModel;
import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataService;
import com.selnotix.kmss.sys.metadata.interfaces.ISysDictLoader;
import com.selnotix.kmss.sys.metadata.interfaces.ISysMetadataParser;
import com.selnotix.kmss.sys.metadata.service.ISysMetadataService;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;
import com.selnotix.kmss.sys.modeling.base.result.context.ModelingParamHqlContext;
import com.selnotix.kmss.sys.modeling.base.result.util.ModelingHQLConstant;
import com.selnotix.kmss.sys.modeling.base.result.util.ParameterUtil;
import com.selnotix.kmss.sys.modeling.base.service.IModelingAppModelService;
import com.selnotix.kmss.sys.modeling.base.util.ModelingDictDataUtil;
import com.selnotix.kmss.sys.modeling.base.util.ModelingFormulaUtil;
import com.selnotix.kmss.sys.modeling.base.util.jmodel.basic.Parameter;
import com.selnotix.kmss.sys.modeling.base.util.jmodel.basic.TextValue;
import com.selnotix.kmss.sys.modeling.base.util.jmodel.config.DetailQueryParameter;
import com.selnotix.kmss.sys.modeling.base.util.jmodel.config.PreModelParameter;
import com.selnotix.kmss.sys.modeling.main.interfaces.ModelingException;
import com.selnotix.kmss.sys.modeling.main.model.ModelingAppModelMainBase;
import com.selnotix.kmss.sys.modeling.main.service.context.DetailParameterContext;
import com.selnotix.kmss.sys.modeling.main.service.context.TriggerActionContext;
import com.selnotix.kmss.sys.right.interfaces.ExtendAuthModel;
import com.selnotix.kmss.sys.workflow.interfaces.ISysWfMainForm;
import com.selnotix.kmss.sys.workflow.interfaces.ISysWfMainModel;
import com.selnotix.kmss.sys.xform.interfaces.XFormUtil;
import com.selnotix.kmss.sys.xform.service.DictLoadService;
import com.selnotix.kmss.sys.xform.service.SysFormDictTreeVarService;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.ClassUtils;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.beanutils.PropertyUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractBizTriggerAction implements IBizTriggerAction {

	/**
	 * getClass() is resolved at runtime, so log entries carry the concrete subclass name rather
	 * than this abstract class.
	 */
	protected Logger logger = LoggerFactory.getLogger(getClass());

	private ProcessServiceManager processServiceManager;

	private ISysMetadataParser sysMetadataParser;

	private ISysAttachmentService sysAttachmentService;

	private SysFormDictTreeVarService sysFormDictTreeVarService;

	private ISysMetadataService sysMetadataService;
	
	private ISysDictLoader sysDictLoader;
	
	private IModelingAppModelService modelingAppModelService;
	
	/**
	 * The first call looks the bean up by name from the Spring context and stores it in the field;
	 * later calls return the stored reference. The getters below follow the same pattern, each
	 * with its own bean name.
	 */
	protected ProcessServiceManager getProcessServiceManager() {
		if (processServiceManager == null) {
			processServiceManager = (ProcessServiceManager) SpringBeanUtil
					.getBean("lbpmProcessServiceManager");
		}
		return processServiceManager;
	}

	protected ISysMetadataParser getSysMetadataParser() {
		if (sysMetadataParser == null) {
			sysMetadataParser = (ISysMetadataParser) SpringBeanUtil
					.getBean("sysMetadataParser");
		}
		return sysMetadataParser;
	}

	protected ISysAttachmentService getSysAttachmentService() {
		if (sysAttachmentService == null) {
			sysAttachmentService = (ISysAttachmentService) SpringBeanUtil
					.getBean("sysAttachmentService");
		}
		return sysAttachmentService;
	}

	protected SysFormDictTreeVarService getSysFormDictTreeVarService() {
		if (sysFormDictTreeVarService == null) {
			// The bean name here differs from the type name; the lookup fails if it is changed to
			// match the class.
			sysFormDictTreeVarService = (SysFormDictTreeVarService) SpringBeanUtil
					.getBean("sysFormDictVarTree");
		}
		return sysFormDictTreeVarService;
	}

	protected ISysMetadataService getSysMetadataService() {
		if (sysMetadataService == null) {
			sysMetadataService = (ISysMetadataService) SpringBeanUtil
					.getBean("sysMetadataService");
		}
		return sysMetadataService;
	}

	public ISysDictLoader getSysDictLoader() {
		if (sysDictLoader == null) {
			sysDictLoader = (ISysDictLoader) SpringBeanUtil
					.getBean("sysDictLoader");
		}
		return sysDictLoader;
	}

	public IModelingAppModelService getModelingAppModelService() {
		if (modelingAppModelService == null) {
			modelingAppModelService = (IModelingAppModelService) SpringBeanUtil
					.getBean("modelingAppModelService");
		}
		return modelingAppModelService;
	}

	/**
	 * Returns without running anything when the pre-condition check fails. Otherwise the filtered
	 * detail rows are put on the context before doExecute, so doExecute and the helpers it calls
	 * read the filtered rows instead of whole tables.
	 */
	@Override
	public void execute(TriggerActionContext context) throws Exception {

		if (!doPreWhere(context)) {
			return;
		}
		try {
			doDetailDatas(context);
			doExecute(context);
		} catch (Exception e) {
			throw e;
		} finally {
			// The finally block runs on success and on failure alike, so the calling thread's
			// dictionary-loading value and the modeling history are reset before the thread
			// handles another request.
			DictLoadService.threadLocal.remove();
			DictLoadService.modelingHistory.clear();
		}

	}

	/**
	 * Decides whether the trigger runs. The result is true when the pre-where type is neither AND
	 * nor OR, or when the pre-where list is empty, and false when there is no current model.
	 * Otherwise each condition is matched against the current model, and evaluation stops early:
	 * AND stops at the first miss, OR at the first hit. The return value is the match of the last
	 * condition evaluated. Example: with AND and conditions a (hit), b (miss), c, the loop stops
	 * at b and returns false. With OR and a (miss), b (hit), it returns true.
	 */
	private boolean doPreWhere(TriggerActionContext context) throws Exception {
		if (!(ModelingHQLConstant.WHERE_TYPE_AND
				.equals(context.getActionConfig().getPreWhereType())
				|| ModelingHQLConstant.WHERE_TYPE_OR
						.equals(context.getActionConfig().getPreWhereType()))) {
			return true;
		}
		if (context.getActionConfig().getPreWhere() == null
				|| context.getActionConfig().getPreWhere().isEmpty()) {
			return true;
		}
		ModelingAppModelMainBase model = context.getCurrentModel();
		if (model == null) {
			logger.warn("当前表单不能为空");
			return false;
		}
		List<Parameter> preWhereList = context.getActionConfig().getPreWhere();
		// Applied to preWhereList before any condition is matched. Its return value is not used.
		ParameterUtil.swapFormulaByCurrentUser(preWhereList, model, null);
		String logicalOperators = ModelingHQLConstant.LINK_AND;
		if (ModelingHQLConstant.WHERE_TYPE_OR
				.equals(context.getActionConfig().getPreWhereType())) {
			logicalOperators = ModelingHQLConstant.WHERE_TYPE_OR;
		}

		// The dictionary resolves each condition key to a property. Keys that resolve to nothing
		// are skipped below and leave isExist unchanged, so if every key is unknown the method
		// returns false.
		SysDictModel dictModel = getSysMetadataParser().getDictModel(model);

		boolean isExist = false;
		SysDictCommonProperty property = null;
		boolean isEnum = false;
		for (Parameter preWhereData : preWhereList) {
			isEnum = false;
			String key = preWhereData.getName().getValue();
			// 不支持多个子表
			if (key.indexOf(".") > -1) {
				// For a key such as "table.field", only the part before the dot is looked up here;
				// the field name is resolved later against the sub-table's own dictionary.
				property = dictModel.getPropertyMap()
						.get(key.split("\\.")[0]);
			} else {
				property = dictModel.getPropertyMap()
						.get(key);
			}
			if (property == null) {
				continue;
			}
			// The full key is read from the model. For a detail key, the value is expected to be
			// the list of that table's rows.
			Object subTable = getSysMetadataParser().getFieldValue(model, key,
					false);
			// 处理明细表
			if (key.indexOf(".") > -1) {
				String fieldName = key.split("\\.")[1];
				if (property instanceof SysDictExtendSubTableProperty) {
					SysDictExtendSubTableProperty subTableProperty = (SysDictExtendSubTableProperty) property;
					SysDictCommonProperty subProperty = subTableProperty
							.getElementDictExtendModel().getPropertyMap().get(
									fieldName);
					if (subProperty != null) {
						// The enum flag for a detail field comes from the sub-table's element
						// dictionary. If the field is not found there, the flag stays false.
						if (subProperty.isEnum()) {
							isEnum = true;
						}
					}
				}
				// Only an ArrayList value is scanned row by row. The first matching row ends the
				// scan, so one matching row is enough for a detail condition to hold.
				if (subTable instanceof ArrayList) {
					for (int i = 0; i < ((ArrayList) subTable).size(); i++) {
						Object subTableObj = ((ArrayList) subTable).get(i);
						isExist =  ParameterUtil.judgeMatch(preWhereData, subTableObj, isEnum);
						if (isExist) {
							break;
						}
					}
				}
			} else {
				isExist = ParameterUtil.judgeMatch(preWhereData, subTable, property.isEnum());
			}

			// Short-circuit. Under AND one miss decides the result; under OR one hit does.
			if (ModelingHQLConstant.LINK_AND.equals(logicalOperators)
					&& !isExist) {
				break;
			} else if (ModelingHQLConstant.WHERE_TYPE_OR
					.equals(logicalOperators) && isExist) {
				break;
			}
		}
		return isExist;
	}

	/** 将当前明细表保存到缓存中 其他触发器可使用 */
	private void doDetailDatas(TriggerActionContext context) throws Exception {
		// The map is keyed by detail-table id. A detail query is skipped when its where type is
		// neither AND nor OR or when its where list is empty, so that table gets no entry.
		// getDetailData then falls back to reading all of that table's rows from the model.
		Map<String, List> detailRows = new HashMap<String, List>();
		ModelingAppModelMainBase model = context.getCurrentModel();
		if (model == null) {
			logger.warn("当前表单不能为空");
			return;
		}
		SysDictModel dictModel = getSysMetadataParser().getDictModel(model);
		List<DetailQueryParameter> detailQuery = context.getActionConfig()
				.getDetailQuery();
		// The detail query list is iterated directly, so the config must supply a list, even an
		// empty one.
		for (DetailQueryParameter detailQueryParameter : detailQuery) {
			String whereType = detailQueryParameter.getWhereType();
			String detailId = detailQueryParameter.getTarget().getValue();
			List<Parameter> where = detailQueryParameter.getWhere();
			if (!(ModelingHQLConstant.WHERE_TYPE_AND.equals(whereType)
					|| ModelingHQLConstant.WHERE_TYPE_OR.equals(whereType))) {
				continue;
			}
			if (where == null || where.isEmpty()) {
				continue;
			}
			// Applied to the query's conditions before the rows are filtered. Its return value is
			// not used.
			ParameterUtil.swapFormulaByCurrentUser(where, model, null);
			String logicalOperators = ModelingHQLConstant.LINK_AND;
			if (ModelingHQLConstant.WHERE_TYPE_OR
					.equals(whereType)) {
				logicalOperators = ModelingHQLConstant.WHERE_TYPE_OR;
			}

			// The filtered rows stored here are what getDetailData later returns for this id,
			// instead of the table's full content.
			List detailDatas = findDetailRows(model, dictModel, detailId, where, logicalOperators);
			detailRows.put(detailId, detailDatas);
		}
		// Replaces any map set earlier on the context. When the current model is null, the method
		// returns before this line and the context keeps whatever map it had.
		context.setCurrentModelDetailRowsMap(detailRows);
	}

	/**
	 * Passing a null cache map makes getDetailData read every row straight from the model. Each
	 * row is a map keyed by field name. A row is kept when the last condition evaluated for it
	 * matched, using the same short-circuit as doPreWhere. Example: with OR and a row {x:1, y:2},
	 * the condition x=5 misses and y=2 hits, so the row is kept. A row for which every condition
	 * is skipped is dropped, because isExist stays false.
	 */
	private List findDetailRows(ModelingAppModelMainBase model, SysDictModel dictModel,
								String detailId, List<Parameter> where, String logicalOperators) throws Exception {
		SysDictCommonProperty property = null;
		SysDictCommonProperty subProperty = null;
		List<?> cDetailData = getDetailData(model, detailId, null);
		List detailDatas = new ArrayList();
		for (int i = 0; i < cDetailData.size(); i++) {
			Map<String, Object> row = (Map) cDetailData.get(i);
			boolean isExist = false;
			for (Parameter whereData : where) {
				String key = whereData.getName().getValue();
				property = dictModel.getPropertyMap().get(key.split("\\.")[0]);
				// Every condition key must contain a dot. Without one, index [1] of the split
				// throws.
				String fieldName = key.split("\\.")[1];
				// A condition is skipped when its first segment is not a sub-table or when the row
				// lacks the field. A skipped condition neither passes nor fails the row.
				if (!(property instanceof SysDictExtendSubTableProperty) || !row.containsKey(fieldName)) {
					continue;
				}
				SysDictExtendSubTableProperty subTableProperty = (SysDictExtendSubTableProperty) property;
				subProperty = subTableProperty
						.getElementDictExtendModel().getPropertyMap().get(fieldName);

				Object value = row.get(fieldName);
				isExist = ParameterUtil.judgeMatch(whereData, value, subProperty != null && subProperty.isEnum());
				if (ModelingHQLConstant.LINK_AND.equals(logicalOperators)
						&& !isExist) {
					break;
				} else if (ModelingHQLConstant.WHERE_TYPE_OR
						.equals(logicalOperators) && isExist) {
					break;
				}
			}
			if (isExist) {
				detailDatas.add(row);
			}
		}
		return detailDatas;
	}

	/**
	 * Subclass hook that does the actual work. It runs only after the pre-condition has passed and
	 * the filtered detail rows are on the context. The thread state is cleared after it returns or
	 * throws.
	 */
	public abstract void doExecute(TriggerActionContext context)
			throws Exception;

	/**
	 * Builds the target form's dictionary. The app model is loaded by id from the config, the main
	 * model class is instantiated by name through reflection (it needs an accessible no-argument
	 * constructor), and the instance is pointed at the app's extend file before the loader reads
	 * it. Callers that loop over detail rows call this on every row, so each row repeats the
	 * lookup.
	 */
	public SysDictModel getSysDictModel(TriggerActionConfig config)
			throws Exception {
		ModelingAppModel modelingAppModel = (ModelingAppModel) getModelingAppModelService().findByPrimaryKey(config.getTargetAppModelId());
		IExtendDataModel tm = (IExtendDataModel) ClassUtils.forName(config.getTargetMainModelName()).newInstance();
		tm.setExtendFilePath(XFormUtil.getFileName(modelingAppModel, "modelingApp"));
		return getSysDictLoader().loadDict(tm);
	}
	/**
	 * Same as the overload above, except the app model is passed in and its own main model class
	 * name is used.
	 */
	public SysDictModel getSysDictModel(ModelingAppModel modelingAppModel)
			throws Exception {
		IExtendDataModel tm = (IExtendDataModel) ClassUtils.forName(modelingAppModel.getFdMainModelName()).newInstance();
		tm.setExtendFilePath(XFormUtil.getFileName(modelingAppModel, "modelingApp"));
		return getSysDictLoader().loadDict(tm);
	}

	/**
	 * True for workflow-enabled models and forms alike, so a caller can pass either a model or its
	 * form.
	 */
	protected boolean hasFlowModel(Object obj) {

		if (!(obj instanceof ISysWfMainModel || obj instanceof ISysWfMainForm)) {
			return false;
		}
		return true;
	}

	/**
	 * Turns a raw value into what the model field expects. The property is looked up in the
	 * model's dictionary first, then in the template dictionary loaded by the model's id. If
	 * neither has it, KmssUnExpectFieldException is thrown, and a dotted name also logs a warning
	 * because detail fields are not accepted here. Example: if the model's list field holds [x]
	 * and the formatted value is [a, b], that field list is cleared and refilled to [a, b], and
	 * the same list instance is returned.
	 */
	protected Object convertFieldValue(IBaseModel model, String fieldName,
									   Object value) throws Exception, KmssUnExpectFieldException {

		SysDictModel dictModel = getSysMetadataParser().getDictModel(model);
		SysDictCommonProperty property = dictModel
				.getPropertyMap().get(fieldName);
		if (property == null) {
			SysDictExtendModel dict = getSysFormDictTreeVarService().loadDictByTemplateId(model.getFdId(), "template");
			if (dict != null) {
				property = dict.getPropertyMap()
						.get(fieldName);
			}
		}
		if (property == null) {
			int index = fieldName.indexOf('.');
			if (index > -1) {
				logger.warn("不支持明细表入参");
			}
			throw new KmssUnExpectFieldException(dictModel, fieldName);
		}

		// A null value for a field not marked as required is returned unformatted. A null for a
		// required field still goes through formatInputValue.
		if(value==null && !property.isNotNull()){
		    return value;
		}

		Object m_value = getSysMetadataParser().formatInputValue(value,
				property);

		// Extend (form-defined) properties return the formatted value directly, so the
		// list-merging below applies only to the model's own properties.
		if (property instanceof SysDictExtendProperty) {
			return m_value;
		}
		
		// The model's existing collection is reused, so the field is updated in place even before
		// the caller stores the returned value.
		if (m_value instanceof List) {
			List valueList = (List) PropertyUtils
					.getProperty(model, fieldName);
			if (valueList == null) {
				valueList = new ArrayList();
			} else {
				valueList.clear();
			}
			valueList.addAll((List) m_value);
			return valueList;
		} else {
			return m_value;
		}
	}

	/**
	 * Collects field values for creating or updating a target document. The values map is attached
	 * to the request under INIT_MODELDATA_KEY before it is filled, so any reader of that attribute
	 * sees the final content. The auth property names come from the request's "authProperty" JSON
	 * if present, otherwise from the current user's defaults. Auth fields are written directly
	 * onto an existing target and left out of the map; for a new document they go into the map
	 * like any other field.
	 */
	protected void setFormParameter(IBaseModel targetModel,
			TriggerActionContext context, RequestContext requestContext)
			throws Exception {

		String authPropertyString = requestContext.getParameter("authProperty");
		JSONObject authProperty;
		if (StringUtil.isNotNull(authPropertyString)) {
			authProperty = JSON.parseObject(authPropertyString);
		} else {
			// 当前登录用户的权限组件
			authProperty = ModelingDictDataUtil.getAuthProperty();
		}
		Map<String, Object> values = new HashMap<String, Object>();
		requestContext.setAttribute("INIT_MODELDATA_KEY", values);
		TriggerActionConfig config = context.getActionConfig();
		// 构建参数
		IBaseModel m = targetModel;
		// Without a target, a new main model supplies the dictionary and the current values for
		// type "0" parameters.
		if (m == null) {
			m = newMainModel(context);
		}

		// 解析当前触发器传递过来的主文档.
		IBaseModel currentModel = context.getCurrentModel();
		// 设置参数值
		List<Parameter> parameterList = config.getTarget();

		SysDictModel dictModel = getSysMetadataParser().getDictModel(m);
		Map<String, SysDictCommonProperty> propertyMap = dictModel
				.getPropertyMap();

		for (Parameter parameter : parameterList) {

			// Attachment parameters are skipped here; setAttachmentParameter handles them
			// separately.
			if (!parameter.isNotAttachmentParameter()) {
				continue;
			}
			String name = parameter.getName().getValue();
			Object co;
			// 固定值
			if ("0".equals(parameter.getType().getValue())) {
				// Type "0" keeps the value the model already holds, and only for names the target
				// dictionary knows. Unknown names are skipped rather than raising an error.
				if (!propertyMap.containsKey(name)) {
					continue;
				}
				co = getSysMetadataParser().getFieldValue(m, name, false);
			}
			// 公式转固定值
			else if ("4".equals(parameter.getType().getValue())) {

				// 前置查询处理 公式转固定值 兼容代码
				JSONObject formulaJson = new JSONObject();
				// The formula can reach the context's pre-query results through the "preQueryMap"
				// key, alongside the current model, the target and the pre-document.
				formulaJson.put("preQueryMap", context.getPreQueryMap());
				Object matchValue = ModelingFormulaUtil.getValueByExpression(currentModel,
						parameter.getExpression().getValue(), m, formulaJson, context.getPreModel());
				co = convertFieldValue(m, name, matchValue);
			}
			// 字段转固定值
			else if (!"3".equals(parameter.getType().getValue())
					&& parameter.getMatchValue() != null) {
				// For a multi-valued organisation field (type name ending in "[]" inside the org
				// package), a ";"-separated string is split before conversion. Example: "id1;id2"
				// becomes the list [id1, id2].
				if (parameter.getName().getType().endsWith("[]")
						&& parameter.getName().getType()
								.indexOf("com.selnotix.kmss.sys.org") > -1) {
					if (parameter.getMatchValue() instanceof String
							&& ((String) parameter.getMatchValue())
									.indexOf(";") > -1) {
						String[] ol = ((String) parameter.getMatchValue())
								.split(";");
						co = convertFieldValue(m, name, Arrays.asList(ol));
					} else {
						co = convertFieldValue(m, name,
								parameter.getMatchValue());
					}
				} else {
					co = convertFieldValue(m, name, parameter.getMatchValue());
				}
			}
			// 固定值为空
			else {
				// Type "3" parameters and parameters without a match value are converted from
				// null, which a non-required field keeps as null.
				co = convertFieldValue(m, name, null);
			}

			// When the target is not an ExtendAuthModel, an existing target still skips the auth
			// field, so the value is dropped entirely.
			if (authProperty.containsKey(name)) {
				if (targetModel instanceof ExtendAuthModel) {
					ExtendAuthModel am = (ExtendAuthModel) targetModel;
					PropertyUtils.setProperty(am, name, co);
				}
				if (targetModel != null){
					continue;
				}
			}

			values.put(name, co);
		}
		if (logger.isDebugEnabled()) {
			logger.debug("\r\n@表单参数为:" + values);
		}
	}

	/**
	 * Copies attachments from a source document onto the target form. This works only when the
	 * current model holds attachments and the target form accepts them; otherwise a warning is
	 * logged and an empty map is returned. Each attachment parameter not of type "0" names a
	 * source key. The source attachments for that key are cloned for the target model type and
	 * stored in the form's attachment map under the parameter's name. The returned map holds the
	 * set of target keys under "targetKey".
	 */
	protected Map setAttachmentParameter(TriggerActionContext context,
			RequestContext requestContext, IExtendForm targetForm)
			throws Exception {
		Map<String, Object> returnMap = new HashMap<String, Object>();
		if (context.getCurrentModel() instanceof IAttachment
				&& targetForm instanceof IAttachmentForm) {
			Set<String> targetKeys = new HashSet<String>();
			IAttachmentForm attachmentForm = (IAttachmentForm) targetForm;
			TriggerActionConfig config = context.getActionConfig();
			for (Parameter parameter : config.getTarget()) {
				if ("0".equals(parameter.getType().getValue())
						|| !parameter.isAttachmentParameter()) {
					continue;
				}
				String key = parameter.getExpression().getValue();
				IAttachment attachment = context.getCurrentModel();
				// A "#" prefix switches the source to the pre-document. Example: "#att1" reads key
				// "att1" from the pre-document.
				if(key.indexOf("#") > -1){
					key = key.substring(key.indexOf("#") + 1);
					attachment = context.getPreModel();
				}
				// "alias*key" takes the source from the pre-query result stored under alias.
				// Example: "pq*att1" reads key "att1" from preQueryMap["pq"]. The parameter is
				// skipped when that entry is missing or holds no attachments.
				if (key.indexOf("*") > -1) {
					String nickName = key.substring(0, key.indexOf("*"));
					key = key.substring(key.indexOf("*") + 1);
					Map<String, Object> preQueryMap = context.getPreQueryMap();
					IBaseModel preQueryModel = null;
					if (preQueryMap != null && preQueryMap.containsKey(nickName)) {
						Object preQueryObject = preQueryMap.get(nickName);
						if (preQueryObject instanceof IAttachment) {
							preQueryModel = (IBaseModel) preQueryObject;
						}
					}
					if (preQueryModel == null) {
						continue;
					} else {
						attachment = (IAttachment) preQueryModel;
					}
				}
				// A dotted expression refers to a detail-row field. The key is replaced by the
				// match value that swapScriptVarsByDetail computed for this row, or by null when
				// there is none.
				if(key.indexOf(".")!=-1){
					key =(parameter.getMatchValue() == null)?
							null:parameter.getMatchValue().toString();
				}
				String targetKey = parameter.getName().getValue();

				Map targetMap = new HashMap();
				Map attMap = getSysAttachmentService()
						.getCloneAttachmentMapForModel(attachment,
								context.getActionConfig().getTargetMainModelName(), null, key);
				// If the clone map has nothing for the key, the target key is still put into the
				// form with a null value and recorded in targetKeys.
				targetMap.put(targetKey, attMap.get(key));

				attachmentForm.getAttachmentForms().putAll(targetMap);
				targetKeys.add(targetKey);
			}
			returnMap.put("targetKey", targetKeys);
			if (logger.isDebugEnabled()) {
				logger.debug("附件同步完成");
			}

		} else {
			logger.warn("模块"
					+ context.getActionConfig().getTargetMainModelName()
					+ "不支持附件");
		}
		return returnMap;
	}

	protected ModelingAppModelMainBase newMainModel(TriggerActionContext context)
			throws Exception {

		return ModelingFormulaUtil.newMainModel(context);
	}

	/**
	 * The current-model key takes precedence over the pre-document key. Only current-model rows go
	 * through the filtered cache; pre-document rows are always read in full from the pre-document.
	 * With neither key set, the result is an empty list.
	 */
	public List<?> getDetailRows(ModelingAppModelMainBase currentModel,
			ModelingAppModelMainBase preModel,
			String currentKey,
			String preModelDetailKey,
			Map<String,List> currentModelDetailRowsMap
			) throws Exception {

		List<?> currentRows = new ArrayList<>();
		if(StringUtil.isNotNull(currentKey)){
			currentRows = getDetailData(currentModel, currentKey, currentModelDetailRowsMap);
		}else if(StringUtil.isNotNull(preModelDetailKey) && preModel!=null){
			currentRows = getDetailData(preModel, preModelDetailKey, null);
		}
		return currentRows;
	}

	public List<?> getDetailData(
			ModelingAppModelMainBase model,
			String dkey,
			Map<String,List> currentModelDetailRowsMap
		) throws Exception {
		// A cached entry wins even if it is empty, so a detail query that filtered out every row
		// yields no rows rather than the full table.
		if (currentModelDetailRowsMap != null && currentModelDetailRowsMap.containsKey(dkey)) {
			return currentModelDetailRowsMap.get(dkey);
		}
		SysDictModel dictModel = getSysMetadataParser().getDictModel(model);
		SysDictCommonProperty commonProperty = dictModel
			.getPropertyMap().get(dkey);
		if (commonProperty instanceof SysDictExtendSubTableProperty) {
			Object subTable = getSysMetadataParser().getFieldValue(model,
				dkey, false);

			// Anything other than a sub-table property holding a List gives an empty list, so
			// callers can iterate the result without a null check.
			if (subTable != null && subTable instanceof List) {
				return (List<?>) subTable;
			}
		}
		return new ArrayList<>();
	}

	/**
	 * Expands a template context into one context per detail row, or one per row and target
	 * document when targets exist. Example: 3 rows and 2 targets give 6 contexts; 3 rows and no
	 * targets give 3. With isDetailWhere, the target list is re-queried for every row from
	 * where-conditions resolved against that row; otherwise tempCtx's target list is used for all
	 * rows. Every context gets its row, detail keys, pre-document, pre-query map and resolved
	 * script values, and is committed through addToContextAndCommit.
	 */
	protected List<TriggerActionContext> buildTriggerContextByDetail(TriggerActionContext tempCtx,
			boolean isDetailWhere, ModelingAppModelMainBase preModel)
			throws Exception {
		List<TriggerActionContext> ctxList = new ArrayList<TriggerActionContext>();

		TriggerActionConfig config = tempCtx.getActionConfig();
		List<IBaseModel> targetModels = tempCtx.getTargetModelList();
		String cDetailKey = ModelingFormulaUtil.getDetailKey(config.getTarget());
		String preModelDetailKey = ModelingFormulaUtil.getPreModelDetailKey(config.getTarget());
		if (StringUtil.isNull(cDetailKey) && StringUtil.isNull(preModelDetailKey)) {
			return ctxList;
		}
		List<?> cDetailData = getDetailRows(tempCtx.getCurrentModel(),preModel, cDetailKey, preModelDetailKey,
				tempCtx.getCurrentModelDetailRowsMap());

		if (cDetailData == null || cDetailData.isEmpty()) {
			return ctxList;
		}

		String fdWhereType = tempCtx.getBehavior().getFdWhereType();
		boolean noWhereAndTargetModelsIsEmpty = false;
		// When the action queries without detail conditions (no where, type ALL, or SQL type Y)
		// and the template already found no targets, each row is built with a null target list,
		// even if a per-row query later returns documents.
		if(config.noWhere() || ModelingHQLConstant.WHERE_TYPE_ALL.equals(fdWhereType)
				|| ModelingHQLConstant.SQL_WHERE_TYPE_Y.equals(config.getSqlWhereType())) {
			noWhereAndTargetModelsIsEmpty = targetModels == null || targetModels.isEmpty();
		}
		for (int i = 0; i < cDetailData.size(); i++) {
			Map<String, Object> row = (Map<String, Object>) cDetailData.get(i);

			if (isDetailWhere) {
				DetailParameterContext detailParameterContext = new DetailParameterContext(tempCtx.getCurrentModel(), preModel, config.getWhere(), i);
				if (StringUtil.isNotNull(cDetailKey)) {
					detailParameterContext.setCurrentRow(row);
				} else{
					detailParameterContext.setPreModelRow(row);
				}

				List<Parameter> bwhere = swapWhereDetailParameter(detailParameterContext);

				// The dictionary is reloaded for every row because it sits inside the loop.
				SysDictModel dictModel = getSysDictModel(config);

				targetModels = findModelByCondition(bwhere,
					tempCtx.getBehavior().getModelTarget(), dictModel, tempCtx,
					tempCtx.getTargetService());

			}

			// The no-target branch still builds one context per row, so actions that create
			// documents get a row-bound context each time.
			if (targetModels == null || targetModels.isEmpty() || noWhereAndTargetModelsIsEmpty) {
				TriggerActionContext ctx = new TriggerActionContext(tempCtx,
					config, noWhereAndTargetModelsIsEmpty ? null : targetModels,
					tempCtx.getTargetService(),
					tempCtx.getPreModelService(), preModel, tempCtx.getCurrentModelDetailRowsMap());

				ctx.setCurrentRow(row);
				ctx.setDetailKey(cDetailKey);
				ctx.setPreModelDetailKey(preModelDetailKey);

				DetailParameterContext detailContext = new DetailParameterContext(null, preModel, null, i, null);
				if (StringUtil.isNotNull(cDetailKey)) {
					detailContext.setCurrentRow(row);
					detailContext.setSubId(cDetailKey);
				}else{
					detailContext.setPreModelRow(row);
					detailContext.setSubId(preModelDetailKey);
				}
				ctx.putPreModel(preModel);
				// 前置查询
				parsePreQuery(tempCtx);
				ctx.setPreQueryMap(tempCtx.getPreQueryMap());
				// Writes the evaluated formula and attachment values into the target parameters of
				// ctx's action config, using this row and the new model that
				// swapScriptVarsByDetail creates because no target is given.
				swapScriptVarsByDetail(ctx, detailContext);
				addToContextAndCommit(ctxList, ctx, tempCtx);

			} else {
				// One context per target document. Each starts with a null target list and gets
				// its single target through putTargetModel.
				int size = targetModels.size();
				for (int j = 0; j < size; j++) {
					TriggerActionContext ctx = new TriggerActionContext(tempCtx,
						config, null,
						tempCtx.getTargetService(),
						tempCtx.getPreModelService(), preModel, tempCtx.getCurrentModelDetailRowsMap());
					ctx.putTargetModel(targetModels.get(j));
					ctx.putPreModel(preModel);
					ctx.setCurrentRow(row);
					ctx.setDetailKey(cDetailKey);
					ctx.setPreModelDetailKey(preModelDetailKey);

					DetailParameterContext detailContext = new DetailParameterContext(null, preModel, null, i, (ModelingAppModelMainBase) targetModels.get(j));
					if (StringUtil.isNotNull(cDetailKey)) {
						detailContext.setCurrentRow(row);
						detailContext.setSubId(cDetailKey);
					}else{
						detailContext.setPreModelRow(row);
						detailContext.setSubId(preModelDetailKey);
					}
					// 前置查询
					parsePreQuery(tempCtx);
					ctx.setPreQueryMap(tempCtx.getPreQueryMap());
					swapScriptVarsByDetail(ctx, detailContext);

					addToContextAndCommit(ctxList, ctx, tempCtx);
				}
			}

		}

		return ctxList;
	}

	/**
	 * Builds a single context from the first detail row only, with the template's whole target
	 * list. It returns null when no detail key is configured or no rows exist. Unlike the other
	 * builders it does not call parsePreQuery, doCommit or the stop check, and it does not set the
	 * row or detail keys on the context itself; the row reaches only the script evaluation.
	 */
	protected TriggerActionContext buildTriggerContextByFirstRow(TriggerActionContext tempCtx,
			 ModelingAppModelMainBase preModel)throws Exception {

		TriggerActionConfig config = tempCtx.getActionConfig();
		String cDetailKey = ModelingFormulaUtil.getDetailKey(config.getTarget());
		String preModelDetailKey = ModelingFormulaUtil.getPreModelDetailKey(config.getTarget());
		if (StringUtil.isNull(cDetailKey) && StringUtil.isNull(preModelDetailKey)) {
			return null;
		}
		List<?> cDetailData = getDetailRows(tempCtx.getCurrentModel(),preModel, cDetailKey, preModelDetailKey,
				tempCtx.getCurrentModelDetailRowsMap());
		if (cDetailData == null || cDetailData.isEmpty()) {
			return null;
		}

		Map<String, Object> row = (Map<String, Object>) cDetailData.get(0);
		TriggerActionContext ctx = new TriggerActionContext(tempCtx,
				config, tempCtx.getTargetModelList(),
				tempCtx.getTargetService(),
				tempCtx.getPreModelService(), preModel, tempCtx.getCurrentModelDetailRowsMap());
		ctx.setPreQueryMap(tempCtx.getPreQueryMap());
		DetailParameterContext detailParameterContext = new DetailParameterContext(null, preModel, null, 0);
		if (StringUtil.isNotNull(cDetailKey)) {
			detailParameterContext.setCurrentRow(row);
			detailParameterContext.setSubId(cDetailKey);
		}else{
			detailParameterContext.setPreModelRow(row);
			detailParameterContext.setSubId(preModelDetailKey);
		}
		swapScriptVarsByDetail(ctx, detailParameterContext);

		return ctx;
	}

	/**
	 * Builds rows × targets contexts. Example: 2 rows and 3 targets give 6 contexts. Each context
	 * carries the full target list, while the script values are computed against target j. tempCtx
	 * must already hold a non-null target list, because its size is read for every row;
	 * getContextListByTarModelWithNoDetailWhere calls this only when targets were found.
	 */
	protected List<TriggerActionContext> buildTriggerContextByAllRow(TriggerActionContext tempCtx,
			 ModelingAppModelMainBase preModel)throws Exception {
		List<TriggerActionContext> contextList = new ArrayList<TriggerActionContext>();
		TriggerActionConfig config = tempCtx.getActionConfig();
		String cDetailKey = ModelingFormulaUtil.getDetailKey(config.getTarget());
		String preModelDetailKey = ModelingFormulaUtil.getPreModelDetailKey(config.getTarget());
		if (StringUtil.isNull(cDetailKey) && StringUtil.isNull(preModelDetailKey)) {
			return contextList;
		}

		List<?> cDetailData = getDetailRows(tempCtx.getCurrentModel(),preModel,
				cDetailKey, preModelDetailKey, tempCtx.getCurrentModelDetailRowsMap());
		if (cDetailData == null || cDetailData.isEmpty()) {
			return contextList;
		}
		Map<String, Object> row = null;
		int size = 0;
		for (int i = 0; i < cDetailData.size(); i++) {
			row = (Map<String, Object>) cDetailData.get(i);
			size = tempCtx.getTargetModelList().size();
			for (int j = 0; j < size; j++) {
				TriggerActionContext ctx = new TriggerActionContext(tempCtx,
						config, tempCtx.getTargetModelList(),
						tempCtx.getTargetService(),
						tempCtx.getPreModelService(), preModel, tempCtx.getCurrentModelDetailRowsMap());

				ctx.setCurrentRow(row);
				ctx.setDetailKey(cDetailKey);
				ctx.setPreModelDetailKey(preModelDetailKey);

				DetailParameterContext detailParameterContext = new DetailParameterContext(null, preModel, null, i, (ModelingAppModelMainBase) tempCtx.getTargetModelList().get(j));
				if (StringUtil.isNotNull(cDetailKey)) {
					detailParameterContext.setCurrentRow(row);
					detailParameterContext.setSubId(cDetailKey);
				}else{
					detailParameterContext.setPreModelRow(row);
					detailParameterContext.setSubId(preModelDetailKey);
				}
				parsePreQuery(tempCtx);
				ctx.setPreQueryMap(tempCtx.getPreQueryMap());
				swapScriptVarsByDetail(ctx, detailParameterContext);

				addToContextAndCommit(contextList, ctx, tempCtx);
			}
		}
		return contextList;
	}

	/**
	 * The cache model of the template is shared with each new context. doCommit runs before the
	 * stop check, and the context is added only if no stop was requested, so a stop aborts the
	 * whole build with a ModelingException. The stop flag is read from tempCtx, not from ctx.
	 */
	private void addToContextAndCommit(List<TriggerActionContext> contextList,
			TriggerActionContext ctx, TriggerActionContext tempCtx) throws Exception {
		ctx.setCacheModel(tempCtx.getCacheModel());
		doCommit(ctx);
		if (tempCtx.isStopRunning()) {
			throw new ModelingException(
					new RuntimeException("手动强制中止触发"),
					"MODELING_BEHAVIOR_MANUAL_STOP_RUNNING");
		}
		contextList.add(ctx);
	}

	/**
	 * Runs one pre-document query per current detail row, with the where-conditions resolved
	 * against that row, and concatenates the results. No duplicates are removed, so a document
	 * matched by two rows appears twice. Only current-model rows are used; a pre-document detail
	 * key is not considered. No detail key or no rows gives an empty list.
	 */
	protected List<IBaseModel> findPreModelsByDetailWhere(TriggerActionContext context,
			PreModelParameter preModelParameter, SysDictModel preDictModel) throws Exception {
		List<IBaseModel> modelList = new ArrayList<IBaseModel>();
		List<Parameter> where = preModelParameter.getPreModelWhere();
		String cDetailKey = ModelingFormulaUtil.getDetailKey(where);
		if (StringUtil.isNull(cDetailKey)) {
			return modelList;
		}
		List<?> cDetailData = getDetailData(context.getCurrentModel(),
				cDetailKey, context.getCurrentModelDetailRowsMap());
		if (cDetailData == null || cDetailData.isEmpty()) {
			return modelList;
		}
		for (int i = 0; i < cDetailData.size(); i++) {
			Map<String, Object> row = (Map<String, Object>) cDetailData.get(i);

			DetailParameterContext detailParameterContext = new DetailParameterContext(context.getCurrentModel(), null, where, i);
			detailParameterContext.setCurrentRow(row);
			// 解析公式控件
			List<Parameter> bwhere = swapWhereDetailParameter(detailParameterContext);

			List<IBaseModel> models = findPreModelByCondition(
					bwhere,preDictModel, context,
					preModelParameter.getPreModelWhereType());
			if (!models.isEmpty()) {
				modelList.addAll(models);
			}
		}
		return modelList;
	}

	/**
	 * Per detail row, resolves the where-conditions and queries targets. When the action has no
	 * target, each row yields one context that holds the query result as its target list, without
	 * script evaluation. Otherwise each found target gets its own context with resolved script
	 * values, or a single context is made when nothing is found. These contexts are only
	 * collected, not committed, parsePreQuery is not called, and the row and detail keys are not
	 * set on the contexts themselves.
	 */
	protected List<TriggerActionContext> buildContextByDetailWhere(
			TriggerActionConfig config, TriggerActionContext context,
			IExtendDataService targetService, SysDictModel targetDict,
			ModelingAppModelMainBase preModel) throws Exception {
		List<TriggerActionContext> ctxList = new ArrayList<TriggerActionContext>();
		List<Parameter> where = config.getWhere();
		String cDetailKey = ModelingFormulaUtil.getDetailKey(where);
		String preModelDetailKey = ModelingFormulaUtil.getPreModelDetailKey(where);
		if (StringUtil.isNull(cDetailKey) && StringUtil.isNull(preModelDetailKey)) {
			return ctxList;
		}

		List<?> cDetailData = getDetailRows(context.getCurrentModel(),preModel,
				cDetailKey, preModelDetailKey, context.getCurrentModelDetailRowsMap());
		if (cDetailData == null || cDetailData.isEmpty()) {
			return ctxList;
		}

		for (int i = 0; i < cDetailData.size(); i++) {
			Map<String, Object> row = (Map<String, Object>) cDetailData.get(i);

			DetailParameterContext detailParameterContext = new DetailParameterContext(context.getCurrentModel(), preModel, where, i);
			if (StringUtil.isNotNull(cDetailKey)) {
				detailParameterContext.setCurrentRow(row);
			}else{
				detailParameterContext.setPreModelRow(row);
			}

			List<Parameter> bwhere = swapWhereDetailParameter(detailParameterContext);

			List<IBaseModel> models = findModelByCondition(bwhere,
					context.getBehavior().getModelTarget(), targetDict, context,targetService);
			// 目标文档为空构建Context
			if (config.noTarget()) {
				TriggerActionContext ctx = new TriggerActionContext(context, config,
						models,targetService, context.getPreModelService(), preModel, context.getCurrentModelDetailRowsMap());
				ctx.putPreModel(preModel);
				ctxList.add(ctx);
			} else {
				// 目标文档不为空
				if (!ArrayUtil.isEmpty(models)) {
					DetailParameterContext detailContext = null;
					for (int j = 0; j < models.size(); j++) {
						TriggerActionContext ctx = new TriggerActionContext(context, config,
								null, targetService, context.getPreModelService(), preModel, context.getCurrentModelDetailRowsMap());
						ctx.putTargetModel(models.get(j));
						ctx.putPreModel(preModel);
						ctx.setPreQueryMap(context.getPreQueryMap());
						detailContext = new DetailParameterContext(null, preModel, null, i, (ModelingAppModelMainBase) models.get(j));
						if (StringUtil.isNotNull(cDetailKey)) {
							detailContext.setCurrentRow(row);
							detailContext.setSubId(cDetailKey);
						}else{
							detailContext.setPreModelRow(row);
							detailContext.setSubId(preModelDetailKey);
						}
						swapScriptVarsByDetail(ctx, detailContext);
						ctxList.add(ctx);
					}
				} else {
					TriggerActionContext ctx = new TriggerActionContext(context, config, models,
							targetService, context.getPreModelService(), preModel, context.getCurrentModelDetailRowsMap());
					ctx.putPreModel(preModel);
					DetailParameterContext detailContext = new DetailParameterContext(null, preModel, null, i);
					if (StringUtil.isNotNull(cDetailKey)) {
						detailContext.setCurrentRow(row);
						detailContext.setSubId(cDetailKey);
					}else{
						detailContext.setPreModelRow(row);
						detailContext.setSubId(preModelDetailKey);
					}
					swapScriptVarsByDetail(ctx, detailContext);
					ctxList.add(ctx);
				}
			}
		}
		return ctxList;
	}

	/**
	 * Evaluates per-row values for the target parameters and stores each result as the parameter's
	 * match value. Every parameter except type "0" is considered. Attachment parameters have their
	 * type replaced with a TextValue built from a timestamped label and "1". Their expression is
	 * skipped unless it contains a dot, and a dotted expression is wrapped in "$" before
	 * evaluation. Type "4" formulas get the same replacement and are evaluated from their own
	 * expression. The target is the detail context's target model, or a new main model when there
	 * is none.
	 */
	void swapScriptVarsByDetail(TriggerActionContext context,
			DetailParameterContext detailContext) throws Exception {

		IBaseModel tModel = detailContext.getTargetModel();
		if (tModel == null) {
			tModel = ModelingFormulaUtil.newMainModel(context);
		}

		// 获取配置中的所有列参数
		List<Parameter> targetList = context.getActionConfig().getTarget();
		Parameter item = null;
		String script = null;
		JSONObject executeJSON = null;
		for (int i = 0; i < targetList.size(); i++) {
			item = targetList.get(i);
			// Type "0" parameters keep the value the target already holds, so they are never
			// evaluated.
			if ("0".equals(item.getType().getValue())) {
				continue;
			}

			item.getId();
			script = null;
			// 附件

			if (item.isAttachmentParameter()) {

				item.setType(new TextValue(
						"附件转固定值" + new Date(), "1"));

				script = item.getExpression().getValue();

				// Undotted attachment expressions stay as plain keys that setAttachmentParameter
				// resolves itself. Example: "detail.file" becomes "$detail.file$" and is
				// evaluated, while "file" is left alone.
				if (script != null && script.indexOf(".") == -1) {
					continue;
				}
				if (script != null && script.indexOf(".") != -1
						&& script.indexOf("$") == -1) {
					script = "$" + script + "$";
				}
			}

			if ("4".equals(item.getType().getValue())) {

				item.setType(new TextValue("公式转固定值"
						+ new Date(), "1"));
				script = item.getExpression().getValue();

			}

			if (StringUtil.isNull(script)) {
				continue;
			}
			// The formula sees the detail table id, the current-model row, the pre-document row,
			// the row index and the pre-query results under these keys. At most one of the two
			// rows is set by the builders.
			executeJSON = new JSONObject();
			// 当前id
			executeJSON.put("subId", detailContext.getSubId());
			// 当前行
			executeJSON.put("currentRows", detailContext.getCurrentRow());
			executeJSON.put("preModelRows", detailContext.getPreModelRow());
			// 第几行
			executeJSON.put("rowIndex", detailContext.getRowIndex());
			// 前置查询
			executeJSON.put("preQueryMap", context.getPreQueryMap());

			Object obj = ModelingFormulaUtil.getValueByExpression(
					context.getCurrentModel(),
					script, tModel, executeJSON, detailContext.getPreModel());

			// A null result sets the type to "3", which setFormParameter treats as an empty value.
			if (obj == null) {
				item.setType(new TextValue("公式执行为空"
						+ new Date(), "3"));
			}
			item.setMatchValue(obj);
			targetList.set(i, item);

		}
		// The list is written back to the config so later readers see the evaluated match values
		// and the replaced types.
		context.getActionConfig().setTarget(targetList);
	}

	/**
	 * Returns copies of the where-conditions with formulas resolved for one row; the items in
	 * whereTargets are not modified here. A type "4" formula that names a detail property (the
	 * script contains no marker text) takes its value straight from the row. Example: keys ["tbl",
	 * "amount"] read row.get("amount"), which is then formatted for the condition field's type.
	 * Any other formula is evaluated with the row and row index. A null list gives an empty
	 * result.
	 */
	protected List<Parameter> swapWhereDetailParameter(
			IBaseModel currentModel,
			List<Parameter> whereTargets,
			Map<String, Object> row,
			Integer rowIndex)
			throws Exception {

		List<Parameter> parameters = new ArrayList<Parameter>();
		if (whereTargets == null) {
			return parameters;
		}
		Parameter item = null;
		Parameter parameter = null;
		String script = null;
		JSONObject executeJSON = null;
		for (int i = 0; i < whereTargets.size(); i++) {
			item = whereTargets.get(i);
			parameter = new Parameter(item);
			parameter.setMatchValue(item.getMatchValue());

			script = null;
			if ("4".equals(item.getType().getValue())) {
				parameter.setType(new TextValue("公式转固定值", "1"));
				script = item.getExpression().getValue();

				String[] pks = ModelingFormulaUtil
						.getDetailPropKeys(script);
				Object matchValue = null;
				// Index 1 of the property keys is the field name inside the row, so the row passed
				// in must belong to the table the script names.
				if (pks != null && !script.contains("建模工具")) {
					Object obj = row.get(pks[1]);
					matchValue = ModelingFormulaUtil.formatValue(obj,
							item.getName().getType());
				} else {
					executeJSON = new JSONObject();
					executeJSON.put("currentRows", row);
					executeJSON.put("rowIndex", rowIndex);
					matchValue = ModelingFormulaUtil.getValueByExpression(
							currentModel, item.getExpression().getValue(),
							null, executeJSON, null);
				}
				parameter.setMatchValue(matchValue);
				parameters.add(parameter);
			} else {
				parameters.add(parameter);
			}
		}
		return parameters;

	}

	/**
	 * Same resolution as the overload above. The row comes from the context: the current-model row
	 * when isCurrentRow() holds, otherwise the pre-document row. The expression path also receives
	 * both rows, the row index and the pre-document.
	 */
	protected List<Parameter> swapWhereDetailParameter(DetailParameterContext detailParameterContext)
			throws Exception {

		List<Parameter> parameters = new ArrayList<Parameter>();
		List<Parameter> whereTargets = detailParameterContext.getWhereTargets();
		if (whereTargets == null) {
			return parameters;
		}
		Parameter item = null;
		Parameter parameter = null;
		String script = null;
		JSONObject executeJSON = null;
		for (int i = 0; i < whereTargets.size(); i++) {
			item = whereTargets.get(i);
			parameter = new Parameter(item);
			parameter.setMatchValue(item.getMatchValue());

			script = null;
			if ("4".equals(item.getType().getValue())) {
				parameter.setType(new TextValue("公式转固定值", "1"));
				script = item.getExpression().getValue();

				String[] pks = ModelingFormulaUtil.getDetailPropKeys(script);
				Object matchValue = null;
				if (pks != null && !script.contains("建模工具")) {
					Map<String, Object> row;
					if (detailParameterContext.isCurrentRow()) {
						row = detailParameterContext.getCurrentRow();
					}else{
						row = detailParameterContext.getPreModelRow();
					}
					Object obj = row.get(pks[1]);
					matchValue = ModelingFormulaUtil.formatValue(obj,
							item.getName().getType());
				} else {
					executeJSON = new JSONObject();
					executeJSON.put("currentRows", detailParameterContext.getCurrentRow());
					executeJSON.put("preModelRows", detailParameterContext.getPreModelRow());
					executeJSON.put("rowIndex", detailParameterContext.getRowIndex());
					matchValue = ModelingFormulaUtil.getValueByExpression(
						detailParameterContext.getCurrentModel(), item.getExpression().getValue(),
						null, executeJSON, detailParameterContext.getPreModel());
				}
				parameter.setMatchValue(matchValue);
				parameters.add(parameter);
			} else {
				parameters.add(parameter);
			}
		}
		return parameters;

	}

	/**
	 * Collects the target documents for a detail-driven action, once per pre-document when the
	 * action has pre-documents, otherwise once. The combined list goes through
	 * ParameterUtil.distinctBaseModels before it is returned. The result is null when there are no
	 * where-conditions and the where type is not "2".
	 */
	protected List<IBaseModel> doDetail(TriggerActionContext context)
			throws Exception {

		TriggerActionConfig config = context.getActionConfig();

		String fdWhereType = context.getBehavior().getFdWhereType();
		if (config.noWhere() && !"2".equals(fdWhereType)) {
			return null;
		}

		// Clears the target parameters on the shared config. After this call, code that iterates
		// this config's target list (setFormParameter, swapScriptVarsByDetail) gets null, so those
		// steps must not follow doDetail on the same config.
		config.setTarget(null);
		context.setActionConfig(config);

		List<IBaseModel> targetMainModels = null;
		List<IBaseModel> targetModelList = null;
		List<IBaseModel> targetModels = new ArrayList<IBaseModel>();
		if (config.hasPreModel()) {
			List<IBaseModel> preModels = getPreModels(context);
			if (preModels != null && !preModels.isEmpty()) {
				for (IBaseModel model : preModels) {
					ModelingAppModelMainBase preModel = (ModelingAppModelMainBase) model;
					targetModelList = findTargetModelForDetail(context, config, preModel);
					if (!targetModelList.isEmpty()) {
						targetModels.addAll(targetModelList);
					}
				}
			}
			// A null or empty pre-document list is recorded as is; no targets are collected in
			// that case.
			context.setPreModelList(preModels);
		} else {
			targetModelList = findTargetModelForDetail(context, config, null);
			if (!targetModelList.isEmpty()) {
				targetModels.addAll(targetModelList);
			}
		}
		targetMainModels = ParameterUtil.distinctBaseModels(targetModels);
		return targetMainModels;
	}

	/**
	 * With detail-based where-conditions, one query runs per detail row, and the results are
	 * appended with possible duplicates, which doDetail then passes through
	 * ParameterUtil.distinctBaseModels. Otherwise the conditions are prepared for the current user
	 * against the current and pre-document, and a single query runs. The second path returns
	 * whatever findModelByCondition returns, which can be null.
	 */
	private List<IBaseModel> findTargetModelForDetail(TriggerActionContext context,
													  TriggerActionConfig config,
													  ModelingAppModelMainBase preModel) throws Exception {
		List<IBaseModel> targetModels = new ArrayList<IBaseModel>();

		if(config.whereIsDetailInparam()){
			String cDetailKey = ModelingFormulaUtil.getDetailKey(config.getWhere());
			String preModelDetailKey = ModelingFormulaUtil.getPreModelDetailKey(config.getWhere());
			if (StringUtil.isNull(cDetailKey) && StringUtil.isNull(preModelDetailKey)) {
				return targetModels;
			}
			List<?> cDetailData = getDetailRows(context.getCurrentModel(),preModel,
					cDetailKey, preModelDetailKey, context.getCurrentModelDetailRowsMap());
			if (cDetailData == null || cDetailData.isEmpty()) {
				return targetModels;
			}
			for (int i = 0; i < cDetailData.size(); i++) {
				Map<String, Object> row = (Map<String, Object>) cDetailData.get(i);

				DetailParameterContext detailParameterContext = new DetailParameterContext(context.getCurrentModel(), preModel, config.getWhere(), i);
				if (StringUtil.isNotNull(cDetailKey)) {
					detailParameterContext.setCurrentRow(row);
				} else{
					detailParameterContext.setPreModelRow(row);
				}

				List<Parameter> bwhere = swapWhereDetailParameter(detailParameterContext);

				SysDictModel dictModel = getSysDictModel(config);

				List<IBaseModel> targetModelList = findModelByCondition(bwhere,
						context.getBehavior().getModelTarget(), dictModel, context,
						context.getTargetService());

				if (targetModelList != null && !targetModelList.isEmpty()) {
					targetModels.addAll(targetModelList);
				}
			}
		}else{
			ParameterUtil.swapConfigByCurrentUser(config, context.getCurrentModel(), preModel);
			SysDictModel dictModel = getSysDictModel(config);
			IExtendDataService targetService = context.getTargetService();
			targetModels = findModelByCondition(config.getWhere(), context.getBehavior().getModelTarget(),
					dictModel, context, targetService);
		}

		return targetModels;
	}

	/**
	 * A null pre-document list means no pre-condition, so one pass runs with a null pre-document.
	 * An empty list produces no contexts at all.
	 */
	protected List<TriggerActionContext> buildContextAndExecution(TriggerActionContext context) throws Exception {
		List<TriggerActionContext> contextList = new ArrayList<>();
		// 找到所有满足前置条件的前置文档
		List<IBaseModel> preModels = getPreModels(context);
		if (preModels == null) {
				contextList.addAll(getContextListByPreModel(context, null));
		}else {
			for (IBaseModel preModel : preModels) {
				contextList.addAll(getContextListByPreModel(context, (ModelingAppModelMainBase) preModel));
			}
		}
		return contextList;
	}

	protected List<TriggerActionContext> getContextListByPreModel(TriggerActionContext context, ModelingAppModelMainBase preModel) throws Exception {
		List<TriggerActionContext> contextList = new ArrayList<>();
		TriggerActionConfig config = context.getActionConfig();
		// Routes to the per-row builder only when where-conditions exist and reference detail
		// parameters; every other case queries targets once.
		if(config.noWhere() || !config.whereIsDetailInparam()){
			// 构建ContextList
			contextList.addAll(getContextListByTarModelWithNoDetailWhere(context, preModel));
		}else{
			contextList.addAll(getContextListByTarModelWithDetailWhere(context, preModel));
		}
		return contextList;
	}

	/**
	 * Resolves the where-conditions per detail row and queries targets for each. The dictionary is
	 * loaded once for all rows. When the action has no target, each row gives one committed
	 * context that holds the query result. Otherwise each found target gets its own committed
	 * context with the row, detail keys, pre-query map and resolved script values, and a row that
	 * finds nothing still gets one context with an empty or null target list.
	 */
	protected List<TriggerActionContext> getContextListByTarModelWithDetailWhere(TriggerActionContext context,
																				 ModelingAppModelMainBase preModel) throws Exception {
		List<TriggerActionContext> ctxList = new ArrayList<TriggerActionContext>();

		TriggerActionConfig config = context.getActionConfig();

		SysDictModel dictModel = getSysDictModel(config);

		IExtendDataService targetService = context.getTargetService();

		List<Parameter> where = config.getWhere();
		String cDetailKey = ModelingFormulaUtil.getDetailKey(where);
		String preModelDetailKey = ModelingFormulaUtil.getPreModelDetailKey(where);
		if (StringUtil.isNull(cDetailKey) && StringUtil.isNull(preModelDetailKey)) {
			return ctxList;
		}

		List<?> cDetailData = getDetailRows(context.getCurrentModel(), preModel, cDetailKey,
				preModelDetailKey, context.getCurrentModelDetailRowsMap());
		if (cDetailData == null || cDetailData.isEmpty()) {
			return ctxList;
		}

		for (int i = 0; i < cDetailData.size(); i++) {
			Map<String, Object> row = (Map<String, Object>) cDetailData.get(i);

			DetailParameterContext detailParameterContext = new DetailParameterContext(context.getCurrentModel(), preModel, where, i);
			if (StringUtil.isNotNull(cDetailKey)) {
				detailParameterContext.setCurrentRow(row);
			}else{
				detailParameterContext.setPreModelRow(row);
			}

			List<Parameter> bwhere = swapWhereDetailParameter(detailParameterContext);

			List<IBaseModel> models = findModelByCondition(bwhere,
					context.getBehavior().getModelTarget(), dictModel, context, targetService);
			// 目标文档为空构建Context
			if (config.noTarget()) {
				TriggerActionContext ctx = new TriggerActionContext(context, config,
						models, targetService, context.getPreModelService(), preModel, context.getCurrentModelDetailRowsMap());
				ctx.putPreModel(preModel);
				addToContextAndCommit(ctxList, ctx, context);

			} else {
				// 目标文档不为空
				if (!ArrayUtil.isEmpty(models)) {
					DetailParameterContext detailContext = null;
					for (int j = 0; j < models.size(); j++) {
						TriggerActionContext ctx = new TriggerActionContext(context, config,
								null, targetService, context.getPreModelService(), preModel, context.getCurrentModelDetailRowsMap());

						ctx.putTargetModel(models.get(j));
						ctx.putPreModel(preModel);

						ctx.setCurrentRow(row);
						ctx.setDetailKey(cDetailKey);
						ctx.setPreModelDetailKey(preModelDetailKey);

						detailContext = new DetailParameterContext(null, preModel, null, i, (ModelingAppModelMainBase) models.get(j));
						if (StringUtil.isNotNull(cDetailKey)) {
							detailContext.setCurrentRow(row);
							detailContext.setSubId(cDetailKey);
						}else{
							detailContext.setPreModelRow(row);
							detailContext.setSubId(preModelDetailKey);
						}
						// 前置查询
						parsePreQuery(context);
						ctx.setPreQueryMap(context.getPreQueryMap());
						swapScriptVarsByDetail(ctx, detailContext);

						addToContextAndCommit(ctxList, ctx, context);
					}
				} else {
					TriggerActionContext ctx = new TriggerActionContext(
							context, config, models, targetService,
							context.getPreModelService(), preModel, context.getCurrentModelDetailRowsMap());

					ctx.putPreModel(preModel);

					ctx.setCurrentRow(row);
					ctx.setDetailKey(cDetailKey);
					ctx.setPreModelDetailKey(preModelDetailKey);

					DetailParameterContext detailContext = new DetailParameterContext(null, preModel, null, i);
					if (StringUtil.isNotNull(cDetailKey)) {
						detailContext.setCurrentRow(row);
						detailContext.setSubId(cDetailKey);
					}else{
						detailContext.setPreModelRow(row);
						detailContext.setSubId(preModelDetailKey);
					}
					// 前置查询
					parsePreQuery(context);
					ctx.setPreQueryMap(context.getPreQueryMap());
					swapScriptVarsByDetail(ctx, detailContext);

					addToContextAndCommit(ctxList, ctx, context);
				}
			}
		}
		return ctxList;
	}

	/**
	 * Queries targets once when there are where-conditions, the where type is ALL, or SQL type is
	 * Y; otherwise the target list stays empty. The result is stored on the template context,
	 * where buildTriggerContextByAllRow reads it. If target parameters use detail rows, the method
	 * builds rows × targets contexts when targets exist, and per-row contexts without a per-row
	 * query when none exist. Otherwise a single committed context holds all targets.
	 */
	protected List<TriggerActionContext> getContextListByTarModelWithNoDetailWhere(TriggerActionContext context,
			ModelingAppModelMainBase preModel) throws Exception {
		List<TriggerActionContext> contextList = new ArrayList<>();

		TriggerActionConfig config = context.getActionConfig();

		String fdWhereType = context.getBehavior().getFdWhereType();

		List<IBaseModel> targetModels = new ArrayList<IBaseModel>();
		SysDictModel dictModel = getSysDictModel(config);
		IExtendDataService targetService = context
				.getTargetService();

		if (!config.noWhere() || ModelingHQLConstant.WHERE_TYPE_ALL.equals(fdWhereType)
				|| ModelingHQLConstant.SQL_WHERE_TYPE_Y.equals(config.getSqlWhereType())) {
			ParameterUtil.swapConfigByCurrentUser(config , context.getCurrentModel(), preModel);
			ParameterUtil.swapFormulaByCurrentUser(config.getSqlParams(), context.getCurrentModel(), preModel);
			targetModels = findModelByCondition(config.getWhere(),
					context.getBehavior().getModelTarget(), dictModel, context,
					targetService);
		}

		// This list may be null when findModelByCondition returns null.
		// buildTriggerContextByDetail treats null like empty.
		context.setTargetModelList(targetModels);
		if (config.targetIsDetailInparam()) {

			// 目标文档有明细表控件参数
			if (targetModels != null && !targetModels.isEmpty()) {
				contextList.addAll(buildTriggerContextByAllRow(context, preModel));
			} else {
				// 目标文档为空根据目标文档中的明细表入参取上下文(context)
				contextList.addAll(buildTriggerContextByDetail(context, false, preModel));
			}

		} else {
			// 目标表单没有明细表入参
			TriggerActionContext ctx = new TriggerActionContext(context, config,
					targetModels, targetService, context.getPreModelService(), preModel, context.getCurrentModelDetailRowsMap());

			ctx.putPreModel(preModel);
			// 前置查询
			parsePreQuery(context);
			ctx.setPreQueryMap(context.getPreQueryMap());
			addToContextAndCommit(contextList, ctx, context);
		}
		return contextList;
	}


	/**
	 * Default accepts every context. addToContextAndCommit ignores the return value, so only a
	 * thrown exception or the stop flag prevents a context from being added.
	 */
	protected boolean doCommit(TriggerActionContext ctx) throws Exception {

		return true;
	}

	/**
	 * 返回null，表示无条件查询，否则就是有前置条件
	 */
	protected List<IBaseModel> getPreModels(TriggerActionContext context)
			throws Exception {
		// With this default, buildContextAndExecution runs a single pass with a null pre-document,
		// and doDetail records a null pre-document list.
		return null;
	}
	/**
	 * The builders ignore this return value and read getPreQueryMap() from the context right after
	 * the call, so overrides must store their results on the context passed in.
	 */
	protected Map<String, Object> parsePreQuery(TriggerActionContext context)
			throws Exception {
		return null;
	}


	public List<IBaseModel> findModelByCondition(List<Parameter> whereList,
												 ModelingAppModel modelingAppModel,
												 SysDictModel targetDict,
												 TriggerActionContext context,
												 IBaseService baseService)
			throws Exception {
		TriggerActionConfig config = context.getActionConfig();
		// Returns null rather than an empty list when SQL type is N, the where type is not ALL and
		// no where-conditions exist. Callers must handle null.
		if (ModelingHQLConstant.SQL_WHERE_TYPE_N.equals(config.getSqlWhereType())
				&& !ModelingHQLConstant.WHERE_TYPE_ALL.equals(config.getWhereType())
				&& config.noWhere()) {
			return null;
		}
		// The HQL is built from the where list, the target dictionary, the config's where type and
		// its SQL block and parameters, then run through the service passed in. The target app
		// model is passed to the HQL context's constructor.
		ModelingParamHqlContext paramHqlContext = new ModelingParamHqlContext(modelingAppModel);
		paramHqlContext.setWhereParameterList(whereList);
		paramHqlContext.setDictModel(targetDict);
		paramHqlContext.setWhereType(config.getWhereType());
		paramHqlContext.setContextSource("trigger");
		paramHqlContext.setSqlWhereBlock(config.getSqlWhere());
		paramHqlContext.setSqlWhereType(config.getSqlWhereType());
		paramHqlContext.setSqlParams(config.getSqlParams());

		HQLInfo hqlInfo = paramHqlContext.buildHql();

		return baseService.findList(hqlInfo);
	}

	public List<IBaseModel> findPreModelByCondition(List<Parameter> whereList,
													SysDictModel preDict,
													TriggerActionContext context,
													String fdWhereType)
			throws Exception {

		TriggerActionConfig config = context.getActionConfig();
		List<IBaseModel> preModelList = new ArrayList<IBaseModel>();

		// Unlike the target query, this method always returns a list, empty when the action has no
		// pre-document and the type is not ALL.
		if (config.noPreModel() && !ModelingHQLConstant.WHERE_TYPE_ALL.equals(fdWhereType)) {
			return preModelList;
		}

		ModelingAppModel modelingAppModel = context.getBehavior().getModelPre();

		IBaseService baseService = context.getPreModelService();

		// The pre-document query uses the behavior's pre-document app and the context's
		// pre-document service with the given where type. No SQL block or SQL parameters are
		// applied here.
		ModelingParamHqlContext paramHqlContext = new ModelingParamHqlContext(modelingAppModel);
		paramHqlContext.setWhereParameterList(whereList);
		paramHqlContext.setDictModel(preDict);
		paramHqlContext.setWhereType(fdWhereType);
		paramHqlContext.setContextSource("trigger");
		HQLInfo hqlInfo = paramHqlContext.buildHql();

		List list = baseService.findList(hqlInfo);
		if (list != null && !list.isEmpty()) {
			preModelList.addAll(list);
		}

		return preModelList;
	}
}
