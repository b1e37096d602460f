package com.selnotix.kmss.kms.lservice.service;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.kms.lservice.model.Many2ManyRelation;

import java.util.List;

/**
 * 多对多接口
 *
 */

public interface IMany2ManyRelationService extends IBaseService {
	/**
	 * 添加关系，如果关系没被添加才返回ID
	 * 参数model的对象请使用子类对象，对象可以设置 fdModelName、fdModelId（权限数组），其他可空
	 * @return 返回Model的ID
	 * @throws Exception
	 */
	public String addRelation(Many2ManyRelation model) throws Exception;

	/**
	 * 添加关系
	 * @param models 子对象数组，fdModelName、fdModelId（权限数组）,fdRelationModelId（相关对象ID）,可空
	 * @throws Exception
	 */
	public void addRelation(List<Many2ManyRelation> models) throws Exception;

	/**
	 * 查找
	 * 参数model的对象请使用子类对象，对象可以设置 fdModelName、fdModelId、fdRelationModelId，其余可空
	 * @param model
	 * @return
	 * @throws Exception
	 */
	public List<IBaseModel> selectRelation(Many2ManyRelation model) throws Exception;

	/**
	 * 修改关系
	 * @param mainId 关系根据modelName和mainId查找
	 * @param models 修改对象：此表记录将被删除，新的关联记录会被建立。
	 * @throws Exception
	 */
	public void updateRelation(String mainId,List<Many2ManyRelation> models) throws Exception;

	/**
	 * 删除关系,关系根据modelName和mainId查找
	 * @param mainId 关系根据modelName和mainId查找
	 * @param model
	 */
	public void deleteRelation(String mainId,Many2ManyRelation model)  throws Exception;

	/**
	 * 删除关系,关系根据ID查找，含有fdId属性才有用
	 * @param models
	 */
	public void deleteRelation(List<Many2ManyRelation> models)  throws Exception;

	/**
	 * 判断一个记录是否存在，如果存在，返回true，否则返回false。
	 * fdModelName，fdModelId，fdRelationModelId是交集关系，必须同时有
	 * @return 判断一个记录是否存在
	 * @throws Exception
	 */
	public Boolean checkRelation(Many2ManyRelation model) throws Exception;

	/**
	 * 判断记录是否存在，如果存在，返回true，否则返回false。有一个存在就返回true
	 * fdModelName，fdModelId，fdRelationModelId是交集关系，必须同时有
	 * @return 判断是否存在
	 * @throws Exception
	 */
	public Boolean checkRelation(List<Many2ManyRelation> models) throws Exception;
}
