/*
 * Manages input-tax configuration records: it stamps audit fields on save, prepares new records
 * and forms, and answers queries by expense item or account. New records start available and not
 * flagged as input tax, with the current user and time as creator and editor. Each save through
 * convertBizFormToModel refreshes the editor and edit time. Form setup fills in the company when
 * the fdCompanyId request parameter resolves to one. getDataList, from IXMLDataBean, turns the
 * available rates of one expense item into a list of maps, either all of them or only the first.
 */
package com.selnotix.kmss.fssc.base.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.convertor.ConvertorContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.fssc.base.forms.FsscBaseInputTaxForm;
import com.selnotix.kmss.fssc.base.model.FsscBaseAccountsCom;
import com.selnotix.kmss.fssc.base.model.FsscBaseCompany;
import com.selnotix.kmss.fssc.base.model.FsscBaseExpenseItem;
import com.selnotix.kmss.fssc.base.model.FsscBaseInputTax;
import com.selnotix.kmss.fssc.base.service.IFsscBaseInputTaxService;
import com.selnotix.kmss.fssc.base.util.FsscBaseUtil;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyMainCoreService;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 进项税配置接口实现
 * 
 */
public class FsscBaseInputTaxServiceImp extends FsscBaseBusinessServiceImp
		implements IFsscBaseInputTaxService, IXMLDataBean {

	@Override
	public IBaseModel convertBizFormToModel(IExtendForm form, IBaseModel model,
                                            ConvertorContext context) throws Exception {
		// The superclass copies the form data first. The edit time and editor are set afterwards,
		// so they replace anything the form carried. A model of any other type comes back
		// unchanged.
		model = super.convertBizFormToModel(form, model, context);
		if (model instanceof FsscBaseInputTax) {
			FsscBaseInputTax fsscBaseInputTax = (FsscBaseInputTax) model;
			fsscBaseInputTax.setDocAlterTime(new Date());
			fsscBaseInputTax.setDocAlteror(UserUtil.getUser());

		}
		return model;
	}

	@Override
	public IExtendForm initFormSetting(IExtendForm form,
                                       RequestContext requestContext) throws Exception {
		FsscBaseInputTaxForm mainForm = (FsscBaseInputTaxForm) super.initFormSetting(
				form, requestContext);
		String fdCompanyId = requestContext.getParameter("fdCompanyId");
		// If no company is found for the request's id, the form is returned as the superclass left
		// it, with no company fields set here.
		FsscBaseCompany comp = (FsscBaseCompany)findByPrimaryKey(fdCompanyId, FsscBaseCompany.class, true);
		if(comp!=null) {
			mainForm.setFdCompanyId(fdCompanyId);
			mainForm.setFdCompanyName(comp.getFdName());
		}
		return mainForm;
	}

	@Override
	public IBaseModel initBizModelSetting(RequestContext requestContext)
			throws Exception {
		FsscBaseInputTax fsscBaseInputTax = new FsscBaseInputTax();
		// Boolean.valueOf("true") yields TRUE, so new records start available. fdIsInputTax starts
		// FALSE below in the same way.
		fsscBaseInputTax.setFdIsAvailable(Boolean.valueOf("true"));
		// Each new Date() is read separately, so the creation and alter times may differ by a few
		// milliseconds.
		fsscBaseInputTax.setDocCreateTime(new Date());
		fsscBaseInputTax.setDocAlterTime(new Date());
		fsscBaseInputTax.setFdIsInputTax(Boolean.valueOf("false"));
		fsscBaseInputTax.setDocCreator(UserUtil.getUser());
		fsscBaseInputTax.setDocAlteror(UserUtil.getUser());
		// This runs after the defaults, so any field it fills from the request lands on top of
		// them.
		FsscBaseUtil.initModelFromRequest(fsscBaseInputTax, requestContext);
		return fsscBaseInputTax;
	}

	public void initCoreServiceFormSetting(IExtendForm form, IBaseModel model,
                                           RequestContext requestContext) throws Exception {
		FsscBaseInputTax fsscBaseInputTax = (FsscBaseInputTax) model;

	}

	@Override
	public List<FsscBaseInputTax> findByFdItem(FsscBaseExpenseItem fdItem)
			throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		// A row matches only if it is both available and flagged as input tax. fdItem must be
		// non-null because its id is read directly.
		hqlInfo.setWhereBlock("fsscBaseInputTax.fdItem.fdId=:fdId and fsscBaseInputTax.fdIsAvailable = :fdIsAvailable and fsscBaseInputTax.fdIsInputTax = :fdIsInputTax");
		hqlInfo.setParameter("fdId", fdItem.getFdId());
		hqlInfo.setParameter("fdIsAvailable",true);
		hqlInfo.setParameter("fdIsInputTax",true);
		return findList(hqlInfo);
	}

	@Override
	public List<FsscBaseInputTax> findByFdAccount(FsscBaseAccountsCom fdAccount)
			throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		// Unlike findByFdItem, this filters on availability alone, so rows not flagged as input
		// tax are returned too.
		hqlInfo.setWhereBlock(
				"fsscBaseInputTax.fdAccount.fdId=:fdId and fsscBaseInputTax.fdIsAvailable = :fdIsAvailable");
		hqlInfo.setParameter("fdId", fdAccount.getFdId());
		hqlInfo.setParameter("fdIsAvailable",true);
		return findList(hqlInfo);
	}

	private ISysNotifyMainCoreService sysNotifyMainCoreService;

	/**
	 * The bean is fetched from the Spring context on the first call and kept in the field for
	 * later calls.
	 */
	public ISysNotifyMainCoreService getSysNotifyMainCoreService() {
		if (sysNotifyMainCoreService == null) {
			sysNotifyMainCoreService = (ISysNotifyMainCoreService) SpringBeanUtil
					.getBean("sysNotifyMainCoreService");
		}
		return sysNotifyMainCoreService;
	}

	@Override
	public List getDataList(RequestContext requestInfo) throws Exception {
		List<Map<String,Object>> rtn = new ArrayList<Map<String,Object>>();
		String fdExpenseItemId = requestInfo.getParameter("fdExpenseItemId");
		String multi = requestInfo.getParameter("multi");
		HQLInfo hqlInfo = new HQLInfo();
		// This matches the available rates of the expense item named by the fdExpenseItemId
		// parameter, whether or not they are flagged as input tax. No ordering is set.
		hqlInfo.setWhereBlock("fsscBaseInputTax.fdItem.fdId=:fdExpenseItemId and fsscBaseInputTax.fdIsAvailable=:fdIsAvailable");
		hqlInfo.setParameter("fdExpenseItemId",fdExpenseItemId);
		hqlInfo.setParameter("fdIsAvailable",true);
		List<FsscBaseInputTax> list = findList(hqlInfo);
		// Only the exact string "true" selects the multi form. Any other value, or a missing
		// parameter, gives the single-node form.
		if("true".equals(multi)) {
			// Each row becomes one map holding the rate, the record id as fdTaxRateId, and the
			// input-tax flag. For example, two available rows give a list of two maps.
			for(FsscBaseInputTax tax: list) {
				Map<String,Object> node = new HashMap<String,Object>();
				node.put("fdTaxRate", tax.getFdTaxRate());
				node.put("fdTaxRateId", tax.getFdId());
				node.put("fdIsInputTax",tax.getFdIsInputTax());
				rtn.add(node);
			}
			return rtn;
		}else {
			Map<String,Object> node = new HashMap<String,Object>();
			// The single form always returns a one-element list. With rows, it copies the first
			// row the query returned. With none, the map holds only fdTaxRate 0.00 and has no
			// fdTaxRateId or fdIsInputTax key.
			if(!ArrayUtil.isEmpty(list)) {
				node.put("fdTaxRate", list.get(0).getFdTaxRate());
				node.put("fdTaxRateId", list.get(0).getFdId());
				node.put("fdIsInputTax",list.get(0).getFdIsInputTax());
			}else {
				node.put("fdTaxRate", 0.00);
			}
			rtn.add(node);
			return rtn;
		}
	}
	
}
