package com.selnotix.kmss.sys.modeling.base.result.service;

import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;
import com.selnotix.kmss.sys.modeling.base.result.context.ModelingHqlBaseContext;
import com.selnotix.kmss.sys.modeling.base.service.IModelingAppModelService;
import com.sunbor.web.tag.Page;

import java.util.List;

/**
 * Query service for modeling model data. The findPage variants and fixModelMainList replace each
 * array row of a result with the main document it holds.
 */
public interface IModelingAppModelDataService extends IModelingAppModelService {

	/**
	 * 默认查询全部数据
	 *
	 * @param model
	 * @return
	 */
	public List findAll(ModelingAppModel model) throws Exception;
   /**
	 * 查询列表数据
	 * @throws Exception
	 */
	public List findList(ModelingHqlBaseContext modelingHqlContext) throws Exception;

   /**
	 * 查询分页数据，并从每行结果中取出主文档对象
	 * @param modelingHqlBaseContext
	 * @return
	 * @throws Exception
	 */
	public Page findPage(ModelingHqlBaseContext modelingHqlBaseContext)
			throws Exception;
	

   /**
	 * 查询分页数据，并从每行结果中取出主文档对象；明细查询时同时保留明细行数据
	 * @param modelingHqlBaseContext
	 * @param isDetail 是否为明细查询
	 * @return
	 * @throws Exception
	 */
	public Page findPage(ModelingHqlBaseContext modelingHqlBaseContext,boolean isDetail)
			throws Exception;


	/**
	 * 按上下文中已有的查询条件查询分页数据
	 * @param modelingHqlContext
	 * @return
	 * @throws Exception
	 */
	public Page findPageWithCondition(ModelingHqlBaseContext modelingHqlContext)throws Exception;
	/**
	 * 查询分页数据
	 *
	 * @param page
	 * @return
	 * @throws Exception
	 */
	public Page findPageDistinct(Page page) throws Exception;

	/**
	 * Runs the built HQL on the service chosen for the context and returns the rows as the query
	 * yields them, without extracting main documents.
	 */
	public List findModelMainList(ModelingHqlBaseContext modelingHqlBaseContext)throws Exception;

	/**
	 * 查询主文档指定的数据
	 * @param modelingHqlBaseContext
	 * @param ids 业务（主表）数据ID
	 * @return
	 * @throws Exception
	 */
	public List findByPrimaryKeys(
			ModelingHqlBaseContext modelingHqlBaseContext, String[] ids) throws Exception;

	/**
	 * 将每行结果数组替换为其中的主文档对象
	 * @param list
	 * @throws Exception
	 */
	public void fixModelMainList(List list) throws Exception;

	/**
	 * 根据子表字段名称查询子表个数
	 * 
	 * @param modelingHqlBaseContext
	 * @param subField
	 * @return
	 * @throws Exception
	 */
	Long findDetailCount(ModelingHqlBaseContext modelingHqlBaseContext,
			String subField) throws Exception;

}
