/*
 * Turns a form-relation record's JSON-text settings into JSON for a front-end relation component,
 * covering input conditions, output mappings, search, sort, display formula and drill-through
 * views. getRelationConfig is the main entry point and assembles the results of the getRCfg_
 * helpers. Each parsing helper reads one field of the relation with net.sf.json; on a parse error
 * it logs a warning and returns what it had built so far, or an empty result. converHqlWhere and
 * converHqlCondition build HQLWhere lists, which findRowsByCondition evaluates against in-memory
 * detail rows through ParameterUtil.judgeMatch, using getRowFieldId to map field names onto row
 * keys. The only shared state is the logger and the code constants.
 */
package com.selnotix.kmss.sys.modeling.base.util;

import com.selnotix.kmss.sys.modeling.base.forms.SysModelingRelationForm;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppView;
import com.selnotix.kmss.sys.modeling.base.model.SysModelingRelation;
import com.selnotix.kmss.sys.modeling.base.pcmobile.model.ModelingPcAndMobile;
import com.selnotix.kmss.sys.modeling.base.result.util.ModelingHQLConstant;
import com.selnotix.kmss.sys.modeling.base.result.util.ModelingOperatorTranslate;
import com.selnotix.kmss.sys.modeling.base.result.util.ParameterUtil;
import com.selnotix.kmss.sys.modeling.base.util.jmodel.basic.HQLWhere;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Modeling模型关联工具类
 */
public class ModelingRelationUtil {

	/**
	 * Used by the parsing helpers to report malformed JSON together with the relation id.
	 */
	private static final Logger logger = LoggerFactory
			.getLogger(ModelingRelationUtil.class);

	// 关联配置是否已经被控件引用
	public final static String CFG_EXIST_RELATION = "00";		// 配置正在被使用
	public final static String CFG_NO_RELATION = "01";			// 配置未被使用
	
	// 穿透配置类型
	public final static String THROUGH = "0";	// 单值穿透（控件穿透）
	/**
	 * THROUGH and THROUGH_LIST are compared against fdShowType in getRelationConfig and passed as
	 * the type argument of getRCfg_through, where any value other than THROUGH selects the list
	 * drill-through settings.
	 */
	public final static String THROUGH_LIST = "1";	// 列表穿透（双击表格条目穿透）
		
    // 展现形式，字典：0=弹框(单选)，1=弹框(多选)，2=下拉框，3=单选按钮，4=多选框
	public final static String SHOW_DIALOG = "0";		// 弹框(单选)
	public final static String SHOW_DIALOG_MULTI = "1";	// 弹框(多选)
	public final static String SHOW_SELECT = "2";		// 下拉框
	public final static String SHOW_RADIO = "3";		// 单选按钮
	public final static String SHOW_CHECKBOX = "4";		// 多选框
	
	// 回填配置中 传出参数的覆盖方式 字典：0= 追加； 1= 覆盖
	public final static String OUT_PARAM_EXTEND_APPEND = "0";	// 追加
	public final static String OUT_PARAM_EXTEND_COVER = "1";	// 覆盖
	
	// 来源类型，字典：从数据来源关联控件，还是明细表关联控件 0：从数据来源关联；1：明细表内关联
	public static final String SOURCETYPE_MAIN = "0";
	public static final String SOURCETYPE_DETAIL = "1";
	
	// 穿透配置-视图url
	public final static String VIEW_URL = "/sys/modeling/main/modelingAppView.do?method=modelView&fdId=:fdId&viewId=:viewId";	// 视图
	/**
	 * getRCfg_through substitutes only :viewId, or :modelName for the default view, in these
	 * templates; the :fdId placeholder stays in the returned URL.
	 */
	public final static String PAM_VIEW_URL = "/sys/modeling/main/pcAndMobileView.do?method=toView&fdId=:fdId&pamId=:viewId";	// 视图
	public final static String DEF_VIEW_URL = "/sys/modeling/main/modelingAppView.do?method=modelView&fdId=:fdId&modelName=:modelName";	// 默认视图

	// 校验传出参数值的标识
	public final static Integer CHECK_UNIQUE_ERROR = -1;
	/**
	 * Results of checkOutputFlags; inside that method the extra value 3 marks a detail-to-detail
	 * mapping and is never returned itself.
	 */
	public final static Integer CHECK_UNIQUE_MAIN = 0;
	public final static Integer CHECK_UNIQUE_DETAIL = 1;
	public final static Integer CHECK_UNIQUE_NOT = 2;
	
	// 关联配置模式（匹配模式,填充模式）
	public final static String FILLING = "2";
	
	/**
	 * 取表单关联的配置内容-组件配置项需要的json对象
	 * @param relation
	 * @return
	 */
	public static JSONObject getRelationConfig(SysModelingRelation relation) {
		// The keys inputs, showTxt.expression, showType, outExtend, through and throughList are
		// always set; outputs, search, sort and searchNumber are added only on the branch below.
		JSONObject rCfg = new JSONObject();
		
		rCfg.put("inputs", getRCfg_Inputs(relation));
		JSONObject showTxt = new JSONObject();
		showTxt.put("expression", getRCfg_Return(relation));
		rCfg.put("showTxt", showTxt);
		
		rCfg.put("showType", relation.getFdShowType());
		// THROUGH and THROUGH_LIST are "0" and "1", the same strings as SHOW_DIALOG and
		// SHOW_DIALOG_MULTI, so this branch is taken for the two dialog show types.
		if (THROUGH.equals(relation.getFdShowType()) || THROUGH_LIST.equals(relation.getFdShowType())) {
			rCfg.put("outputs", getRCfg_Outputs(relation));
			rCfg.put("search", getRCfg_Search(relation));
			rCfg.put("sort", getRCfg_Sort(relation));
			rCfg.put("searchNumber", relation.getFdOutSearchNumber());
		}
		rCfg.put("outExtend", relation.getFdOutExtend());
		
		// 单值穿透 配置
		rCfg.put("through", getRCfg_through(relation, THROUGH));
		// 列表穿透 配置
		rCfg.put("throughList", getRCfg_through(relation, THROUGH_LIST));
		
		return rCfg;
	}
	
	
	
	/**
	 * 取关联配置-引入参数（从哪些字段查的数据）
	 * @param relation	关联配置
	 * @return	格式：{ "fields": ["字段1", "字段2"] }
	 */
	public static JSONObject getRCfg_Inputs(SysModelingRelation relation) {
		// Collects the ids of the context fields that the query conditions read their values from,
		// so the component knows which inputs to send.
		String fdInWhere = relation.getFdInWhere();
		String fdDetailWhere = relation.getFdDetailWhere();
		JSONObject inputs = new JSONObject();
		
		/** 形式为
		[{
			"where": [
		    	[
			    	{
						"type": "_inputType",
						"name": "("
				    },
		    	    {
				    	"type": {
				    		"type": "String",
				    		"value": "2"
				    	},
						"match": "=",
						"name": {
				    		"text": "姓名1",
				    		"displayKey": "displayText",
				    		"type": "String",
				    		"key": "fdText",
				    		"value": "fdText",
				    		"index": false,
				    		"matchKey": "match"
				    	},
				    	"expression": {
				    	"type": "String",
				    		"value": "fdText"
				    	},
		    	        ……
		    		    {
		    			    "type": "_inputType",
		    				"name": "$ )"
		    		    }
		    	    ]
		    	    ……
		    	    ,[

		    	 	]
		    	]
		     }]
		     */
		
		if (StringUtil.isNull(fdInWhere) && StringUtil.isNull(fdDetailWhere)) {
			// When both condition texts are blank, the returned object has no "fields" key at all,
			// so callers must treat a missing key as no inputs.
			return inputs;
		}
	
		// Holds each field id once, in order of first appearance: first from the main conditions,
		// then from each detail entry in turn.
		List<String> fields = new ArrayList<>();
		try {
			if(StringUtil.isNotNull(fdInWhere)) {
				getFieldsByWhere(fdInWhere,fields);
			}
			if(StringUtil.isNotNull(fdDetailWhere)) {
				JSONArray detailWhere = JSONArray.fromObject(fdDetailWhere);
				for (int i = 0; i < detailWhere.size(); i++) {
					JSONObject item = detailWhere.getJSONObject(i);
					JSONArray where = item.getJSONArray("where");
					//明细表选条件
					if(where !=null) {
						if(where.size()>0) {
							// Only the first inner array of each detail entry's "where" is
							// scanned; any later condition groups in that entry are not read.
							JSONArray fdWhere = where.getJSONArray(0);
							if(fdWhere!=null) {
								getFieldsByWhere(fdWhere.toString(),fields);	
							}
						}
					}
				}
			}
		}catch(Exception e) {
			// Fields found before the failure are still returned under "fields".
			logger.warn("格式转换失败【" + fdInWhere + "】relationId=" + relation.getFdId(), e);
		}
		inputs.put("fields", fields);
		
		return inputs;
	}	
	/**
	 * Appends to fields the expression value of every condition whose type.value is "2", the
	 * field-sourced kind, and skips values already present. For example, three items typed
	 * 2/fdText, 1/abc and 2/fdText add only "fdText".
	 */
	private static void getFieldsByWhere(String fdInWhere,List<String> fields) {
		JSONArray fdJson = JSONArray.fromObject(fdInWhere);
		for (int i = 0; i < fdJson.size(); i++) {
			JSONObject fItem = fdJson.getJSONObject(i);
			// 关联配置-控件类型
			if(fItem.containsKey("type")){
				JSONObject type = fItem.getJSONObject("type");
				if(type.containsKey("value")){
					// 2：字段类型的条件值
					if("2".equals(type.getString("value"))) {
						JSONObject expression = fItem.getJSONObject("expression");
						// 过滤重复控件ID
						if (!fields.contains(expression.getString("value"))) {
							fields.add(expression.getString("value"));
						}
					}
				}
			}
		}
	}

	/**
	 * 取关联配置-传出参数（目标字段写入哪些源字段）
	 * @param relation
	 * @return 格式：{ "fields": { "目标字段ID": { "type": "字段类型", "target": [{"字段ID": "字段名称"}] }}}
	 */
	public static JSONObject getRCfg_Outputs(SysModelingRelation relation) {
		// Groups output mappings by source (passive) field id. Each key holds the source type and
		// a target array listing every main-side control that source fills.
		String fdOutParam = relation.getFdOutParam();
		JSONObject outputs = new JSONObject();
		
		if (StringUtil.isNull(fdOutParam)) {
			return outputs;
		}
		
		JSONObject fields = new JSONObject();
		
		/** 形式为
		 *  [{
		    	"mainParam": {
					"type": "String",
					"text": "文本框",
					"value": "fdText"
				},
				"passiveParam": {
					"type": "String",
					"text": "文本框",
					"value": "docSubject"
				}
			}]
		 */
		try {
			// Example: two items both with passiveParam "docSubject", mapped to fdText and
			// fdTitle, give fields.docSubject = {type,
			// target:[{controlId:"fdText"…},{controlId:"fdTitle"…}]}.
			JSONArray fdJson = JSONArray.fromObject(fdOutParam);
			// Both models are read before the loop. If either is absent, the exception lands in
			// the catch below and "fields" stays empty.
			String passiveModelName = relation.getModelPassive().getFdMainModelName();
			String mainModelName = relation.getModelMain().getFdMainModelName();
			for (int i = 0; i < fdJson.size(); i++) {
				JSONObject fItem = fdJson.getJSONObject(i);
				if (!fItem.containsKey("mainParam") || !fItem.containsKey("passiveParam")) {
					continue;
				}
				
				String passiveParam = fItem.getJSONObject("passiveParam").getString("value");
				
				JSONObject source = new JSONObject();
				JSONArray target = new JSONArray();
				// A later mapping for the same source reuses that source's target array and
				// appends to it. The source object itself is rebuilt, so its type comes from the
				// latest item.
				if (fields.containsKey(passiveParam) && fields.getJSONObject(passiveParam).containsKey("target")) {
					target = fields.getJSONObject(passiveParam).getJSONArray("target");
				}
				JSONObject targetInfo = new JSONObject();
				String mainParamId = fItem.getJSONObject("mainParam").getString("value");
				String mainType = fItem.getJSONObject("mainParam").getString("type");
				String passiveType = fItem.getJSONObject("passiveParam").getString("type");
				// An attachment mapping is kept only when both sides are attachments, and it then
				// carries both model names. A pair with only one attachment side is logged and
				// skipped.
				if (passiveType.contains("Attachment") || mainType.contains("Attachment")) {
					// 本表附件传入明细表附件
					if (passiveType.contains("Attachment") && mainType.contains("Attachment")) {
						targetInfo.put("mainModelName", mainModelName);
						targetInfo.put("passiveModelName", passiveModelName);
					} else {
						if (logger.isWarnEnabled()) {
							logger.warn("传出参数中附件格式不匹配,relation::" + relation.getFdId() + " \tmainParamId:: " + mainParamId);
						}
						continue;
					}
				}
				targetInfo.put("controlId", mainParamId);
				targetInfo.put("type", passiveType);
				targetInfo.put("controlName", fItem.getJSONObject("mainParam").getString("text"));
				
				target.add(targetInfo);
				// Same value as passiveType above.
				source.put("type", fItem.getJSONObject("passiveParam").getString("type"));
				source.put("target", target);
				
				fields.put(passiveParam, source);
			}
		} catch (Exception e) {
			logger.warn("格式转换失败【" + fdOutParam + "】relationId=" + relation.getFdId(), e);
		}
		
		outputs.put("fields", fields);
		
		return outputs;
	}

	/**
	 * 取关联配置-返回字段
	 * @param relation
	 * @return
	 */
	public static JSONArray getRCfg_Select(SysModelingRelation relation) {
		// Returns the parsed array unchanged. It is empty when the text is blank or cannot be
		// parsed.
		String fdOutSelect = relation.getFdOutSelect();
		JSONArray select = new JSONArray();
		
		if (StringUtil.isNull(fdOutSelect)) {
			return select;
		}
		
		try {
			JSONArray fdJson = JSONArray.fromObject(fdOutSelect);
			select = fdJson;
		} catch (Exception e) {
			logger.warn("格式转换失败【" + fdOutSelect + "】relationId=" + relation.getFdId(), e);
		}
		return select;
	}
	
	/**
	 * 取关联配置-搜索字段
	 * @param relation
	 * @return
	 */
	public static JSONArray getRCfg_Search(SysModelingRelation relation) {
		// Returns the parsed search definitions as they are. Each is expected to carry name, type
		// and businessType, which converHqlCondition reads. The array is empty on blank or
		// malformed text.
		String fdOutSearch = relation.getFdOutSearch();
		JSONArray search = new JSONArray();
		
		if (StringUtil.isNull(fdOutSearch)) {
			return search;
		}
		
		try {
			JSONArray fdJson = JSONArray.fromObject(fdOutSearch);
			/** 形式为
			 *  [{
			 	"name":"姓名",
			 	"type":"String",
			 	"businessType":"fText"
			    },{
				"name":"laiyuanshu",
				"type":"Integer",
				"businessType":"fText"
			    }]
			 */
			search = fdJson;
		} catch (Exception e) {
			logger.warn("格式转换失败【" + fdOutSearch + "】relationId=" + relation.getFdId(), e);
		}
		
		return search;
	}
	
	/**
	 * 取关联配置-排序字段
	 * @param relation
	 * @return
	 */
	public static JSONArray getRCfg_Sort(SysModelingRelation relation) {
		// Returns the parsed sort array as it is, or an empty array when the text is blank or
		// malformed.
		String fdOutSort = relation.getFdOutSort();
		JSONArray sort = new JSONArray();
		
		if (StringUtil.isNull(fdOutSort)) {
			return sort;
		}
		
		try {
			JSONArray fdJson = JSONArray.fromObject(fdOutSort);
			for (int i = 0; i < fdJson.size(); i++) {
				if (fdJson.getJSONObject(i).containsKey("name")
						&& !fdJson.getJSONObject(i).optJSONObject("name").containsKey("value")) {

				}
			}
			sort = fdJson;
		} catch (Exception e) {
			logger.warn("格式转换失败【" + fdOutSort + "】relationId=" + relation.getFdId(), e);
		}
		
		return sort;
	}
	
	/**
	 * 取关联配置-返回内容拼接公式
	 * @param relation
	 * @return
	 */
	public static String getRCfg_Return(SysModelingRelation relation) {
		String fdReturn = relation.getFdReturn();
		if (StringUtil.isNull(fdReturn)) {
			// Returns null rather than an empty string when no formula is configured, unlike the
			// other helpers, which return empty containers.
			return null;
		}
		
		StringBuilder expression = new StringBuilder();
		
		try {
			JSONArray fdJson = JSONArray.fromObject(fdReturn);
			/** 形式为
			    [
			      {
			        "type": "_inputType",
			        "name": "前缀"
			      },{
			        "type": "Field",
			        "name": "姓名1"
			      },{
			        "type": "_inputType",
			        "name": "："
			      },
			      ……
			      {
			        "type": "_inputType",
			        "name": "1234"
			      },
		    	  ……
			    ]
			 */
			
			for (int i = 0; i < fdJson.size(); i++) {
				// Items typed _inputType are copied literally and any other item is wrapped in
				// $…$. For example, [{_inputType,"No."},{Field,"name"}] gives "No.$name$".
				JSONObject fItem = fdJson.getJSONObject(i);
				
				String str = "";
				if ("_inputType".equals(fItem.getString("type"))) {
					str = fItem.getString("name");
				} else {
					str = "$" + fItem.getString("name") + "$";
				}
				expression.append(str);
			}
		
		} catch (Exception e) {
			// A parse error partway through returns the formula built up to that item.
			logger.warn("格式转换失败【" + fdReturn + "】relationId=" + relation.getFdId(), e);
		}
		
		return expression.toString();
	}


	// 穿透配置（单值穿透或列表穿透）
	public static JSONObject getRCfg_through(SysModelingRelation relation, String type) {
		// type THROUGH reads the single-value drill-through settings and any other value reads the
		// list settings. When drill-through is off, only isThrough=false is returned.
		boolean isThrough = type.equals(THROUGH) ? relation.getFdIsThrough() : relation.getFdIsListThrough();
		JSONObject through = new JSONObject();

		through.put("isThrough", isThrough);
		
		if (!isThrough) {
			return through;
		}

		// 被关联模块名称
		String modeName = relation.getModelPassive().getFdMainModelName();
		through.put("modelName", modeName);
		
		// 默认视图标识
		boolean isDef = type.equals(THROUGH) ? relation.getFdThroughViewDef() : relation.getFdListThroughViewDef();
		through.put("isDef", isDef);
		if (isDef) {
			// The default view needs no view id; the URL is built from the passive model name
			// alone and no viewId key is set.
			String url = DEF_VIEW_URL.replace(":modelName", modeName);
			through.put("url", url);
			return through;
		}

		// 被关联视图
		String url = "";
		ModelingAppView modelingAppView = type.equals(THROUGH) ? relation.getFdThroughView() : relation.getFdListThroughView();
		// With no app view set, the PC/mobile view and the PAM_VIEW_URL template are used, so one
		// of the two views must be present. For example, app view id "v1" gives a VIEW_URL with
		// viewId=v1.
		if (modelingAppView == null) {
			ModelingPcAndMobile pcAndMobile = type.equals(THROUGH) ? relation.getFdThroughPamView() : relation.getFdListThroughPamView();
			through.put("viewId", pcAndMobile.getFdId());
			url = PAM_VIEW_URL.replace(":viewId", pcAndMobile.getFdId());
		} else {
			through.put("viewId", modelingAppView.getFdId());
			url = VIEW_URL.replace(":viewId", modelingAppView.getFdId());
		}
		through.put("url", url);
		
		return through;
	}
	
	/**
	 * 取搜索、排序字段的排序集合
	 * @param fdOutSort
	 * @return
	 */
	public static Map<String, String> coverOrderMap(String fdOutSort) {
		if (StringUtil.isNull(fdOutSort)) {
			// Blank sort text yields an empty map without parsing anything.
			return new HashMap<>();
		}
		return coverOrderMap(fdOutSort, null);
	}
	
	/**
	 * 取搜索、排序字段的排序集合
	 * @param fdOutSort
	 * @param inParam 
	 * @return
	 */
	public static Map<String, String> coverOrderMap(String fdOutSort, JSONObject inParam) {
		// Maps field id to sort direction from the configured sort list. A sort object in inParam,
		// when it has both orderBy and orderType, replaces the whole map.
		if (StringUtil.isNull(fdOutSort) && inParam == null) {
			return new HashMap<>();
		}
		Map<String, String> coverOrderMap = new HashMap<>();
		if (StringUtil.isNull(fdOutSort)) {
			// With blank configuration but a non-null inParam, "[]" is parsed so that only the
			// view parameters can fill the map.
			fdOutSort = "[]";
		}
		JSONArray fdOutSortArr = JSONArray.fromObject(fdOutSort);
		for(Object obj : fdOutSortArr){
			JSONObject json = JSONObject.fromObject(obj);
			if(json.containsKey("name")) {
				JSONObject name = json.getJSONObject("name");
				// 过滤掉附件、组织架构类型及从表字段排序: 从表字段ID wa_work_detail.fd_ref_time
				if (name.containsKey("type")) {
					String type = name.optString("type");
					if (type.indexOf("Attachment") > -1 || type.indexOf("com.selnotix.kmss.sys.org") > -1) {
						continue;
					}
				}
				String id = name.containsKey("value") ? name.getString("value") : null;
				if (id != null && id.indexOf(".") > -1) {
					continue;
				}
				// An entry is stored only when both id and direction are present; a later entry
				// for the same id overwrites the earlier one. Example: fdA/desc plus t.fdB/asc
				// gives {fdA:"desc"}.
				String sort = json.containsKey("expression") ? json.getJSONObject("expression").getString("value") : null;
				if (StringUtil.isNotNull(id) && StringUtil.isNotNull(sort)) {
					coverOrderMap.put(id, sort);
				}
			}
		}
		// 视图传参覆盖排序
		if (inParam == null) {
			return coverOrderMap;
		}
		// inParam is expected to carry a "sort" object here. When it has both keys, the result
		// holds exactly that single entry.
		JSONObject inParamSort = inParam.getJSONObject("sort");
		if (inParamSort.containsKey("orderBy") && inParamSort.containsKey("orderType")) {
			coverOrderMap.clear();
			coverOrderMap.put(inParamSort.getString("orderBy"), inParamSort.getString("orderType"));
		}
		return coverOrderMap;
	}
	
	/**
	 * 将关联配置where转换为HQL规则List
	 * @param fdInWhere
	 * @param incParam
	 * @return
	 * @throws ParseException 
	 */
	public static List<HQLWhere> converHqlWhere(String fdInWhere, JSONObject incParam) throws ParseException {
		
		// Turns each configured condition that has a "name" into an HQLWhere with field =
		// name.value, operator = match and type = type.value. The value depends on the type code.
		List<HQLWhere> wheres = new ArrayList<>();
		if (StringUtil.isNull(fdInWhere)) {
			return wheres;
		}
		JSONArray inWhere = JSONArray.fromObject(fdInWhere);
		for (int i = 0; i < inWhere.size(); i++) {
			JSONObject whereItem = inWhere.getJSONObject(i);
			if (!whereItem.containsKey("name")) {
				continue;
			}
			HQLWhere hqlWhereItem = new HQLWhere();
			hqlWhereItem.setField(whereItem.getJSONObject("name").getString("value"));
			hqlWhereItem.setOperator(whereItem.getString("match"));
			String itemValue = "";
			JSONObject type = whereItem.getJSONObject("type");
			JSONObject expression = whereItem.getJSONObject("expression");
			if (type.containsKey("value")) {
				String typeValue = type.getString("value");
				hqlWhereItem.setType(typeValue);
				// ①常量（取关联配置中where的条件值）
				if ("1".equals(typeValue)) {
					itemValue = expression.getString("value");
				} else if ("3".equals(typeValue)) {
					itemValue = null;
				} else if ("2".equals(typeValue)) {
					// ②字段（上下文获取）
					if (expression.containsKey("value")) {
						// For a field-sourced condition, the whole condition is dropped when
						// incParam has no "where" map. If the map exists but lacks the field, the
						// condition is kept with an empty value. Example: expression fdText with
						// incParam {where:{fdText:"abc"}} gives value "abc".
						if (incParam != null && incParam.containsKey("where")) {
							JSONObject incWhere = incParam.getJSONObject("where");
							String expFieldId = expression.getString("value");
							if (incWhere.containsKey(expFieldId)) {
								itemValue = incWhere.getString(expFieldId);
							}
						} else {
							continue;
						}
					}
				}
			}
			hqlWhereItem.setValue(itemValue);
			wheres.add(hqlWhereItem);
		}
		return wheres;
	}

	/**
	 * 	将关联配置关联条件search转换成HQLWhere
	 * @param fdSearch
	 * @param incParam
	 * @return
	 * @throws ParseException 
	 */
	public static List<HQLWhere> converHqlCondition(String fdSearch, JSONObject incParam) throws ParseException {
		// Creates conditions only for configured search fields that have a non-empty value in
		// incParam.search. The result is empty when the configuration is blank, search is absent
		// or empty, or no field has input.
		List<HQLWhere> wheres = new ArrayList<>();
		if (StringUtil.isNull(fdSearch)) {
			return wheres;
		}
		// Parsed before the incParam checks, so malformed search configuration fails even when no
		// search values are given.
		JSONArray fdSearchArray = JSONArray.fromObject(fdSearch);
		if (incParam == null || !incParam.containsKey("search")) {
			return wheres;
		}
		
		JSONObject incSearch = incParam.getJSONObject("search");
		if (incSearch == null || incSearch.size() <= 0) {
			return wheres;
		}
		HQLWhere hqlWhereItem = null;
		if (fdSearchArray == null || fdSearchArray.isEmpty()) {
			return wheres;
		}
		for (int i = 0; i < fdSearchArray.size(); i++) {
			JSONObject item = fdSearchArray.getJSONObject(i);
			String field = item.optString("name");
			if (StringUtil.isNotNull(incSearch.optString(field))) {
				//如果search中输入值,转换成where条件
				hqlWhereItem = new HQLWhere();
				hqlWhereItem.setField(field);
				// Non-String fields keep ABRIDGE_EQ. String fields switch to OPERATE_LIKE for
				// inputCheckbox and fSelect, otherwise to ABRIDGE_LIKE. Example: fdName of type
				// String and businessType fText with search {fdName:"Li"} gives fdName
				// ABRIDGE_LIKE "Li".
				hqlWhereItem.setOperator(ModelingOperatorTranslate.ABRIDGE_EQ);
				if("String".equals(item.optString("type"))) {
					if("inputCheckbox".equals(item.optString("businessType")) || "fSelect".equals(item.optString("businessType"))) {
						hqlWhereItem.setOperator(ModelingOperatorTranslate.OPERATE_LIKE);
					}else {
						hqlWhereItem.setOperator(ModelingOperatorTranslate.ABRIDGE_LIKE);
					}
				}
				hqlWhereItem.setValue(incSearch.optString(field));
				wheres.add(hqlWhereItem);
			}
		}
		return wheres;
	}

	
	/**
	 * 将from参数匹配到to的参数类型 
	 * @param value 值
	 * @param type 目标值类型
	 * @return
	 * @throws ParseException 
	 */
	public static Object formatValue(String value, String type) throws ParseException {
		// Converts text to the Java value for the given type name. A null value returns null
		// before the type is examined.
		Object formatVal = null;	// 转换后值
		if (value == null) {
			return formatVal;
		}
		// 时间类型单独处理
		if ("Date".equals(type) || "DateTime".equals(type)) {
			if (value.toString().length() == 10) {
				// The pattern is chosen by length: 10 characters means date only, 16 adds hours
				// and minutes, 19 adds seconds. Any other length returns null. A new
				// SimpleDateFormat is made per call, with its default lenient parsing and time
				// zone.
				formatVal = new SimpleDateFormat("yyyy-MM-dd").parse(value);
			}else if (value.toString().length() == 16) {
				formatVal = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(value.toString());
			}else if (value.toString().length() == 19) {
				formatVal = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(value.toString());
			}
			return formatVal;
		}
		// 其他类型
		switch (type) {
			case "Double":
				formatVal = Double.valueOf(value);
				break;
			case "Integer":
				formatVal = Integer.valueOf(value);
				break;
			case "Long":
				formatVal = Long.valueOf(value);
				break;
			case "Boolean":
				formatVal = Boolean.valueOf(value);
				break;
			case "String":
			default:
				formatVal = value;
				break;
		}
		
		return formatVal;
	}

	/**
	 * 根据状态码封装返回参数信息
	 * @param code
	 * @return
	 */
	public static JSONObject getAjaxReturn(int code) {
		// Same as the two-argument form with no message, so the default message for the code is
		// used.
		return getAjaxReturn(code, null);
	}
	/**
	 * Code 200 always yields success=true with a fixed message and ignores msg. Other codes yield
	 * success=false, using msg when given, otherwise a default text, with its own text for 403.
	 */
	public static JSONObject getAjaxReturn(int code, String msg) {
		JSONObject req = new JSONObject();
		if (code == 200) {
			req.put("success", true);
			req.put("code", 200);
			req.put("msg", "操作成功");
			return req;
		}
		req.put("success", false);
		req.put("code", code);
		if (StringUtil.isNull(msg)) {
		switch (code) {
			case 403:
				req.put("msg", "参数不正确");
			break;
			default:
				req.put("msg", "操作失败");
			break;
		}
		} else {
			req.put("msg", msg);
		}
		return req;
	}
	/**
	 * 组装SysModelingRelation对象中列表穿透的JSON对象
	 * @param relationForm
	 * @return
	 */
	public static String getListThroughJson(SysModelingRelationForm relationForm) {
		// Serialises the list drill-through settings held on the form. The viewSet and view keys
		// are added only when list drill-through is enabled.
		JSONObject json = new JSONObject();
		json.put("isThrough", relationForm.getFdIsListThrough());
		json.put("viewModelId", relationForm.getModelPassiveId());
		json.put("viewModelName", relationForm.getModelPassiveName());
		
		if (relationForm.getFdIsListThrough()) {
			JSONObject viewSet = new JSONObject();
			String viewId = "";
			String viewName = "";

			viewSet.put("type", relationForm.getListThroughType());
			// 2: 视图ID为移动视图；其他：视图ID为模块视图
			if ("2".equals(viewSet.getString("type"))) { 
				viewId = relationForm.getFdListThroughPamViewId();
				viewName = relationForm.getFdListThroughPamViewName();
			} else {
				viewId = relationForm.getFdListThroughViewId();
				viewName = relationForm.getFdListThroughViewName();
			}
			viewSet.put("id", viewId);
			viewSet.put("name", viewName);
			viewSet.put("def", relationForm.getFdListThroughViewDef());
			
			json.put("viewSet", viewSet);
			if (StringUtil.isNotNull(relationForm.getFdListThroughInc())) {
				// Not guarded by a catch, so malformed parameter text throws out of this method.
				JSONArray viewInc = JSONArray.fromObject(relationForm.getFdListThroughInc());
				json.put("view", viewInc);
			}
		}
		return json.toString();
	}
	
	/**
	 * 组装SysModelingRelation对象中单值穿透的JSON对象
	 * @param relationForm
	 * @return
	 */
	public static String getThroughJson(SysModelingRelationForm relationForm) {
		// Same layout as getListThroughJson, but viewSet is also built when the relation type is
		// THROUGH_LIST, even if single-value drill-through is off.
		JSONObject json = new JSONObject();
		json.put("isThrough", relationForm.getFdIsThrough());
		json.put("viewModelId", relationForm.getModelPassiveId());
		json.put("viewModelName", relationForm.getModelPassiveName());
		
		if (relationForm.getFdIsThrough() || ModelingRelationUtil.THROUGH_LIST.equals(relationForm.getFdType())) {
			JSONObject viewSet = new JSONObject();
			String viewId = "";
			String viewName = "";

			viewSet.put("type", relationForm.getThroughViewType());
			// 2: 视图ID为移动视图；其他：视图ID为模块视图
			if ("2".equals(viewSet.getString("type"))) { 
				viewId = relationForm.getFdThroughPamViewId();
				viewName = relationForm.getFdThroughPamViewName();
			} else {
				viewId = relationForm.getFdThroughViewId();
				viewName = relationForm.getFdThroughViewName();
			}
			viewSet.put("id", viewId);
			viewSet.put("name", viewName);
			viewSet.put("def", relationForm.getFdThroughViewDef());
			
			json.put("viewSet", viewSet);
			if (StringUtil.isNotNull(relationForm.getFdThroughInc())) {
				JSONArray viewInc = JSONArray.fromObject(relationForm.getFdThroughInc());
				json.put("view", viewInc);
			}
		}
		return json.toString();
	}
	
	/**
	 * 组装数据对象
	 * @param whereList	
	 * @param allTargetRows
	 * @param detailWhereType
	 * @param subTabId
	 * @return
	 * @throws Exception 
	 */
	public static List<HashMap> findRowsByCondition(List<HQLWhere> whereList,
			List<HashMap> allTargetRows, String detailWhereType, String subTabId) throws Exception {
		
	    // Returns null for no rows or a blank subTabId. All rows are returned when there are no
	    // conditions or the type is WHERE_TYPE_ALL; otherwise rows are filtered with AND, or with
	    // OR when the type equals LINK_OR.
	    if (allTargetRows == null || allTargetRows.isEmpty()) {	
	    	return null;
	    }    	
	    if (StringUtil.isNull(subTabId)){	    
	    	return null;
	    }	    	
	    if (whereList == null || whereList.isEmpty()){
	    	return allTargetRows;
	    }
			
		if (ModelingHQLConstant.WHERE_TYPE_ALL.equals(detailWhereType)) {
			return allTargetRows;
		} else {
			List<HashMap> findedList = new ArrayList<HashMap>();
			String logicalOperators = ModelingHQLConstant.LINK_AND;							
			if (ModelingHQLConstant.LINK_OR.equals(detailWhereType)) {
				logicalOperators = ModelingHQLConstant.LINK_OR;
			}			
			// 循环判断是否满足条件
			for (int i = 0; i <  allTargetRows.size(); i++) {
				Map<String, Object> row = allTargetRows.get(i);
				boolean isExist = false;
					
				// AND stops at the first false match and OR at the first true one, and the row is
				// kept according to the last evaluated result. Conditions whose field is not found
				// in the row are skipped and leave isExist unchanged. Example: AND with results
				// true then false drops the row; OR with false then true keeps it.
				for (int j = 0; j < whereList.size(); j++) {
					HQLWhere hqlWhere = whereList.get(j);
					String fieldId = getRowFieldId(hqlWhere.getField(), row, subTabId);
					if (fieldId != null) {
						Object obj = row.get(fieldId);
						// 比较 
						isExist = ParameterUtil.judgeMatch(hqlWhere.getOperator(), hqlWhere.getValue(), obj);
						// 满足跳出
						if ((ModelingHQLConstant.LINK_AND.equals(logicalOperators) && !isExist)|| (ModelingHQLConstant.LINK_OR.equals(logicalOperators) && isExist) ) {
							break;
						}
					}
				}
				if (isExist) {
					// The original row objects go into the result, not copies.
					findedList.add((HashMap) row);
				}				
			}
			return findedList;
		}
	}
	
	/**
	 * 取得row数据中fieldName字段ID，兼容从表数据找不到情况
	 * @param fieldName
	 * @param row
	 * @param subTabId
	 * @return
	 */
	public static String getRowFieldId(String fieldName, Map row, String subTabId) {
		// Resolves a condition field to a row key. It first removes every "subTabId." occurrence
		// and tries that key, then tries the name with the "_record" suffix added or removed.
		// Example: subTabId t1, field t1.fdText and a row holding only fdText_record give
		// "fdText_record". Returns null when neither key exists.
		if (StringUtil.isNull(fieldName)) {
			return null;
		}
		// fieldName匹配从表数据
    	String fieldId = fieldName.replace(subTabId + ".", "");
    	if (row.containsKey(fieldId)) {
    		return fieldId;
    	}
    	// fieldId尝试从fdtext找到fdtext_record，或从fdtext_record尝试找fdtext
    	if (fieldId.endsWith("_record")) {
    		fieldId = fieldId.substring(0, fieldId.length() - "_record".length());
    	} else {
    		fieldId += "_record";
    	}
    	if (row.containsKey(fieldId)) {
    		return fieldId;
    	}
    	return null;
	}

	/**
	 * 根据原生fieldName获取目标字段中文名
	 * @param fieldName fdSM01
	 * @param langInfo content信息
	 * @return	目标字段中文名 	单行文本
	 */
	public static String getFieldText(String fieldName, JSONArray langInfo) {
		// Stops at the first entry whose c_id matches, even if that entry has no usable label.
		// content is preferred over label, and an empty string is returned when nothing is found.
		String fieldText = "";
		for (int i = 0; i < langInfo.size(); i++) {
			JSONObject obj = langInfo.getJSONObject(i);
			if (!obj.containsKey("c_id") || !obj.getString("c_id").equals(fieldName)) {
				continue;
			}
			// 找到即跳出
			JSONObject option = obj.getJSONObject("c_option");
			if (option != null) {
				JSONObject label = null;
				if (option.containsKey("content")) {
					label = option.getJSONObject("content");
				} else if (option.containsKey("label")) {
					label = option.getJSONObject("label");
				} 
				if (label != null) {
					// 取当前中文名称
					fieldText = getLocaleText(label);
				}
			}
			break;
		}
		return fieldText;
	}

	/**
	 * 取当前语言显示名称
	 * @param langLabel	langLabel对象，标准格式	{ "default": "build字段02", "zh-CN": "字段2"}
	 * @return
	 */
	public static String getLocaleText(JSONObject langLabel) {
		// Builds a tag such as "zh-CN" from the user's locale, looks it up, and falls back to the
		// "default" key when that text is missing or blank. getLanguage never holds a hyphen, so
		// locale zh_CN becomes "zh-CN" through toString; a locale without a country becomes
		// language plus a trailing hyphen.
		String localeTxt = "";
		
		Locale locale = ResourceUtil.getLocaleByUser();
		String lang = locale.getLanguage();
		if (!lang.contains("-")) {
			lang = locale.toString().replace("_", "-");
		}
		if (!lang.contains("-")) {
			lang = locale.getLanguage() + "-" + locale.getCountry();
		}
		
		if (langLabel.containsKey(lang)) {
			localeTxt = langLabel.getString(lang);
		}
		if (StringUtil.isNull(localeTxt) && langLabel.containsKey("default")) {
			localeTxt = langLabel.getString("default");
		}
		
		return localeTxt;
	}
	
	/**
	 * 取关联配置中 传出参数是主表-主表、明细表-明细表 
	 * 关联配置-传出参数（目标字段写入哪些源字段）
	 * @param relation
	 * @return 传出参数标识：CHECK_UNIQUE_MAIN、CHECK_UNIQUE_DETAIL、CHECK_UNIQUE_NOT 或 CHECK_UNIQUE_ERROR
	 */
	public static int checkOutputFlags(SysModelingRelation relation) {
		// A "." in an id marks a detail-table field. Each mapping is classed as main→main (0),
		// detail→main (1), main→detail (2) or detail→detail (3), and the set of classes decides
		// the result.
		String fdOutParam = relation.getFdOutParam();	// 传出参数
		
		if (StringUtil.isNull(fdOutParam)) {
			return CHECK_UNIQUE_ERROR;
		}
		try {
			Set<Integer> flags = new HashSet<>();	// 标识集合
			JSONArray fdJson = JSONArray.fromObject(fdOutParam);
			for (int i = 0; i < fdJson.size(); i++) {
				JSONObject fItem = fdJson.getJSONObject(i);
				if (!fItem.containsKey("mainParam") || !fItem.containsKey("passiveParam")) {
					continue;
				}
				
				String passiveParam = fItem.getJSONObject("passiveParam").optString("value", "");	// 源字段
				String mainParamId = fItem.getJSONObject("mainParam").optString("value", "");	// 目标字段
				
				if (passiveParam.indexOf(".") < 0 && mainParamId.indexOf(".") < 0) {
					
					flags.add(CHECK_UNIQUE_MAIN);	// 主表的数据传入主表的字段中
				} else if (passiveParam.indexOf(".") > 0 && mainParamId.indexOf(".") < 0) {
					
					flags.add(CHECK_UNIQUE_DETAIL);	// 源表明细表数据到目标主表中
				} else if (passiveParam.indexOf(".") < 0 && mainParamId.indexOf(".") > -1) {
					
					flags.add(CHECK_UNIQUE_NOT);	// 源表主表数据到目标表的明细表中
				} else if (passiveParam.indexOf(".") > -1 && mainParamId.indexOf(".") > -1) {
					
					flags.add(3);	// 明细表数据到明细表字段中
				}
			}
			// 标识不唯一的
			if (flags.size() != 1) {
				// 包含明细表传出参数的关联配置，本数值均取源字段数据
				if (flags.contains(CHECK_UNIQUE_DETAIL)) {
					return CHECK_UNIQUE_DETAIL;
				} else {
					return CHECK_UNIQUE_MAIN;
				}
			}
			// A single class maps directly: main→detail or detail→detail gives NOT, main→main
			// gives MAIN, and detail→main gives DETAIL.
			if (flags.contains(CHECK_UNIQUE_NOT) || flags.contains(3)) {
				return CHECK_UNIQUE_NOT;
			} else if (flags.contains(CHECK_UNIQUE_MAIN)) {
				return CHECK_UNIQUE_MAIN;
			} else if (flags.contains(CHECK_UNIQUE_DETAIL)) {
				return CHECK_UNIQUE_DETAIL;
			}
		} catch (Exception e) {
			logger.warn("校验传出参数标识失败【" + fdOutParam + "】relationId=" + relation.getFdId(), e);
		}
		
		// Reached only when the output parameters are blank or fail to parse.
		return CHECK_UNIQUE_ERROR;
	}	
}
