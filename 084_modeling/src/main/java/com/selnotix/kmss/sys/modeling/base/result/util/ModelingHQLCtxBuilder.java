/*
 * Static factories that turn listview, relation and board configurations plus request parameters
 * into HQL query contexts. Listview builders fill fixed where entries, user filter entries,
 * ordering and paging on a ModelingListHqlContext. Relation builders translate JSON config and the
 * request's ins, search and sort parameters into a ModelingSimpleHqlContext, optionally with a
 * child context for sub-table filtering. Board and statistics builders create per-group child
 * contexts and store them on a parent through setHqlBaseContextList, replacing whatever list the
 * parent held.
 */
package com.selnotix.kmss.sys.modeling.base.result.util;

import com.alibaba.fastjson.JSONArray;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.modeling.auth.util.SysModelingAuthUtils;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppListviewBase;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;
import com.selnotix.kmss.sys.modeling.base.model.SysModelingRelation;
import com.selnotix.kmss.sys.modeling.base.result.context.ListviewConditionEntry;
import com.selnotix.kmss.sys.modeling.base.result.context.ModelingHqlBaseContext;
import com.selnotix.kmss.sys.modeling.base.result.context.ModelingListHqlContext;
import com.selnotix.kmss.sys.modeling.base.result.context.ModelingSimpleHqlContext;
import com.selnotix.kmss.sys.modeling.base.result.model.ListviewCondition;
import com.selnotix.kmss.sys.modeling.base.result.model.ViewOrderBy;
import com.selnotix.kmss.sys.modeling.base.result.model.ViewOrderByColumn;
import com.selnotix.kmss.sys.modeling.base.util.ModelingAppListviewDictUtil;
import com.selnotix.kmss.sys.modeling.base.util.ModelingRelationUtil;
import com.selnotix.kmss.sys.modeling.base.util.jmodel.basic.HQLWhere;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONObject;

import org.apache.commons.lang3.BooleanUtils;

public class ModelingHQLCtxBuilder {


	/**
	 * 构建主文档列表
	 *
	 * @param modelName
	 * @param listviewModel
	 * @param request
	 * @return
	 * @throws Exception
	 */
	public static ModelingListHqlContext buildHqlCxt(String modelName,
			ModelingAppListviewBase listviewModel,
			HttpServletRequest request) throws Exception {
		ModelingListHqlContext listHqlContext = new ModelingListHqlContext(request,
				listviewModel.getFdModel());
		listHqlContext.setWhereType(listviewModel.getFdWhereType());   //固定条件配置
		listHqlContext.setInWhereType(listviewModel.getFdInWhereType());   //固定条件配置
		listHqlContext.setListviewModel(listviewModel);

		// The dictionary service for modelName is used only when the context has none yet.
		if (listHqlContext.getBaseService() == null) {

			SysDictModel dictModel = SysDataDict.getInstance()
					.getModel(modelName);

			IBaseService baseService = (IBaseService) SpringBeanUtil
					.getBean(dictModel.getServiceBean());
			listHqlContext.setBaseService(baseService);
		}

		// 固定条件
		List<ListviewConditionEntry> whereEntries = new ArrayList<ListviewConditionEntry>();
		// Without a fixed where block, the context gets an empty list rather than null.
		if (StringUtil.isNotNull(listviewModel.getFdWhereBlock())) {
			whereEntries = ModelingAppListviewDictUtil.getConditionEntryByNames(
					listviewModel.getFdWhereBlock(),
					ModelingAppListviewDictUtil.getProperties(listviewModel));
		}
		listHqlContext.setWhereEntries(whereEntries);

		ListviewCondition listviewCondition = new ListviewCondition(
				modelName,
				listviewModel);
		/**
		 * 用户填写的筛选条件列表
		 */
		listHqlContext.setListviewCondition(listviewCondition);
		listHqlContext
				.setConditionEntries(listviewCondition.getEntries());

		// Request ordering is read first, so the view's default order below only fills properties
		// the request did not sort; columns with no order type are skipped.
		listHqlContext.initOrderFormRequest();

		ViewOrderBy viewOrderBy = new ViewOrderBy(listviewModel);

		for (ViewOrderByColumn col : viewOrderBy
				.getColumns()) {
			if (StringUtil.isNull(col.getOrderType()))
				continue;
			if (!listHqlContext.getOrderMap()

					.containsKey(col.getProperty().getName())) {
				listHqlContext.getOrderMap()

						.put(col.getProperty().getName(), col.getOrderType());
			}
		}
		listHqlContext.initPageFormRequest();

		// Authorization checks are dropped when the view turns them off explicitly or the user is
		// business admin of the model's application; a null fdAuthEnabled is not false for
		// BooleanUtils.isFalse, so checks stay on.
		if (BooleanUtils.isFalse(listviewModel.getFdAuthEnabled()) || SysModelingAuthUtils
				.isBusinessAdmin(listviewModel.getFdModel().getFdApplication())) {
			listHqlContext.closeAuthCheck();
		}
		return listHqlContext;
	}

	/**
	 * 构建主文档列表，并使用指定的服务
	 *
	 * @param modelName
	 * @param listviewModel
	 * @param request
	 * @param baseService
	 * @return
	 * @throws Exception
	 */
	public static ModelingListHqlContext buildHqlCxt(String modelName,
			ModelingAppListviewBase listviewModel,
			HttpServletRequest request, IBaseService baseService) throws Exception {
			// The dictionary lookup in the first overload still runs when the context has no
			// service, and its result is then replaced by the given one.
			ModelingListHqlContext listHqlContext = buildHqlCxt(modelName, listviewModel, request);
			listHqlContext.setBaseService(baseService);

		return listHqlContext;
	}

	/**
	 * 根据关联配置构建查询上下文
	 *
	 * @param relation
	 * @param request
	 * @return
	 * @throws ParseException
	 */
	public static ModelingSimpleHqlContext buildHqlCxt(SysModelingRelation relation,HttpServletRequest request) throws ParseException {

		//页面已有的查询条件
		JSONObject inParam = new JSONObject();
		// Each of ins, search and sort is parsed as a JSON object, and an absent or empty
		// parameter becomes an empty object so later code always finds all three keys; a value
		// that is not a JSON object makes fromObject throw.
		String ins = request.getParameter("ins");   //筛选
		if (StringUtil.isNotNull(ins)) {
			inParam.put("where", JSONObject.fromObject(ins));
		} else {
			inParam.put("where", new JSONObject());
		}
		String search = request.getParameter("search");   //搜索
		if (StringUtil.isNotNull(search)) {
			inParam.put("search", JSONObject.fromObject(search));
		} else {
			inParam.put("search", new JSONObject());
		}

		String sort = request.getParameter("sort"); //排序
		if (StringUtil.isNotNull(sort)) {
			inParam.put("sort", JSONObject.fromObject(sort));
		} else {
			inParam.put("sort", new JSONObject());
		}

		// The relation's in-where, where type, out-search and out-sort become the config read by
		// the config-based buildHqlCxt.
		JSONObject config = new JSONObject();
		config.put("fdWhere", relation.getFdInWhere());
		config.put("whereType", relation.getFdInWhereType());
		config.put("fdSearch", relation.getFdOutSearch());
		config.put("fdOrder", relation.getFdOutSort());
		config.put("inParam", inParam);

		ModelingSimpleHqlContext modelingSimpleHqlContext = buildHqlCxt(relation.getModelPassive(), config, request);
		// 来源类型为1时，附加子表查询条件
		if ("1".equals(relation.getFdSourceType())) {
			ModelingSimpleHqlContext detailSimpleHqlContext= buildDetailHqlCxt(relation, request, inParam);
			// A built detail context becomes the only child of the returned context; without a
			// detail filter, no child list is set.
			if(detailSimpleHqlContext !=null){
				List list = new ArrayList<>();
				list.add(detailSimpleHqlContext);
				modelingSimpleHqlContext.setHqlBaseContextList(list);
			}
		}
		return modelingSimpleHqlContext;
	}


	/**
	 * 构建子表过滤查询条件
	 *
	 * @param relation
	 * @param request
	 * @param inParam
	 * @return
	 * @throws ParseException
	 */
	public static ModelingSimpleHqlContext buildDetailHqlCxt(SysModelingRelation relation,HttpServletRequest request,JSONObject inParam) throws ParseException {

		JSONObject config = new JSONObject();
		String fdDetailWhere = relation.getFdDetailWhere();
		// Only the first element of the detail array, and only the first entry of its "where"
		// array, are used; if either is missing or empty, the method returns null.
		JSONArray detailWhere = JSONArray.parseArray(fdDetailWhere);
		// 子表的筛选固定查询条件
		if(detailWhere!=null && detailWhere.size()>0){
			com.alibaba.fastjson.JSONObject detail =(com.alibaba.fastjson.JSONObject) detailWhere.get(0);
			JSONArray where = detail.getJSONArray("where");
			if(where !=null && where.size()>0){
				config.put("fdWhere", where.get(0));
				config.put("whereType", detail.getString("detailWhereType"));
				config.put("inParam", inParam);
				// The isDetail flag keeps the config-based builder from adding the flow docStatus
				// condition to the sub-table query.
				config.put("isDetail", true);
				config.put("fdOrder", new JSONArray()); //子表查询不设置排序
				return buildHqlCxt(relation.getModelPassive(),config,request);
			}
		}
		return null;
	}

	/**
	 * 根据配置构建查询上下文
	 *
	 * @return
	 * @throws ParseException
	 */
	public static ModelingSimpleHqlContext buildHqlCxt(ModelingAppModel fdModel,JSONObject config,HttpServletRequest request) throws ParseException {
		List<HQLWhere> wheres = new ArrayList<HQLWhere>();
		List<HQLWhere> condition = new ArrayList();
		ModelingSimpleHqlContext context = new ModelingSimpleHqlContext(request,fdModel);

		boolean isDetail = false;
		// With a null config, the context keeps empty where and condition lists, no where type and
		// no config ordering.
		if(config != null) {
			// optString yields "" for absent keys, while inParam is read with getJSONObject and
			// must be present; both relation builders always put it.
			String fdWhere =  config.optString("fdWhere");
			String fdSearch =  config.optString("fdSearch");
			String fdOrder =  config.optString("fdOrder");
			String whereType =  config.optString("whereType");
			JSONObject inParam =  config.getJSONObject("inParam");
			wheres = ModelingRelationUtil.converHqlWhere(fdWhere, inParam);
			condition = ModelingRelationUtil.converHqlCondition(fdSearch, inParam);
			// Config ordering is merged into whatever the context's order map already holds.
			context.getOrderMap().putAll(ModelingRelationUtil.coverOrderMap(fdOrder,inParam) );
			context.setWhereType(whereType);
			if(config.containsKey("isDetail")) {
				isDetail = config.getBoolean("isDetail");
			}
		}

		// 启用流程时排除状态为10的文档
		if(!isDetail && fdModel.getFdEnableFlow()!=null && fdModel.getFdEnableFlow()) {
			// A null fdEnableFlow counts as disabled, and detail contexts never get this
			// condition.
			condition.add(new HQLWhere("docStatus", "10", "!="));
		}

		context.setWhereEntries(wheres);
		context.setConditionEntries(condition);

		context.initPageFormRequest();
		return context;
	}
	/**
	 * 构建看板类型列表的查询条件
	 *
	 * @param modelName
	 * @param listviewModel
	 * @param request
	 * @return
	 * @throws Exception
	 */
	public static ModelingListHqlContext buildBoardHqlCxt(String modelName,
														  ModelingAppListviewBase listviewModel,
														  HttpServletRequest request) throws Exception {
		ModelingListHqlContext listHqlContext = new ModelingListHqlContext(request,
				listviewModel.getFdModel());

		listHqlContext.setListviewModel(listviewModel);
		// Group rules are OR-linked by default; a request without fieldValue switches the link to
		// AND.
		listHqlContext.setGroupLinkWhereType(ModelingHQLConstant.WHERE_TYPE_OR);

		//筛选条件配置
		String groupWhereType = ModelingHQLConstant.WHERE_TYPE_AND;
		List<ListviewConditionEntry> groupWhereEntries = new ArrayList<ListviewConditionEntry>();

		if (StringUtil.isNotNull(listviewModel.getFdGroupCustomCfg())) {
			String fdGroupCustomCfg = listviewModel.getFdGroupCustomCfg();
			net.sf.json.JSONArray customCfg = net.sf.json.JSONArray.fromObject(fdGroupCustomCfg);
			// 判断是否是点击底部的组按钮
			String fieldName = request.getParameter("fieldName");
			String fieldValue = request.getParameter("fieldValue");
			String whereBlocks = "";
			// A rule is picked only when both parameters are set: the first group named fieldName
			// is searched for the first rule named fieldValue, so fieldName "status" and
			// fieldValue "open" select rule "open" of group "status". Its whereBlocks and its
			// whereType (default "0") are used; if nothing matches, whereBlocks stays empty and
			// the context gets no where entries, with the AND type.
			if (StringUtil.isNotNull(fieldName) && StringUtil.isNotNull(fieldValue)) {
				for (Object object : customCfg) {
					JSONObject jsonObject = (JSONObject) object;
					String name = jsonObject.optString("name", "");
					if (name.equals(fieldName)) {
						net.sf.json.JSONArray groupRules = jsonObject.optJSONArray("groupRules");
						for (Object obj : groupRules) {
							JSONObject rule = (JSONObject) obj;
							String ruleName = rule.optString("name", "");
							if (ruleName.equals(fieldValue)) {
								whereBlocks = rule.optString("whereBlocks");
								groupWhereType = rule.optString("whereType", "0");
								break;
							}
						}
						break;
					}
				}
			}

			if (StringUtil.isNull(fieldValue)) {
				listHqlContext.setGroupLinkWhereType(ModelingHQLConstant.WHERE_TYPE_AND);
			}

			if (StringUtil.isNotNull(whereBlocks)) {
				groupWhereEntries = ModelingAppListviewDictUtil.getConditionEntryByNames(
						whereBlocks,
						ModelingAppListviewDictUtil.getProperties(listviewModel));
			}
		}
		// Unlike the listview buildHqlCxt, this sets no base service, ordering or paging.
		listHqlContext.setWhereEntries(groupWhereEntries);
		listHqlContext.setWhereType(groupWhereType);

		return listHqlContext;
	}

	/**
	 * Only when fieldName is set and fieldValue is empty does this build one child context per
	 * rule of the matching group; for example, three rules yield three children, each AND-linked
	 * with its own rule's whereBlocks and whereType. The parent's child list is replaced even when
	 * nothing matches, which leaves it empty.
	 */
	public static void buildAllBoardHqlCxt(ModelingListHqlContext parentHqlContext,
										   ModelingAppListviewBase listviewModel,
										   HttpServletRequest request) throws Exception {
		List<ModelingHqlBaseContext> hqlBaseContextList = new ArrayList<>();
		//筛选条件配置
		String groupWhereType = ModelingHQLConstant.WHERE_TYPE_AND;
		if (StringUtil.isNotNull(listviewModel.getFdGroupCustomCfg())) {
			String fdGroupCustomCfg = listviewModel.getFdGroupCustomCfg();
			net.sf.json.JSONArray customCfg =  net.sf.json.JSONArray.fromObject(fdGroupCustomCfg);
			// 判断是否是点击底部的组按钮
			String fieldName = request.getParameter("fieldName");
			String fieldValue = request.getParameter("fieldValue");
			//点击更多组按钮(显示全部)
			if(StringUtil.isNotNull(fieldName) && StringUtil.isNull(fieldValue) ){
				for (Object object : customCfg) {
					JSONObject jsonObject = (JSONObject) object;
					String name = jsonObject.optString("name", "");
					if(name.equals(fieldName)){
						net.sf.json.JSONArray groupRules = jsonObject.optJSONArray("groupRules");
						for (Object obj : groupRules) {
							JSONObject rule = (JSONObject) obj;
							String whereBlocks = rule.optString("whereBlocks");
							groupWhereType = rule.optString("whereType","0");

							ModelingListHqlContext listHqlContext = new ModelingListHqlContext(request,
									listviewModel.getFdModel());
							listHqlContext.setListviewModel(listviewModel);
							listHqlContext.setGroupLinkWhereType(ModelingHQLConstant.WHERE_TYPE_AND);

							List<ListviewConditionEntry> groupWhereEntries = new ArrayList<ListviewConditionEntry>();
							if (StringUtil.isNotNull(whereBlocks)) {
								groupWhereEntries = ModelingAppListviewDictUtil.getConditionEntryByNames(
										whereBlocks,
										ModelingAppListviewDictUtil.getProperties(listviewModel));
							}
							listHqlContext.setWhereEntries(groupWhereEntries);
							listHqlContext.setWhereType(groupWhereType);

							hqlBaseContextList.add(listHqlContext);
						}
						break;
					}
				}
			}
		}
		parentHqlContext.setHqlBaseContextList(hqlBaseContextList);
	}

	/**
	 * Wraps the statistics rules in a single child context. The rules are serialized back to a
	 * JSON string for getConditionEntryByNames, the given where type applies, and the parent's
	 * base service is copied so the child queries through the same service. The parent's previous
	 * child list is replaced.
	 */
	public static void buildStatisticsHqlCxt(JSONArray statisticsRules, String whereType,
											 ModelingListHqlContext parentHqlContext, ModelingAppListviewBase listviewModel, HttpServletRequest request) throws Exception {
		List<ModelingHqlBaseContext> hqlBaseContextList = new ArrayList<>();

		ModelingListHqlContext listHqlContext = new ModelingListHqlContext(request,
				listviewModel.getFdModel());
		listHqlContext.setListviewModel(listviewModel);

		List<ListviewConditionEntry> groupWhereEntries = new ArrayList<ListviewConditionEntry>();
		groupWhereEntries = ModelingAppListviewDictUtil.getConditionEntryByNames(
				statisticsRules.toString(),
				ModelingAppListviewDictUtil.getProperties(listviewModel));

		listHqlContext.setWhereEntries(groupWhereEntries);
		listHqlContext.setWhereType(whereType);
		hqlBaseContextList.add(listHqlContext);
		listHqlContext.setBaseService(parentHqlContext.getBaseService());
		parentHqlContext.setHqlBaseContextList(hqlBaseContextList);

	}

}
