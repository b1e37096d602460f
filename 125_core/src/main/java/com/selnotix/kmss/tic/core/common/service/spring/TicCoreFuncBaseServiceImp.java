/*
 * Service for function base records, built on the extend data service. New records start out
 * available, stamped with the current time and user. The lookups by id, by key and by environment
 * plus source all follow the same path: read the stored fdFuncType, fetch the TicFuncInfo
 * registered for that type from TicMiddlewareService, and let its executor load the function. They
 * return null when no record matches or no info is registered for the type.
 */
package com.selnotix.kmss.tic.core.common.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.convertor.ConvertorContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.metadata.interfaces.ExtendDataServiceImp;
import com.selnotix.kmss.tic.core.common.forms.TicFuncInfo;
import com.selnotix.kmss.tic.core.common.model.TicCoreBusiCate;
import com.selnotix.kmss.tic.core.common.model.TicCoreFuncBase;
import com.selnotix.kmss.tic.core.common.service.ITicCoreFuncBaseService;
import com.selnotix.kmss.tic.core.middleware.TicMiddlewareService;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;
import java.util.List;

public class TicCoreFuncBaseServiceImp extends ExtendDataServiceImp implements ITicCoreFuncBaseService {

	@Override
    public IBaseModel convertBizFormToModel(IExtendForm form, IBaseModel model, ConvertorContext context) throws Exception {
		// The parent conversion copies the form fields; its returned model is what this method
		// hands back.
		model = super.convertBizFormToModel(form, model, context);
		if (model instanceof TicCoreFuncBase) {
			TicCoreFuncBase ticCoreFuncBase = (TicCoreFuncBase) model;
		}
		return model;
	}

    /**
     * Defaults for a new record: available, created now, with the current user from UserUtil as
     * creator.
     */
    public IBaseModel initBizModelSetting(RequestContext requestContext) throws Exception {
		TicCoreFuncBase ticCoreFuncBase = new TicCoreFuncBase();
		ticCoreFuncBase.setFdIsAvailable(Boolean.valueOf("true"));
		ticCoreFuncBase.setDocCreateTime(new Date());
		ticCoreFuncBase.setDocCreator(UserUtil.getUser());
		return ticCoreFuncBase;
	}

    public void initCoreServiceFormSetting(IExtendForm form, IBaseModel model, RequestContext requestContext) throws Exception {
		TicCoreFuncBase ticCoreFuncBase = (TicCoreFuncBase) model;
	}

	@Override
	public List<TicCoreFuncBase> findByFdCategory(TicCoreBusiCate fdCategory)
			throws Exception
	{
		// Matches on the category id only; fdCategory must not be null, since getFdId is called on
		// it.
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock("ticCoreFuncBase.fdCategory.fdId=:fdId");
		hqlInfo.setParameter("fdId", fdCategory.getFdId());
		return findList(hqlInfo);
	}


	@Override
	public TicCoreFuncBase findFunc(String fdId) throws Exception
	{
		HQLInfo hqlInfo = new HQLInfo();
		// Only fdFuncType is selected, so findValue yields scalar values and the first one decides
		// the executor.
		hqlInfo.setSelectBlock("fdFuncType");
		hqlInfo.setWhereBlock("fdId=:fdId");
		hqlInfo.setParameter("fdId", fdId);
		List list = findValue(hqlInfo);
		if(list!=null&&!list.isEmpty()){
			String fdFuncType = list.get(0).toString();
			// Null from the registry means no executor is known for this type, and the lookup
			// yields null.
			TicFuncInfo info = TicMiddlewareService.getTicFuncInfo(fdFuncType);
			if(info==null){
				return null;
			}
			// The returned object comes from the type's executor, loaded again by id, not from the
			// row read above.
			return info.getExecutor().findFunc(fdId);
		}
		return null;
	}

	@Override
	public TicCoreFuncBase findFunc(String fdEnviromentId, String fdSourceId) throws Exception {
		HQLInfo hqlInfo=new HQLInfo();
		// No select block is set, so the rows are whole TicCoreFuncBase objects; when several
		// share the environment and source, the first is used.
		hqlInfo.setWhereBlock(" fdEnviromentId=:fdEnviromentId and  fdSourceId=:fdSourceId ");
		hqlInfo.setParameter("fdEnviromentId",fdEnviromentId);
		hqlInfo.setParameter("fdSourceId",fdSourceId);
		List<TicCoreFuncBase> list = findValue(hqlInfo);
		if(list!=null&&!list.isEmpty()){
			TicCoreFuncBase ticCoreFuncBase = list.get(0);
			// String.valueOf turns the type into the registry key; a null type becomes the text
			// "null".
			String fdFuncType = String.valueOf(ticCoreFuncBase.getFdFuncType());
			TicFuncInfo info = TicMiddlewareService.getTicFuncInfo(fdFuncType);
			if(info==null){
				return null;
			}
			// The executor reloads the function by the found record's id.
			return info.getExecutor().findFunc(ticCoreFuncBase.getFdId());
		}
		return null;
	}

	@Override
	public TicCoreFuncBase findFuncByKey(String fdKey) throws Exception
	{
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setSelectBlock("fdFuncType");
		// Same pattern keyed on fdKey; the executor is also asked by key.
		hqlInfo.setWhereBlock("fdKey=:fdKey");
		hqlInfo.setParameter("fdKey", fdKey);
		List list = findValue(hqlInfo);
		if(list!=null&&!list.isEmpty()){
			String fdFuncType = list.get(0).toString();
			TicFuncInfo info = TicMiddlewareService.getTicFuncInfo(fdFuncType);
			if(info==null){
				return null;
			}
			return info.getExecutor().findFuncByKey(fdKey);
		}
		return null;
	}

	@Override
	public String getFdEnviromentIdByTransId(String transId) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setSelectBlock("fdEnviromentId");
		hqlInfo.setWhereBlock("fdId=:fdId");
		hqlInfo.setParameter("fdId", transId);
		List list = findValue(hqlInfo);
		// Returns null when there is no row or the stored environment id is null; otherwise its
		// text.
		if(list!=null&&!list.isEmpty()&&list.get(0)!=null){
			return list.get(0).toString();
		}
		return null;
	}
}
