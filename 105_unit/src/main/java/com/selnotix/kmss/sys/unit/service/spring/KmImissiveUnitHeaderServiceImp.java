/*
 * Returns one node describing curId and its parent. It first tries curId as a category, then as a
 * unit. When neither exists it falls back to a root node with fdId "all" and a fixed label.
 * Category nodes and their parentId carry the "_cate" suffix, while unit nodes and their parentId
 * do not. The list contains at most this single node.
 */
package com.selnotix.kmss.sys.unit.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.sys.unit.model.KmImissiveUnit;
import com.selnotix.kmss.sys.unit.model.KmImissiveUnitCategory;
import com.selnotix.kmss.sys.unit.service.IKmImissiveUnitCategoryService;
import com.selnotix.kmss.sys.unit.service.IKmImissiveUnitService;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KmImissiveUnitHeaderServiceImp implements
		IXMLDataBean {
	private IKmImissiveUnitService kmImissiveUnitService;
	private IKmImissiveUnitCategoryService kmImissiveUnitCategoryService;
	private static Logger logger = LoggerFactory
			.getLogger(KmImissiveUnitHeaderServiceImp.class);

	@Override
	public List getDataList(RequestContext xmlContext) throws Exception {
		List rtnList = new ArrayList();
		String curId = xmlContext.getParameter("curId");
		// An empty curId gives an empty list.
		if (!StringUtil.isNotNull(curId))
			return rtnList;
		if (curId.indexOf("_cate") > -1) {
			// Cuts at the first "_cate", so "c9_cate" becomes "c9". Ids without the suffix still
			// go through the category lookup below.
			curId = curId.substring(0, curId.indexOf("_cate"));
		}
		KmImissiveUnitCategory kmImissiveUnitCategory = (KmImissiveUnitCategory) kmImissiveUnitCategoryService
				.findByPrimaryKey(curId, null, true);
		if (kmImissiveUnitCategory != null) {
			HashMap node = new HashMap();
			node.put("label", kmImissiveUnitCategory.getFdName());
			node.put("fdId", kmImissiveUnitCategory.getFdId() + "_cate");
			if (kmImissiveUnitCategory.getFdParent() != null){
				// The parent id is suffixed so that sending it back as curId lands in the category
				// branch.
				node.put("parentId", kmImissiveUnitCategory.getFdParent().getFdId() + "_cate");
			}
			rtnList.add(node);
			return rtnList;
		}
		KmImissiveUnit kmImissiveUnit = (KmImissiveUnit) kmImissiveUnitService
				.findByPrimaryKey(curId, null, true);
		if (kmImissiveUnit != null) {
			HashMap node = new HashMap();
			node.put("label", kmImissiveUnit.getFdName());
			node.put("fdId", kmImissiveUnit.getFdId());
			if (kmImissiveUnit.getFdCategory() != null) {
				// A unit's parentId is the bare category id; sent back as curId it still resolves
				// as a category, because the category lookup runs first whatever the suffix.
				node.put("parentId", kmImissiveUnit.getFdCategory().getFdId());
			}
			rtnList.add(node);
			return rtnList;
		}
		// The fallback fdId "all" is the same parentId value the list services use to list
		// categories.
		HashMap node = new HashMap();
		node.put("label", "单位分类");
		node.put("fdId", "all");
		rtnList.add(node);
		return rtnList;
	}

	public void setKmImissiveUnitService(
			IKmImissiveUnitService kmImissiveUnitService) {
		this.kmImissiveUnitService = kmImissiveUnitService;
	}

	public void setKmImissiveUnitCategoryService(
			IKmImissiveUnitCategoryService kmImissiveUnitCategoryService) {
		this.kmImissiveUnitCategoryService = kmImissiveUnitCategoryService;
	}
}
