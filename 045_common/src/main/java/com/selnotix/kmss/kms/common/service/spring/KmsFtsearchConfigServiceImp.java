/*
 * Stamps create or alter time on full-text search configs, stores them through the base service,
 * and after each add, update or delete calls PortalUtil.updateSearchList once the change is
 * stored.
 */
package com.selnotix.kmss.kms.common.service.spring;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.kms.common.dao.IKmsFtsearchConfigDao;
import com.selnotix.kmss.kms.common.model.KmsFtsearchConfig;
import com.selnotix.kmss.kms.common.service.IKmsFtsearchConfigService;
import com.selnotix.kmss.kms.common.util.PortalUtil;

import java.util.Date;

public class KmsFtsearchConfigServiceImp extends BaseServiceImp implements IKmsFtsearchConfigService {
	@Override
	public void update(IBaseModel modelObj) throws Exception {
		KmsFtsearchConfig kmsFtsearchConfig = (KmsFtsearchConfig) modelObj;
		kmsFtsearchConfig.setDocAlterTime(new Date());
		super.update(modelObj);
		PortalUtil.updateSearchList();
	}
	@Override
	public String add(IBaseModel modelObj) throws Exception {
		KmsFtsearchConfig kmsFtsearchConfig = (KmsFtsearchConfig) modelObj;
		kmsFtsearchConfig.setDocCreateTime(new Date());
		// The id is taken before the list update so it can still be returned afterwards.
		String id = super.add(modelObj);
		PortalUtil.updateSearchList();
		return id;
	}
	/**
	 * Unlike the one-argument update, this sets no alter time; it saves first and only then hands
	 * the same config to the DAO's clearDefaultFlag.
	 */
	@Override
	public void update(IBaseModel modelObj,Boolean fdSetDefault) throws Exception {
		super.update(modelObj);
		((IKmsFtsearchConfigDao)getBaseDao()).clearDefaultFlag((KmsFtsearchConfig)modelObj);
		PortalUtil.updateSearchList();
	}
	@Override
	public void delete(IBaseModel modelObj) throws Exception {
		super.delete(modelObj);
		PortalUtil.updateSearchList();
	}
	
}
