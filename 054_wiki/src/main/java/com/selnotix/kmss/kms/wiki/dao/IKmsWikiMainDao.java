package com.selnotix.kmss.kms.wiki.dao;

import com.selnotix.kmss.common.dao.IBaseDao;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.kms.wiki.model.KmsWikiMain;
import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataDao;

import java.util.List;

/**
 * Combines base CRUD with extend-data access. The find methods return raw Lists, so callers cast
 * the elements.
 */
public interface IKmsWikiMainDao extends IBaseDao, IExtendDataDao {

	/**
	 * 根据id查找KmsWikiMain
	 * 
	 * @param id
	 * @return
	 */
	public KmsWikiMain getKmsWikiMain(String id) throws Exception;

	/**
	 * 查询所有顶级的category
	 * 
	 * @return
	 */

	public List findTopCategory() throws Exception;

	/**
	 * 根据父对象的id查找子对象的category
	 * 
	 * @param parentId
	 * @return
	 * @throws Exception
	 */

	public List findChildCategory(String parentId) throws Exception;

	/**
	 * 查询推荐的文档
	 * 
	 * @param categoryId
	 * @return
	 * @throws Exception
	 */

	public List findRecommendList(String categoryId) throws Exception;

	/**
	 * 查询所有的知识百科
	 * 
	 * @param categoryId
	 * @return
	 * @throws Exception
	 */

	public List findBookpediaList(String categoryId) throws Exception;

	void updateDocdelete(IBaseModel model) throws Exception;
}
