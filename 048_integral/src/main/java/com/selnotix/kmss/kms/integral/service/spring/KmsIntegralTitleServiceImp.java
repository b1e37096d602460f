/*
 * Keeps a single title record. If none exists the given title is added as is; otherwise only its
 * level is copied onto the first stored title, and that stored title is what gets passed to add
 * and whose result is returned.
 */
package com.selnotix.kmss.kms.integral.service.spring;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.kms.integral.model.KmsIntegralTitle;
import com.selnotix.kmss.kms.integral.service.IKmsIntegralTitleService;

import java.util.List;

public class KmsIntegralTitleServiceImp extends BaseServiceImp implements IKmsIntegralTitleService{

	@Override
	public String add(IBaseModel modelObj) throws Exception {
		List list = getBaseDao().findList(null,null);
		KmsIntegralTitle kmsIntegralTitle = null;
		if(list.isEmpty() && list.size()==0){
			kmsIntegralTitle=(KmsIntegralTitle) modelObj;
		}else {
			kmsIntegralTitle= (KmsIntegralTitle) list.get(0);
			kmsIntegralTitle.setLevel(((KmsIntegralTitle)modelObj).getLevel());
		}
		String rtnVal=getBaseDao().add(kmsIntegralTitle);
		
		return rtnVal;
	}
	
	
}
