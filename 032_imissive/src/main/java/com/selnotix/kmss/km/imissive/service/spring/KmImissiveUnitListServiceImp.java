/*
 * Answers a unit-picker request with rows of Object arrays. When parentId is "all" it returns each
 * available category as a two-element row whose id has "_cate" appended. Otherwise it returns
 * available units in fdOrder order, limited to one category when parentId is set, as three-element
 * rows of id, name and a category-qualified name. Either result is then narrowed by an optional
 * substring match of fdKeyWord against the name column.
 */
package com.selnotix.kmss.km.imissive.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.km.imissive.model.KmImissiveUnit;
import com.selnotix.kmss.km.imissive.service.IKmImissiveUnitCategoryService;
import com.selnotix.kmss.km.imissive.service.IKmImissiveUnitService;
import com.selnotix.kmss.sys.unit.model.KmImissiveUnitCategory;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 加载单位列表 根据父节点加载单位列表 所有单位列表
 * 
 * 
 */
public class KmImissiveUnitListServiceImp implements IXMLDataBean {
	private IKmImissiveUnitService kmImissiveUnitService;
	private static Log logger = LogFactory
			.getLog(KmImissiveUnitListServiceImp.class);

	@Override
	public List getDataList(RequestContext xmlContext) throws Exception {
		List rtnList = new ArrayList();
		String parentId = xmlContext.getParameter("parentId");
		HQLInfo hqlInfo = new HQLInfo();
		List kmImissiveUnits = new ArrayList();
		// Only the exact value "all" selects the category branch; null, empty or any other value
		// falls through to the unit query.
		if ("all".equals(parentId)) {
			// 顶级节点 加载所有单位分类
			String whereBlock = "kmImissiveUnitCategory.fdIsAvailable=1";
			String orderBy = "kmImissiveUnitCategory.fdOrder asc";
			hqlInfo.setOrderBy(orderBy);
			hqlInfo.setWhereBlock(whereBlock);
			// The category service is looked up by bean name at call time, since this class
			// injects only the unit service.
			kmImissiveUnits = ((IKmImissiveUnitCategoryService) SpringBeanUtil
					.getBean("kmImissiveUnitCategoryService")).findList(hqlInfo);
			for (int i = 0; i < kmImissiveUnits.size(); i++) {
				KmImissiveUnitCategory kmImissiveUnitCategory = (KmImissiveUnitCategory) kmImissiveUnits
						.get(i);
				Object[] object = new Object[2];
				// The "_cate" suffix lets the caller tell category rows from unit rows, which use
				// the bare id.
				object[0] = kmImissiveUnitCategory.getFdId() + "_cate";
				object[1] = kmImissiveUnitCategory.getFdName();
				rtnList.add(object);
			}
		} else {
			// 加载对应分类下的所有单位
			String whereBlock = "1=1";
			// An empty parentId drops the category condition, so every available unit across all
			// categories is returned.
			if (StringUtil.isNotNull(parentId)) {
				whereBlock += "and kmImissiveUnit.fdCategory.fdId=:parentId and kmImissiveUnit.fdIsAvailable=1";
				hqlInfo.setParameter("parentId", parentId);
			} else {
				whereBlock += " and kmImissiveUnit.fdIsAvailable=1";
			}
			String orderBy =  "kmImissiveUnit.fdOrder asc";

			hqlInfo.setWhereBlock(whereBlock);
		hqlInfo.setOrderBy(orderBy);
			kmImissiveUnits = kmImissiveUnitService.findList(hqlInfo);
			for (int j = 0; j < kmImissiveUnits.size(); j++) {
				KmImissiveUnit kmImissiveUnit = (KmImissiveUnit) kmImissiveUnits
						.get(j);
				// Unit rows have three elements while category rows have two; callers must check
				// the length before reading index 2.
				Object[] object = new Object[3];
				object[0] = kmImissiveUnit.getFdId();
				object[1] = kmImissiveUnit.getFdName();
				// Combines category and unit names with an underscore, e.g. category "Finance" and
				// unit "Audit" give "Finance_Audit".
				object[2] = kmImissiveUnit.getFdCategory().getFdName() + "_"
						+ kmImissiveUnit.getFdName();
				rtnList.add(object);
			}
		}
		// The keyword filter runs after either branch and tests only index 1, the name, with a
		// case-sensitive substring match: "Aud" keeps "Audit" but not "audit".
		String fdKeyWord = xmlContext.getParameter("fdKeyWord");
		if (StringUtil.isNotNull(fdKeyWord)) {
			List rtnSearchList = new ArrayList();
			for (int k = 0; k < rtnList.size(); k++) {
				Object[] temp = (Object[]) rtnList.get(k);
				if (temp[1].toString().indexOf(fdKeyWord) > -1) {
					rtnSearchList.add(temp);
				}
			}
			return rtnSearchList;
		}
		return rtnList;
	}

	public void setKmImissiveUnitService(
			IKmImissiveUnitService kmImissiveUnitService) {
		this.kmImissiveUnitService = kmImissiveUnitService;
	}

}
