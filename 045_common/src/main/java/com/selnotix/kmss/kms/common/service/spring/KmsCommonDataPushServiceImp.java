/*
 * Saves data-push records stamped with their creation time and current user, deletes records in
 * status '0' created more than an hour ago, and reports whether a model instance has a record in
 * status '1'. Each step goes through the inherited base service, using HQL where-blocks on status,
 * model id and model name.
 */
package com.selnotix.kmss.kms.common.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.kms.common.model.KmsCommonDataPush;
import com.selnotix.kmss.kms.common.service.IKmsCommonDataPushService;
import com.selnotix.kmss.util.UserUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class KmsCommonDataPushServiceImp extends BaseServiceImp
        implements IKmsCommonDataPushService {

    @Override
	public String add(IBaseModel modelObj) throws Exception {
		KmsCommonDataPush kmsCommonDataPush = (KmsCommonDataPush) modelObj;
		// Creation time and creator are always set here, replacing any values the caller supplied,
		// before the inherited add saves the record and returns its id.
		kmsCommonDataPush.setDocCreateTime(new Date());
	    kmsCommonDataPush.setDocCreator(UserUtil.getUser());
		return super.add(kmsCommonDataPush);
	}
	
	@Override
	public void quartzDeleteDataPush() throws Exception {
		Calendar calendar = Calendar.getInstance();
		// A lenient Calendar carries the hour back across midnight, so at 00:30 the cutoff becomes
		// 23:30 of the previous day.
		calendar.set(Calendar.HOUR_OF_DAY, calendar.get(Calendar.HOUR_OF_DAY) - 1);
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock("status='0' and docCreateTime < :docCreateTime");
		hqlInfo.setParameter("docCreateTime", calendar.getTime());
		List<KmsCommonDataPush> list = this.findList(hqlInfo);
		for (KmsCommonDataPush kmsCommonDataPush : list) {
			this.delete(kmsCommonDataPush);
		}
	}
	
	@Override
	public Boolean isPushed(String modelId, String modelName) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock("status='1' and fdModelId=:modelId and fdModelName=:modelName");
		hqlInfo.setParameter("modelId", modelId);
		hqlInfo.setParameter("modelName", modelName);
		hqlInfo.setSelectBlock("count(*)");
		Object obj = findFirstOne(hqlInfo);
		return obj == null? false: Long.valueOf(obj.toString())>0;
	}
}
