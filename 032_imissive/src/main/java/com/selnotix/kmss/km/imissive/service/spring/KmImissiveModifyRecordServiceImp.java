/*
 * Service for modify records. add casts its argument to KmImissiveModifyRecord before delegating
 * to the base add, so passing any other model type throws ClassCastException.
 */
package com.selnotix.kmss.km.imissive.service.spring;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.km.imissive.model.KmImissiveModifyRecord;
import com.selnotix.kmss.km.imissive.service.IKmImissiveModifyRecordService;

public class KmImissiveModifyRecordServiceImp extends
		BaseServiceImp implements IKmImissiveModifyRecordService {

	@Override
	public String add(IBaseModel modelObj) throws Exception {
		KmImissiveModifyRecord kmImissiveModifyRecord = (KmImissiveModifyRecord) modelObj;
		return super.add(kmImissiveModifyRecord);
	}

}
