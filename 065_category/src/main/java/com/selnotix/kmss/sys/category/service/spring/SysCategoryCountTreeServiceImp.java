/*
 * Builds a flat list of tree nodes with counts for a model's categories. listTree first asks the
 * model's own service bean, found through the data dictionary, for SQL built from the request. It
 * then passes that SQL, the parent id, the template name, the model name and the request locale to
 * the count-tree DAO. Each row the DAO returns becomes one view object.
 */
package com.selnotix.kmss.sys.category.service.spring;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.category.dao.ISysCategoryCountTreeDao;
import com.selnotix.kmss.sys.category.rest.api.ISysCategoryCountTreeBuilder;
import com.selnotix.kmss.sys.category.rest.api.bo.SQLInfo;
import com.selnotix.kmss.sys.category.rest.vo.SysCategoryCountTreeRequest;
import com.selnotix.kmss.sys.category.rest.vo.SysCategoryCountTreeVO;
import com.selnotix.kmss.sys.category.service.ISysCategoryCountTreeService;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

public class SysCategoryCountTreeServiceImp extends BaseServiceImp implements ISysCategoryCountTreeService {

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public List<SysCategoryCountTreeVO> listTree(
			SysCategoryCountTreeRequest query, HttpServletRequest request)
			throws Exception {
		SQLInfo sqlInfo = getSqlInfo(query.getModelName(),request);
		ISysCategoryCountTreeDao dao = (ISysCategoryCountTreeDao) this.getBaseDao();
		List<Map<String, Object>> list = dao.listTree(query.getParentId(),
				query.getTemplateName(),
				query.getModelName(),
				request.getLocale(),
				sqlInfo);

		if(ArrayUtil.isEmpty(list)){
			return new ArrayList<>();
		}
		return list.stream()
				.map(map -> {
					// Copying the row into a case-insensitive map lets the lookups below find
					// fd_id whether the row key is spelled fd_id or FD_ID.
					Map<String, Object> treeMap = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
					treeMap.putAll(map);
					// The localized name fd_name_lang is used when present; otherwise fd_name is
					// used.
					return new SysCategoryCountTreeVO((String) treeMap.get("fd_id"), (String) (treeMap.get("fd_name_lang") == null ? treeMap.get("fd_name") : treeMap.get("fd_name_lang")), getInteger(treeMap.get("fd_order")), getInteger(treeMap.get("num")), (String) treeMap.get("node_type"));
				})
				.collect(Collectors.toList());
	}


	private SQLInfo getSqlInfo(String modelName,HttpServletRequest request) throws Exception{
		SysDataDict dict = SysDataDict.getInstance();
		SysDictModel model = dict.getModel(modelName);
		// The model's service bean must implement ISysCategoryCountTreeBuilder, or this cast
		// throws ClassCastException.
		ISysCategoryCountTreeBuilder service = (ISysCategoryCountTreeBuilder) SpringBeanUtil.getBean(model.getServiceBean());
		return service.buildFindPageSQLInfo(request);
	}

	/**
	 * Numeric columns can arrive as different Number types. BigInteger, BigDecimal, Integer and
	 * Long are truncated to int, so BigDecimal 3.7 gives 3. Any other type, or null, gives null.
	 */
	private Integer getInteger(Object obj){
		if(obj instanceof BigInteger){
			return ((BigInteger)obj).intValue();
		}else if(obj instanceof BigDecimal){
			return ((BigDecimal)obj).intValue();
		}else if(obj instanceof Integer || obj instanceof Long){
			return ((Number)obj).intValue();
		}
		return null;
	}
}
