/*
 * Fills a target form with values computed from a source record when a modeling operation opens a
 * new view. setFormData reads the operation id and the source record id or ids from the request,
 * builds one TriggerActionContext per source record from the operation's "viewNew" JSON, and
 * stores the contexts and the source data dictionary as request attributes. setAttachmentData and
 * setDetailData only read those attributes, so setFormData must run first in the same request;
 * when the attributes are absent they return without doing anything. Detail values become rows in
 * the form's ExtendDataFormInfo, and attachments are cloned into the form's attachment forms.
 */
package com.selnotix.kmss.sys.modeling.main.service.operation;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.attachment.forms.AttachmentDetailsForm;
import com.selnotix.kmss.sys.attachment.forms.IAttachmentForm;
import com.selnotix.kmss.sys.attachment.model.IAttachment;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendSimpleProperty;
import com.selnotix.kmss.sys.metadata.forms.ExtendDataFormInfo;
import com.selnotix.kmss.sys.modeling.base.model.SysModelingOperation;
import com.selnotix.kmss.sys.modeling.base.util.ModelingFormulaUtil;
import com.selnotix.kmss.sys.modeling.base.util.jmodel.basic.MetaData;
import com.selnotix.kmss.sys.modeling.base.util.jmodel.basic.Parameter;
import com.selnotix.kmss.sys.modeling.base.util.jmodel.basic.TextValue;
import com.selnotix.kmss.sys.modeling.base.util.jmodel.config.DetailParameter;
import com.selnotix.kmss.sys.modeling.main.forms.ModelingAppModelMainBaseForm;
import com.selnotix.kmss.sys.modeling.main.model.ModelingAppModelMainBase;
import com.selnotix.kmss.sys.modeling.main.service.action.AbstractBizTriggerAction;
import com.selnotix.kmss.sys.modeling.main.service.action.TriggerActionConfig;
import com.selnotix.kmss.sys.modeling.main.service.context.TriggerActionContext;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.NumberUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * doExecute is empty, so this action does its work through the load methods called per request
 * rather than through the trigger execution path.
 */
public class BizTriggerLoadDataImp extends AbstractBizTriggerAction
		implements
			IBizTriggerLoadData {

	/**
	 * Resolved lazily by getBizTriggerOperation on first use and then reused for later calls on
	 * this instance.
	 */
	private IBizTriggerOperation bizTriggerOperation;

	/**
	 * Returns true only when both fdOprId and incFdId are present in the parameter map and not
	 * null or empty as judged by StringUtil.isNull. The containsKey test is kept separate so that
	 * a parameter sent with an empty value is rejected just like a missing one.
	 */
	private boolean check(RequestContext requestContext) {
		if (!requestContext.getParameterMap()
				.containsKey("fdOprId")) {
			return false;
		}
		if (StringUtil.isNull(
				requestContext.getParameter("fdOprId"))) {
			return false;
		}

		if (!requestContext.getParameterMap()
				.containsKey("incFdId")) {
			return false;
		}
		if (StringUtil.isNull(
				requestContext.getParameter("incFdId"))) {
			return false;
		}

		return true;
	}

	@Override
	public void setFormData(RequestContext requestContext)
			throws Exception {
		// Without both ids no context can be built, so nothing is stored in the request and the
		// later load calls also find nothing to do.
		if (!check(requestContext)) {
			return;
		}
		TriggerActionContext context = buildContext(requestContext);
		if (context == null) {
			return;
		}
		if (logger.isDebugEnabled()) {
			logger.debug("加载表单参数");
		}
		// The first argument is passed as null; the context built above is also stored under
		// MODELING_TRIGGER_ACTION_CTX, which is what the attachment and detail loads read later.
		setFormParameter(null, context, requestContext);
	}

	@Override
	public void setAttachmentData(RequestContext requestContext,
			IExtendForm form) throws Exception {
		if (!check(requestContext)) {
			return;
		}
		// Reuses the context stored by buildContext instead of building it again, so the source
		// record is loaded only once per request.
		TriggerActionContext context = (TriggerActionContext) requestContext
				.getAttribute(
						"MODELING_TRIGGER_ACTION_CTX");
		if (context == null || context.getActionConfig() == null) {
			return;
		}
		if (logger.isDebugEnabled()) {
			logger.debug("加载表单附件");
		}
		// Handles only the main-table targets of the primary context; detail-table attachments are
		// copied by setDetailData.
		setAttachmentParameter(context, requestContext, form);
	}

	/**
	 * Unlike the other two load methods this one does not call check, and relies on the context
	 * attributes alone. The primary context is applied first with merge off, so its rows start at
	 * index 0. Each extra context from the list attribute is then applied with merge on, so its
	 * rows are appended after the rows already in the form.
	 */
	@Override
	public void setDetailData(RequestContext requestContext,
			IExtendForm form) throws Exception {
		TriggerActionContext context = (TriggerActionContext) requestContext
				.getAttribute(
						"MODELING_TRIGGER_ACTION_CTX");
		setDetailData(false, context, form, requestContext);
		// The list attribute is only set when several source ids were sent in merge mode; in any
		// other case it is null and only the primary context is applied.
		List<TriggerActionContext> contexts = (List<TriggerActionContext>) requestContext
				.getAttribute(
						"MODELING_TRIGGER_ACTION_CTX_LIST");
		if (contexts == null || contexts.isEmpty()) {
			return;
		}
		for(int i =0; i < contexts.size(); i++){
			setDetailData(true, contexts.get(i), form, requestContext);
		}
	}
	
	/**
	 * Applies one context's detail parameters in two passes over the same targets. The first pass
	 * fixes the starting row per detail table and writes attachments and multi-row list values.
	 * The second pass writes single values and organization lists. The order matters:
	 * setDetailDataWidthSingle fills a column across every row from the start index to the end, so
	 * the rows created by the first pass must already exist. For example, a 3-item list written
	 * from row 0 creates rows 0 to 2, and a single value "A" is then copied into all three rows.
	 */
	private void setDetailData(boolean isNewViewAddTypeMerge, TriggerActionContext context, IExtendForm form, RequestContext requestContext) throws Exception{
		if (context == null || context.getActionConfig() == null) {
			return;
		}
		List<DetailParameter> detail = context.getActionConfig().getDetail();
		if (ArrayUtil.isEmpty(detail)) {
			return;
		}
		int sublistIndex = 0;
		// Maps a detail table id, which is the part of the target field id before the first dot,
		// to the row where this context's rows begin.
		Map<String, Integer> indexMap = new HashMap<String, Integer>();
		MetaData nameMetaData = null;
		String[] nameFieldSplit = null;
		for (int i = 0; i < detail.size(); i++) {
			for (Parameter param : detail.get(i).getTarget()) {
				nameMetaData = param.getName();
				nameFieldSplit = nameMetaData.getValue().split("\\.");
				// In merge mode the start row is read once per table, the first time it is seen,
				// and is then reused for every column of that table. With merge off the map stays
				// empty, so every table starts at row 0. For example, if table dt already has 4
				// rows from the primary context, every column of a later context starts writing at
				// row 4.
				if(isNewViewAddTypeMerge && !indexMap.containsKey(nameFieldSplit[0])){
					//新增合并模式下,首次遇到该明细表时计算已存在的行索引
					sublistIndex = getSublistIndex(form, param);
					indexMap.put(nameFieldSplit[0], sublistIndex);
				}else{
					sublistIndex = indexMap.get(nameFieldSplit[0]) == null ? 0 : indexMap.get(nameFieldSplit[0]);
				}
				
				// The attachment copy always runs in the first pass, and its return value is
				// ignored here.
				if (param.isAttachmentParameter()) {
					setDetailAttachmentParameter(sublistIndex,context,param,form);
				} else if(param.getMatchValue() instanceof List){
					List matchValueList = (List)param.getMatchValue();
					// Lists of organization elements are skipped in this pass; they are stored as
					// a single joined cell value in the second pass instead of one row per
					// element. An empty or null list is written by neither pass.
					if (matchValueList!=null&&!matchValueList.isEmpty()&&!(matchValueList.get(0) instanceof SysOrgElement)) {
						setDetailDataWidthList(sublistIndex, param, form, requestContext);
					}
				}
			}
		}

		// The second pass reads the start rows recorded by the first pass and never updates the
		// map.
		for (int i = 0; i < detail.size(); i++) {
			for (Parameter param : detail.get(i).getTarget()) {
				nameFieldSplit = param.getName().getValue().split("\\.");
				sublistIndex = indexMap.get(nameFieldSplit[0]) == null ? 0 : indexMap.get(nameFieldSplit[0]);
				if (param.isAttachmentParameter()) {
					// 附件已在上面处理
				} else if(param.getMatchValue() instanceof List){
					List matchValueList = (List)param.getMatchValue();
                    // Organization lists reach setDetailDataWidthSingle, where the organization
                    // branch joins every element into one id and name map per row.
                    if (matchValueList!=null&&!matchValueList.isEmpty()&&matchValueList.get(0) instanceof SysOrgElement) {
                    	setDetailDataWidthSingle(sublistIndex,param,form,requestContext);
					}
				}else{
					// Any non-list value, including null, is written by the single-value writer.
					setDetailDataWidthSingle(sublistIndex,param,form,requestContext);
				}
			}
		}
	}

	/**
	 * <p>
	 * 查询已存在的行索引
	 * </p>
	 * @param form
	 * @param param
	 * @return
	 */
	private int getSublistIndex(IExtendForm form, Parameter param) {
		// Returns the current row count of the detail table named by the part of the target field
		// id before the first dot. It returns 0 when the form data has no entry for that table,
		// when the entry is not a List, or when the list is empty, so new rows start either after
		// the last existing row or at the top. For example, a table holding 3 rows gives 3, and
		// the next row written lands at index 3.
		Map<String, Object> formData = null;
		ModelingAppModelMainBaseForm baseForm = (ModelingAppModelMainBaseForm) form;
		ExtendDataFormInfo extendDataFormInfo = baseForm.getExtendDataFormInfo();
		formData = extendDataFormInfo.getFormData();
		List sublist = null;
		int sublistIndex = 0;
		MetaData nameMetaData = param.getName();
		String[] nameFieldSplit = nameMetaData.getValue().split("\\.");
		//formData 存放明细表数据的Map
		if (formData.containsKey(nameFieldSplit[0])
				&& formData.get(nameFieldSplit[0]) instanceof List) {
			sublist = (List) formData.get(nameFieldSplit[0]);
		}
		if (sublist != null && !sublist.isEmpty()) {
			sublistIndex = sublist.size();
		} else {
			sublistIndex = 0;
		}
		return sublistIndex;
	}

	@Override
	public void doExecute(TriggerActionContext context)
			throws Exception {

	}

	protected IBizTriggerOperation getBizTriggerOperation() {
		// Looked up by bean name from the Spring context and kept in the field, so later calls
		// skip the lookup.
		if (bizTriggerOperation == null) {
			bizTriggerOperation = (IBizTriggerOperation) SpringBeanUtil
					.getBean("bizTriggerOperation");
		}
		return bizTriggerOperation;
	}

	private TriggerActionContext buildContext(
			RequestContext requestContext) throws Exception {
		SysModelingOperation operation = getBizTriggerOperation()
				.getOperationById(requestContext.getParameter("fdOprId"));
		// Operations without input parameters, or whose JSON has no "viewNew" entry, produce no
		// context, and setFormData then stops without loading anything.
		if (StringUtil.isNull(operation.getFdInParam())) {
			return null;
		}
		JSONObject inp = JSONObject.parseObject(operation.getFdInParam());
		if (!inp.containsKey("viewNew")) {
			return null;
		}
		String incFdId = requestContext.getParameter("incFdId");
		// The dictionary model is that of the operation's main model, the same model the source
		// records are read from. It is stored before the per-record contexts are built because the
		// inner buildContext reads it from the request to find the service that loads each record.
		SysDictModel dictModel = SysDataDict.getInstance().getModel(operation
				.getModelMain().getFdMainModelName());
		requestContext.setAttribute(
				"MODELING_TRIGGER_ACTION_DICT", dictModel);
		// incFdId can carry several ids separated by ";". When newViewAddType is "1" and there are
		// at least two ids, the first becomes the primary context and the rest go, in order, into
		// the list attribute. For example, "a;b;c" gives primary a and list [b, c]. In every other
		// case the whole string is used as one id.
		String[] incFdIdSplit = incFdId.split(";");
		TriggerActionContext triggerActionContext = null;
		if("1".equals(inp.getString("newViewAddType")) && incFdIdSplit.length > 1) {
			triggerActionContext = buildContext(incFdIdSplit[0],operation,inp,requestContext);
			List<TriggerActionContext> triggerActionContexts = new ArrayList<TriggerActionContext>();
			for(int i =1; i < incFdIdSplit.length; i++) {
				triggerActionContexts.add(buildContext(incFdIdSplit[i],operation,inp,requestContext));
			}
			requestContext.setAttribute(
					"MODELING_TRIGGER_ACTION_CTX_LIST",
					triggerActionContexts);
		} else {
			triggerActionContext = buildContext(incFdId,operation,inp,requestContext);
		}
		// The primary context is stored even when a later step fails to find a record, so the
		// attachment and detail loads see the same object that setFormData used.
		requestContext.setAttribute("MODELING_TRIGGER_ACTION_CTX", triggerActionContext);
		return triggerActionContext;
	}

	@SuppressWarnings("rawtypes")
	private TriggerActionContext buildContext(String incFdId, SysModelingOperation operation, JSONObject inParam,
			RequestContext requestContext) throws Exception {
		JSONArray array = inParam.getJSONArray("viewNew");
		TriggerActionConfig config = new TriggerActionConfig();
		if (operation.getViewModel() != null) {
			config.setTargetAppModelName(
					operation.getViewModel().getFdMainModelName());
			config.setTargetMainModelName(
					ModelUtil.getModelClassName(operation.getViewModel()));
			config.setTargetAppModelId(operation.getViewModel().getFdId());
		} else {
			config.setTargetMainModelName(inParam.getString("viewModelName"));
			config.setTargetAppModelId(inParam.getString("viewModelId"));
		}
		SysDictModel dictModel = (SysDictModel) requestContext
				.getAttribute("MODELING_TRIGGER_ACTION_DICT");
		IBaseService targetService = (IBaseService) SpringBeanUtil
				.getBean(dictModel.getServiceBean());
		IBaseModel model = null;
		// An empty id or the literal string "null" means there is no saved source record, so a new
		// unsaved main model is created and expressions are evaluated against it instead of a
		// loaded record.
		if (StringUtil.isNull(incFdId) || "null".equals(incFdId)) {
			model = ModelingFormulaUtil
					.newMainModel(operation.getModelMain().getFdMainModelName(),
							operation.getModelMain().getFdId());
		} else {
			model = targetService.findByPrimaryKey(incFdId);
		}
		List<Parameter> target = new ArrayList<>();
		Map<String, List<Parameter>> detailTargetMap = new HashMap<>();
		for (int i = 0; i < array.size(); i++) {
			JSONObject obj = array.getJSONObject(i);
			String fieldId = obj.getString("ele");
			Parameter parameter = new Parameter();
			MetaData name = new MetaData("", fieldId,
					obj.getJSONObject("name").getString("type"), "");
			parameter.setName(name);
			// Every parameter built here gets the same type with value "2", so the "0" checks in
			// the attachment methods never skip a parameter coming from this method.
			TextValue type = new TextValue("公式定义", "2");
			parameter.setType(type);

			TextValue expression = JSONObject.toJavaObject(
					obj.getJSONObject("expression"), TextValue.class);
			parameter.setExpression(expression);
			//设置附件参数不需要值
			Object matchValue = null;
			// Attachment fields keep a null value; the attachment methods copy them later by using
			// the expression value as an attachment key.
			if (!"Attachment".equals(name.getType())) {
				matchValue = ModelingFormulaUtil.getValueByExpression(model,
						parameter.getExpression().getValue());
			}
			parameter.setMatchValue(matchValue);
			// A target field id containing a dot names a detail column as table.column; such
			// parameters are grouped by table id, and all others become main-table targets.
			if (fieldId.indexOf('.') > -1) {
				// 明细表
				String[] fieldIds = fieldId.split("\\.");
				List<Parameter> detailTargetList = new ArrayList<>();
				if (detailTargetMap.containsKey(fieldIds[0])) {
					detailTargetList = detailTargetMap.get(fieldIds[0]);
				}
				detailTargetList.add(parameter);
				detailTargetMap.put(fieldIds[0], detailTargetList);
			} else {
				target.add(parameter);
			}
		}
		
		// The detail list is built from a HashMap key set, so the order of tables does not follow
		// the order in the "viewNew" array; within a table, columns keep the array order. When
		// there are no detail fields, no detail list is set, and setDetailData returns early.
		if (!detailTargetMap.isEmpty()) {
			List<DetailParameter> detail = new ArrayList<>();
			for (String detailId : detailTargetMap.keySet()) {
				DetailParameter dp = new DetailParameter();
				dp.setName(detailId);
				dp.setTarget(detailTargetMap.get(detailId));
				detail.add(dp);
			}
			config.setDetail(detail);
		}
		
		config.setTarget(target);
		if (logger.isDebugEnabled()) {
			logger.debug(new StringBuilder("load params:")
					.append(config.toString()).toString());
		}
		TriggerActionContext context = new TriggerActionContext();
		// The cast requires the source model to be a ModelingAppModelMainBase, otherwise a
		// ClassCastException is thrown here.
		context.setCurrentModel((ModelingAppModelMainBase) model);
		context.setActionConfig(config);
		return context;
	}

	
	/**
	 * 设置明细表数据 --MatchValue 为单值
	 * @param sublistIndex
	 * @param param
	 * @param form
	 * @param requestContext
	 * @throws Exception
	 */
	@SuppressWarnings({"rawtypes", "unchecked"})
	private void setDetailDataWidthSingle(int sublistIndex,Parameter param, IExtendForm form, RequestContext requestContext) throws Exception{
			// Writes one computed value into column nameFieldSplit[1] of the detail table
			// nameFieldSplit[0], using keys of the form table.row.column such as "dt.2.col". When
			// the table already has rows from sublistIndex onward, the same value goes into every
			// one of those rows. Otherwise it goes only into row sublistIndex, which for an empty
			// table is row 0.
			ModelingAppModelMainBaseForm baseForm = (ModelingAppModelMainBaseForm) form;
			ExtendDataFormInfo extendDataFormInfo = baseForm
					.getExtendDataFormInfo();
			MetaData nameMetaData = param.getName();
			String[] nameFieldSplit = nameMetaData.getValue().split("\\.");
			Map<String, Object> formData = extendDataFormInfo.getFormData();
			List sublist = null;
			if (formData.containsKey(nameFieldSplit[0])
					&& formData.get(nameFieldSplit[0]) instanceof List) {
				sublist = (List) formData.get(nameFieldSplit[0]);
			}
			SysDictModel sysDictModel = (SysDictModel) requestContext.getAttribute("MODELING_TRIGGER_ACTION_DICT");
			/**
			 *  明细表中已存在行时,从sublistIndex起将所有行的同一列都放入配置值
			 */
			if (sublist != null && !sublist.isEmpty() && sublistIndex < sublist.size()) {
				for (int j = sublistIndex; j < sublist.size(); j++) {
					// Branch order is significant: the value's runtime type is tested before the
					// field's declared type, so an organization field whose value is a Map or a
					// String takes the earlier branches.
					if (param.getMatchValue() instanceof Map) {
						setDetailWithValue(extendDataFormInfo,
								nameFieldSplit[0], j, nameFieldSplit[1],
								param.getMatchValue());
					} else if( param.getMatchValue() instanceof String){
						extendDataFormInfo.setValue(
								nameFieldSplit[0] + "." + j + "."
										+ nameFieldSplit[1],
								param.getMatchValueString());
					} else if(param.getMatchValue() instanceof Date){
						// Dates are written as text in DateUtil.PATTERN_DATETIME rather than as
						// Date objects.
						extendDataFormInfo.setValue(
								nameFieldSplit[0] + "." + j + "."
										+ nameFieldSplit[1],
								DateUtil.convertDateToString(
										(Date) param.getMatchValue(),
										DateUtil.PATTERN_DATETIME));
					} else if (param.getMatchValue() instanceof Double) {
						//判断是否为数字类型扩展字段
						SysDictCommonProperty property = sysDictModel.getPropertyMap().get(param.getName());
						if(property instanceof SysDictExtendSimpleProperty){
							SysDictExtendSimpleProperty esp = (SysDictExtendSimpleProperty) property;
							int scale = esp.getScale();
							// A scale of -1 is treated as no fixed precision: the number is
							// written through toSimpleString instead of being rounded to that many
							// decimals.
							if(scale != -1){
								//拼接前端所需数据
								extendDataFormInfo.setValue(
										nameFieldSplit[0] + "." + j + "."
												+ nameFieldSplit[1],
										NumberUtil.roundDecimal((Double)param.getMatchValue(),scale));
							}else{
								extendDataFormInfo.setValue(
										nameFieldSplit[0] + "." + j + "."
												+ nameFieldSplit[1],
										NumberUtil.toSimpleString((Double)param.getMatchValue()));
							}
							
						}else{
							extendDataFormInfo.setValue(
									nameFieldSplit[0] + "." + j + "."
											+ nameFieldSplit[1],
									NumberUtil.toSimpleString((Double)param.getMatchValue()));
						}
					}else if (param.getName().getType().contains("com.selnotix.kmss.sys.organization")) {   //兼容组织元素
						// A null organization value leaves the cell untouched instead of writing
						// an empty id and name map.
						if(param.getMatchValue()!=null){
							Map<String, Object> valueMap = getSysOrgElementValueMap(param);
							setDetailWithValue(extendDataFormInfo,
									nameFieldSplit[0], j, nameFieldSplit[1],
									valueMap);
						}
					}else{
						extendDataFormInfo.setValue(
								nameFieldSplit[0] + "." + j + "."
										+ nameFieldSplit[1],
								param.getMatchValueString());
					}
				}
			} else {
				// Same type dispatch as the loop above, but for a single row at sublistIndex.
				if (param.getMatchValue() instanceof Map) {
					setDetailWithValue(extendDataFormInfo,
							nameFieldSplit[0], sublistIndex,
							nameFieldSplit[1], param.getMatchValue());
				} else if(param.getMatchValue() instanceof String){
					extendDataFormInfo.setValue(
							nameFieldSplit[0] + "." + sublistIndex + "."
									+ nameFieldSplit[1],
							param.getMatchValueString());
				} else if(param.getMatchValue() instanceof Date){
					extendDataFormInfo.setValue(nameFieldSplit[0] + "."
							+ sublistIndex + "." + nameFieldSplit[1],
							DateUtil.convertDateToString(
									(Date) param.getMatchValue(),
									DateUtil.PATTERN_DATETIME));
				} else if (param.getMatchValue() instanceof Double) {
					//判断是否为数字类型扩展字段
					SysDictCommonProperty property = sysDictModel.getPropertyMap().get(param.getName());
					if(property instanceof SysDictExtendSimpleProperty){
						SysDictExtendSimpleProperty esp = (SysDictExtendSimpleProperty) property;
						int scale = esp.getScale();
						
						if(scale != -1){
							//拼接前端所需数据
							extendDataFormInfo.setValue(
									nameFieldSplit[0] + "." + sublistIndex + "."
											+ nameFieldSplit[1],
											NumberUtil.roundDecimal((Double)param.getMatchValue(),scale));
						}else{
							extendDataFormInfo.setValue(
									nameFieldSplit[0] + "." + sublistIndex + "."
											+ nameFieldSplit[1],
											NumberUtil.toSimpleString((Double)param.getMatchValue()));
						}
						
					}else{
						extendDataFormInfo.setValue(
								nameFieldSplit[0] + "." + sublistIndex + "."
										+ nameFieldSplit[1],
										NumberUtil.toSimpleString((Double)param.getMatchValue()));
					}
					
				} else if (param.getName().getType().contains("com.selnotix.kmss.sys.organization")) {   //兼容组织元素
					if(param.getMatchValue()!=null){
						Map<String, Object> valueMap = getSysOrgElementValueMap(param);
						setDetailWithValue(extendDataFormInfo,
								nameFieldSplit[0], sublistIndex, nameFieldSplit[1],
								valueMap);
					}
				}else{
					extendDataFormInfo.setValue(
							nameFieldSplit[0] + "." + sublistIndex + "."
									+ nameFieldSplit[1],
							param.getMatchValueString());
				}
			}
	}
	
	/**
	 * Builds the id and name map used for organization cells. For a list of SysOrgElement the ids
	 * and names are joined with ";" in list order; for example, elements with ids 1 and 2 and
	 * names A and B give id "1;2" and name "A;B". A Map item replaces both values with its own id
	 * and name. A single SysOrgElement gives its own id and name, and any other value, or a field
	 * whose type is not an organization type, gives an empty map.
	 */
	private HashMap getSysOrgElementValueMap(Parameter param) {
		HashMap<String, Object> valueMap = new HashMap<String, Object>();
		if (param.getName().getType().contains("com.selnotix.kmss.sys.organization") && param.getMatchValue()!=null) {
			if (param.getMatchValue() instanceof List) {
				List matchValue = (List)param.getMatchValue();
				for(int i=0;i<matchValue.size();i++){
					if(matchValue.get(i) instanceof Map){
						// Map items are cast to HashMap, so another Map implementation in the list
						// would throw a ClassCastException here.
						HashMap hashMap = (HashMap)matchValue.get(i);
						valueMap.put("id", hashMap.get("id"));
						valueMap.put("name", hashMap.get("name"));
					}else if(matchValue.get(i) instanceof SysOrgElement){
						SysOrgElement sysOrgElement = (SysOrgElement)matchValue.get(i);
						if(valueMap.containsKey("id")){
							valueMap.put("id", valueMap.get("id")+";"+sysOrgElement.getFdId());
							valueMap.put("name", valueMap.get("name")+";"+sysOrgElement.getFdName());
						}else{
							valueMap.put("id", sysOrgElement.getFdId());
							valueMap.put("name", sysOrgElement.getFdName());
						}
					}
				}
				return valueMap;
			}else if(param.getMatchValue() instanceof SysOrgElement){
				SysOrgElement sysOrgElement = (SysOrgElement)param.getMatchValue();
				valueMap.put("id", sysOrgElement.getFdId());
				valueMap.put("name", sysOrgElement.getFdName());
			}
		}
		return valueMap;
	}

	/**
	 * 设置明细表数据 --MatchValue 为list
	 * @param sublistIndex
	 * @param param
	 * @param form
	 * @param requestContext
	 */
	@SuppressWarnings({"rawtypes"})
	private void setDetailDataWidthList(int sublistIndex,
			Parameter param, IExtendForm form, RequestContext requestContext) throws Exception {
			// Writes one list element per row: element j goes to row j + sublistIndex of the table
			// named before the dot. For example, a list [x, y] with sublistIndex 3 fills rows 3
			// and 4. The per-element type dispatch matches setDetailDataWidthSingle, and a null or
			// empty list writes nothing.
			List matchValueList = (List) param.getMatchValue();
			if (matchValueList != null && !matchValueList.isEmpty()) {
				ModelingAppModelMainBaseForm baseForm = (ModelingAppModelMainBaseForm) form;
				ExtendDataFormInfo extendDataFormInfo = baseForm
						.getExtendDataFormInfo();
				MetaData nameMetaData = param.getName();
				String[] nameFieldSplit = nameMetaData.getValue().split("\\.");
				String matchValueString = null;
				SysDictModel sysDictModel = (SysDictModel) requestContext.getAttribute("MODELING_TRIGGER_ACTION_DICT");
				for (int j = 0; j < matchValueList.size(); j++) {
					if (matchValueList.get(j) instanceof Map) {
						// setDetailWithValue creates the row map when the row does not exist yet,
						// which is how the first pass adds new rows to the table.
						setDetailWithValue(extendDataFormInfo,
								nameFieldSplit[0], j + sublistIndex,
								nameFieldSplit[1], matchValueList.get(j));
					} else if(matchValueList.get(j) instanceof String){
						matchValueString = matchValueList.get(j) == null?null:matchValueList.get(j).toString();
						extendDataFormInfo.setValue(
								nameFieldSplit[0] + "." + (j + sublistIndex)
										+ "." + nameFieldSplit[1],
								matchValueString);
					} else if(matchValueList.get(j) instanceof Date){
						extendDataFormInfo.setValue(
								nameFieldSplit[0] + "." + (j + sublistIndex)
										+ "." + nameFieldSplit[1],
								DateUtil.convertDateToString(
										(Date) matchValueList.get(j),
										DateUtil.PATTERN_DATETIME));
					} else if (matchValueList.get(j) instanceof Double) {
						//判断是否为数字类型扩展字段
						SysDictCommonProperty property = sysDictModel.getPropertyMap().get(param.getName());
						if(property instanceof SysDictExtendSimpleProperty){
							SysDictExtendSimpleProperty esp = (SysDictExtendSimpleProperty) property;
							int scale = esp.getScale();
							if(scale != -1){
								//拼接前端所需数据
								extendDataFormInfo.setValue(
										nameFieldSplit[0] + "." + (j + sublistIndex)
												+ "." + nameFieldSplit[1],
										NumberUtil.roundDecimal((Double)matchValueList.get(j),scale));
							}else{
								extendDataFormInfo.setValue(
										nameFieldSplit[0] + "." + (j + sublistIndex)
												+ "." + nameFieldSplit[1],
										NumberUtil.toSimpleString((Double)matchValueList.get(j)));
							}
						}else{
							extendDataFormInfo.setValue(
									nameFieldSplit[0] + "." + (j + sublistIndex)
											+ "." + nameFieldSplit[1],
									NumberUtil.toSimpleString((Double)matchValueList.get(j)));
						}
					}else if (param.getName().getType().contains("com.selnotix.kmss.sys.organization")) {   //兼容组织元素
						if(param.getMatchValue()!=null){
							Map<String, Object> valueMap = getSysOrgElementValueMap(param);
							setDetailWithValue(extendDataFormInfo,
									nameFieldSplit[0], j + sublistIndex, nameFieldSplit[1],
									valueMap);
						}
					} else{
						matchValueString = matchValueList.get(j) == null?null:matchValueList.get(j).toString();
						extendDataFormInfo.setValue(
								nameFieldSplit[0] + "." + (j + sublistIndex)
										+ "." + nameFieldSplit[1],
								matchValueString);
					}
				}
			}
	}

	@SuppressWarnings({"rawtypes","unchecked"})
	private void setDetailWithValue(ExtendDataFormInfo extendDataFormInfo,
			String filedName, int index, String subFiledName, Object value) {
		// Stores value under subFiledName in row index of the named detail table, creating the
		// table list when it is missing or not a List. An existing row map is updated in place;
		// otherwise a new row is appended. Because the append goes to the end of the list, an
		// index past the end lands at the current size: with 2 rows and index 5, the new row
		// becomes row 2.
		Map<String, Object> formData = extendDataFormInfo.getFormData();
		List sublist = null;
		if (formData.containsKey(filedName)
				&& formData.get(filedName) instanceof List) {
			sublist = (List) formData.get(filedName);
		} else {
			sublist = new ArrayList<>();
			formData.put(filedName, sublist);
		}
		Map subMap = null;
		if (sublist.size() > index) {
			subMap = (Map) sublist.get(index);
		} else {
			subMap = new HashMap<>();
		}
		subMap.put(subFiledName, value);
		if (sublist.size() > index) {
			sublist.set(index, subMap);
		} else {
			sublist.add(subMap);
		}
	}
	
	/**  设置明细表附件 
	 * @param sublistIndex 明细表行数
	 * @param context
	 * @param parameter 当前同步的字段
	 * @param targetForm
	 * @return
	 * @throws Exception
	 */
	private Map setDetailAttachmentParameter(int sublistIndex,
			TriggerActionContext context, Parameter parameter, IExtendForm targetForm) throws Exception{
			
			// Copies one detail-column attachment from the source model into the target form. It
			// returns an empty map when the source model or the form does not support attachments,
			// when the parameter type is "0", or when the parameter is not an attachment.
			// Otherwise it returns "targetKey" mapped to a set holding the target field id.
			Map<String,Object> returnMap = new HashMap<String,Object>();
			if (!(context.getCurrentModel() instanceof IAttachment)
					|| !(targetForm instanceof IAttachmentForm)) {
				logger.warn(new StringBuilder("模块")
						.append(context.getActionConfig()
								.getTargetMainModelName())
						.append("不支持附件")
						.toString());
				return returnMap;
			} else {
				Set<String> targetKeys = new HashSet<String>();
				
					if ("0".equals(parameter.getType().getValue())) {
						// 常量不支持
						return returnMap;
					}
					if (!parameter.isAttachmentParameter()) {
						return returnMap;
					}
					
					
					IAttachmentForm attachmentForm = (IAttachmentForm) targetForm;
					ModelingAppModelMainBaseForm baseForm = (ModelingAppModelMainBaseForm) targetForm;
					ExtendDataFormInfo extendDataFormInfo = baseForm
							.getExtendDataFormInfo();
					String targetKey = parameter.getName().getValue();
					String[] targetNameFieldSplit = targetKey.split("\\.");

					String key = parameter.getExpression().getValue();
					HashMap targetMap = new HashMap();
					// A dot in the expression means the source is itself a detail column, given as
					// table.column; each source row's attachment is cloned and placed in its own
					// target row. For example, with sublistIndex 2 and three source rows, the
					// target rows are 2, 3 and 4.
					if (-1 < key.indexOf(".")) {
						// 明细表附件
						String[] nameFieldSplit = key.split("\\.");
						List<String> fieldExpressionValue = ModelingFormulaUtil
								.getDetailAttValue(nameFieldSplit[1],
										context.getCurrentModel(),
										nameFieldSplit[0]);
						for (int i = 0; i < fieldExpressionValue.size(); i++) { 
							Map attMap = getSysAttachmentService()
									.getCloneAttachmentMapForModel(
											context.getCurrentModel(),
											context
													.getActionConfig()
													.getTargetMainModelName(),
											null, fieldExpressionValue.get(i));
							// Each cloned attachment is registered under a newly generated "uid_"
							// key, and that key is written into the detail cell so the row can
							// refer to its attachment.
							String newKey = new StringBuilder("uid_").append(IDGenerator.generateID()).toString();
							targetMap.put(newKey,
									attMap.get(fieldExpressionValue.get(i)));
							// targetMap is created once before the loop, so each putAll also
							// re-adds the keys from earlier iterations; since the same keys are
							// put again, the attachment forms end with one entry per source row.
							baseForm.getAttachmentForms().putAll(targetMap);
							extendDataFormInfo.setValue(
									targetNameFieldSplit[0] + "."
											+ (sublistIndex + i) + "."
											+ targetNameFieldSplit[1],
											newKey);
						}
						targetKeys.add(targetKey);
					} else {
						Map attMap = getSysAttachmentService()
								.getCloneAttachmentMapForModel(
										context.getCurrentModel(),
										context.getActionConfig()
												.getTargetMainModelName(),
										null, key);
						String newKey = new StringBuilder("uid_").append(IDGenerator.generateID()).toString();
						targetMap.put(newKey,attMap.get(key));
						attachmentForm.getAttachmentForms().putAll(targetMap);
						// A main-table source attachment goes only into row sublistIndex of the
						// target detail column.
						extendDataFormInfo.setValue(targetKey.split("\\.")[0] + "." + sublistIndex + "."  + targetKey.split("\\.")[1],
								newKey);
						targetKeys.add(targetKey);
					}
					returnMap.put("targetKey", targetKeys);
					logger.debug("明细表附件同步完成");
					return returnMap;
				}
	}
	
	@SuppressWarnings({"unchecked","rawtypes"})
	@Override
	public Map setAttachmentParameter(TriggerActionContext context,
			RequestContext requestContext, IExtendForm targetForm)
			throws Exception {
		// Copies attachments for main-table target fields, skipping parameters of type "0" and
		// those that are not attachments. It returns an empty map when either side lacks
		// attachment support; otherwise it returns "targetKey" mapped to the set of target field
		// ids that were filled.
		Map<String,Object> returnMap = new HashMap<String,Object>();
		if (!(context.getCurrentModel() instanceof IAttachment)
				|| !(targetForm instanceof IAttachmentForm)) {
			logger.warn(new StringBuilder("模块")
					.append(context.getActionConfig()
							.getTargetMainModelName())
					.append("不支持附件")
					.toString());
			return returnMap;
		}
		Set<String> targetKeys = new HashSet<String>();
		IAttachmentForm attachmentForm = (IAttachmentForm) targetForm;
		TriggerActionConfig config = context.getActionConfig();
		String targetKey = null;
		String key = null;
		String[] nameFieldSplit = null;
		Map targetMap = null;
		for (Parameter parameter : config.getTarget()) {
			if ("0".equals(parameter.getType().getValue())) {
				// 常量不支持
				continue;
			}
			if (!parameter.isAttachmentParameter()) {
				continue;
			}
			targetKey = parameter.getName().getValue();
			key = parameter.getExpression().getValue();
			targetMap = new HashMap();
			// When the source is a detail column, the attachments of every source row are merged
			// into the first row's AttachmentDetailsForm and stored under the target field id.
			// With no source rows the form stays null and a null entry is stored under that id.
			if (-1 < key.indexOf(".")) {
				// 明细表附件
				nameFieldSplit = key.split("\\.");
				List<String> fieldExpressionValue = ModelingFormulaUtil
						.getDetailAttValue(nameFieldSplit[1],
								context.getCurrentModel(), nameFieldSplit[0]);
				Map attMap = null;
				AttachmentDetailsForm attachmentDetailsForm = null;
				for(String attValue : fieldExpressionValue){
					attMap = getSysAttachmentService()
							.getCloneAttachmentMapForModel(
									context.getCurrentModel(),
									context
											.getActionConfig()
											.getTargetMainModelName(),
									null, attValue);
					if(attachmentDetailsForm == null){
						attachmentDetailsForm = (AttachmentDetailsForm) attMap.get(attValue);
					}else{
						attachmentDetailsForm.getAttachments().addAll(((AttachmentDetailsForm) attMap.get(attValue)).getAttachments());
					}
				}
				targetMap.put(targetKey, attachmentDetailsForm);
				attachmentForm.getAttachmentForms().putAll(targetMap);
				targetKeys.add(targetKey);
			} else {
				// A main-table source attachment is cloned by its own key and stored under the
				// target field id, replacing any earlier entry with the same key.
				Map attMap = getSysAttachmentService()
						.getCloneAttachmentMapForModel(
								context.getCurrentModel(),
								context.getActionConfig()
										.getTargetMainModelName(),
								null, key);
				targetMap.put(targetKey, attMap.get(key));
				attachmentForm.getAttachmentForms().putAll(targetMap);
				targetKeys.add(targetKey);
			}
		}
			
		returnMap.put("targetKey", targetKeys);
		logger.debug("附件同步完成");								
		return returnMap;
	}

}
