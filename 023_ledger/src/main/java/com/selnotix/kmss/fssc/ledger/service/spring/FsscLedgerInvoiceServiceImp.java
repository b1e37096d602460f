/*
 * Service for ledger invoice records. It stamps the current time and user as the last alteration
 * when a form is converted to a model, and builds new records with preset defaults before applying
 * request values. It finds an invoice by code and number without regard to letter case, and
 * reports a record's use status for delete checks. The notify service is fetched from Spring on
 * first use and then cached.
 */
package com.selnotix.kmss.fssc.ledger.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.convertor.ConvertorContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.fssc.ledger.model.FsscLedgerInvoice;
import com.selnotix.kmss.fssc.ledger.service.IFsscLedgerInvoiceService;
import com.selnotix.kmss.fssc.ledger.util.FsscLedgerUtil;
import com.selnotix.kmss.sys.metadata.interfaces.ExtendDataServiceImp;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyMainCoreService;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;
import java.util.List;

/**
 * Fssc 业务台账-发票
 * 
 */
public class FsscLedgerInvoiceServiceImp extends ExtendDataServiceImp implements IFsscLedgerInvoiceService {
	@Override
	public IBaseModel convertBizFormToModel(
			IExtendForm extendForm,
			IBaseModel baseModel,
			ConvertorContext convertorContext) throws Exception {
		// The base conversion runs first, so the alteration time and user set below replace any
		// values copied from the form. Models of other types are returned without stamping.
		baseModel = super.convertBizFormToModel(extendForm, baseModel,
				convertorContext);
		if (baseModel instanceof FsscLedgerInvoice) {
			FsscLedgerInvoice fsscLedgerInvoice = (FsscLedgerInvoice) baseModel;
			fsscLedgerInvoice.setDocAlterTime(new Date());
			fsscLedgerInvoice.setDocAlteror(UserUtil.getUser());
		}
		return baseModel;
	}

	public IBaseModel initBizModelSetting(RequestContext requestContext)
			throws Exception {
		FsscLedgerInvoice fsscLedgerInvoice = new FsscLedgerInvoice();
		// New records start available and with fdDeductible set to "0". Creator and alteror are
		// both the current user, and both timestamps are taken at creation.
		fsscLedgerInvoice.setFdIsAvailable(Boolean.valueOf("true"));
		fsscLedgerInvoice.setDocCreateTime(new Date());
		fsscLedgerInvoice.setDocAlterTime(new Date());
		fsscLedgerInvoice.setFdDeductible(String.valueOf("0"));
		fsscLedgerInvoice.setDocCreator(UserUtil.getUser());
		fsscLedgerInvoice.setDocAlteror(UserUtil.getUser());
		// Request values are applied after the defaults, so any field this call sets replaces the
		// preset value.
		FsscLedgerUtil.initModelFromRequest(fsscLedgerInvoice, requestContext);

		return fsscLedgerInvoice;
	}

	public void initCoreServiceFormSetting(
			IExtendForm iExtendForm, IBaseModel model,
			RequestContext requestContext) throws Exception {
		FsscLedgerInvoice fsscLedgerInvoice = (FsscLedgerInvoice) model;

	}

	@Override
	public FsscLedgerInvoice getFsscLedgerInvoice(String fdInvoiceCode, String fdInvoiceNumber) throws Exception {
		// Returns null without querying when either the code or the number is judged null by
		// StringUtil.isNull.
		if(StringUtil.isNull(fdInvoiceCode) || StringUtil.isNull(fdInvoiceNumber)) {
			return null;
		}
		HQLInfo hqlInfo = new HQLInfo();
		// Both the columns and the parameters are upper-cased, so code "ab12" matches a stored
		// "AB12". When several rows match, only the first one returned is used.
		hqlInfo.setWhereBlock(" UPPER(fsscLedgerInvoice.fdInvoiceCode) = :fdInvoiceCode  and UPPER(fsscLedgerInvoice.fdInvoiceNumber) = :fdInvoiceNumber ");
		hqlInfo.setParameter("fdInvoiceCode", fdInvoiceCode.toUpperCase());
		hqlInfo.setParameter("fdInvoiceNumber", fdInvoiceNumber.toUpperCase());
		List<FsscLedgerInvoice> list = this.findList(hqlInfo);
		return ArrayUtil.isEmpty(list) ? null : list.get(0);
	}

	private ISysNotifyMainCoreService sysNotifyMainCoreService;

	public ISysNotifyMainCoreService getSysNotifyMainCoreService() {
		// Looked up once by bean name and then reused from the field.
		if (sysNotifyMainCoreService == null) {
			sysNotifyMainCoreService = (ISysNotifyMainCoreService) SpringBeanUtil
					.getBean("sysNotifyMainCoreService");
		}
		return sysNotifyMainCoreService;
	}

	@Override
	public String checkDelete(String fdId) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock("fsscLedgerInvoice.fdId=:fdId");
		hqlInfo.setParameter("fdId", fdId);
		// Returns null when no record exists for fdId. Only the first row's use status is returned.
		List<FsscLedgerInvoice> list = findList(hqlInfo);
		if (ArrayUtil.isEmpty(list)) {
			return null;
		}
		FsscLedgerInvoice invoice = list.get(0);
		return invoice.getFdUseStatus();
	}
}
