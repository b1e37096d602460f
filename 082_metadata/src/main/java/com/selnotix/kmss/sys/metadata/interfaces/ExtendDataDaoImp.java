/*
 * Persists models that carry extension fields by pairing each Hibernate write with a matching call
 * on the metadata DAO. add and update first recompute the model's fields, then record its
 * extension data, and only then write the entity. delete removes the extension data before the
 * entity. The metadata DAO must be set through its setter before any of these run.
 */
package com.selnotix.kmss.sys.metadata.interfaces;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.metadata.dao.ISysMetadataDao;

public class ExtendDataDaoImp extends BaseDaoImp implements IExtendDataDao {

	protected ISysMetadataDao sysMetadataDao = null;

	@Override
	public String add(IBaseModel modelObj) throws Exception {
		// 计算扩展字段的值
		modelObj.recalculateFields();
		// 记录扩展字段
		sysMetadataDao.add(modelObj);
		getHibernateTemplate().save(modelObj);
		return modelObj.getFdId();
	}

	@Override
	public void update(IBaseModel modelObj) throws Exception {
		modelObj.recalculateFields();
		sysMetadataDao.update(modelObj);
		getHibernateTemplate().saveOrUpdate(modelObj);
		// Flushing sends the update SQL right away instead of waiting for the session to flush on
		// its own.
		getHibernateTemplate().flush();
	}

	@Override
	public void delete(IBaseModel modelObj) throws Exception {
		sysMetadataDao.delete(modelObj);
		getHibernateTemplate().delete(modelObj);
	}

	@Override
	public void deleteExtendData(IBaseModel modelObj) throws Exception {
		sysMetadataDao.delete(modelObj);
	}

	public void setSysMetadataDao(ISysMetadataDao sysMetadataDao) {
		this.sysMetadataDao = sysMetadataDao;
	}

    @Override
	public void recalculateExtendFields(IBaseModel model) throws Exception {
		sysMetadataDao.recalculateExtendFields(model);
	}

}
