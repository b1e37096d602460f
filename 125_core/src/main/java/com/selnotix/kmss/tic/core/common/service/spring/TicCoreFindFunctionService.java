/*
 * Backs a function picker with three request modes chosen by the type parameter. cate lists the
 * categories under a selected one, or the top level, for one application type; func lists
 * available functions within a selected category subtree or across the whole application type;
 * search matches function names by keyword. Function rows come back from the function service as
 * column arrays and are turned into maps holding name, id, type, one JSON string with input and
 * output parameters, and optionally the category name and the caller's row index. Functions with
 * no input parameters are dropped, and any other type returns an empty list.
 */
package com.selnotix.kmss.tic.core.common.service.spring;

import com.alibaba.fastjson.JSONArray;
import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.tic.core.common.model.TicCoreBusiCate;
import com.selnotix.kmss.tic.core.common.service.ITicCoreBusiCateService;
import com.selnotix.kmss.tic.core.common.service.ITicCoreFuncBaseService;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

public class TicCoreFindFunctionService implements IXMLDataBean {
	/**
	 * Both services are injected through setters: categories resolve selected ids, and functions
	 * supply the result rows.
	 */
	private ITicCoreBusiCateService ticCoreBusiCateService;
	private ITicCoreFuncBaseService ticCoreFuncBaseService;

	public ITicCoreBusiCateService getTicCoreBusiCateService() {
		return ticCoreBusiCateService;
	}

	public void setTicCoreBusiCateService(
			ITicCoreBusiCateService ticCoreBusiCateService) {
		this.ticCoreBusiCateService = ticCoreBusiCateService;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public List getDataList(RequestContext requestInfo) throws Exception {
		// 请求类型 cate func search
		String type = requestInfo.getParameter("type");
		// 应用类型
		String appType = requestInfo.getParameter("fdAppType");
		// 针对新增运行环境后的业务分类和函数筛选
		String fdEnviromentId = requestInfo.getParameter("fdEnviromentId");
		// 当前选中的
		String selectId = requestInfo.getParameter("selectId");
		// 搜索关键字
		String keyword = requestInfo.getParameter("keyword");
		// 当前行的ID
		String index = requestInfo.getParameter("index");
		String whereBlock = "";
		String selectBlock = "";
		List<Map<String, String>> rtnValue = new ArrayList<Map<String, String>>();
		// type must be present, since the cate test below calls equals on it and a missing
		// parameter throws NullPointerException.
		HQLInfo hqlInfo = new HQLInfo();

		// 加载业务分类
		if (type.equals("cate")) {
			// 先获取业务分类的信息
			if (StringUtil.isNull(selectId)) {
				// Without selectId the top-level categories are listed; appType is bound in both
				// cases, so the result is always limited to one application type.
				whereBlock = "ticCoreBusiCate.hbmParent.fdId is null and ticCoreBusiCate.fdAppType=:appType";
			} else {
				whereBlock = "ticCoreBusiCate.hbmParent.fdId=:hbmParentFdId and ticCoreBusiCate.fdAppType=:appType";
				hqlInfo.setParameter("hbmParentFdId", selectId);
			}
			hqlInfo.setParameter("appType", appType);
			hqlInfo.setWhereBlock(whereBlock);
			List<TicCoreBusiCate> resList = (List<TicCoreBusiCate>) ticCoreBusiCateService
					.findList(hqlInfo);

			for (Iterator<TicCoreBusiCate> iterator = resList.iterator(); iterator
					.hasNext();) {
				Map<String, String> map = new HashMap<String, String>(1);
				TicCoreBusiCate ticCoreBusiCate = iterator.next();
				map.put("text", ticCoreBusiCate.getFdName());
				map.put("value", ticCoreBusiCate.getFdId());
				rtnValue.add(map);
			}
			return rtnValue;
		} else if (type.equals("func")) {

			// 选中了业务分类时，只查该分类层级下的函数
			if (!"".equals(selectId)) {
				// 先获取业务分类的信息
				String inStr = "";
				// Any selectId other than the empty string takes this path, and the id is matched
				// anywhere inside fdHierarchyId, so the selected category and every category whose
				// hierarchy contains it come back as bare id values.
				hqlInfo.setSelectBlock("ticCoreBusiCate.fdId");
				hqlInfo.setWhereBlock("ticCoreBusiCate.fdHierarchyId like :fdHierarchyId");
				hqlInfo.setParameter("fdHierarchyId", "%" + selectId + "%");
				List<String> categoryList = ticCoreBusiCateService
						.findValue(hqlInfo);

				for (Iterator<String> iterator = categoryList.iterator(); iterator
						.hasNext();) {
					String idTmp = iterator.next();
					// Builds a quoted, comma-separated list for the in clause: ids a and b give
					// 'a','b'.
					inStr += "".equals(inStr) ? "'" + idTmp + "'" : ",'"
							+ idTmp + "'";
				}
				// No matching category means no function can match, and returning here also keeps
				// an empty in () out of the query.
				if ("".equals(inStr)) {
					return rtnValue;
				}

				// The type flags are checked in the order isRest, noRest, noTrans, so the first
				// one set to true wins; with none set, only functions of type '8' are returned.
				whereBlock = "ticCoreFuncBase.fdCategory.fdId in (" + inStr
						+ ") and ticCoreFuncBase.fdIsAvailable=1 and ticCoreFuncBase.fdAppType=:appType";
				// 按请求参数筛选函数类型
				if ("true".equals(requestInfo.getParameter("isRest"))) {
					whereBlock += "and ticCoreFuncBase.fdFuncType ='5' ";
				} else if ("true".equals(requestInfo.getParameter("noRest"))) {
					whereBlock += "and ticCoreFuncBase.fdFuncType !='8' and ticCoreFuncBase.fdFuncType !='5'";
				} else if ("true".equals(requestInfo.getParameter("noTrans"))) {
					whereBlock += "and ticCoreFuncBase.fdFuncType !='8'";
				} else {
					whereBlock += "and ticCoreFuncBase.fdFuncType ='8' ";
				}
				// The loop below depends on this column order: 0 id, 1 name, 3 input parameters, 4
				// output parameters, 5 type, and 6 category name, which only this path and search
				// select.
				selectBlock = "ticCoreFuncBase.fdId,ticCoreFuncBase.fdName,ticCoreFuncBase.fdFuncType,ticCoreFuncBase.fdParaIn,"
						+ "ticCoreFuncBase.fdParaOut,ticCoreFuncBase.fdFuncType,ticCoreFuncBase.fdCategory.fdName";
			} else {
				// With no selected category, every available function of the application type is a
				// candidate, and no category name column is selected.
				whereBlock = "ticCoreFuncBase.fdIsAvailable=1 and ticCoreFuncBase.fdAppType=:appType";
				if ("true".equals(requestInfo.getParameter("isRest"))) {
					whereBlock += "and ticCoreFuncBase.fdFuncType ='5' ";
				} else if ("true".equals(requestInfo.getParameter("noRest"))) {
					whereBlock += "and ticCoreFuncBase.fdFuncType !='8' and ticCoreFuncBase.fdFuncType !='5'";
				} else if ("true".equals(requestInfo.getParameter("noTrans"))) {
					whereBlock += "and ticCoreFuncBase.fdFuncType !='8'";
				} else {
					whereBlock += "and ticCoreFuncBase.fdFuncType ='8' ";
				}
				selectBlock = "ticCoreFuncBase.fdId,ticCoreFuncBase.fdName,ticCoreFuncBase.fdFuncType,"
						+ "ticCoreFuncBase.fdParaIn,ticCoreFuncBase.fdParaOut,ticCoreFuncBase.fdFuncType";
			}

			// The environment filter applies to both function paths, and its parameter is bound
			// below only when this clause is added.
			if (StringUtil.isNotNull(fdEnviromentId)) {
				whereBlock += " and ticCoreFuncBase.fdEnviromentId = :fdEnviromentId";
			}

			// A fresh HQLInfo keeps the category query's select block and parameters out of the
			// function query.
			hqlInfo = new HQLInfo();
			hqlInfo.setWhereBlock(whereBlock);
			hqlInfo.setSelectBlock(selectBlock);
			hqlInfo.setParameter("appType", appType);
			if (StringUtil.isNotNull(fdEnviromentId)) {
				hqlInfo.setParameter("fdEnviromentId", fdEnviromentId);
			}
			List<Object[]> resList = (List<Object[]>) ticCoreFuncBaseService
					.findList(hqlInfo);
			for (Iterator<Object[]> iterator = resList.iterator(); iterator
					.hasNext();) {
				Map<String, String> map = new HashMap<String, String>();
				Object[] fields = iterator.next();
				Map<String, String> node = new HashMap<String, String>();

				// Rows with no stored input parameters are skipped and never reach the caller.
				if (fields[3] == null) {
					// 无输入参数无法使用
					continue;
				}

				String paraIn = fields[3].toString();
				// A missing output list becomes [] so that parsing yields an empty array; stored
				// values must be JSON arrays or parseArray throws.
				String paraOut = fields[4] == null ? "[]" : fields[4].toString();
				JSONArray arrayIn = JSONArray.parseArray(paraIn);
				JSONArray arrayOut = JSONArray.parseArray(paraOut);
				// para carries both parsed arrays as one JSON object string under the keys paraIn
				// and paraOut.
				JSONObject paraObj = new JSONObject();
				paraObj.put("paraIn", arrayIn);
				paraObj.put("paraOut", arrayOut);

				node.put("name", fields[1].toString());
				node.put("id", fields[0].toString());
				node.put("info", "");
				node.put("para", paraObj.toString());
				node.put("type", fields[5].toString());

				// 所属分组
				if (fields.length > 6) {
					// Only queries that selected the category name return this seventh column.
					node.put("cate", fields[6].toString());
				}

				// 将当前行的序号带回去
				if (StringUtil.isNotNull(index)) {
					// index is echoed back unchanged so the caller can tell which of its rows made
					// the request.
					node.put("index", index);
				}
				rtnValue.add(node);
			}
			return rtnValue;
		} else if ("search".equals(type) && StringUtil.isNotNull(keyword)) {
			// Search needs a non-empty keyword and matches names as substrings; unlike func, it
			// applies neither the application type nor the environment filter.
			whereBlock += "ticCoreFuncBase.fdName like :fdName and ticCoreFuncBase.fdIsAvailable=1 ";
			if ("true".equals(requestInfo.getParameter("isRest"))) {
				whereBlock += "and ticCoreFuncBase.fdFuncType ='5' ";
			} else if ("true".equals(requestInfo.getParameter("noRest"))) {
				whereBlock += "and ticCoreFuncBase.fdFuncType !='8' and ticCoreFuncBase.fdFuncType !='5'";
			} else if ("true".equals(requestInfo.getParameter("noTrans"))) {
				whereBlock += "and ticCoreFuncBase.fdFuncType !='8'";
			} else {
				whereBlock += "and ticCoreFuncBase.fdFuncType ='8' ";
			}
			hqlInfo.setWhereBlock(whereBlock);
			// The keyword is wrapped in % on both sides, so abc matches any name containing abc.
			hqlInfo.setParameter("fdName", "%" + keyword + "%");
			selectBlock = "ticCoreFuncBase.fdId,ticCoreFuncBase.fdName,ticCoreFuncBase.fdFuncType,ticCoreFuncBase.fdParaIn,"
					+ "ticCoreFuncBase.fdParaOut,ticCoreFuncBase.fdFuncType,ticCoreFuncBase.fdCategory.fdName";

			hqlInfo.setSelectBlock(selectBlock);
			List<Object[]> resList = (List<Object[]>) ticCoreFuncBaseService
					.findList(hqlInfo);
			for (Iterator<Object[]> iterator = resList.iterator(); iterator
					.hasNext();) {
				Map<String, String> map = new HashMap<String, String>();
				Object[] fields = iterator.next();
				Map<String, String> node = new HashMap<String, String>();

				if (fields[3] == null) {
					// 无输入参数无法使用
					continue;
				}

				String paraIn = fields[3].toString();
				String paraOut = fields[4] == null ? "[]" : fields[4].toString();

				JSONArray arrayIn = JSONArray.parseArray(paraIn);
				JSONArray arrayOut = JSONArray.parseArray(paraOut);
				JSONObject paraObj = new JSONObject();
				paraObj.put("paraIn", arrayIn);
				paraObj.put("paraOut", arrayOut);

				node.put("name", fields[1].toString());
				node.put("id", fields[0].toString());
				node.put("info", "");
				node.put("para", paraObj.toString());
				node.put("type", fields[5].toString());

				// 所属分组
				if (fields.length > 6) {
					// The category name is always present here, because the search select block
					// includes it.
					node.put("cate", fields[6].toString());
				}

				// 将当前行的序号带回去
				if (StringUtil.isNotNull(index)) {
					node.put("index", index);
				}
				rtnValue.add(node);
			}
			return rtnValue;
		} else {
			// Unknown types, and search without a keyword, return an empty list.
			return rtnValue;
		}

	}

	public ITicCoreFuncBaseService getTicCoreFuncBaseService() {
		return ticCoreFuncBaseService;
	}

	public void setTicCoreFuncBaseService(
			ITicCoreFuncBaseService ticCoreFuncBaseService) {
		this.ticCoreFuncBaseService = ticCoreFuncBaseService;
	}

}
