/*
 * Serves a form designer's picker for JDBC data sets and runs the chosen data set's SQL for a
 * form. The tree methods list readable categories and the data sets under them as tree nodes
 * tagged with the caller's plugin key. getTemplateXml hands back a data set's stored JSON, which
 * getParamsTemplate turns into input and output field lists. execute substitutes input and search
 * values into the stored SQL, gets a total row count through getCountBySql, fills paging values,
 * runs the statement over a fresh JDBC connection and writes each row's matching columns back into
 * the caller's output list. Both services must be injected before any of these methods is called.
 */
package com.selnotix.kmss.sys.xform.maindata.service.bean;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.component.dbop.model.CompDbcp;
import com.selnotix.kmss.component.dbop.service.ICompDbcpService;
import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.sys.xform.base.service.controls.relation.RelationOuterSearchParams;
import com.selnotix.kmss.sys.xform.base.service.controls.relation.RelationParamsField;
import com.selnotix.kmss.sys.xform.base.service.controls.relation.RelationParamsTemplate;
import com.selnotix.kmss.sys.xform.maindata.interfaces.ISysFormMainDataExtendHandler;
import com.selnotix.kmss.sys.xform.maindata.model.SysFormJdbcControlTreeVo;
import com.selnotix.kmss.sys.xform.maindata.model.SysFormJdbcDataParam;
import com.selnotix.kmss.sys.xform.maindata.model.SysFormJdbcDataSet;
import com.selnotix.kmss.sys.xform.maindata.service.ISysFormJdbcDataSetCategoryService;
import com.selnotix.kmss.sys.xform.maindata.service.ISysFormJdbcDataSetService;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sf.json.JSONArray;
import net.sf.json.JSONNull;
import net.sf.json.JSONObject;

import org.apache.commons.codec.binary.Base64;
import org.hibernate.Query;
import org.springframework.orm.hibernate5.support.HibernateDaoSupport;
import com.selnotix.kmss.util.ClassUtils;

/**
 * The logger used throughout comes from Spring's DaoSupport base; all Hibernate work goes through
 * the injected services' own sessions.
 */
public class SysFormJdbcControlTreeInfo extends HibernateDaoSupport {

	/**
	 * Used for data set lookups by HQL and by primary key; execute and getCountBySql each reload
	 * the data set through it.
	 */
	private ISysFormJdbcDataSetService xFormJdbcDataSetService;

	public ISysFormJdbcDataSetService getxFormJdbcDataSetService() {
		return xFormJdbcDataSetService;
	}

	public void setxFormJdbcDataSetService(
			ISysFormJdbcDataSetService xFormJdbcDataSetService) {
		this.xFormJdbcDataSetService = xFormJdbcDataSetService;
	}

	/**
	 * Only its base DAO's Hibernate session is used, to run the hand-written category HQL in
	 * getCateInfo and findCategoryIds.
	 */
	private ISysFormJdbcDataSetCategoryService xFormJdbcDataSetCategoryService;

	public ISysFormJdbcDataSetCategoryService getxFormJdbcDataSetCategoryService() {
		return xFormJdbcDataSetCategoryService;
	}

	public void setxFormJdbcDataSetCategoryService(
			ISysFormJdbcDataSetCategoryService xFormJdbcDataSetCategoryService) {
		this.xFormJdbcDataSetCategoryService = xFormJdbcDataSetCategoryService;
	}

	/**
	 * 获取节点树信息
	 */
	public List<SysFormJdbcControlTreeVo> getCateInfo(String selectId, String pluginKey) throws Exception {

		// Returns the direct children of selectId, or the root categories when selectId is empty,
		// as tree nodes; categories claimed by main-data extension handlers are dropped. The
		// capacity of 1 is only an initial size.
		List<SysFormJdbcControlTreeVo> cateList = new ArrayList<SysFormJdbcControlTreeVo>(1);
		boolean isAdmin = UserUtil.getKMSSUser().isAdmin();
		StringBuffer hql = new StringBuffer();

		Query query;
		String modelName = "com.selnotix.kmss.sys.xform.maindata.model.SysFormJdbcDataSetCategory";
		String tableName = ModelUtil.getModelTableName(modelName);
		// Admins read every category. Other users go through a left join on the readers and must
		// match authReaderFlag=1 or one of their org ids; distinct is needed there because the
		// join yields one row per matching reader.
		if (isAdmin) {
			// 管理员
			hql.append("select " + tableName + ".fdId," + tableName
					+ ".fdName from " + modelName + " " + tableName + " where ");
			// The where clause names the alias sysFormJdbcDataSetCategory literally, while the
			// from clause declares tableName as the alias, so the two names have to match.
			if (StringUtil.isNull(selectId)) {
				hql
						.append(" sysFormJdbcDataSetCategory.hbmParent is null ");
			} else {
				hql.append(" sysFormJdbcDataSetCategory.hbmParent.fdId=:hbmParentFdId ");
			}
			query = xFormJdbcDataSetCategoryService.getBaseDao()
					.getHibernateSession().createQuery(hql.toString());
		} else {
			// 普通用户
			hql.append("select distinct " + tableName + ".fdId," + tableName
					+ ".fdName from " + modelName + " " + tableName
					+ " left join " + tableName + ".authAllReaders readers "
					+ "where ");
			if (StringUtil.isNull(selectId)) {
				hql
						.append(" sysFormJdbcDataSetCategory.hbmParent is null ");
			} else {
				hql.append(" sysFormJdbcDataSetCategory.hbmParent.fdId=:hbmParentFdId ");
			}
			hql.append(" and (" + tableName
					+ ".authReaderFlag=1 or readers.fdId in (:orgIds))");

			query = xFormJdbcDataSetCategoryService.getBaseDao()
					.getHibernateSession().createQuery(hql.toString());
			query.setParameterList("orgIds", UserUtil.getKMSSUser()
					.getUserAuthInfo().getAuthOrgIds());
		}
		// The parent id is bound only when the branches above added :hbmParentFdId; Hibernate
		// rejects binding a parameter name the query does not contain.
		if (StringUtil.isNotNull(selectId)) {
			query.setParameter("hbmParentFdId", selectId);
		}
		// Each row is an Object[] of {fdId, fdName}, in the order of the select clause.
		List result = query.list();
		// The filter list is rebuilt from the extension point on every call, so newly registered
		// handlers take effect without caching.
		List<String> filterCateIds = getFilterCateIds();
		for (int i = 0; i < result.size(); i++) {
			if (filterCateIds.contains((String) ((Object[]) result.get(i))[0])) {
				continue;
			}
			SysFormJdbcControlTreeVo sysCateVo = new SysFormJdbcControlTreeVo(
					(String) ((Object[]) result.get(i))[0],
					(String) ((Object[]) result.get(i))[1], pluginKey);
			cateList.add(sysCateVo);
		}
		return cateList;
	}

	/**
	 * 获取主数据扩展提供的分类ID
	 */
	private List<String> getFilterCateIds() {
		// Collects the category id of each extension named "handler" whose bean is present and
		// reports a JDBC data category; getCateInfo hides these ids from the tree.
		List<String> cateIds = new ArrayList<String>();
		IExtension iExtensions[] = Plugin.getExtensionPoint(
				"com.selnotix.kmss.sys.xform.maindata.handler")
				.getExtensions();
		for (IExtension iExtension : iExtensions) {
			if ("handler".equals(iExtension.getAttribute("name"))) {
				ISysFormMainDataExtendHandler dataExtendHandler = (ISysFormMainDataExtendHandler) Plugin
						.getParamValue(iExtension, "bean");
				if (dataExtendHandler != null && dataExtendHandler.getJDBCDataCate() != null ) {
					cateIds.add(dataExtendHandler.getJDBCDataCate().optString("id"));
				}
			}
		}
		return cateIds;
	}

	/**
	 * 获取对应分类下函数信息
	 * 
	 * @param cateId
	 * @param pluginKey
	 * @return
	 * @throws Exception
	 */
	public List<SysFormJdbcControlTreeVo> getFuncDataList(String cateId,
			String pluginKey) throws Exception {
		// An empty cateId gives an empty list. Otherwise the result holds data sets whose
		// category's fdHierarchyId contains cateId, ordered by fdNewOrder; this method applies no
		// reader check of its own.
		List<SysFormJdbcControlTreeVo> sysFuncVos = new ArrayList<SysFormJdbcControlTreeVo>();
		// 根据分类Id查询出对应数据
		HQLInfo hqlFunc = new HQLInfo();
		if (StringUtil.isNotNull(cateId)) {

			hqlFunc
					.setWhereBlock("sysFormJdbcDataSet.docCategory.fdId in (select sysFormJdbcDataSetCategory.fdId from com.selnotix.kmss.sys.xform.maindata.model.SysFormJdbcDataSetCategory sysFormJdbcDataSetCategory where sysFormJdbcDataSetCategory.fdHierarchyId like :fdHierarchyId )");
			// The %cateId% pattern matches cateId anywhere inside a category's hierarchy id, not
			// just its own id.
			hqlFunc.setParameter("fdHierarchyId", "%" + cateId + "%");
			hqlFunc.setOrderBy("sysFormJdbcDataSet.fdNewOrder");
			List<SysFormJdbcDataSet> resList = xFormJdbcDataSetService.findList(hqlFunc);
			for (Iterator<SysFormJdbcDataSet> iterator = resList.iterator(); iterator
					.hasNext();) {
				SysFormJdbcDataSet sysFormJdbcDataSet = iterator.next();
				SysFormJdbcControlTreeVo treeVo = new SysFormJdbcControlTreeVo(
						sysFormJdbcDataSet.getFdId(), sysFormJdbcDataSet.getDocSubject(), pluginKey);
				sysFuncVos.add(treeVo);
			}
			return sysFuncVos;
		}
		return sysFuncVos;
	}

	/**
	 * 查找对应分类下数据
	 * 
	 * @param cateId
	 * @param pluginKey
	 * @return
	 * @throws Exception
	 */
	public List<SysFormJdbcControlTreeVo> searchFuncDataList(
			String cateId, String pluginKey, String keyword) throws Exception {

		// Unlike getFuncDataList, results are limited to the categories that findCategoryIds says
		// the current user may read, optionally narrowed by keyword.
		List<SysFormJdbcControlTreeVo> sysFuncVos = new ArrayList<SysFormJdbcControlTreeVo>();
		// 根据分类Id或者输入字符串查询出对应数据
		HQLInfo hqlFunc = new HQLInfo();
		hqlFunc.setModelName("com.selnotix.kmss.sys.xform.maindata.model.SysFormJdbcDataSet");
		// tableName is the alias that HQLInfo derives from the model name; the order-by clause
		// below names the alias literally.
		String tableName = hqlFunc.getModelTable();
		
		// 增加权限控制条件 根据分类Id来查询对应的分类
		List<String> cateIds = findCategoryIds(cateId);
		// With no readable category the method returns before any data set query is built.
		if(ArrayUtil.isEmpty(cateIds)){
			return sysFuncVos;
		}
		hqlFunc.setWhereBlock(tableName + ".docCategory.fdId in (:cateIds)");
		hqlFunc.setParameter("cateIds", cateIds);
		if (StringUtil.isNotNull(keyword)) {
			String whereBlock = hqlFunc.getWhereBlock();
			if (StringUtil.isNotNull(whereBlock)) {
				whereBlock = StringUtil.linkString(whereBlock, " and ",
						tableName + ".docSubject like :keyword");
			} else {
				whereBlock = tableName + ".docSubject like :keyword";
			}
			hqlFunc.setWhereBlock(whereBlock);
			// The keyword is wrapped in % so that it matches anywhere in docSubject; e.g. "bud"
			// finds "Annual budget".
			hqlFunc.setParameter("keyword", "%" + keyword + "%");
		}
		hqlFunc.setOrderBy("sysFormJdbcDataSet.fdNewOrder");
		List<SysFormJdbcDataSet> resList = xFormJdbcDataSetService.findList(hqlFunc);
		for (Iterator<SysFormJdbcDataSet> iterator = resList.iterator(); iterator
				.hasNext();) {
			SysFormJdbcDataSet sysFormJdbcDataSet = iterator.next();
			SysFormJdbcControlTreeVo treeVo = new SysFormJdbcControlTreeVo(
					sysFormJdbcDataSet.getFdId(), sysFormJdbcDataSet
							.getDocSubject(), pluginKey);
			sysFuncVos.add(treeVo);
		}
		return sysFuncVos;
	}
	
	private List<String> findCategoryIds(String selectId) throws Exception {
		// Returns the ids of the categories the user may read, limited to hierarchy ids containing
		// selectId when one is given. The non-admin query has no distinct, so a category reachable
		// through several readers can appear more than once; the IN clause that consumes the list
		// is unaffected by repeats.
		List<String> categoryIds = new ArrayList<String>();
		boolean isAdmin = UserUtil.getKMSSUser().isAdmin();
		StringBuffer hql = new StringBuffer();
		Query query;
		String modelName = "com.selnotix.kmss.sys.xform.maindata.model.SysFormJdbcDataSetCategory";
		String tableName = ModelUtil.getModelTableName(modelName);
		if (isAdmin) {
			// 管理员
			hql.append("select " + tableName + ".fdId," + tableName
					+ ".fdName from " + modelName + " " + tableName);
			
			if(StringUtil.isNotNull(selectId)) {
				// For admins a where clause exists only when selectId is set; the non-admin query
				// always has one, and the hierarchy test there ends in "and" to join the reader
				// condition.
				hql.append(" where sysFormJdbcDataSetCategory.fdHierarchyId like :selectedId");
			}
			
			query = xFormJdbcDataSetCategoryService.getBaseDao()
					.getHibernateSession().createQuery(hql.toString());
		} else {
			// 普通用户
			hql.append("select " + tableName + ".fdId," + tableName
					+ ".fdName from " + modelName + " " + tableName
					+ " left join " + tableName + ".authAllReaders readers "
					+ "where ");
			if (StringUtil.isNotNull(selectId)) {
				hql.append(" sysFormJdbcDataSetCategory.fdHierarchyId like :selectedId and ");
			}
			hql.append(" (" + tableName
					+ ".authReaderFlag=1 or readers.fdId in (:orgIds))");

			query = xFormJdbcDataSetCategoryService.getBaseDao()
					.getHibernateSession().createQuery(hql.toString());
			query.setParameterList("orgIds", UserUtil.getKMSSUser()
					.getUserAuthInfo().getAuthOrgIds());
		}
		if (StringUtil.isNotNull(selectId)) {
			query.setParameter("selectedId", "%" + selectId + "%");
		}
		List result = query.list();
		for (int i = 0; i < result.size(); i++) {
			categoryIds.add((String) ((Object[]) result.get(i))[0]);
		}
		return categoryIds;
	}

	public String getTemplateXml(String funcId) throws Exception {
		// Selects only the stored fdData column of the data set with this id and returns the first
		// value as a string, or null when no data set matches.
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setSelectBlock("sysFormJdbcDataSet.fdData");
		hqlInfo.setWhereBlock("sysFormJdbcDataSet.fdId=:funcId");
		hqlInfo.setParameter("funcId", funcId);
		List<Object> list = xFormJdbcDataSetService.findList(hqlInfo);
		if (list != null && !list.isEmpty()) {
			return String.valueOf(list.get(0));
		}
		return null;
	}

	public RelationParamsTemplate getParamsTemplate(String key, String fdData)
			throws Exception {

		// Builds the field template from the data set's JSON: each "in" entry becomes an input
		// field and each "out" entry an output field; a missing or JSON-null array gives an empty
		// list. The template is tagged with source JDBCXFORM and the caller's key.
		RelationParamsTemplate paramsTemplate = new RelationParamsTemplate();
		List<RelationParamsField> insParamsField = new ArrayList<RelationParamsField>();
		List<RelationParamsField> outsParamsField = new ArrayList<RelationParamsField>();
		paramsTemplate.set_source("JDBCXFORM");
		paramsTemplate.set_key(key);

		// 动态提取参数&返回字段
		JSONObject jsonObject = JSONObject.fromObject(fdData);
		// has() is also true for an explicit JSON null, and getJSONArray would throw on it, hence
		// the extra JSONNull test.
		if (jsonObject.has("in")
				&& jsonObject.get("in") instanceof JSONNull == false) {
			JSONArray inJsonArr = jsonObject.getJSONArray("in");
			for (Iterator<JSONObject> it = inJsonArr.iterator(); it.hasNext();) {
				JSONObject columnObj = it.next();
				String tagName = columnObj.getString("tagName");
				RelationParamsField childField = new RelationParamsField();
				// Input fields are single-valued ("0") while output fields are multi-valued ("1"),
				// since a query can return many rows.
				childField.set_multi("0");
				// 警惕参数类型
				if (columnObj.containsKey("ctype")) {
					childField.set_ctype(columnObj.getString("ctype"));
				}
				// required becomes "1" only for the exact string "checked"; getString throws when
				// the key is absent, so every "in" entry needs a required key, while ctype and
				// length are optional here.
				childField.set_required("checked".equals(columnObj.getString("required"))? "1" : "0");
				childField.set_minlength("0");
				if (columnObj.containsKey("length")) {
					childField.set_maxlength(columnObj.getString("length"));
				}

				childField.setFieldId(tagName);
				childField.set_xpath(tagName);
				// The uuId is the Base64 form of the tag name, e.g. "id" gives "aWQ="; execute
				// decodes it back to match placeholders and column labels, so both sides must use
				// the same encoding.
				childField.setUuId(new String(Base64.encodeBase64(tagName
						.getBytes())));
				insParamsField.add(childField);
			}
		}
		if (jsonObject.has("out")
				&& jsonObject.get("out") instanceof JSONNull == false) {
			JSONArray outJsonArr = jsonObject.getJSONArray("out");
			for (Iterator<JSONObject> it = outJsonArr.iterator(); it.hasNext();) {
				JSONObject columnObj = it.next();
				String tagName = columnObj.getString("tagName");
				RelationParamsField childField = new RelationParamsField();
				childField.set_multi("1");
				// 警惕参数类型
				childField.set_ctype(columnObj.getString("ctype"));
				childField.set_minlength("0");
				childField.set_maxlength(columnObj.getString("length"));

				childField.setFieldId(tagName);
				childField.set_xpath(tagName);
				childField.setUuId(new String(Base64.encodeBase64(tagName
						.getBytes())));
				outsParamsField.add(childField);
			}
		}
		paramsTemplate.setIns(insParamsField);
		paramsTemplate.setOuts(outsParamsField);

		return paramsTemplate;
	}

	private List<RelationOuterSearchParams> getOuterSearchsByData(
			JSONObject jsonObject) {

		// Builds the outer search conditions from the JSON "search" array; each entry needs all
		// six keys, and its value starts as its default, sdefault.
		List<RelationOuterSearchParams> outerSearchs = new ArrayList<RelationOuterSearchParams>();
		if (jsonObject.has("search")
				&& jsonObject.get("search") instanceof JSONNull == false) {
			JSONArray searchJsonArr = jsonObject.getJSONArray("search");
			for (Iterator<JSONObject> it = searchJsonArr.iterator(); it
					.hasNext();) {
				JSONObject columnObj = it.next();
				String tagName = columnObj.getString("tagName");
				RelationOuterSearchParams childField = new RelationOuterSearchParams();
				childField.setTagName(tagName);
				childField.setColumnName(columnObj.getString("columnName"));
				childField.setSdefault(columnObj.getString("sdefault"));
				childField.setValue(childField.getSdefault());
				childField.setStype(columnObj.getString("stype"));
				childField.setStypeData(columnObj.getString("stypeData"));
				childField.setSdesc(columnObj.getString("sdesc"));
				outerSearchs.add(childField);
			}
		}

		return outerSearchs;
	}

	public RelationParamsTemplate execute(String fdData,
			RelationParamsTemplate params, String funcId) throws Exception {

		// Two copies of the stored SQL are kept: sqlExpression gets values spliced in as text,
		// sqlExpressionSafe keeps its placeholders for the ? rewrite below. The fdIsSafe flag,
		// with null read as false, chooses which one runs.
		SysFormJdbcDataSet sysFormJdbcDataSet = (SysFormJdbcDataSet) xFormJdbcDataSetService.findByPrimaryKey(funcId);

		// updateCfg is read from the current HTTP request, so execute needs a request context.
		String updateCfg = Plugin.currentRequest().getParameter("updateCfg");

		String dataSource = sysFormJdbcDataSet.getFdDataSource();
		String sqlExpression = sysFormJdbcDataSet.getFdSqlExpression();
		Boolean isSafe = sysFormJdbcDataSet.getFdIsSafe();
		if (isSafe == null) {
			isSafe = false;
		}
		String sqlExpressionSafe = sysFormJdbcDataSet.getFdSqlExpression();

		// Maps each tag name to the value that will be bound to a ? in the placeholder form; only
		// non-blank values are entered, which also decides which optional [ ] blocks survive.
		Map<String, SysFormJdbcDataParam> prepareParamValues = new HashMap<String, SysFormJdbcDataParam>();

		// 请求参数替换
		for (RelationParamsField paramsField : params.getIns()) {
			String fieldValue = paramsField.getFieldValueForm();
			if (fieldValue == null) {
				fieldValue = "";
			}
			//替换所有美元符号
			fieldValue = fieldValue.replaceAll("\\$", "RDS_CHAR_DOLLAR");
			// Reverses the Base64 uuId built in getParamsTemplate to get back the tag name that
			// the SQL uses.
			String tagName = new String(Base64.decodeBase64(paramsField.getUuId().getBytes()));
			String sqlFieldValue = fieldValue.replace("'", "''");
			sqlExpression = sqlExpression.replaceAll(":" + tagName,"'" + sqlFieldValue + "'");
			sqlExpression = sqlExpression.replaceAll("\\{" + tagName + "\\}", sqlFieldValue);
			sqlExpression = sqlExpression.replaceAll("RDS_CHAR_DOLLAR","\\$");
			fieldValue = fieldValue.replaceAll("RDS_CHAR_DOLLAR","\\$");
			if (StringUtil.isNotNull(fieldValue.trim())) {
				SysFormJdbcDataParam pp = new SysFormJdbcDataParam();
				// The bind type comes from the stored "in" entry with the same tag name; a tag
				// with no match leaves the type unset.
				String storeData = sysFormJdbcDataSet.getFdData();
				if (StringUtil.isNotNull(storeData)) {
					JSONObject jsonObject = JSONObject.fromObject(storeData);
					JSONArray jsonInArray = jsonObject.getJSONArray("in");
					for (int z = 0; z < jsonInArray.size(); z++) {
						JSONObject jsonObject1 = jsonInArray.getJSONObject(z);
						if (tagName.equals(jsonObject1.optString("tagName"))) {
							pp.setType(jsonObject1.optString("ctype"));
							break;
						}
					}
				}
				pp.setName(tagName);
				pp.setValue(fieldValue);
				prepareParamValues.put(tagName, pp);
			}
		}
		// 结果集合
		List<RelationParamsField> outFieldList = params.getOuts();
		List<RelationParamsField> newFieldList = new ArrayList<RelationParamsField>();
		// With no outputs requested, every output from the template is used; they are added into
		// the caller's own list because the results are later written back into that same list.
		if (outFieldList.isEmpty()) {
			outFieldList.addAll(getParamsTemplate(params.get_key(), fdData).getOuts());
		}
		// 外部查询条件
		List<RelationOuterSearchParams> outerSearchs = params
				.getOuterSearchs();

		// 需要更新配置时，按存储的配置重建外部查询条件
		if (StringUtil.isNotNull(updateCfg)
				&& updateCfg.equalsIgnoreCase("true")) {
			// 更新
			String storeData = sysFormJdbcDataSet.getFdData();
			if (StringUtil.isNotNull(storeData)) {
				JSONObject jsonObject = JSONObject.fromObject(storeData);
				outerSearchs.clear();
				outerSearchs.addAll(getOuterSearchsByData(jsonObject));
			}
		}
		// Search conditions fill "{?tag}" placeholders with the trimmed value as text; only
		// non-blank values are registered for binding.
		if (outerSearchs != null && !outerSearchs.isEmpty()) {
			for (RelationOuterSearchParams s : outerSearchs) {
				String tagName = s.getTagName();
				String val = s.getValue();
				if (val != null) {
					val = val.trim();
				} else {
					val = "";
				}
				sqlExpression = sqlExpression.replaceAll("\\{\\?" + tagName
						+ "\\}", val.replace("'", "''"));
				if (StringUtil.isNotNull(val)) {
					SysFormJdbcDataParam pp = new SysFormJdbcDataParam();
					pp.setName(tagName);
					pp.setValue(val);
					prepareParamValues.put(tagName, pp);
				}
			}
		}

		// A multi-row request against SQL with no paging placeholder is not run: outputs are
		// cleared and params returns with no rows.
		int pageSize = params.getPageSize();

		// 判断是否有分页 如果没有包含分页参数，且行数大于 1 ，则不执行
		if (pageSize > 1
				&& sqlExpression.indexOf("{startIndex}") < 0
				&& sqlExpression.indexOf("{endIndex}") < 0
				&& sqlExpression.indexOf("{pageSize}") < 0) {
			outFieldList.clear();
			return params;
		}

		// 单独进行一次查询计算总数，由于视图显示分页需要总数
		int totalRows = getCountBySql(fdData, params, funcId);
		params.setTotalrows(totalRows);

		int pageNum = params.getPageNum();
		// Paging values: startIndex = (pageSize-1)*pageNum, endIndex = pageNum*pageSize and the
		// pageSize placeholder gets pageNum; e.g. pageSize 3 and pageNum 10 give 20, 30 and 10.
		// The placeholder form registers them as int values only when pageSize > 0 and the SQL
		// mentions the name.
		if (isSafe) {
			// 安全模式填充分页查询的3个参数
			if (pageSize > 0) {
				// This is a plain substring test, so any occurrence of the word in the SQL, not
				// just the placeholder, registers the value.
				if (sqlExpressionSafe.indexOf("startIndex") >= 0) {
					SysFormJdbcDataParam pp = new SysFormJdbcDataParam();
					pp.setName("startIndex");
					pp.setType("int");
					pp
							.setValue((pageSize - 1) * pageNum
									+ "");
					prepareParamValues.put("startIndex", pp);
				}
				if (sqlExpressionSafe.indexOf("endIndex") >= 0) {
					SysFormJdbcDataParam pp = new SysFormJdbcDataParam();
					pp.setName("endIndex");
					pp.setType("int");
					pp.setValue(pageNum * pageSize
							+ "");
					prepareParamValues.put("endIndex", pp);
				}
				if (sqlExpressionSafe.indexOf("pageSize") >= 0) {
					SysFormJdbcDataParam pp = new SysFormJdbcDataParam();
					pp.setName("pageSize");
					pp.setType("int");
					pp.setValue(pageNum
							+ "");
					prepareParamValues.put("pageSize", pp);
				}
			}

		} else {

			sqlExpression = sqlExpression.replaceAll("\\{startIndex\\}", ""
					+ (pageSize - 1) * pageNum);
			sqlExpression = sqlExpression.replaceAll("\\{endIndex\\}", ""
					+ pageNum * pageSize);
			sqlExpression = sqlExpression.replaceAll("\\{pageSize\\}", ""
					+ pageNum);

		}

		// 安全模式条件动态剔除
		Pattern p = Pattern.compile("\\[[^\\[\\]]+\\]");
		Matcher m = p.matcher(sqlExpressionSafe);
		StringBuffer sbreplace = new StringBuffer();
		while (m.find()) {

			Pattern p2 = Pattern
					.compile("'?\\{\\??(\\w+)\\}'?");
			Matcher m2 = p2.matcher(m.group());
			boolean hasValue =false;
			while (m2.find()) {
				if(prepareParamValues.containsKey(m2.group(1))){
					hasValue =true;
					break;//保证一个匹配成功即可
				}
			}
			
			if(hasValue){
				//增加替换值
				m.appendReplacement(sbreplace, m.group().replace("[", "").replace("]", ""));
			}else{
				//添加替换值
				m.appendReplacement(sbreplace, " ");
			}
				
		}
		sqlExpressionSafe = m.appendTail(sbreplace).toString();

		// 安全模式SQL占位替换
		p = Pattern.compile("(\\\"*\'*%?)\'?\\{\\??(\\w+)\\}\'?(%?\'*\\\"*)");
		m = p.matcher(sqlExpressionSafe);
		sbreplace = new StringBuffer();

		int idx = 1;
		while (m.find()) {

			m.appendReplacement(sbreplace, "?");

			// A placeholder with no registered value is still entered with an empty value and its
			// index, so every ? has an entry.
			SysFormJdbcDataParam pp = prepareParamValues.get(m.group(2));
			if (pp == null) {
				SysFormJdbcDataParam sjdp = new SysFormJdbcDataParam();
				sjdp.setName(m.group(2));
				sjdp.setUser(true);
				sjdp.getIdxs().add(idx);
				sjdp.setValue("");
				prepareParamValues.put(m.group(2), sjdp);
			} else {
				boolean startFlag = StringUtil.isNotNull(m.group(1)) && m.group(1).indexOf("%") >= 0;
				boolean endFlag = StringUtil.isNotNull(m.group(3)) &&  m.group(3).indexOf("%") >= 0;
				if(startFlag || endFlag){
					String tempValue = (startFlag ? "%" : "") + pp.getValue() + (endFlag ? "%" : "");
					pp.setValue(tempValue);
				}
				// A name used several times collects one index per occurrence, and all of them
				// receive the same value.
				pp.getIdxs().add(idx);
				// The user flag marks entries that correspond to a ?; registered values with no
				// placeholder are skipped when binding.
				pp.setUser(true);
			}
			idx++;
		}
		sqlExpressionSafe = m.appendTail(sbreplace).toString();
		// The placeholder copy is built in both modes but only replaces the text-substituted SQL
		// when the safe flag is set.
		if (isSafe) {
			sqlExpression = sqlExpressionSafe;
		}
		// Because this runs after the bracket-block pass, # and & let the stored SQL carry literal
		// [ and ] that reach the database untouched.
		if (sqlExpression != null && sqlExpression.contains("#")) {
			sqlExpression = sqlExpression.replace("#", "[");
		}
		if (sqlExpression != null && sqlExpression.contains("&")) {
			sqlExpression = sqlExpression.replace("&", "]");
		}
		logger.debug("funcId:" + funcId + "  sqlExpression:" + sqlExpression);
		/* 动态加载jdbc */
		ICompDbcpService dbs = (ICompDbcpService) SpringBeanUtil
				.getBean("compDbcpService");
		CompDbcp compDbcp = (CompDbcp) dbs.findByPrimaryKey(dataSource);
		ClassUtils.forName(compDbcp.getFdDriver());

		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		long start_long = System.currentTimeMillis();
		try {
			conn = DriverManager.getConnection(compDbcp.getFdUrl(),
					compDbcp.getFdUsername(), compDbcp.getFdPassword());
			// Binding follows the stored ctype: int and float are parsed from text, boolean is
			// true only for "1" or "true", and any other type is bound as a string.
			if (isSafe) {
				ps = conn.prepareStatement(sqlExpression,
						ResultSet.TYPE_SCROLL_INSENSITIVE,
						ResultSet.CONCUR_READ_ONLY);// 创建一个PreparedStatement对象
				for (Map.Entry<String, SysFormJdbcDataParam> entry : prepareParamValues
						.entrySet()) {
					SysFormJdbcDataParam param = entry.getValue();
					if (!param.isUser()) {
						continue;
					}
					for (int i = 0; i < param.getIdxs().size(); i++) {
						if ("int".equals(param.getType().toLowerCase())) {
							ps.setInt(param.getIdxs().get(i),Integer.parseInt(param.getValue()));
						} else if ("float".equals(param.getType().toLowerCase())) {
							ps.setFloat(param.getIdxs().get(i),Float.parseFloat(param.getValue()));
						} else if ("boolean".equals(param.getType().toLowerCase())) {
							boolean val = false;
							if ("1".equals(param.getValue())
									|| "true".equals(param.getValue())) {
								val = true;
							}
							ps.setBoolean(param.getIdxs().get(i), val);
						} else {
							ps.setString(param.getIdxs().get(i), param.getValue());
						}
					}
				}

			} else {
				ps = conn.prepareStatement(sqlExpression,
						ResultSet.TYPE_SCROLL_INSENSITIVE,
						ResultSet.CONCUR_READ_ONLY);// 创建一个PreparedStatement对象
			}
			rs = ps.executeQuery();

			// Each column of each row is matched case-insensitively against the decoded output tag
			// names; a clone of the matching output field carries the value and the 0-based row
			// index. Columns with no matching output are ignored.
			ResultSetMetaData metaData = rs.getMetaData();
			int length = metaData.getColumnCount();
			int count = 0;
			while (rs.next()) {
				// 这里将遍历到的每条数据封装到RelationParamsField对象中
				for (int i = 1; i <= length; i++) {
					Object obj = rs.getObject(i);
					// Nulls become "", and Float or Double values go through BigDecimal so they
					// print without an exponent; e.g. 1.5E7 becomes "15000000".
					if (obj == null) {
						obj = "";
					}
					if (obj instanceof Float
							|| obj instanceof Double) {
						BigDecimal bigDec = new BigDecimal(String.valueOf(obj));
						obj = bigDec.toPlainString();
					}
					if (obj instanceof BigDecimal) {
						obj = ((BigDecimal)obj).toPlainString();
					}
					// 格式化日期类型
					obj = formatDate(obj);
					String columnName = metaData.getColumnLabel(i);
					for (RelationParamsField outField : outFieldList) {
						String tagName = new String(Base64.decodeBase64(outField.getUuId().getBytes()));
						if (columnName.equalsIgnoreCase(tagName)) {
							// 根据返回参数增加子项
							RelationParamsField newField = (RelationParamsField) outField.clone();
							newField.setFieldId(outField.getUuId());
							newField.setFieldValue(String.valueOf(obj));
							newField.setRowIndex(count);
							newFieldList.add(newField);							
						}
					}
				}

				count++;
			}
		} catch (Exception e) {
			logger.error("SQL ：" + sqlExpression + "异常" + e, e);
			throw e;
		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (Exception ex) {
					logger.error(ex);
				}
			}
			if (ps != null) {
				try {
					ps.close();
				} catch (Exception ex) {
					logger.error(ex);
				}
			}
			if (conn != null) {
				try {
					conn.close();
				} catch (Exception ex) {
					logger.error(ex);
				}
			}
		}
		long end_long = System.currentTimeMillis();
		logger.debug("funcId:" + funcId + "耗时" + (end_long - start_long));
		// The caller's output list is replaced by the row fields, one per matched column per row,
		// and stays empty when nothing matched; params is changed in place and returned.
		outFieldList.clear();
		if (newFieldList.size() > 0) {
			outFieldList.addAll(newFieldList);
		}
		return params;
	}

	/**
	 * 计算查询结果总数
	 * 
	 * @param fdData
	 * @param params
	 * @param funcId
	 * @return
	 * @throws Exception
	 */
	private int getCountBySql(String fdData, RelationParamsTemplate params,
			String funcId) throws Exception {
		// Repeats execute's substitution steps on a template with pageSize 1 and pageNum 999999999
		// built from the caller's inputs and search conditions. With pageSize 1 the no-paging
		// guard never applies, and the paging values trace to startIndex 0, endIndex 999999999 and
		// a pageSize placeholder of 999999999.
		RelationParamsTemplate relationParamsTemplate = new RelationParamsTemplate();
		relationParamsTemplate.setPageSize(1);
		relationParamsTemplate.setPageNum(999999999);
		relationParamsTemplate.setIns(params.getIns());
		relationParamsTemplate.setOuterSearchs(params.getOuterSearchs());
		SysFormJdbcDataSet sysFormJdbcDataSet = (SysFormJdbcDataSet) xFormJdbcDataSetService.findByPrimaryKey(funcId);

		String updateCfg = Plugin.currentRequest().getParameter("updateCfg");

		String dataSource = sysFormJdbcDataSet.getFdDataSource();
		String sqlExpression = sysFormJdbcDataSet.getFdSqlExpression();

		Boolean isSafe = sysFormJdbcDataSet.getFdIsSafe();
		if (isSafe == null) {
			isSafe = false;
		}
		String sqlExpressionSafe = sysFormJdbcDataSet.getFdSqlExpression();

		Map<String, SysFormJdbcDataParam> prepareParamValues = new HashMap<String, SysFormJdbcDataParam>();

		// 请求参数替换
		for (RelationParamsField paramsField : relationParamsTemplate.getIns()) {
			String fieldValue = paramsField.getFieldValueForm();
			if (fieldValue == null) {
				fieldValue = "";
			}
			// 替换所有美元符号
			fieldValue = fieldValue.replaceAll("\\$", "RDS_CHAR_DOLLAR");
			String tagName = new String(Base64.decodeBase64(paramsField.getUuId().getBytes()));
			String sqlFieldValue = fieldValue.replace("'", "''");
			sqlExpression = sqlExpression.replaceAll(":" + tagName, "'"
					+ sqlFieldValue + "'");
			sqlExpression = sqlExpression.replaceAll("\\{" + tagName + "\\}",
					sqlFieldValue);

			sqlExpression = sqlExpression.replaceAll("RDS_CHAR_DOLLAR", "\\$");
			fieldValue = fieldValue.replaceAll("RDS_CHAR_DOLLAR", "\\$");
			if (StringUtil.isNotNull(fieldValue.trim())) {
				SysFormJdbcDataParam pp = new SysFormJdbcDataParam();
				String storeData = sysFormJdbcDataSet.getFdData();
				if (StringUtil.isNotNull(storeData)) {
					JSONObject jsonObject = JSONObject.fromObject(storeData);
					JSONArray jsonInArray = jsonObject.getJSONArray("in");
					for (int z = 0; z < jsonInArray.size(); z++) {
						JSONObject jsonObject1 = jsonInArray.getJSONObject(z);
						if (tagName.equals(jsonObject1.optString("tagName"))) {
							pp.setType(jsonObject1.optString("ctype"));
							break;
						}
					}
				}
				pp.setName(tagName);
				pp.setValue(fieldValue);
				prepareParamValues.put(tagName, pp);
			}
		}
		// 外部查询条件
		List<RelationOuterSearchParams> outerSearchs = relationParamsTemplate
				.getOuterSearchs();

		// 需要更新配置时，按存储的配置重建外部查询条件
		if (StringUtil.isNotNull(updateCfg)
				&& updateCfg.equalsIgnoreCase("true")) {
			// 更新
			String storeData = sysFormJdbcDataSet.getFdData();
			if (StringUtil.isNotNull(storeData)) {
				JSONObject jsonObject = JSONObject.fromObject(storeData);
				outerSearchs.clear();
				outerSearchs.addAll(getOuterSearchsByData(jsonObject));
			}
		}
		if (outerSearchs != null && !outerSearchs.isEmpty()) {
			for (RelationOuterSearchParams s : outerSearchs) {
				String tagName = s.getTagName();
				String val = s.getValue();
				if (val != null) {
					val = val.trim();
				} else {
					val = "";
				}
				sqlExpression = sqlExpression.replaceAll("\\{\\?" + tagName
						+ "\\}", val.replace("'", "''"));
				if (StringUtil.isNotNull(val)) {
					SysFormJdbcDataParam pp = new SysFormJdbcDataParam();
					pp.setName(tagName);
					pp.setValue(val);
					prepareParamValues.put(tagName, pp);
				}
			}
		}

		int pageSize = relationParamsTemplate.getPageSize();

		// 判断是否有分页 如果没有包含分页参数，且行数大于 1 ，则不执行
		if (pageSize > 1
				&& sqlExpression.indexOf("{startIndex}") < 0
				&& sqlExpression.indexOf("{endIndex}") < 0
				&& sqlExpression.indexOf("{pageSize}") < 0) {
			return 0;
		}

		int pageNum = relationParamsTemplate.getPageNum();
		if (isSafe) {
			// 安全模式填充分页查询的3个参数
			if (pageSize > 0) {
				if (sqlExpressionSafe.indexOf("startIndex") >= 0) {
					SysFormJdbcDataParam pp = new SysFormJdbcDataParam();
					pp.setName("startIndex");
					pp.setType("int");
					pp
							.setValue((pageSize - 1) * pageNum
									+ "");
					prepareParamValues.put("startIndex", pp);
				}
				if (sqlExpressionSafe.indexOf("endIndex") >= 0) {
					SysFormJdbcDataParam pp = new SysFormJdbcDataParam();
					pp.setName("endIndex");
					pp.setType("int");
					pp.setValue(pageNum * pageSize
							+ "");
					prepareParamValues.put("endIndex", pp);
				}
				if (sqlExpressionSafe.indexOf("pageSize") >= 0) {
					SysFormJdbcDataParam pp = new SysFormJdbcDataParam();
					pp.setName("pageSize");
					pp.setType("int");
					pp.setValue(pageNum
							+ "");
					prepareParamValues.put("pageSize", pp);
				}
			}
		} else {
			sqlExpression = sqlExpression.replaceAll("\\{startIndex\\}", ""
					+ (pageSize - 1) * pageNum);
			sqlExpression = sqlExpression.replaceAll("\\{endIndex\\}", ""
					+ pageNum * pageSize);
			sqlExpression = sqlExpression.replaceAll("\\{pageSize\\}", ""
					+ pageNum);
		}

		// 安全模式条件动态剔除
		Pattern p = Pattern.compile("\\[[^\\[\\]]+\\]");
		Matcher m = p.matcher(sqlExpressionSafe);
		StringBuffer sbreplace = new StringBuffer();
		while (m.find()) {

			Pattern p2 = Pattern
					.compile("'?\\{\\??(\\w+)\\}'?");
			Matcher m2 = p2.matcher(m.group());
			boolean hasValue = false;
			while (m2.find()) {
				if (prepareParamValues.containsKey(m2.group(1))) {
					hasValue = true;
					break;// 保证一个匹配成功即可
				}
			}

			if (hasValue) {
				// 增加替换值
				m.appendReplacement(sbreplace, m.group().replace("[", "")
						.replace("]", ""));
			} else {
				// 添加替换值
				m.appendReplacement(sbreplace, " ");
			}

		}
		sqlExpressionSafe = m.appendTail(sbreplace).toString();

		// 安全模式SQL占位替换
		p = Pattern.compile("(\\\"*\'*%?)\'?\\{\\??(\\w+)\\}\'?(%?\'*\\\"*)");
		m = p.matcher(sqlExpressionSafe);
		sbreplace = new StringBuffer();

		int idx = 1;
		while (m.find()) {

			m.appendReplacement(sbreplace, "?");

			SysFormJdbcDataParam pp = prepareParamValues.get(m.group(2));
			if (pp == null) {
				SysFormJdbcDataParam sjdp = new SysFormJdbcDataParam();
				sjdp.setName(m.group(2));
				sjdp.setUser(true);
				sjdp.getIdxs().add(idx);
				sjdp.setValue("");
				prepareParamValues.put(m.group(2), sjdp);
			} else {
				boolean startFlag = StringUtil.isNotNull(m.group(1)) && m.group(1).indexOf("%") >= 0;
				boolean endFlag = StringUtil.isNotNull(m.group(3)) && m.group(3).indexOf("%") >= 0;
				if (startFlag || endFlag) {
					String tempValue = (startFlag ? "%" : "") + pp.getValue() + (endFlag ? "%" : "");
					pp.setValue(tempValue);
				}
				pp.getIdxs().add(idx);
				pp.setUser(true);
			}
			idx++;
		}
		sqlExpressionSafe = m.appendTail(sbreplace).toString();
		if (isSafe) {
			sqlExpression = sqlExpressionSafe;
		}
		if (sqlExpression != null && sqlExpression.contains("#")) {
			sqlExpression = sqlExpression.replace("#", "[");
		}
		if (sqlExpression != null && sqlExpression.contains("&")) {
			sqlExpression = sqlExpression.replace("&", "]");
		}
		// 创建虚假表
		sqlExpression = "select count(1) from (" + sqlExpression + ") t11";
		logger.debug("funcId:" + funcId + "  sqlExpression:" + sqlExpression);
		/* 动态加载jdbc */
		ICompDbcpService dbs = (ICompDbcpService) SpringBeanUtil
				.getBean("compDbcpService");
		CompDbcp compDbcp = (CompDbcp) dbs.findByPrimaryKey(dataSource);
		ClassUtils.forName(compDbcp.getFdDriver());

		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		long start_long = System.currentTimeMillis();
		try {
			conn = DriverManager.getConnection(compDbcp.getFdUrl(),
					compDbcp.getFdUsername(), compDbcp.getFdPassword());
			if (isSafe) {
				ps = conn.prepareStatement(sqlExpression,
						ResultSet.TYPE_SCROLL_INSENSITIVE,
						ResultSet.CONCUR_READ_ONLY);// 创建一个PreparedStatement对象
				for (Map.Entry<String, SysFormJdbcDataParam> entry : prepareParamValues
						.entrySet()) {
					SysFormJdbcDataParam param = entry.getValue();
					if (!param.isUser()) {
						continue;
					}
					for (int i = 0; i < param.getIdxs().size(); i++) {
						if ("int".equals(param.getType().toLowerCase())) {
							ps.setInt(param.getIdxs().get(i),
									Integer.parseInt(param.getValue()));
						} else if ("float".equals(param.getType().toLowerCase())) {
							ps.setFloat(param.getIdxs().get(i),
									Float.parseFloat(param.getValue()));
						} else if ("boolean".equals(param.getType()
								.toLowerCase())) {
							boolean val = false;
							if ("1".equals(param.getValue())
									|| "true".equals(param.getValue())) {
								val = true;
							}
							ps.setBoolean(param.getIdxs().get(i), val);
						} else {
							ps.setString(param.getIdxs().get(i),
									param.getValue());
						}
					}
				}

			} else {
				ps = conn.prepareStatement(sqlExpression,
						ResultSet.TYPE_SCROLL_INSENSITIVE,
						ResultSet.CONCUR_READ_ONLY);// 创建一个PreparedStatement对象
			}
			rs = ps.executeQuery();

			int count = 0;
			// 查询数量只会有1条
			if (rs.next()) {
				count = rs.getInt(1);
			}
			return count;
		} catch (Exception e) {
			// Failures here are logged and not rethrown, so after cleanup the method returns 0.
			logger.error("SQL ：" + sqlExpression + "异常" + e, e);
		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (Exception ex) {
					logger.error(ex);
				}
			}
			if (ps != null) {
				try {
					ps.close();
				} catch (Exception ex) {
					logger.error(ex);
				}
			}
			if (conn != null) {
				try {
					conn.close();
				} catch (Exception ex) {
					logger.error(ex);
				}
			}
		}
		long end_long = System.currentTimeMillis();
		logger.debug("funcId:" + funcId + "耗时" + (end_long - start_long));
		return 0;
	}

	/**
	 * 数据库时间字段转换可视化
	 * 
	 * @param obj
	 * @return
	 */
	private Object formatDate(Object obj) {
		// Timestamps become datetime strings and java.sql.Date values become date strings in the
		// current user's locale; any other Date subclass is returned unchanged and later printed
		// through String.valueOf.
		if (!(obj instanceof Date))
			return obj;
		if (obj instanceof Timestamp) {
			return DateUtil
					.convertDateToString(
							(java.util.Date) obj,
							"datetime", ResourceUtil.getLocaleByUser());
		}
		if (obj instanceof java.sql.Date) {
			return DateUtil.convertDateToString(
					(java.util.Date) obj,
					"date", ResourceUtil.getLocaleByUser());
		}
		return obj;
	}
	
	
}
