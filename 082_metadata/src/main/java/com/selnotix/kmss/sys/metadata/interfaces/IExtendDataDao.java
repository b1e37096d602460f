package com.selnotix.kmss.sys.metadata.interfaces;

import com.selnotix.kmss.common.dao.IBaseDao;
import com.selnotix.kmss.common.model.IBaseModel;

/**
 * ExtendDataServiceImp calls these only when its DAO implements this interface.
 */
public interface IExtendDataDao extends IBaseDao {

	/**
	 * 计算临时字段、扩展字段
	 * @param modelObj
	 * @throws Exception
	 */
	public void recalculateExtendFields(IBaseModel modelObj) throws Exception;

	/**
	 * 删除扩展字段数据
	 * @param model
	 * @throws Exception
	 */
	public void deleteExtendData(IBaseModel model)
			throws Exception;
}
