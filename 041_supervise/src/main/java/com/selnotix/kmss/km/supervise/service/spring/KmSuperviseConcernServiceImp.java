/*
 * Keeps follow records that link the current user to a supervise main record. A private query
 * filters by both the supervise id and the current user's id. It backs the check, add and remove
 * methods, so those three only see the caller's own records. The delete-all and find-all methods
 * filter by supervise id alone, so they cover every user. The per-user methods read the current
 * user from UserUtil, so they need a logged-in user.
 */
package com.selnotix.kmss.km.supervise.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.convertor.ConvertorContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.km.supervise.model.KmSuperviseConcern;
import com.selnotix.kmss.km.supervise.model.KmSuperviseMain;
import com.selnotix.kmss.km.supervise.service.IKmSuperviseConcernService;
import com.selnotix.kmss.km.supervise.util.KmSuperviseUtil;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.log.util.oper.UserOperContentHelper;
import com.selnotix.kmss.sys.metadata.interfaces.ExtendDataServiceImp;
import com.selnotix.kmss.util.UserUtil;

import java.util.List;

public class KmSuperviseConcernServiceImp extends ExtendDataServiceImp implements IKmSuperviseConcernService {

	@Override
	public IBaseModel convertBizFormToModel(IExtendForm form, IBaseModel model, ConvertorContext convertorContext) throws Exception {		
		// Form-to-model conversion is left to the base service, and the result is returned as the
		// base built it.
		model = super.convertBizFormToModel(form, model, convertorContext);
		if(model instanceof KmSuperviseConcern) {
			KmSuperviseConcern kmSuperviseConcern = (KmSuperviseConcern)model;			
		}
		return model;
	}
	
	@Override
    public IBaseModel initBizModelSetting(RequestContext requestContext)
            throws Exception {
		KmSuperviseConcern kmSuperviseConcern = new KmSuperviseConcern();
		// Field values for a new follow record come from the request through KmSuperviseUtil;
		// nothing else is set here.
		KmSuperviseUtil.initModelFromRequest(kmSuperviseConcern, requestContext);
		
		return kmSuperviseConcern;
	}
	
	@Override
    public void initCoreServiceFormSetting(IExtendForm form,IBaseModel model, RequestContext requestContext) throws Exception{
		KmSuperviseConcern kmSuperviseConcern = (KmSuperviseConcern)model;
	}
	
	@Override
	public boolean findByFdSupervise(String superviseId) throws Exception{
		// The result is true when the current user has one or more follow records for this
		// supervise id, and false on a null or empty result.
		boolean isConcern = false;
		List<KmSuperviseConcern> concernList=findBySuperviseId(superviseId);
		if(concernList!=null && concernList.size()>0){
			isConcern = true;
		}
		return isConcern;
	}
	
	@Override
	public void addConcern(KmSuperviseMain fdSupervise) throws Exception{
		List<KmSuperviseConcern> concernList=findBySuperviseId(fdSupervise.getFdId());
		// A record is made only if the user has none yet for this supervise, so calling this twice
		// still leaves one record.
		if(concernList==null || concernList.size()==0){
			KmSuperviseConcern kmSuperviseConcern=new KmSuperviseConcern();
			// The log entry is written only when logging is allowed for the addConcern operation
			// on this model, and it records the same user and supervise that are set below.
			if (UserOperHelper.allowLogOper("addConcern", getModelName())) {
				UserOperContentHelper.putAdd(kmSuperviseConcern).putSimple("fdPerson", UserUtil.getUser()).putSimple("fdSupervise", fdSupervise);
			}
			kmSuperviseConcern.setFdPerson(UserUtil.getUser());
			kmSuperviseConcern.setFdSupervise(fdSupervise);
			super.add(kmSuperviseConcern);
		}
	}
	
	@Override
	public void deleteConcern(KmSuperviseMain fdSupervise) throws Exception{
		List<KmSuperviseConcern> concernList=findBySuperviseId(fdSupervise.getFdId());
		// Each of the current user's records for this supervise is removed one by one, and other
		// users' records stay.
		if(concernList!=null && concernList.size()>0){
			for(KmSuperviseConcern concern : concernList){
				super.delete(concern);
			}
		}
	}
	
	private List<KmSuperviseConcern> findBySuperviseId(String superviseId) throws Exception{
		HQLInfo hqlInfo = new HQLInfo();
		// Both conditions are needed: without the user condition, the id alone would return every
		// user's follow records for the supervise.
		hqlInfo.setWhereBlock("kmSuperviseConcern.fdSupervise.fdId=:fdId and kmSuperviseConcern.fdPerson.fdId=:userId");
		hqlInfo.setParameter("fdId",superviseId);
		hqlInfo.setParameter("userId",UserUtil.getUser().getFdId());
		return super.findList(hqlInfo);
	}
	
	@Override
	public void deleteAllConcern(String superviseId) throws Exception{
			HQLInfo hqlInfo = new HQLInfo();
			// Selecting only fdId makes the query return id strings, which is why the result is
			// cast to a list of String and each id is deleted by key, across all users.
			hqlInfo.setSelectBlock("kmSuperviseConcern.fdId");
			hqlInfo.setWhereBlock(" kmSuperviseConcern.fdSupervise.fdId=:fdId ");
			hqlInfo.setParameter("fdId", superviseId);
			List<String> list = (List<String>)findList(hqlInfo);
			if ( list != null && list.size() > 0 ){
				for(String fdId : list){
					delete(fdId);
				}
			}

	}
	@Override
	public List<KmSuperviseConcern> findConcernBySuperviseId(String superviseId) throws Exception{
		HQLInfo hqlInfo = new HQLInfo();
		// There is no user filter here, so the list holds every user's follow record for the
		// supervise.
		hqlInfo.setWhereBlock("kmSuperviseConcern.fdSupervise.fdId=:fdId");
		hqlInfo.setParameter("fdId",superviseId);
		return super.findList(hqlInfo);
	}
}
