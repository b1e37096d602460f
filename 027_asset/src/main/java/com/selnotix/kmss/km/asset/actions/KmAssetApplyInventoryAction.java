/*
 * Web action for inventory application records. Each service is fetched from the bean container by
 * name on first use and cached in its field. List queries are narrowed by the optional "except"
 * and "inventoryDocStatus" criteria. Saves are accepted only by POST. A new form is prefilled from
 * the inherited kmAssetApplyTemplate settings, from the task details named in the request and from
 * the asset card each detail points to, and, if a task id is given, from the task's id and name.
 */
package com.selnotix.kmss.km.asset.actions;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.exception.UnexpectedRequestException;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.common.service.ICoreOuterService;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.km.asset.forms.KmAssetApplyInventoryDetailForm;
import com.selnotix.kmss.km.asset.forms.KmAssetApplyInventoryForm;
import com.selnotix.kmss.km.asset.model.KmAssetAddress;
import com.selnotix.kmss.km.asset.model.KmAssetApplyInventory;
import com.selnotix.kmss.km.asset.model.KmAssetApplyTaskDetail;
import com.selnotix.kmss.km.asset.model.KmAssetCard;
import com.selnotix.kmss.km.asset.service.IKmAssetApplyInventoryService;
import com.selnotix.kmss.km.asset.service.IKmAssetApplyTaskDetailService;
import com.selnotix.kmss.km.asset.service.IKmAssetApplyTaskService;
import com.selnotix.kmss.km.asset.util.AssetTaskUtil;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.AutoArrayList;
import com.selnotix.kmss.util.CriteriaUtil;
import com.selnotix.kmss.util.CriteriaValue;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class KmAssetApplyInventoryAction extends KmAssetApplyBaseAction {

	protected IKmAssetApplyInventoryService kmAssetApplyInventoryService;

	private IKmAssetApplyTaskService kmAssetApplyTaskService;

	private ICoreOuterService dispatchCoreService;

	private IKmAssetApplyTaskDetailService kmAssetApplyTaskDetailService;

	@Override
	protected IBaseService getServiceImp(HttpServletRequest request) {
		// The first call looks the service up by bean name, and later calls return the same cached
		// instance.
		if (kmAssetApplyInventoryService == null) {
			kmAssetApplyInventoryService = (IKmAssetApplyInventoryService) getBean(
					"kmAssetApplyInventoryService");
		}
		return kmAssetApplyInventoryService;
	}

	/**
	 * Uses the same lazy lookup as getServiceImp and is public so the task service can be reached
	 * from outside this action.
	 */
	public IKmAssetApplyTaskService getKmAssetApplyTaskService() {
		if (kmAssetApplyTaskService == null) {
			kmAssetApplyTaskService = (IKmAssetApplyTaskService) getBean(
					"kmAssetApplyTaskService");
		}
		return kmAssetApplyTaskService;
	}

	@Override
	public ICoreOuterService getDispatchCoreService() {
		if (dispatchCoreService == null) {
			dispatchCoreService = (ICoreOuterService) getBean(
					"dispatchCoreService");
		}
		return dispatchCoreService;
	}

	public IKmAssetApplyTaskDetailService getKmAssetApplyTaskDetailService() {
		if (kmAssetApplyTaskDetailService == null) {
			kmAssetApplyTaskDetailService = (IKmAssetApplyTaskDetailService) getBean(
					"kmAssetApplyTaskDetailService");
		}
		return kmAssetApplyTaskDetailService;
	}

	/**
	 * Starts from the parent's HQL and then appends clauses. For example, except "docStatus:10_20"
	 * adds " and kmAssetApplyInventory.docStatus != :exceptValue0 and
	 * kmAssetApplyInventory.docStatus != :exceptValue1" with the parameters "10" and "20".
	 */
	@Override
	protected void changeFindPageHQLInfo(HttpServletRequest request,
			HQLInfo hqlInfo) throws Exception {
		super.changeFindPageHQLInfo(request, hqlInfo);
		CriteriaValue cv = new CriteriaValue(request);
		String except = cv.poll("except");
		String[] exceptValue = null;
		// A value without a colon is ignored. With more than one colon, only the first two parts
		// are used.
		if (StringUtil.isNotNull(except) && except.indexOf(":") > -1) {
			exceptValue = except.split(":");
		}
		String whereBlockExc = "";
		if (exceptValue != null) {
			String fieldName = exceptValue[0];
			// The field name is joined into the HQL text rather than bound as a parameter, so
			// anything that is not a dotted identifier path rejects the whole request.
			if (!isPropertyPath(fieldName)) {
				throw new UnexpectedRequestException();
			}
			String[] _exceptValue;
			// Values are separated by underscores, and each one is bound as its own numbered
			// parameter instead of being written into the query text.
			if (exceptValue[1].indexOf("_") > -1) {
				_exceptValue = exceptValue[1].split("_");
			} else {
				_exceptValue = new String[] { exceptValue[1] };
			}
			StringBuilder exceptBuilder = new StringBuilder();
			for (int i = 0; i < _exceptValue.length; i++) {
				String paramName = "exceptValue" + i;
				exceptBuilder.append(" and kmAssetApplyInventory.")
						.append(fieldName).append(" != :").append(paramName);
				hqlInfo.setParameter(paramName, _exceptValue[i]);
			}
			whereBlockExc = exceptBuilder.toString();
			// A value list that splits to nothing, such as "docStatus:_", produces no clauses, so
			// the where block is left unchanged.
			if (StringUtil.isNotNull(whereBlockExc)) {
				hqlInfo.setWhereBlock(
						new StringBuilder(String.valueOf(hqlInfo.getWhereBlock()))
								.append(whereBlockExc).toString());
			}
		}

		// An optional exact match on the document status, bound as the docStatus parameter.
		String docStatus = cv.poll("inventoryDocStatus");
		if (StringUtil.isNotNull(docStatus)) {
			String whereBlock = " and kmAssetApplyInventory.docStatus =:docStatus";
			hqlInfo.setWhereBlock(new StringBuilder(String.valueOf(hqlInfo.getWhereBlock()))
					.append(whereBlock).toString());
			hqlInfo.setParameter("docStatus", docStatus);
		}
		// The remaining request criteria are applied to the query by the shared utility for
		// KmAssetApplyInventory.
		CriteriaUtil.buildHql(cv, hqlInfo, KmAssetApplyInventory.class);
	}

	/**
	 * Returns true only when every dot-separated segment is a non-empty Java identifier. The -1
	 * split limit keeps empty segments, so "a..b" and "a." fail. "fdTask.fdId" passes, while
	 * "docStatus or 1=1" fails at the first space.
	 */
	private static boolean isPropertyPath(String name) {
		if (name == null || name.isEmpty()) {
			return false;
		}
		for (String part : name.split("\\.", -1)) {
			if (part.isEmpty()
					|| !Character.isJavaIdentifierStart(part.charAt(0))) {
				return false;
			}
			for (int i = 1; i < part.length(); i++) {
				if (!Character.isJavaIdentifierPart(part.charAt(i))) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Errors from the method check or from the service's add are collected in messages. On any
	 * error, the request returns to the "edit" forward with the messages shown. Otherwise it goes
	 * to "success" with return button 0. TimeCounter logs the start and end of the work.
	 */
	public ActionForward save(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		KmssMessages messages = new KmssMessages();
		String fdId = null;
		TimeCounter.logCurrentTime("Action-save", true, getClass());
		try {
			// This throw is caught just below, so a non-POST request ends on the edit page with an
			// error message.
			if (!request.getMethod().equals("POST")) {
				throw new UnexpectedRequestException();
			}
			fdId = getServiceImp(request).add(
					(IExtendForm) form, new RequestContext(request));
		} catch (Exception e) {
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-save", false, getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages).save(
					request);
			return getActionForward("edit", mapping, form, request, response);
		}
		KmssReturnPage.getInstance(request).addMessages(messages).addButton(0)
				.save(request);
		return getActionForward("success", mapping, form, request, response);
	}

	/**
	 * Applies the template's form settings under its template key. fdDetailId holds task detail
	 * ids separated by semicolons. Each id becomes a detail row linked to the new inventory's id
	 * and to that task detail, and the row's position matches the id's position in the list.
	 */
	@Override
	protected ActionForm createNewForm(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		KmAssetApplyInventoryForm kmAssetApplyInventoryForm = (KmAssetApplyInventoryForm) super.createNewForm(
				mapping, form, request, response);
		getDispatchCoreService().initFormSetting(kmAssetApplyInventoryForm,
				kmAssetApplyTemplate.getFdTempKey(),
				kmAssetApplyTemplate,
				kmAssetApplyTemplate.getFdTempKey(), new RequestContext(request));
		String fdTaskId = request.getParameter("fdTaskId");
		String fdDetailIds = request.getParameter("fdDetailId");
		if (StringUtil.isNotNull(fdDetailIds)) {
			String[] detailIds = fdDetailIds.split(";");
			AutoArrayList fdDetail_Form = new AutoArrayList(
					KmAssetApplyInventoryDetailForm.class);
			for (int i = 0; i < detailIds.length; i++) {
				String detailId = detailIds[i];
				KmAssetApplyInventoryDetailForm detailForm = new KmAssetApplyInventoryDetailForm();
				detailForm.setFdInventoryId(kmAssetApplyInventoryForm.getFdId());
				detailForm.setFdTaskDetailRef(detailId);
				KmAssetApplyTaskDetail kmAssetApplyTaskDetail = (KmAssetApplyTaskDetail) getKmAssetApplyTaskDetailService()
						.findByPrimaryKey(detailId);
				KmAssetCard card = kmAssetApplyTaskDetail.getFdAssetCard();
				// Without a card, the row carries only the inventory and task detail references.
				// The responsible person, address and department are each copied only when
				// present.
				if (card != null) {
					detailForm.setFdAssetCardId(card.getFdId());
					detailForm.setFdAssetCardCode(card.getFdCode());
					detailForm.setFdAssetCardName(card.getDocSubject());

					SysOrgElement responsiblePerson = card
							.getFdResponsiblePerson();
					if (responsiblePerson != null) {
						detailForm.setFdResponsiblePersonId(
								responsiblePerson.getFdId());
						detailForm.setFdResponsiblePersonName(
								responsiblePerson.getFdName());
					}

					KmAssetAddress assetAddress = card.getFdAssetAddress();
					if (assetAddress != null) {
						detailForm.setFdAssetAddressId(assetAddress.getFdId());
						detailForm.setFdAssetAddressName(
								assetAddress.getFdAddress());
					}

					SysOrgElement docDept = card.getDocDept();
					if (docDept != null) {
						detailForm.setDocDeptId(docDept.getFdId());
						detailForm.setDocDeptName(docDept.getFdName());
					}
					detailForm.setFdAssetStatus(card.getFdAssetStatus());
				}
				fdDetail_Form.set(i, detailForm);
			}
			kmAssetApplyInventoryForm.setFdDetail_Form(fdDetail_Form);
		}
		// AssetTaskUtil resolves the task into an id and a name. The name is also exposed as the
		// request attribute taskSubject.
		if (StringUtil.isNotNull(fdTaskId)) {
			Map<String, String> rtnMap = AssetTaskUtil.obtainTaskObj(fdTaskId);
			kmAssetApplyInventoryForm.setFdTaskId(rtnMap.get("id"));
			kmAssetApplyInventoryForm.setFdTaskName(rtnMap.get("name"));
			request.setAttribute("taskSubject", rtnMap.get("name"));
		}
		return kmAssetApplyInventoryForm;
	}

	@Override
	protected void loadActionForm(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		super.loadActionForm(mapping, form, request, response);
	}

}
