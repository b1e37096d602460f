/*
 * Relation data service. Paging goes straight to the base DAO. findByUserId returns the first page
 * of relations whose docCreatorId matches, sized by rows.
 */
package com.selnotix.kmss.sys.tag.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.tag.model.SysTagMainRelation;
import com.selnotix.kmss.sys.tag.service.ISysTagMainRelationService;
import com.sunbor.web.tag.Page;

import java.util.ArrayList;
import java.util.List;

/**
 * 标签机制主数据与标签的关系定义数据服务接口实现
 * 
 */
public class SysTagMainRelationServiceImp extends BaseServiceImp implements
		ISysTagMainRelationService {

	@Override
	public Page findPage(HQLInfo hqlInfo) throws Exception {
		return getBaseDao().findPage(hqlInfo);
	}

	@Override
	public List<SysTagMainRelation> findByUserId(String userId, int rows)
			throws Exception {
		HQLInfo hql = new HQLInfo();
		hql.setGetCount(false);
		hql.setWhereBlock("docCreatorId =:creatorId");
		hql.setParameter("creatorId", userId);
		this.findList(hql);
		hql.setRowSize(rows);
		hql.setPageNo(1);
		Page page = findPage(hql);
		// A null or empty page yields a new empty list, so callers never receive null.
		if (page != null && page.getList().size() > 0) {
			return page.getList();
		} else {
			return new ArrayList<SysTagMainRelation>();
		}
	}
}
