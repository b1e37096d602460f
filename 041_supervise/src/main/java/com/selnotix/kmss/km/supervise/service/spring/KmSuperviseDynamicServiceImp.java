/*
 * Stores activity entries for supervise main records. Each entry points to its supervise and may
 * also carry a source record id and model name in fdModelId and fdModelName. Lookups and bulk
 * deletes are HQL queries on those fields. The bulk deletes first select just the matching ids and
 * then delete them in one call.
 */
package com.selnotix.kmss.km.supervise.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.convertor.ConvertorContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.km.supervise.model.KmSuperviseDynamic;
import com.selnotix.kmss.km.supervise.model.KmSuperviseMain;
import com.selnotix.kmss.km.supervise.service.IKmSuperviseDynamicService;
import com.selnotix.kmss.km.supervise.util.KmSuperviseUtil;
import com.selnotix.kmss.sys.metadata.interfaces.ExtendDataServiceImp;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;
import java.util.List;

public class KmSuperviseDynamicServiceImp extends ExtendDataServiceImp implements IKmSuperviseDynamicService {

	@Override
	public IBaseModel convertBizFormToModel(IExtendForm form, IBaseModel model, ConvertorContext convertorContext) throws Exception {		
		model = super.convertBizFormToModel(form, model, convertorContext);
		if(model instanceof KmSuperviseDynamic) {
			KmSuperviseDynamic kmSuperviseDynamic = (KmSuperviseDynamic)model;			
		}
		return model;
	}
	
	@Override
    public IBaseModel initBizModelSetting(RequestContext requestContext)
            throws Exception {
		KmSuperviseDynamic kmSuperviseDynamic = new KmSuperviseDynamic();
		// New entries start with the current time and the current user as creator, set before the
		// request values are applied.
		kmSuperviseDynamic.setDocCreateTime(new Date());
		kmSuperviseDynamic.setDocCreator(UserUtil.getUser());
		KmSuperviseUtil.initModelFromRequest(kmSuperviseDynamic, requestContext);
		
		return kmSuperviseDynamic;
	}
	
	@Override
    public void initCoreServiceFormSetting(IExtendForm form,IBaseModel model, RequestContext requestContext) throws Exception{
		KmSuperviseDynamic kmSuperviseDynamic = (KmSuperviseDynamic)model;
		
	}

	@Override
	public List<KmSuperviseDynamic> findByFdSupervise(KmSuperviseMain fdSupervise) throws Exception{
		
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock("kmSuperviseDynamic.fdSupervise.fdId=:fdId");
		// fdSupervise must not be null, since its id is read directly.
		hqlInfo.setParameter("fdId",fdSupervise.getFdId());
		return findList(hqlInfo);
	}
	@Override
	public void deleteAllDynamic(String superviseId) throws Exception{
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setSelectBlock("kmSuperviseDynamic.fdId");
		hqlInfo.setWhereBlock(" kmSuperviseDynamic.fdSupervise.fdId=:fdId ");
		hqlInfo.setParameter("fdId", superviseId);			
		List<String> list = (List<String>)findList(hqlInfo);
		// The delete call is skipped when no id matched, so an empty array is never passed.
		if ( list != null && list.size() > 0 ){
			delete(list.toArray(new String[0]));
		}		
	}
	@Override
	public void deleteByModelId(String fdModelId) throws Exception{
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setSelectBlock("kmSuperviseDynamic.fdId");
		// This matches on fdModelId alone, so entries from any source model with that id are
		// removed; the instruction service calls this before deleting an instruction.
		hqlInfo.setWhereBlock(" kmSuperviseDynamic.fdModelId=:fdModelId ");
		hqlInfo.setParameter("fdModelId", fdModelId);			
		List<String> list = (List<String>)findList(hqlInfo);
		if ( list != null && list.size() > 0 ){
			delete(list.toArray(new String[0]));
		}		
	}
	
	@Override
	public KmSuperviseDynamic findByModelIdAndModelName(String modelId, String modelName) throws Exception{
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock(" kmSuperviseDynamic.fdModelId=:fdModelId and kmSuperviseDynamic.fdModelName=:fdModelName ");
		hqlInfo.setParameter("fdModelId", modelId);	
		hqlInfo.setParameter("fdModelName", modelName);
		List list = findList(hqlInfo);
		// The first match is returned, or null when none; the query sets no order, so with several
		// matches which one comes first is not fixed here.
		if (list != null && list.size() > 0 ) {
			return (KmSuperviseDynamic)list.get(0);
		}
		return null;
	}
}
