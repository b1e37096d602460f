/*
 * Serves ledger credit records: it stamps edit and creation details on the model and supplies a
 * list of credit figures per person. The form-conversion and model-setup hooks record the current
 * time and current user. getDataList reads every record to build the result of the XML data bean.
 */
package com.selnotix.kmss.fssc.ledger.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.convertor.ConvertorContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.fssc.ledger.model.FsscLedgerCredit;
import com.selnotix.kmss.fssc.ledger.service.IFsscLedgerCreditService;
import com.selnotix.kmss.fssc.ledger.util.FsscLedgerUtil;
import com.selnotix.kmss.sys.metadata.interfaces.ExtendDataServiceImp;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyMainCoreService;
import com.selnotix.kmss.sys.person.interfaces.PersonInfoServiceGetter;
import com.selnotix.kmss.util.NumberUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class FsscLedgerCreditServiceImp extends ExtendDataServiceImp
		implements
			IFsscLedgerCreditService , IXMLDataBean{
	
	/**
	 * Runs the base conversion first, then marks the model as altered now by the current user; a
	 * model of another type passes through untouched.
	 */
	@Override
	public IBaseModel convertBizFormToModel(IExtendForm form, IBaseModel model,
			ConvertorContext context) throws Exception {
		model = super.convertBizFormToModel(form, model, context);
		if(model instanceof FsscLedgerCredit) {
			FsscLedgerCredit fsscLedgerCredit = (FsscLedgerCredit)model;
			fsscLedgerCredit.setDocAlterTime(new Date());
			fsscLedgerCredit.setDocAlteror(UserUtil.getUser());
		}
		return model;
	}
	
	/**
	 * A new record belongs to the current user, with its creation and alteration times both set to
	 * now. FsscLedgerUtil.initModelFromRequest is called with the request context only after these
	 * defaults are in place.
	 */
	@Override
    public IBaseModel initBizModelSetting(RequestContext requestContext) throws Exception {
		FsscLedgerCredit fsscLedgerCredit = new FsscLedgerCredit();
		fsscLedgerCredit.setDocCreateTime(new Date());
		fsscLedgerCredit.setDocAlterTime(new Date());
		fsscLedgerCredit.setDocAlteror(UserUtil.getUser());
		fsscLedgerCredit.setFdPerson(UserUtil.getUser());
        FsscLedgerUtil.initModelFromRequest(fsscLedgerCredit, requestContext);
        return fsscLedgerCredit;
    }

	@Override
	public void initCoreServiceFormSetting(IExtendForm form,
			IBaseModel model, RequestContext requestContext)
			throws Exception {
		FsscLedgerCredit fsscLedgerCredit = (FsscLedgerCredit) model;
	}
	
	private ISysNotifyMainCoreService sysNotifyMainCoreService;
	
	/**
	 * Looked up from the Spring context by bean name on first call and cached in the field.
	 */
	public ISysNotifyMainCoreService getSysNotifyMainCoreService() {
		if (sysNotifyMainCoreService == null) {
			sysNotifyMainCoreService = (ISysNotifyMainCoreService) SpringBeanUtil
					.getBean("sysNotifyMainCoreService");
		}
		return sysNotifyMainCoreService;
	}

	/**
	 * Lists every credit record by fdCreditNo descending, each as the person's id and name, the
	 * credit number through NumberUtil.roundDecimal as score, and a head image URL fetched with
	 * "s". The array sits under "personalIntegrals" in a single object, so the returned list
	 * always holds exactly one element.
	 */
	@Override
	public List getDataList(RequestContext requestInfo) throws Exception {
		JSONObject json = new JSONObject();
	    JSONArray jsonArray = new JSONArray();
		HQLInfo hqlInfo = new HQLInfo();
	    hqlInfo.setOrderBy(" fsscLedgerCredit.fdCreditNo desc");
		List<FsscLedgerCredit> list = findList(hqlInfo);
		for (FsscLedgerCredit fsscLedgerCredit : list) {
			JSONObject jsonObject = new JSONObject();
			Integer fdTotalScore = 0;
			fdTotalScore = fsscLedgerCredit.getFdCreditNo();
			String personId = fsscLedgerCredit.getFdPerson().getFdId();
			jsonObject.put("fdId", personId);
			jsonObject.put("fdName", fsscLedgerCredit.getFdPerson().getFdName());
			jsonObject.put("score", NumberUtil.roundDecimal(fdTotalScore));
			jsonObject.put("imgUrl", PersonInfoServiceGetter.getPersonHeadimageUrl(
					personId, "s"));
			jsonArray.add(jsonObject);
		}
		json.accumulate("personalIntegrals", jsonArray);
		List<JSONObject> resultList = new ArrayList<JSONObject>();
		resultList.add(json);
		return resultList;
	}
}
