/*
 * Loan transfer documents are handled here: forms become models and back, new documents start with
 * defaults from the current user, and the service finds documents by loan or by receiving cost
 * center. Saving and deleting keep execute-detail rows in step with each document. When an add or
 * update arrives with status "20", the detail rows for that document id and class are removed
 * first. One new type "2" row then carries the transfer money, and only after that is the document
 * itself persisted. A delete removes the detail rows before the document.
 */
package com.selnotix.kmss.fssc.loan.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.convertor.ConvertorContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.eop.basedata.model.EopBasedataCostCenter;
import com.selnotix.kmss.fssc.loan.forms.FsscLoanTransferForm;
import com.selnotix.kmss.fssc.loan.model.FsscLoanMain;
import com.selnotix.kmss.fssc.loan.model.FsscLoanTransfer;
import com.selnotix.kmss.fssc.loan.service.IFsscLoanExecuteDetailService;
import com.selnotix.kmss.fssc.loan.service.IFsscLoanTransferService;
import com.selnotix.kmss.fssc.loan.util.FsscLoanUtil;
import com.selnotix.kmss.sys.metadata.interfaces.ExtendDataServiceImp;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyMainCoreService;
import com.selnotix.kmss.sys.number.interfaces.ISysNumberFlowService;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.UserUtil;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

/**
 * 借款转交流单接口实现
 */
public class FsscLoanTransferServiceImp extends ExtendDataServiceImp implements IFsscLoanTransferService {

	/**
	 * Not injected: the getter looks the service up from Spring by bean name on first use and
	 * caches it in this field.
	 */
	private ISysNotifyMainCoreService sysNotifyMainCoreService;
	
	public ISysNotifyMainCoreService getSysNotifyMainCoreService() {
		if (sysNotifyMainCoreService == null) {
			sysNotifyMainCoreService = (ISysNotifyMainCoreService) SpringBeanUtil
					.getBean("sysNotifyMainCoreService");
		}
		return sysNotifyMainCoreService;
	}

	/**
	 * Set through its setter and used only to give the document a flow number during form-to-model
	 * conversion.
	 */
	private ISysNumberFlowService sysNumberFlowService;

	public void setSysNumberFlowService(ISysNumberFlowService sysNumberFlowService) {
		this.sysNumberFlowService = sysNumberFlowService;
	}

	/**
	 * Set through its setter; add, update and delete write or remove this document's
	 * execute-detail rows through it.
	 */
	private IFsscLoanExecuteDetailService fsscLoanExecuteDetailService;
	public void setFsscLoanExecuteDetailService(
			IFsscLoanExecuteDetailService fsscLoanExecuteDetailService) {
		this.fsscLoanExecuteDetailService = fsscLoanExecuteDetailService;
	}

	/**
	 * After the base copy, the status and the document number are decided here. Example: model
	 * status null and form status "20" gives the model "20". The number is still null and the
	 * status starts with "2", so a flow number is generated.
	 */
	@Override
	public IBaseModel convertBizFormToModel(IExtendForm form, IBaseModel model,
											ConvertorContext context) throws Exception {
		model = super.convertBizFormToModel(form, model, context);
		if (model instanceof FsscLoanTransfer) {
			FsscLoanTransfer fsscLoanTransfer = (FsscLoanTransfer) model;
			FsscLoanTransferForm fsscLoanTransferForm = (FsscLoanTransferForm) form;
			// The form may change the status only while the model has none or one starting with
			// "1". Even then, only form statuses starting with "1" or "2" are taken. A model
			// already at "30" keeps "30".
			if (fsscLoanTransfer.getDocStatus() == null || fsscLoanTransfer.getDocStatus().startsWith("1")) {
				if (fsscLoanTransferForm.getDocStatus() != null && (fsscLoanTransferForm.getDocStatus().startsWith("1") || fsscLoanTransferForm.getDocStatus().startsWith("2"))) {
					fsscLoanTransfer.setDocStatus(fsscLoanTransferForm.getDocStatus());
				}
			}
			// The number is assigned once, at the first save whose status starts with "2" or "3".
			// Later saves keep it because it is no longer null.
			if (fsscLoanTransfer.getDocNumber() == null && (fsscLoanTransfer.getDocStatus().startsWith("2") || fsscLoanTransfer.getDocStatus().startsWith("3"))) {
				fsscLoanTransfer.setDocNumber(sysNumberFlowService.generateFlowNumber(fsscLoanTransfer));
			}
		}
		return model;
	}

	@Override
	public IExtendForm convertBizModelToForm(IExtendForm form, IBaseModel model,
			ConvertorContext context) throws Exception {
		// Extended metadata is copied onto the form after the base conversion, then the two
		// amounts are reformatted.
		form = super.convertBizModelToForm(form, model, context);
		sysMetadataService.convertModelToForm(form, model, context.getRequestContext());
		FsscLoanTransfer fsscLoanTransfer = (FsscLoanTransfer) model;
		FsscLoanTransferForm fsscLoanTransferForm = (FsscLoanTransferForm) form;
		// Each amount goes through double into BigDecimal, loses trailing zeros and is printed
		// without exponent. For example 1500.00 gives "1500" and 12.50 gives "12.5". Null amounts
		// are left as the base conversion set them.
		if (fsscLoanTransfer.getFdCanOffsetMoney() != null) {
			fsscLoanTransferForm.setFdCanOffsetMoney(BigDecimal.valueOf(fsscLoanTransfer.getFdCanOffsetMoney().doubleValue()).stripTrailingZeros().toPlainString());
		}
		if (fsscLoanTransfer.getFdTransferMoney() != null) {
			fsscLoanTransferForm.setFdTransferMoney(BigDecimal.valueOf(fsscLoanTransfer.getFdTransferMoney().doubleValue()).stripTrailingZeros().toPlainString());
		}
		return fsscLoanTransferForm;
	}

	/**
	 * The current user becomes creator and turn-out person, and that user's parent fills both
	 * department fields. Values from the request are applied after these defaults.
	 */
	public IBaseModel initBizModelSetting(
			RequestContext requestContext) throws Exception {
		FsscLoanTransfer fsscLoanTransfer = new FsscLoanTransfer();
		fsscLoanTransfer.setDocCreateTime(new Date());
		fsscLoanTransfer.setDocCreator(UserUtil.getUser());
		fsscLoanTransfer.setFdTurnOut(UserUtil.getUser());
		fsscLoanTransfer.setFdTurnOutDept(UserUtil.getUser().getFdParent());
		fsscLoanTransfer.setDocCreatorDept(UserUtil.getUser().getFdParent());
		FsscLoanUtil.initModelFromRequest(fsscLoanTransfer, requestContext);
		return fsscLoanTransfer;
	}
	
	public void initCoreServiceFormSetting(IExtendForm form,
			IBaseModel model, RequestContext requestContext)
			throws Exception {
		FsscLoanTransfer fsscLoanTransfer = (FsscLoanTransfer) model;
	}

	/**
	 * Matches on the loan's id, so fdLoanMain must be non-null.
	 */
	@Override
	public List<FsscLoanTransfer> findByFdLoanMain(FsscLoanMain fdLoanMain)
			throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock("fsscLoanTransfer.fdLoanMain.fdId=:fdId");
		hqlInfo.setParameter("fdId", fdLoanMain.getFdId());
		return findList(hqlInfo);
	}

	/**
	 * Matches on the cost center's id, so fdReceiveCostCenter must be non-null.
	 */
	@Override
	public List<FsscLoanTransfer> findByFdReceiveCostCenter(EopBasedataCostCenter fdReceiveCostCenter) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock("fsscLoanTransfer.fdReceiveCostCenter.fdId=:fdId");
		hqlInfo.setParameter("fdId", fdReceiveCostCenter.getFdId());
		return findList(hqlInfo);
	}
	
	@Override
	public String add(IBaseModel modelObj) throws Exception {
		FsscLoanTransfer main = (FsscLoanTransfer) modelObj;
		// Only the exact status "20" writes a detail row. Deleting the old rows for this id and
		// class first means repeated saves leave one row, not several.
		if ("20".equals(main.getDocStatus())) {
			fsscLoanExecuteDetailService.delete(main.getFdId(), FsscLoanTransfer.class.getName(), null);

			// The person defaults to the turn-out person. If a loan is linked, the loan's charge
			// person is used, or the loan person when there is no charge person. The transfer
			// money must be non-null here.
			SysOrgPerson fdLoanPerson = main.getFdTurnOut();
			FsscLoanMain loan = main.getFdLoanMain();
			if (loan != null) {
				fdLoanPerson = loan.getFdLoanChargePerson() != null ? loan.getFdLoanChargePerson() : loan.getFdLoanPerson();
			}
			fsscLoanExecuteDetailService.add("2", fdLoanPerson.getFdId(), main.getFdLoanMain(), main.getFdId(), FsscLoanTransfer.class.getName(), main.getDocNumber(), main.getDocSubject(), main.getFdReceive(), main.getFdTransferMoney().doubleValue(), -1.0);
		}
		return super.add(modelObj);
	}

	@Override
	public void update(IBaseModel modelObj) throws Exception {
		FsscLoanTransfer main = (FsscLoanTransfer) modelObj;
		// Same rule as add: at status "20" the detail row is rebuilt before the document is
		// updated.
		if ("20".equals(main.getDocStatus())) {
			fsscLoanExecuteDetailService.delete(main.getFdId(), FsscLoanTransfer.class.getName(), null);
			SysOrgPerson fdLoanPerson = main.getFdTurnOut();
			FsscLoanMain loan = main.getFdLoanMain();
			if (loan != null) {
				fdLoanPerson = loan.getFdLoanChargePerson() != null ? loan.getFdLoanChargePerson() : loan.getFdLoanPerson();
			}
			fsscLoanExecuteDetailService.add("2", fdLoanPerson.getFdId(), main.getFdLoanMain(), main.getFdId(), FsscLoanTransfer.class.getName(), main.getDocNumber(), main.getDocSubject(), main.getFdReceive(), main.getFdTransferMoney().doubleValue(), -1.0);
		}
		super.update(modelObj);
	}

	@Override
	public void delete(IBaseModel modelObj) throws Exception {
		FsscLoanTransfer main = (FsscLoanTransfer) modelObj;
		// Detail rows are removed before the document, whatever its status.
		fsscLoanExecuteDetailService.delete(main.getFdId(), FsscLoanTransfer.class.getName(), null);
		super.delete(main);
	}
	
}
