/*
 * Supplies unit-category nodes, as maps with text, value and nodeType, for a mobile category tree.
 * With no `parentId` it returns the top-level available categories as CATEGORY nodes. Otherwise it
 * returns child categories only when `showCate` is "true" and `type` is not "report", and an empty
 * list in all other cases. Category ids leave with a "_cate" suffix and have it stripped when they
 * come back as `parentId`.
 */
package com.selnotix.kmss.sys.unit.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.sys.unit.model.KmImissiveUnitCategory;
import com.selnotix.kmss.sys.unit.service.IKmImissiveUnitCategoryService;
import com.selnotix.kmss.util.StringUtil;
import com.sunbor.web.tag.Page;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 机构模块的移动分发授权页面：按类别获取数据服务
 */
public class SysUnitMobileAuthDataWithCateBeanService implements IXMLDataBean {

	private static Logger logger = LoggerFactory
			.getLogger(SysUnitMobileAuthDataWithCateBeanService.class);

	private IKmImissiveUnitCategoryService kmImissiveUnitCategoryService;

	public void setKmImissiveUnitCategoryService(
			IKmImissiveUnitCategoryService kmImissiveUnitCategoryService) {
		this.kmImissiveUnitCategoryService = kmImissiveUnitCategoryService;
	}

	/**
	 * For each category, a one-row page query over its available children sets nodeType: TEMPLATE
	 * when at least one child exists, otherwise NOSHOW. The "report" type always gives NOSHOW.
	 * This costs one extra query per category.
	 */
	private List getUnitCategory(String fdParentId, String type, Boolean isSearch) throws Exception {
		List rtnList = new ArrayList();
		List kmImissiveUnits = getUnitCategoryBase(fdParentId, type, isSearch);
		for (int i = 0; i < kmImissiveUnits.size(); i++) {
			KmImissiveUnitCategory kmImissiveUnitCategory = (KmImissiveUnitCategory) kmImissiveUnits
					.get(i);
			HQLInfo hqlInfo = new HQLInfo();
			hqlInfo.setSelectBlock("kmImissiveUnitCategory.fdId");
			hqlInfo.setWhereBlock("kmImissiveUnitCategory.hbmParent.fdId=:fdParentId and kmImissiveUnitCategory.fdIsAvailable=:fdIsAvailable");
			hqlInfo.setParameter("fdParentId",
					kmImissiveUnitCategory.getFdId());
			hqlInfo.setParameter("fdIsAvailable", Boolean.TRUE);
			hqlInfo.setPageNo(1);
			hqlInfo.setRowSize(1);
			Page page = kmImissiveUnitCategoryService.findPage(hqlInfo);
			HashMap node = new HashMap();
			node.put("text", kmImissiveUnitCategory.getFdName());    //按类别
			// The "_cate" suffix lets the next request strip the value back to the category id,
			// e.g. "c3" becomes "c3_cate" and then "c3" again.
			node.put("value", kmImissiveUnitCategory.getFdId()+"_cate");          
			node.put("nodeType", "report".equals(type) ? "NOSHOW" : (page.getTotalrows() > 0 ? "TEMPLATE" : "NOSHOW"));
			rtnList.add(node);
		}
		return rtnList;
	}

	// 此处仅获得类别数据
	public List getUnitCategoryBase(String fdParentId, String type, Boolean isSearch)
			throws Exception {
		List categoryList = new ArrayList();
		HQLInfo hqlInfo = new HQLInfo();
		// 当前父节点下的所有子节点
		String whereBlock = "kmImissiveUnitCategory.fdIsAvailable=1";
		String orderBy = "kmImissiveUnitCategory.fdOrder asc";
		// 判断 父节点或为空，或为根节点
		if (StringUtil.isNotNull(fdParentId)) {
			if(fdParentId.indexOf("_cate")>-1){
				// Drops "_cate" and everything after it, e.g. "c3_cate" becomes "c3".
				fdParentId=fdParentId.substring(0,fdParentId.indexOf("_cate"));
			}
		}
		if (StringUtil.isNull(fdParentId) || "all".equals(fdParentId)) {
			if(!isSearch) {
				whereBlock = StringUtil.linkString(whereBlock, " and ",
						" kmImissiveUnitCategory.hbmParent is null");
			}
		} else {
			whereBlock = StringUtil.linkString(whereBlock, " and ",
					" kmImissiveUnitCategory.hbmParent.fdId=:fdParentId");
			hqlInfo.setParameter("fdParentId", fdParentId);
		}
		hqlInfo.setOrderBy(orderBy);
		hqlInfo.setWhereBlock(whereBlock);
		categoryList = kmImissiveUnitCategoryService.findList(hqlInfo);
		return categoryList;
	}

	public List getDataList(RequestContext xmlContext) throws Exception {
		List rtnList = new ArrayList();
		String parentId = xmlContext.getParameter("parentId");
		String type = xmlContext.getParameter("type"); // 权限类别
		// 至少先显示一级目录
		if (StringUtil.isNull(parentId)) {
			String whereString = "kmImissiveUnitCategory.fdIsAvailable=1 "
					+ "and kmImissiveUnitCategory.hbmParent is null ";
			String orderBy = "kmImissiveUnitCategory.fdOrder";
			HQLInfo catehqlInfo = new HQLInfo();
			catehqlInfo.setWhereBlock(whereString);
			catehqlInfo
					.setSelectBlock("kmImissiveUnitCategory.fdName, kmImissiveUnitCategory.fdId");
			catehqlInfo.setOrderBy(orderBy);
			// 获取一级类目
			List categoriesList = kmImissiveUnitCategoryService
					.findValue(catehqlInfo);
			for (int i = 0; i < categoriesList.size(); i++) {
				// Each row follows the select-block order: element 0 is the name and element 1 is
				// the id.
				Object[] info = (Object[]) categoriesList.get(i);
				HashMap node = new HashMap();
				node.put("text", info[0]);
				node.put("value", info[1] + "_cate");   //父节点id
				node.put("nodeType", "CATEGORY");
				rtnList.add(node);
			}
			return rtnList;
		}
		// 是否显示目录
		boolean showCate = "true".equals(xmlContext.getParameter("showCate"));
		// 如果显示投递类目
		if (showCate && !"report".equals(type)) {
			rtnList.addAll(getUnitCategory(parentId, type, false));
		}
		return rtnList;
	}
}
