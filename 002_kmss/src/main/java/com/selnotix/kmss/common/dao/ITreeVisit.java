package com.selnotix.kmss.common.dao;

import com.sunbor.web.tag.Page;

/**
 * Pages through the children of a tree node.
 */
public interface ITreeVisit {

	/**
	 * The page of the children of parentId (of the top nodes when parentId is null) that the
	 * query's where block, order and page ask for.
	 */
	public Page findPageByParent(String parentId, HQLInfo hqlInfo) throws Exception;
}
