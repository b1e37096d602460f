/*
 * Home page data access: the base operations plus findChildCategory, which returns a raw list for
 * a given category id.
 */
package com.selnotix.kmss.kms.wiki.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

import java.util.List;

public interface IKmsWikiHomeMainDao extends IBaseDao {

	@SuppressWarnings("rawtypes")
	List findChildCategory(String fdId) throws Exception;
	
}
