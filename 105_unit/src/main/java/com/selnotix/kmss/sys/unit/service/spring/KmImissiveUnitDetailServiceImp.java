/*
 * Resolves a semicolon-separated curIds list into label/fdId maps so that chosen entries can be
 * shown again. Each id is routed by its suffix: "_cate" goes to the category service, "_group" to
 * a unit group service fetched by bean name, and anything else to the unit service. The suffix is
 * stripped for the lookup and added back to the returned fdId. Ids that match nothing are skipped,
 * and results keep the input order. The unit and category services come in through setters.
 */
package com.selnotix.kmss.sys.unit.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.sys.unit.model.KmImissiveUnit;
import com.selnotix.kmss.sys.unit.model.KmImissiveUnitCategory;
import com.selnotix.kmss.sys.unit.model.SysUnitGroup;
import com.selnotix.kmss.sys.unit.service.IKmImissiveUnitCategoryService;
import com.selnotix.kmss.sys.unit.service.IKmImissiveUnitService;
import com.selnotix.kmss.sys.unit.service.ISysUnitGroupService;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KmImissiveUnitDetailServiceImp implements
		IXMLDataBean {
	private IKmImissiveUnitService kmImissiveUnitService;
	private IKmImissiveUnitCategoryService kmImissiveUnitCategoryService;
	private static Logger logger = LoggerFactory
			.getLogger(KmImissiveUnitDetailServiceImp.class);

	@Override
	public List getDataList(RequestContext xmlContext) throws Exception {
		List rtnList = new ArrayList();
		String curIds = xmlContext.getParameter("curIds");
		// An empty curIds gives an empty list.
		if (!StringUtil.isNotNull(curIds))
			return rtnList;
		String[] idArr = curIds.split(";");
		for (int i = 0; i < idArr.length; i++) {
			// indexOf > 0 requires at least one character before the suffix. A bare "_cate"
			// therefore fails this test and the "_group" test, and falls to the unit branch.
			if (idArr[i].indexOf("_cate") > 0) {
				// lastIndexOf cuts at the final suffix, so "x1_cate" is looked up as "x1".
				String cateId = idArr[i].substring(0, idArr[i]
						.lastIndexOf("_cate"));
				KmImissiveUnitCategory kmImissiveUnitCategory = (KmImissiveUnitCategory) kmImissiveUnitCategoryService
						.findByPrimaryKey(cateId);
				if (kmImissiveUnitCategory != null) {
					HashMap node = new HashMap();
					node.put("label", kmImissiveUnitCategory.getFdName());
					// The suffix is added back so the caller gets ids in the same form it sent.
					node.put("fdId", kmImissiveUnitCategory.getFdId() + "_cate");
					rtnList.add(node);
				}
			} else if (idArr[i].indexOf("_group") > 0) {
				String groupId = idArr[i].substring(0, idArr[i]
						.lastIndexOf("_group"));
				// The group service is fetched by bean name on each group id, not held in a field.
				ISysUnitGroupService sysUnitGroupService = (ISysUnitGroupService) SpringBeanUtil
						.getBean("sysUnitGroupService");
				SysUnitGroup sysUnitGroup = (SysUnitGroup) sysUnitGroupService
						.findByPrimaryKey(groupId);
				if (sysUnitGroup != null) {
					HashMap node = new HashMap();
					node.put("label", sysUnitGroup.getFdName());
					node.put("fdId", sysUnitGroup.getFdId() + "_group");
					rtnList.add(node);
				}
			} else {
				// Ids without either suffix are treated as unit ids, as given.
				KmImissiveUnit kmImissiveUnit = (KmImissiveUnit) kmImissiveUnitService
						.findByPrimaryKey(idArr[i]);
				if (kmImissiveUnit != null) {
					HashMap node = new HashMap();
					node.put("label", kmImissiveUnit.getFdName());
					node.put("fdId", kmImissiveUnit.getFdId());
					rtnList.add(node);
				}
			}
		}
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
