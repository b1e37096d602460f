/*
 * Checks a submitted business-modeling form against the validation rules stored for its app model.
 * dataValidate first counts the rules for the model id. When at least one exists, it rebuilds the
 * main model from the form, loads the rules and runs them in order, stopping at the first failure,
 * whose message goes into the returned JSON. Rules whose validate rule is "1" evaluate a JSON
 * condition in memory against main-table fields or detail-table rows. Every other rule is a
 * uniqueness check that counts other stored records holding the same field values through an HQL
 * query. Dictionary lookups and field reads for both kinds go through a lazily fetched metadata
 * parser bean.
 */
package com.selnotix.kmss.sys.modeling.main.service.spring;

import com.alibaba.fastjson.JSONArray;
import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendModel;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendSubTableProperty;
import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataService;
import com.selnotix.kmss.sys.metadata.interfaces.ISysMetadataParser;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppDataValidate;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;
import com.selnotix.kmss.sys.modeling.base.result.util.ModelingHQLConstant;
import com.selnotix.kmss.sys.modeling.base.result.util.ParameterUtil;
import com.selnotix.kmss.sys.modeling.base.util.ReturnJson;
import com.selnotix.kmss.sys.modeling.base.util.jmodel.basic.Parameter;
import com.selnotix.kmss.sys.modeling.base.util.jmodel.basic.TextValue;
import com.selnotix.kmss.sys.modeling.base.util.jmodel.basic.WhereTarget;
import com.selnotix.kmss.sys.modeling.main.forms.ModelingAppModelMainBaseForm;
import com.selnotix.kmss.sys.modeling.main.model.ModelingAppModelMainBase;
import com.selnotix.kmss.sys.modeling.main.service.IModelingAppDataValidateMainService;
import com.selnotix.kmss.sys.modeling.main.service.IModelingAppModelMainBaseService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.xform.service.SysFormDictTreeVarService;
import com.selnotix.kmss.util.ClassUtils;
import com.selnotix.kmss.util.HQLUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ModelingAppDataValidateMainServiceImp extends BaseServiceImp implements IModelingAppDataValidateMainService{

	private static Logger logger = LoggerFactory.getLogger(ModelingAppDataValidateMainServiceImp.class);

    /**
     * Form dictionary variable tree service, resolved from Spring by bean name on the first getter
     * call and then cached in this field.
     */
    private SysFormDictTreeVarService sysFormDictVarTree;

    public SysFormDictTreeVarService getSysFormDictVarTree() {
        if (sysFormDictVarTree == null) {
            sysFormDictVarTree = (SysFormDictTreeVarService) SpringBeanUtil.getBean("sysFormDictVarTree");
        }
        return sysFormDictVarTree;
    }
    /**
     * Metadata parser used for every dictionary lookup and field read in this class; it is fetched
     * lazily, so code here calls getSysMetadataParser rather than reading the field, which may
     * still be null.
     */
    private ISysMetadataParser sysMetadataParser;
    public ISysMetadataParser getSysMetadataParser() {
        if (sysMetadataParser == null) {
            sysMetadataParser = (ISysMetadataParser) SpringBeanUtil.getBean("sysMetadataParser");
        }
        return sysMetadataParser;
    }

	@Override
	public JSONObject dataValidate(ModelingAppModelMainBaseForm mainForm,RequestContext requestContext) throws Exception {
		// Only a failing rule adds an error message to rsJson; when the model has no rules or all
		// of them pass, it is returned as obtained from getInstance.
		ReturnJson rsJson = ReturnJson.getInstance();
		String fdModelId = mainForm.getFdModelId();
		// The count query runs first, so the model is built and the rules are loaded only when at
		// least one rule exists for this model id.
		if(isOpenDataValidate(fdModelId)){
            ReturnMsgContext returnMsg = new ReturnMsgContext();
            //实例化主模型对象
            ModelingAppModelMainBase mainModel = newInstanceMainModelByModelId(mainForm,fdModelId,requestContext);
            //获取当前模块配置的数据校验规则
			List<ModelingAppDataValidate> dataValidataRs = findRecords(fdModelId);
			// The failing rule's configured message, stored in returnMsg by doValidateDatas,
			// becomes the error message of the response.
			if(!doValidateDatas(dataValidataRs,mainModel,returnMsg)){
                rsJson.errMsg(returnMsg.getMsg());
				if (logger.isDebugEnabled()) {
					logger.debug("【业务建模数据提交校验】"+returnMsg.getMsg());
				}
			}
		}
		return rsJson.getRtnJson();
	}

    /**
     * 根据表单传递进来的ID，重新实例化主模型对象
     */
    private ModelingAppModelMainBase newInstanceMainModelByModelId(ModelingAppModelMainBaseForm mainForm,String fdModelId,RequestContext requestContext) throws Exception{
        //获取模块实例化主模型对象
        ModelingAppModel appModel = (ModelingAppModel)this.findByPrimaryKey(fdModelId,"com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel",false);
        // The app model is loaded by id and its main model name read without a null check, so the
        // id must belong to an existing app model; that name then selects the dictionary entry and
        // its service bean.
        String mainModelName = appModel.getFdMainModelName();
        SysDictModel mainModelDictModel = SysDataDict.getInstance().getModel(mainModelName);
        IExtendDataService mainModelService = (IExtendDataService) SpringBeanUtil.getBean(mainModelDictModel.getServiceBean());
        ModelingAppModelMainBase  mainModel = null;
        // The app model id is put on the request context before initModelSetting or
        // convertFormToModel receive that context.
        requestContext.setParameter("fdAppModelId", fdModelId);
        boolean isStored = false;
        // A form id alone is not enough: the update path is taken only when a record with that id
        // already exists in the main model table, otherwise the create path runs even for a
        // preassigned id.
        if(StringUtil.isNotNull(mainForm.getFdId())){
            isStored = this.getBaseDao().isExist(mainModelName, mainForm.getFdId());
        }
        // Update path: the form's model class is set from the main model name and the form is
        // converted with no target object, with the id also placed on the request context.
        if (isStored) {
            requestContext.setParameter("fdId", mainForm.getFdId());
            mainForm.setModelClass(ClassUtils.forName(mainModelName));
            mainModel = (ModelingAppModelMainBase) mainModelService
                    .convertFormToModel(mainForm, null, requestContext);

        } else {
            // 初始化当前模型配置
            mainModel = (ModelingAppModelMainBase) mainModelService.initModelSetting(requestContext);
            // Create path: the service builds the initial model for this context, the form values
            // are copied onto it, and the subject rule, the current user as creator and the
            // current time are filled in.
            mainModelService.convertFormToModel(mainForm, mainModel, requestContext);

            mainModel.setDocSubjectRegulation(mainModel.getFdModel().getFdSubjectRegulationValue());
            mainModel.setDocCreator(UserUtil.getUser());
            mainModel.setDocCreateTime(new Date());
        }
        // Subject generation and mechanism handling run on both paths, after conversion, and only
        // for services implementing IModelingAppModelMainBaseService.
        if (mainModelService instanceof IModelingAppModelMainBaseService) {
            IModelingAppModelMainBaseService modelingAppModelMainBaseService = (IModelingAppModelMainBaseService) mainModelService;
            modelingAppModelMainBaseService.generateDocSubject(mainModel);
            modelingAppModelMainBaseService.handleMechanism(mainModel);
        }
        return mainModel;
    }



	/**
	 * 依次执行校验规则，遇到第一条不通过的规则即返回
	 */
	private boolean doValidateDatas(List<ModelingAppDataValidate> dataValidataRs,ModelingAppModelMainBase mainModel, ReturnMsgContext returnMsg) throws Exception{
		// An empty rule list leaves rs true, so the form passes.
		boolean rs = true;
		for (int i = 0; i < dataValidataRs.size(); i++) {
			// 对校验项进行校验，如果不通过，返回错误信息
			ModelingAppDataValidate record = dataValidataRs.get(i);
			// Rule type "1" is the custom condition check; any other value, null included, is
			// treated as a uniqueness check.
			if ("1".equals(record.getFdValidateRule())) {
				if (!exceuteCustomDataValidate(record,mainModel)) {
					rs = false;
					// The failing record and its message go into the context object that
					// dataValidate reads after this returns.
					returnMsg.setMsgRecord(record);
					returnMsg.setMsg(record.getFdMsg());

					if (logger.isDebugEnabled()) {
						logger.debug(String.format("【业务建模自定义校验规则】\"%s\"校验失败!", record.getFdName()));
					}
					// Later rules are not evaluated once one fails, so at most one message is
					// reported.
					break;
				}
			} else {
                //数据唯一性校验
				if (!exceuteValidateDate(record, mainModel)) {
					rs = false;
					returnMsg.setMsgRecord(record);
					returnMsg.setMsg(record.getFdMsg());
					if (logger.isDebugEnabled()) {
						logger.debug(String.format("【业务建模数据唯一性校验】\"%s\"校验失败!", record.getFdName()));
					}
					break;
				}
			}
		}
		return rs;
	}
	
	/**
	 * 按配置的判断类型，校验主表或明细表字段是否满足条件
	 */
	private boolean exceuteCustomDataValidate(ModelingAppDataValidate record,ModelingAppModelMainBase mainModel) throws Exception{
		// A rule with no configuration passes.
		String config = record.getFdCfg();
		if (StringUtil.isNull(config)){
		    return true;
        }
        com.alibaba.fastjson.JSONObject cfgJson = com.alibaba.fastjson.JSONObject.parseObject(config);
		// judgeType "0" checks main-table fields and "1" checks detail rows; any other value, or a
		// missing key, lets the rule pass.
		String judgeType=cfgJson.getString("judgeType");
		/* 判断主表字段是否满足条件*/
        if ("0".equals(judgeType)) {
            return doMianWhereCheck(cfgJson,mainModel);
        }else if("1".equals(judgeType)){
        	//判断明细表字段是否满足条件
            return doDetailWhereCheck(cfgJson,mainModel);
        }
		return true;
	}
	
	/**
	 * 判断明细表中是否存在满足条件的行
	 */
	private boolean doDetailWhereCheck(com.alibaba.fastjson.JSONObject cfgJson,ModelingAppModelMainBase model) throws Exception {
		// With no model there is nothing to inspect, so the rule fails rather than passes.
		if (model == null) {
			logger.warn("当前表单不能为空");
			return false;
		}
		String whereType = cfgJson.getString("detailWhereType");
		String detailId = cfgJson.getString("detailId");
		SysDictModel dictModel = getSysMetadataParser().getDictModel(model);
        // After swapWhereConfig the list is never null, so an empty list is what signals that no
        // conditions are configured.
        List<Parameter> where = com.alibaba.fastjson.JSONObject.parseArray(cfgJson.getString("where"), Parameter.class);
        where = swapWhereConfig(where);
        // Only the AND and OR where types are evaluated; any other value makes the rule pass
        // without checking.
        if (!ModelingHQLConstant.WHERE_TYPE_AND.equals(whereType) && !ModelingHQLConstant.WHERE_TYPE_OR.equals(whereType)) {
            return true;
        }
        if(where == null || where.isEmpty() ){
            return true;
        }
		ParameterUtil.swapFormulaByCurrentUser(where, model, null);
        // The OR where type selects WHERE_TYPE_OR as the operator and everything else uses
        // LINK_AND; findDetailRows compares against exactly these two constants.
        String logicalOperators = ModelingHQLConstant.LINK_AND;
        if (ModelingHQLConstant.WHERE_TYPE_OR.equals(whereType)) {
            logicalOperators = ModelingHQLConstant.WHERE_TYPE_OR;
        }

        // The rule passes when at least one detail row satisfies the conditions, so an empty
        // detail table fails it.
        List detailDatas = findDetailRows(model,dictModel,detailId, where,logicalOperators);
		if(detailDatas.size()>0){
			return true;
		}
		return false;
	}

	/**
	 * Copies each condition into a new Parameter; when the condition's type value is "1", its
	 * expression value is also stored as the match value. Null or empty input yields an empty
	 * list, never null.
	 */
	private List<Parameter> swapWhereConfig(List<Parameter> where) {
        List<Parameter> parameters = new ArrayList<>();
        if(where != null && !where.isEmpty()){
            for (int i = 0; i < where.size(); i++) {
                WhereTarget whereTarget = where.get(i);
                Parameter parameter = new Parameter(whereTarget);
                TextValue otype = whereTarget.getType();
                if("1".equals(otype.getValue())){
                    Object matchValue = whereTarget.getExpression().getValue();
                    parameter.setMatchValue(matchValue);
                }
                parameters.add(parameter);
            }
            return parameters;
        }
        return parameters;
    }

    /**
     * Keeps each row, a map from column name to value, that satisfies the conditions. A key has
     * the form table.column, and the table part is looked up in the model dictionary. Keys without
     * a dot, tables that are not detail-table properties, and columns the row lacks are skipped.
     * Under AND the loop stops at the first non-match, under OR at the first match, and the row is
     * kept if the last evaluated condition matched. Example under AND: conditions matching true
     * then false stop at the second, so the row is dropped; a row whose conditions were all
     * skipped is dropped too.
     */
    private List findDetailRows(ModelingAppModelMainBase model, SysDictModel dictModel, String detailId, List<Parameter> where,String logicalOperators) throws Exception {
		SysDictCommonProperty property = null;
        SysDictCommonProperty subProperty = null;
        List<?> cDetailData = getDetailData(model,detailId,null);
        List detailDatas = new ArrayList();
        for(int i=0; i<cDetailData.size(); i++){
            Map<String,Object> row = (Map<String,Object>)cDetailData.get(i);
            boolean isExist = false;
            for(Parameter whereData:where){
                String key = whereData.getName().getValue();
                if(key.indexOf(".")<=-1){
                    continue;
                }
                property = dictModel.getPropertyMap().get(key.split("\\.")[0]);
                String fieldName = key.split("\\.")[1];
                if(!(property instanceof SysDictExtendSubTableProperty) || !row.containsKey(fieldName)){
                    continue;
                }
                SysDictExtendSubTableProperty subTableProperty =(SysDictExtendSubTableProperty)property;
                // The column's own dictionary property decides whether the value is matched as an
                // enum; an unknown column is matched as a non-enum.
                subProperty = subTableProperty.getElementDictExtendModel().getPropertyMap().get(fieldName);
                Object value = row.get(fieldName);

                isExist = ParameterUtil.judgeMatch(whereData, value, subProperty != null && subProperty.isEnum());
                if((ModelingHQLConstant.LINK_AND.equals(logicalOperators) && !isExist)
                        || (ModelingHQLConstant.WHERE_TYPE_OR.equals(logicalOperators) && isExist)){
                    break;
                }
            }
            if(isExist){
                detailDatas.add(row);
            }
        }
        return detailDatas;
	}

    /**
     * Returns the rows of detail table dkey. A caller-supplied map acts as a cache keyed by table
     * id and is consulted first; this class passes null. Without a cache hit, the value is read
     * only when dkey is a detail-table property and holds a List, otherwise an empty list is
     * returned, never null.
     */
    public List<?> getDetailData(ModelingAppModelMainBase model, String dkey,Map<String,List> currentModelDetailRowsMap) throws Exception {
        if(currentModelDetailRowsMap!=null && currentModelDetailRowsMap.containsKey(dkey)){
            return currentModelDetailRowsMap.get(dkey);//从缓存池中获取
        }else {
            SysDictModel dictModel = getSysMetadataParser().getDictModel(model);
            SysDictCommonProperty commonProperty = dictModel.getPropertyMap().get(dkey);
            if(commonProperty instanceof SysDictExtendSubTableProperty) {
                Object subTable = getSysMetadataParser().getFieldValue(model, dkey,false);
                if(subTable!=null && subTable instanceof List){
                    return (List<?>)subTable;
                }
            }
            return new ArrayList();
        }

    }

	/**
	 * Evaluates conditions on main-table fields only. Unlike the detail check, an unknown where
	 * type or an empty where array passes before the model is checked for null. Dotted keys belong
	 * to detail tables and are skipped, as are keys missing from the dictionary. A null or empty
	 * field value fails the rule at once, even under OR. The result is the last evaluated match,
	 * so if every condition is skipped the rule fails.
	 */
	private boolean doMianWhereCheck(com.alibaba.fastjson.JSONObject cfgJson,ModelingAppModelMainBase model) throws Exception{
		String whereType=cfgJson.getString("mainWhereType");
        JSONArray where = cfgJson.getJSONArray("where");
        if(!ModelingHQLConstant.WHERE_TYPE_AND.equals(whereType) && !ModelingHQLConstant.WHERE_TYPE_OR.equals(whereType)){
            return true;
        }
        if (where == null || where.isEmpty()){
            return true;
        }
			if (model == null) {
				logger.warn("当前表单不能为空");
				return false;
			}
        List<Parameter> whereParameterList = com.alibaba.fastjson.JSONObject.parseArray(cfgJson.getString("where"), Parameter.class);
        whereParameterList = swapWhereConfig(whereParameterList);
        ParameterUtil.swapFormulaByCurrentUser(whereParameterList,model,null);
		//来设置连接符
        String logicalOperators = ModelingHQLConstant.LINK_AND;
        if (ModelingHQLConstant.WHERE_TYPE_OR.equals(whereType)) {
            logicalOperators = ModelingHQLConstant.WHERE_TYPE_OR;
        }

        SysDictModel dictModel = getSysMetadataParser().getDictModel(model);
        boolean isExist = false;
        SysDictCommonProperty property = null;
		for(Parameter preWhereData:whereParameterList){
            String key = preWhereData.getName().getValue();
            if(key.indexOf(".")>-1){
                //当前方法处理主表，不进行明细表判断
                continue;
            }
            property = dictModel.getPropertyMap().get(key);
            if(property == null){
                continue;
            }
			Object subTable = getSysMetadataParser().getFieldValue(model, key,false);
            if(subTable == null || (subTable instanceof String && StringUtil.isNull((String)subTable))){
                return false;
            }
            isExist = ParameterUtil.judgeMatch(preWhereData, subTable, property.isEnum());
            if((ModelingHQLConstant.LINK_AND.equals(logicalOperators) && !isExist)
                    || (ModelingHQLConstant.WHERE_TYPE_OR.equals(logicalOperators) && isExist)){
                break;
            }
        }
        return isExist;
	}
	
	
	
	/**
	 * Uniqueness rule: an empty configuration passes, and the query runs only when isNeedValidate
	 * allows it, so a skipped check also passes.
	 */
	private boolean exceuteValidateDate(ModelingAppDataValidate record,ModelingAppModelMainBase mainModel) throws Exception{
		boolean rs = true;
		String fdCfg = record.getFdCfg();
		if(StringUtil.isNotNull(fdCfg)){
			JSONObject data = JSONObject.fromObject(fdCfg);
			if(isNeedValidate(data,mainModel)){
				rs = validateDataByQuery(data,mainModel);
			}
		}
		return rs;
	}
	
	/**
	 * 验证项内只有一个字段时，该字段有值才执行校验；有多个字段时总是执行校验
	 */
	private boolean isNeedValidate(JSONObject data,ModelingAppModelMainBase mainModel){
		// Example: a rule with one main field that is empty is skipped, while a rule with two
		// fields runs even if both are empty. A rule with no fields counts as one or fewer and has
		// no value, so it is skipped.
		boolean isValidate = true;
		int fieldNum = getFieldNumInData(data); 
		if(fieldNum <= 1){
			// 校验项内只有一个字段的情况，本项校验是否执行以该字段是否为空字符串作为标准
			isValidate = judgeDataHasVal(data,mainModel);
		}
		return isValidate;
	}

	/**
	 * 对验证项内的字段进行判空，判断验证项内是否至少有一个字段不为空
	 */
	private boolean judgeDataHasVal(JSONObject data,ModelingAppModelMainBase mainModel) {
		// The three field groups are checked in order, and later groups are not read once an
		// earlier one has a value.
		boolean hasVal = false;
		if (data.containsKey("mainModel") && !hasVal) {
			hasVal = bizJudgeDataHasVal(data.getJSONArray("mainModel"),mainModel);
		}
		if (data.containsKey("xformStandard") && !hasVal) {
			hasVal = bizJudgeDataHasVal(data.getJSONArray("xformStandard"),mainModel);
		}
		if (data.containsKey("xformDetails") && !hasVal) {
			hasVal = bizJudgeDetailDataHasVal(data.getJSONArray("xformDetails"),mainModel);
		}
		return hasVal;
	}

	/**
	 * 业务值非空判断
	 */
	private boolean bizJudgeDataHasVal(net.sf.json.JSONArray arr,ModelingAppModelMainBase mainModel){
		boolean hasVal = false;
		for (int i = 0; i < arr.size(); i++) {
			JSONObject fieldInfo = arr.getJSONObject(i);
			Object val = getFieldValue(fieldInfo,mainModel);
			// A value counts when it is non-null and its string form passes StringUtil.isNotNull.
			if (val != null && StringUtil.isNotNull(val.toString())) {
				hasVal = true;
				break;
			}
		}
		return hasVal;
	}

	/**
	 * Detail fields yield a list of column values; the field has a value when any element is
	 * non-null with a non-empty string form, and non-list values are ignored.
	 */
	private boolean bizJudgeDetailDataHasVal(net.sf.json.JSONArray arr,ModelingAppModelMainBase mainModel){
		boolean hasVal = false;
		for (int i = 0; i < arr.size(); i++) {
			JSONObject fieldInfo = arr.getJSONObject(i);
			Object val = getFieldValue(fieldInfo,mainModel);
			if (val != null && val instanceof List) {
				List valList = (List)val;
				for(int j=0;j<valList.size();j++){
					if (valList.get(j) != null && StringUtil.isNotNull(valList.get(j).toString())) {
						hasVal = true;
						return hasVal;
					}
				}
			}
		}
		return hasVal;
	}

	/**
	 * 统计验证项内的字段数量
	 */
	private int getFieldNumInData(JSONObject data){
		// Missing groups add nothing; isNeedValidate uses the total to decide whether empty values
		// skip the check.
		int num = 0;
		if (data.containsKey("mainModel")) {
			num += data.getJSONArray("mainModel").size();
		}
		if (data.containsKey("xformStandard")) {
			num += data.getJSONArray("xformStandard").size();
		}
		if (data.containsKey("xformDetails")) {
			num += data.getJSONArray("xformDetails").size();
		}
		return num;
	}
	
	/**
	 * 根据配置的内容生成查询语句，进行查询获取结果
	 */
	private boolean validateDataByQuery(JSONObject data,ModelingAppModelMainBase mainModel) throws Exception{
		// The in-memory duplicate check on detail values runs first, and the database count query
		// runs only if it passes.
		boolean pass = false;
		pass = detailValueIsRepeat(data,mainModel);
		if (pass) {
			HQLInfo hql = new HQLInfo();
			// Counts stored records of the main model's class, joined to the extend entity, that
			// meet the built conditions. Example: a count result of 2 gives pass false, while a
			// null result is read as 0 and passes.
			hql.setModelName(mainModel.getClass().getName());
			SysDictModel dictModel = getSysMetadataParser().getDictModel(mainModel);
			// Without an extend dictionary no query is built; the error is logged and the rule
			// passes.
			if(dictModel instanceof SysDictExtendModel) {
				SysDictExtendModel dictExtendModel = (SysDictExtendModel) dictModel;
				buildHql(data, mainModel, dictExtendModel, hql);
				hql.setGettingCount(true);
				List<Object> resultList = findValue(hql);
				Object result = resultList.get(0);
				pass = (Long.parseLong(result != null ? result.toString() : "0") <= 0);
				if (!pass && logger.isDebugEnabled()) {
					logger.debug("【业务建模数据唯一性校验】hql查询，有重复:" + hql.getWhereBlock());
				}
			}else{
				logger.error("【业务建模数据唯一性校验】获取的数据字典不是扩展数据字典");
			}
		}
		return pass;
	}
	
	/**
	 *  1、对前端明细表内传递的字段值唯一性进行校验
	 *  2、如果出现重复值则进行错误返回
	 */
	private boolean detailValueIsRepeat(JSONObject data,ModelingAppModelMainBase mainModel){
		// pass turns false when any detail field holds the same value twice among the submitted
		// rows, so this method returns true when there is no repeat.
		Boolean pass = true;
		if (data.containsKey("xformDetails")) {
			net.sf.json.JSONArray xformDetails = data.getJSONArray("xformDetails");
			for (int i = 0; i < xformDetails.size(); i++) {
				JSONObject fieldInfo = xformDetails.getJSONObject(i);
				List val = (List)getFieldValue(fieldInfo,mainModel);
				// A null value skips this detail field and the check goes on with the next one.
				if(val == null){
					continue;
				}
				// 剔除空字符
				Collection<String> collection = new ArrayList<>();
				// All empty strings and nulls are removed from the list returned for the field
				// itself. Example: ["a", "", "a"] becomes ["a", "a"], two elements with one
				// distinct value, which counts as a repeat.
				collection.add("");
				collection.add(null);
				val.removeAll(collection);
				long count = val.stream().distinct().count();
				boolean isRepeat = count < val.size();
				if(isRepeat){
					pass = false;
					break;
				}
			}
		}
		return pass;
	}
	/**
	 * 根据配置，拼接HQL
	 */
	private void buildHql(JSONObject data, ModelingAppModelMainBase mainModel, SysDictExtendModel dictExtendModel, HQLInfo hql){
		// tableName is the main model's alias from HQLInfo. The extend entity's alias is its
		// entity name from the last underscore on, so a name ending in "_ab" gets alias "_ab"; the
		// name must contain an underscore, or substring(-1) throws.
		String tableName = hql.getModelTable();
		String entityName = dictExtendModel.getEntityName();
		String xformMainModelAliasName = entityName.substring(entityName.lastIndexOf("_"));
		// The extend entity is joined on a shared fdId, and the current model's id is excluded so
		// that a saved record is not counted as its own duplicate.
		hql.setJoinBlock(new StringBuilder(",").append(entityName).append(" ").append(xformMainModelAliasName).toString());
		String currentIdParam = new StringBuilder("kmss_ext_props_").append(HQLUtil.getFieldIndex()).toString();
		hql.setWhereBlock(StringUtil.linkString(hql.getWhereBlock()," and ",new StringBuilder(xformMainModelAliasName).append(".fdId=")
				.append(tableName).append(".fdId and ").append(tableName).append(".fdId <> :")
				.append(currentIdParam).toString()));
		hql.setParameter(currentIdParam, String.valueOf(mainModel.getFdId()));
		// Main model fields are compared on the main table alias, form standard fields on the
		// extend entity alias, and detail fields through joined detail entities.
		if (data.containsKey("mainModel")) {
			appendQueryWhere(mainModel, data.getJSONArray("mainModel"), hql, tableName);
		}
		if (data.containsKey("xformStandard")) {
			appendQueryWhere(mainModel, data.getJSONArray("xformStandard"), hql, xformMainModelAliasName);
		}
		if (data.containsKey("xformDetails")) {
			appendXFormDetailsQueryWhere(mainModel, data.getJSONArray("xformDetails"), hql, xformMainModelAliasName, dictExtendModel);
		}
	}
	
	/**
	 * 拼装当前明细table控件内的传递的字段的过滤条件
	 */
	private void appendXFormDetailsQueryWhere(ModelingAppModelMainBase mainModel, net.sf.json.JSONArray fields, HQLInfo hql,String xformMainModelAliasName, SysDictExtendModel dictExtendModel) {
		// Maps each detail entity name to one alias, so each detail table is joined once however
		// many of its columns are configured.
		Map<String,String> detailsEntity2Alias = new HashMap<String,String>();
		String whereBlock = "";
		for (int i = 0; i < fields.size(); i++) {
			JSONObject fieldInfo = fields.getJSONObject(i);
			Object val = getFieldValue(fieldInfo,mainModel);
			// A null value is skipped here, unlike appendQueryWhere, which adds an is null
			// condition for it.
			if (val != null) {
				List<Object> vals = new ArrayList<>();
				// A JSON array is reduced to the ids of map elements and to non-blank scalars, and
				// any other list is copied as is; the JSON array branch is tested first.
				if (val instanceof net.sf.json.JSONArray) {
					net.sf.json.JSONArray detailsVals = (net.sf.json.JSONArray)val;
					vals = transDetailsVals2List(detailsVals);
				}else if (val instanceof  List){
					vals.addAll((Collection) val);
				}
				if (vals.size() > 0) {
					String field = fieldInfo.getString("field");
					// The field is expected as detailTableId.column: the first part finds the
					// detail entity and the second names the column.
					String[] controlIds = field.split("\\.");
					// 取得表单内的明细表实体名
					String detailsEntityName = getDetailsEntityName(controlIds[0],dictExtendModel);
					// Fields whose detail table has no entity name are left out of the query and
					// only logged.
					if (StringUtil.isNotNull(detailsEntityName)) {
						if (!detailsEntity2Alias.containsKey(detailsEntityName)) {
							String detailsAliasName = detailsEntityName.substring(detailsEntityName.lastIndexOf("_"));
							detailsEntity2Alias.put(detailsEntityName, detailsAliasName);
						}
						if (vals.size() > 0) {
							String param = new StringBuilder("kmss_ext_props_").append(HQLUtil.getFieldIndex()).toString();
							String tableAlias = detailsEntity2Alias.get(detailsEntityName);
							// Conditions across detail fields are joined with or, so a duplicate
							// is found when any configured detail column shares a value with the
							// submitted rows.
							whereBlock = StringUtil.linkString(whereBlock," or ",new StringBuilder(tableAlias).append(".")
									.append(controlIds[1]).append(" in (:").append(param).append(")").toString());
							hql.setParameter(param, vals);
						}
					}else if(logger.isDebugEnabled()){
						logger.debug(new StringBuilder("【业务建模唯一性校验】获取不到明细表\"").append(controlIds[0]).append("\"的实体名").toString());
					}
				}
			}
		}
		// After the loop, each detail entity is added to the join block and tied to the extend
		// entity through fdParent.fdId, and then the or block is appended with and.
		for(Map.Entry<String,String> entry : detailsEntity2Alias.entrySet()){
			hql.setJoinBlock(StringUtil.linkString(hql.getJoinBlock(), ",", new StringBuilder(entry.getKey()).append(" ").append(entry.getValue()).toString()));
			hql.setWhereBlock(StringUtil.linkString(hql.getWhereBlock()," and ",new StringBuilder(entry.getValue())
					.append(".fdParent.fdId=").append(xformMainModelAliasName).append(".fdId").toString()));
		}
		hql.setWhereBlock(StringUtil.linkString(hql.getWhereBlock(), " and ", whereBlock));
	}

	/**
	 * Map elements contribute their id entry, and elements whose string form is blank are dropped.
	 */
	private List<Object> transDetailsVals2List(net.sf.json.JSONArray detailsVals){
		List<Object> vals = new ArrayList<Object>();
		for(int i=0;i<detailsVals.size();i++){
			Object val = detailsVals.get(i);
			if (val instanceof Map) {
				val = ((Map) val).get("id");
			}
			if(!StringUtil.isNull(val.toString())){
				vals.add(val);
			}
		}
		return vals;
	}

	/**
	  * 取得明细表的实体名称
	  */
	private String getDetailsEntityName(String detailsId,SysDictExtendModel dictExtendModel){
		// Returns an empty string when detailsId is absent or is not a detail-table property,
		// which the caller tests with StringUtil.isNotNull.
		String entity = "";
		Map<String,SysDictCommonProperty> propMap = dictExtendModel.getPropertyMap();
		if (propMap.containsKey(detailsId)) {
			SysDictCommonProperty pro = propMap.get(detailsId);
			if(pro instanceof SysDictExtendSubTableProperty) {
				SysDictExtendSubTableProperty subTablePro = (SysDictExtendSubTableProperty) pro;
				entity = subTablePro.getElementDictExtendModel().getEntityName();
			}
		}
		return entity;
	}
	
	/**
	 * @param mainModel 当前modelName对应的模型对象
	 * @param fields json数组
	 * @param xformMainModelAliasName xForm字段有关的查询的alias
	 */
	private void appendQueryWhere(ModelingAppModelMainBase mainModel, net.sf.json.JSONArray fields, HQLInfo hql,String xformMainModelAliasName) {
		// Adds one and-joined condition per field on the given alias: org elements compare by
		// their fdId, other values by equality, and a null value requires the column to be null.
		// Example: field fdNo with value 12 adds alias.fdNo=:kmss_ext_props_N bound to 12. Because
		// a failed lookup in getFieldValue also yields null, it becomes an is null condition.
		String whereBlock = "";
		for (int i = 0; i < fields.size(); i++) {
			JSONObject fieldInfo = fields.getJSONObject(i);
			Object val = getFieldValue(fieldInfo,mainModel);
			if (val != null) {
				String param = new StringBuilder("kmss_ext_props_").append(HQLUtil.getFieldIndex()).toString();
				if (val instanceof SysOrgElement) {
					whereBlock = StringUtil.linkString(whereBlock," and ",new StringBuilder(xformMainModelAliasName)
							.append(".").append(fieldInfo.getString("field")).append(".fdId=:")
							.append(param).toString());
					hql.setParameter(param,((SysOrgElement) val).getFdId());
				} else {
					whereBlock = StringUtil.linkString(whereBlock," and ",new StringBuilder(xformMainModelAliasName)
							.append(".").append(fieldInfo.getString("field")).append("=:")
							.append(param).toString());
					hql.setParameter(param, val);
				}
			} else {
				whereBlock = StringUtil.linkString(whereBlock," and ",new StringBuilder(xformMainModelAliasName).append(".")
						.append(fieldInfo.getString("field")).append(" is null").toString());
			}
		}
		hql.setWhereBlock(StringUtil.linkString(hql.getWhereBlock(), " and ", whereBlock));
	}

	/**
	 *获取表单最新数据值
	 */
	private Object getFieldValue(JSONObject fieldInfo,ModelingAppModelMainBase mainModel) {
		// Returns null when the entry has no field key or the parser throws; the exception is
		// logged and not rethrown, so callers treat the field as empty.
		Object value = null;
		if (fieldInfo.containsKey("field")) {
			try {
				value = getSysMetadataParser().getFieldValue(mainModel, fieldInfo.getString("field"), false);
			} catch (Exception e) {
				logger.error(e.getMessage(), e);
			}
		}
		return value;
	}
	
	/**
	 * 获取根据当前模块配置的数据校验
	 */
	private List<ModelingAppDataValidate> findRecords(String fdModelId) throws Exception {
		// Loads every validation rule whose fdModel id equals fdModelId; the order findList
		// returns fixes which failure is reported first.
		HQLInfo hql = new HQLInfo();
		hql.setModelName("com.selnotix.kmss.sys.modeling.base.model.ModelingAppDataValidate");
		String tableName = hql.getModelTable();
		hql.setWhereBlock(new StringBuilder(tableName).append(".fdModel.fdId=:fdModelId").toString());
		hql.setParameter("fdModelId", fdModelId);
		return this.findList(hql);
	}

	/**
	 * 判断当前模块是否配置了数据校验规则
	 */
	private boolean isOpenDataValidate(String fdModelId) throws Exception{
		// Counts rules with the same filter as findRecords, reading a null count result as 0.
		long count = 0;
		HQLInfo hql = new HQLInfo();
		hql.setModelName("com.selnotix.kmss.sys.modeling.base.model.ModelingAppDataValidate");
		String tableName = hql.getModelTable();
		hql.setWhereBlock(new StringBuilder(tableName).append(".fdModel.fdId=:fdModelId").toString());
		hql.setParameter("fdModelId", fdModelId);
		hql.setGettingCount(true);
		List<Object> resultList = findValue(hql);
		Object result = resultList.get(0);
		count = Long.parseLong(result != null ? result.toString() : "0");
		if(count > 0){
			return true;
		}
		return false;
	}

	/**
	 * Mutable holder that doValidateDatas fills with the first failing rule and its message;
	 * dataValidate creates a new instance for each call.
	 */
	class ReturnMsgContext{
        private ModelingAppDataValidate msgRecord;
        private String msg;

        public ModelingAppDataValidate getMsgRecord() {
            return msgRecord;
        }

        public void setMsgRecord(ModelingAppDataValidate msgRecord) {
            this.msgRecord = msgRecord;
        }

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }
    }
}
