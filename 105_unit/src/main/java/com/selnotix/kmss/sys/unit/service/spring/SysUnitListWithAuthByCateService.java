/*
 * Supplies the node list for picking unit categories, as maps for mobile and as id/name arrays for
 * PC. getDataList lists root categories directly when the client is mobile and no parentId is
 * given. Otherwise it delegates to getUnitCategory for the children of parentId, but only when
 * showCate is "true" and type is not "report". A non-empty fdKeyWord then filters the result by a
 * substring match on the name, rebuilding the category list first when showCate allows it.
 */
package com.selnotix.kmss.sys.unit.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.sys.unit.model.KmImissiveUnitCategory;
import com.selnotix.kmss.sys.unit.service.IKmImissiveUnitCategoryService;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 
 * 分发按分类列出有权限的单位
 */
public class SysUnitListWithAuthByCateService implements IXMLDataBean {

	private IKmImissiveUnitCategoryService kmImissiveUnitCategoryService;

	public void setKmImissiveUnitCategoryService(
			IKmImissiveUnitCategoryService kmImissiveUnitCategoryService) {
		this.kmImissiveUnitCategoryService = kmImissiveUnitCategoryService;
	}
	
	/**
	 * 分类
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private List getUnitCategory(Boolean mobile, String fdParentId, String type,Boolean isSearch) throws Exception {
		List rtnList = new ArrayList();
		List kmImissiveUnits = new ArrayList();
		HQLInfo hqlInfo = new HQLInfo();
		String whereBlock = "kmImissiveUnitCategory.fdIsAvailable=1";
		String orderBy = "kmImissiveUnitCategory.fdOrder asc";
		// 去掉分类id上的_cate标识
		if (StringUtil.isNotNull(fdParentId) && fdParentId.indexOf("_cate") > -1) {
			// Everything from the first "_cate" on is cut, so "abc_cate" becomes "abc", which
			// undoes the suffix this method appends to category values.
			fdParentId = fdParentId.substring(0, fdParentId.indexOf("_cate"));
		}
		// A blank or "all" parent means the top level. Outside a search only root categories are
		// queried, while a search leaves the parent unrestricted so available categories at every
		// level come back.
		if (StringUtil.isNull(fdParentId) || "all".equals(fdParentId)) { // 如果为顶层且非搜索，需要找父层为空的分类数据
			if(!isSearch){
				whereBlock = StringUtil.linkString(whereBlock, " and ",
						" kmImissiveUnitCategory.hbmParent is null");
			}
		} else { // 非顶层，需要找父层等于fdId的分类数据
			// For any other parent, only its direct children are listed, with the id bound as a
			// named parameter.
			whereBlock = StringUtil.linkString(whereBlock, " and ",
					" kmImissiveUnitCategory.hbmParent.fdId=:fdParentId");
			hqlInfo.setParameter("fdParentId", fdParentId);
		}
		hqlInfo.setOrderBy(orderBy);
		hqlInfo.setWhereBlock(whereBlock);
		kmImissiveUnits = this.kmImissiveUnitCategoryService.findList(hqlInfo);
		for (int i = 0; i < kmImissiveUnits.size(); i++) {
			KmImissiveUnitCategory kmImissiveUnitCategory = (KmImissiveUnitCategory) kmImissiveUnits
					.get(i);
			// Both shapes carry the "_cate"-suffixed id, so a value sent back as parentId is
			// stripped again at the parent step above.
			if (mobile) {
				HashMap node = new HashMap();
				node.put("text", kmImissiveUnitCategory.getFdName());
				node.put("value", new StringBuilder().append(kmImissiveUnitCategory.getFdId()).append("_cate").toString()); // id加一个_cate标识
				node.put("nodeType", "report".equals(type) ? "NOSHOW" : "TEMPLATE"); // 报告时分类不可选
				rtnList.add(node);
			} else {
				// PC端的为了分类能被选，单独加了分类标识
				Object[] object = new Object[2];
				object[0] = new StringBuilder().append(kmImissiveUnitCategory.getFdId()).append("_cate").toString();
				object[1] = kmImissiveUnitCategory.getFdName();
				rtnList.add(object);
			}
		}
		return rtnList;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public List getDataList(RequestContext xmlContext) throws Exception {
		List rtnList = new ArrayList();
		String parentId = xmlContext.getParameter("parentId");
		String type = xmlContext.getParameter("type");
		// Any value other than "true", including a missing one, means PC output.
		Boolean mobile = "true".equals(xmlContext.getParameter("mobile"));
		// This projection query returns [fdName, fdId] rows, so index 0 is the text and index 1
		// the value; these values get no "_cate" suffix.
		if (StringUtil.isNull(parentId) && mobile) {
			// 如果parentId为空且为手机端，直接展示最上层的分类
			String whereString = "kmImissiveUnitCategory.fdIsAvailable=1 and kmImissiveUnitCategory.hbmParent is null ";
			String orderBy = "kmImissiveUnitCategory.fdOrder";
			HQLInfo catehqlInfo = new HQLInfo();
			catehqlInfo.setWhereBlock(whereString);
			catehqlInfo.setSelectBlock(
					"kmImissiveUnitCategory.fdName, kmImissiveUnitCategory.fdId");
			catehqlInfo.setOrderBy(orderBy);
			List categoriesList = this.kmImissiveUnitCategoryService
					.findValue(catehqlInfo);
			for (int i = 0; i < categoriesList.size(); i++) {
				// 生成分类树
				Object[] info = (Object[]) categoriesList.get(i);
				HashMap node = new HashMap();
				node.put("text", info[0]);
				node.put("value", info[1]);
				node.put("nodeType", "CATEGORY");
				rtnList.add(node);
			}
		}  else {
			// On this path categories are added only when showCate is "true" and type is not
			// "report"; otherwise the list stays empty before the keyword step.
			if ("true".equals(xmlContext.getParameter("showCate")) && !"report".equals(type)) {
				rtnList.addAll(getUnitCategory(mobile, parentId, type,false));
			}
		}

		String fdKeyWord = xmlContext.getParameter("fdKeyWord");
		// Without a keyword the collected list is returned exactly as built.
		if (fdKeyWord == null || fdKeyWord.length() == 0) {
			return rtnList;
		} else {
			// 找到要搜索出来的分类数据
			if ("true".equals(xmlContext.getParameter("showCate")) && !"report".equals(type)) {
				// For a search, the entries already collected are replaced by the available
				// categories.
				rtnList = getUnitCategory(mobile, parentId, type,true);
			}
			List rtnSearchList = new ArrayList();
			for (int k = 0; k < rtnList.size(); k++) {
				Object item = rtnList.get(k);
				// Map nodes are turned into [value, text] arrays so that both shapes are matched
				// on the name in temp[1], while PC arrays already hold [id, name].
				Object[] temp = item instanceof Map ? new Object[] { ((Map) item).get("value"), ((Map) item).get("text") } : (Object[]) item;
				// Entries whose name lacks the keyword are skipped; the test is a case-sensitive
				// String.indexOf, so keyword "city" keeps "north city office" but drops "North
				// City".
				if (!StringUtil.isNotNull(fdKeyWord) ||  temp[1].toString().indexOf(fdKeyWord) <= -1) {
					continue;
				}
				// With showCate set, each hit becomes a map with id and name keys, plus parentName
				// when the array has a non-null third element; otherwise the [id, name] array
				// itself is returned.
				if ("true".equals(xmlContext.getParameter("showCate"))) {
					Map entry = new HashMap();
					entry.put("id", temp[0].toString());
					entry.put("name", temp[1].toString());
					if (temp.length > 2 && temp[2] != null) {
						entry.put("parentName", temp[2].toString());
					}
					rtnSearchList.add(entry);
				} else {
					rtnSearchList.add(temp);
				}
			}
			return rtnSearchList;
		}

	}
}
