/*
 * Service for level records: it leaves form conversion to the base service and builds new level
 * models from the request.
 */
package com.selnotix.kmss.km.supervise.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.convertor.ConvertorContext;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.km.supervise.model.KmSuperviseLevel;
import com.selnotix.kmss.km.supervise.service.IKmSuperviseLevelService;
import com.selnotix.kmss.km.supervise.util.KmSuperviseUtil;
import com.selnotix.kmss.sys.metadata.interfaces.ExtendDataServiceImp;

public class KmSuperviseLevelServiceImp extends ExtendDataServiceImp implements IKmSuperviseLevelService {

	@Override
	public IBaseModel convertBizFormToModel(IExtendForm form, IBaseModel model, ConvertorContext convertorContext) throws Exception {		
		// The converted model is returned exactly as the base conversion produced it.
		model = super.convertBizFormToModel(form, model, convertorContext);
		if(model instanceof KmSuperviseLevel) {
			KmSuperviseLevel kmSuperviseLevel = (KmSuperviseLevel)model;			
		}
		return model;
	}
	
	@Override
    public IBaseModel initBizModelSetting(RequestContext requestContext)
            throws Exception {
		KmSuperviseLevel kmSuperviseLevel = new KmSuperviseLevel();
		// Field values for a new level come from the request through KmSuperviseUtil; nothing else
		// is set here.
		KmSuperviseUtil.initModelFromRequest(kmSuperviseLevel, requestContext);
		
		return kmSuperviseLevel;
	}
	
	@Override
    public void initCoreServiceFormSetting(IExtendForm form,IBaseModel model, RequestContext requestContext) throws Exception{
		KmSuperviseLevel kmSuperviseLevel = (KmSuperviseLevel)model;
	}

}
