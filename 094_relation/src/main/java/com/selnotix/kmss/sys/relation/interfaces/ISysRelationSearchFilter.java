/*
 * Hook that takes a source string and a RelationEntry and returns the RelationEntry relation
 * search should use.
 */
package com.selnotix.kmss.sys.relation.interfaces;

import com.selnotix.kmss.sys.relation.web.RelationEntry;

public interface ISysRelationSearchFilter {

	/**
	 * 定制关联搜索需要适配的参数
	 * 
	 * @return
	 */
	public RelationEntry getSysCfgRelation(String fdSource, RelationEntry sysRelation);
}
