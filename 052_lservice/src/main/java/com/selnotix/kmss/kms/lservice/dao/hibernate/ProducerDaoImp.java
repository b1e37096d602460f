/*
 * Abstract producer DAO base that stamps the creation time right before the inherited add stores
 * the record.
 */
package com.selnotix.kmss.kms.lservice.dao.hibernate;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.kms.lservice.model.IProducer;
import com.selnotix.kmss.sys.metadata.interfaces.ExtendDataDaoImp;

import java.util.Date;

public abstract class ProducerDaoImp extends ExtendDataDaoImp {
	@Override
	public String add(IBaseModel modelObj) throws Exception {
		// The cast fails with ClassCastException for models that are not IProducer.
		IProducer producer = (IProducer) modelObj;
		producer.setDocCreateTime(new Date());
		return super.add(modelObj);
	}
}
