/*
 * Web actions for resource info records, which sit in a category tree. New forms get defaults, and
 * edit forms get the full slash-joined category path and the contained items. List queries are
 * filtered by status, category and keeper. Records are deleted only when none has the disabled
 * status code "0". The info service and the category service, which also serves as the tree
 * service, are fetched on first use and cached in fields.
 */
package com.selnotix.kmss.km.resource.actions;

import com.selnotix.kmss.common.actions.TemplateNodeAction;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.exception.KmssRuntimeException;
import com.selnotix.kmss.common.exception.NoRecordException;
import com.selnotix.kmss.common.exception.UnexpectedRequestException;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.km.resource.ResourceConstant;
import com.selnotix.kmss.km.resource.forms.KmResourceInfoForm;
import com.selnotix.kmss.km.resource.model.KmResourceInfo;
import com.selnotix.kmss.km.resource.service.IKmResourceInfoService;
import com.selnotix.kmss.km.resource.service.IKmResourceMainService;
import com.selnotix.kmss.sys.category.model.SysCategoryMain;
import com.selnotix.kmss.sys.category.service.ISysCategoryMainService;
import com.selnotix.kmss.util.CriteriaUtil;
import com.selnotix.kmss.util.CriteriaValue;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.HQLUtil;
import com.selnotix.kmss.util.KmssMessage;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

public class KmResourceInfoAction extends TemplateNodeAction {

	protected IKmResourceInfoService kmResourceInfoService;
	protected IKmResourceMainService kmResourceMainService;

	@Override
	protected IBaseService getServiceImp(HttpServletRequest request) {
		if (kmResourceInfoService == null) {
			kmResourceInfoService = (IKmResourceInfoService) getBean("kmResourceInfoService");
		}
		return kmResourceInfoService;
	}

	/**
	 * Only passes the call to the parent list action.
	 */
	@Override
	public ActionForward list(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		return super.list(mapping, form, request, response);
	}

	// 定义默认表单
	@Override
	protected ActionForm createNewForm(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		KmResourceInfoForm kmResourceInfoForm = (KmResourceInfoForm) form;
		// reset clears earlier values before the defaults are set: meeting use off, the current
		// user as creator, the current time as create time and the resource enabled.
		kmResourceInfoForm.reset(mapping, request);
		kmResourceInfoForm.setFdMeetingResource(ResourceConstant.MEETING_RESOURCE_NO);
		// 默认的资源文档发布人是当前用户
		kmResourceInfoForm.setDocCreatorIds(UserUtil.getUser().getFdId().toString());
		kmResourceInfoForm.setDocCreatorNames(UserUtil.getUser().getFdName());
        kmResourceInfoForm.setDocCreateTime(DateUtil.convertDateToString(new Date(),"datetime",request.getLocale()));
		kmResourceInfoForm.setDocStatus(ResourceConstant.STATUS_RESOURCE_ON);
		((IKmResourceInfoService) getServiceImp(request))
				.appendKmResourceInfoContainsForm(kmResourceInfoForm);
		// 从分类下新建文档的话，文档分类也是默认值
		String docCategoryId = request.getParameter("parentId");
		if (StringUtil.isNotNull(docCategoryId)) {
			SysCategoryMain sysCategoryMain = (SysCategoryMain) getTreeServiceImp(
					request).findByPrimaryKey(docCategoryId);
			// The category is preset only when the user may post a save for that category.
			// Otherwise the category name goes into the noAccessCategory request attribute for the
			// page.
			if (UserUtil.checkAuthentication(
					"/km/resource/km_resource_info/kmResourceInfo.do?method=save&docCategoryId="
							+ docCategoryId, "post")) {
				kmResourceInfoForm.setDocCategoryId(docCategoryId);
				kmResourceInfoForm.setDocCategoryName(getCategoryName(sysCategoryMain));
			} else {
				request.setAttribute("noAccessCategory",
						sysCategoryMain.getFdName());
			}
		}
		return kmResourceInfoForm;
	}

	@Override
	protected void loadActionForm(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// The parent fills the form from the record first; the category name is then rebuilt as
		// the full path from the root.
		super.loadActionForm(mapping, form, request, response);
		KmResourceInfoForm resourceForm = (KmResourceInfoForm) form;
		SysCategoryMain sysCategoryMain = (SysCategoryMain) getTreeServiceImp(
				request).findByPrimaryKey(resourceForm.getDocCategoryId());
		resourceForm
				.setDocCategoryName(getCategoryName(sysCategoryMain));

	}

	/**
	 * Walks from the category up through its parents and puts each name in front. For example,
	 * "Rooms" under "Assets": the first pass gives "Rooms", the second gives "/Rooms" and then
	 * "Assets/Rooms". A null category gives an empty string.
	 */
	private String getCategoryName(SysCategoryMain sysCategoryMain) {
		String str = "";
		int index = 0;
		while (sysCategoryMain != null) {
			if (index++ > 0) {
				// index=0：fdName直接返回.
				str = "/" + str;
			}
			str = sysCategoryMain.getFdName() + str;
			sysCategoryMain = (SysCategoryMain)sysCategoryMain.getFdParent();
		}
		return str;
	}

	/**
	 * 打开编辑页面
	 */
	@Override
	public ActionForward edit(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		TimeCounter.logCurrentTime("Action-edit", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
			// The form is loaded first, so the contained items are added to a filled form. Any
			// error sends the user to the failure page with the collected messages.
			loadActionForm(mapping, form, request, response);
			KmResourceInfoForm kmResourceInfoForm = (KmResourceInfoForm) form;
			((IKmResourceInfoService) getServiceImp(request))
					.appendKmResourceInfoContainsForm(kmResourceInfoForm);
		} catch (Exception e) {
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-edit", false, getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return getActionForward("failure", mapping, form, request, response);
		}
		return getActionForward("edit", mapping, form, request, response);
	}
	
	/**
	 * 打开资源选择页面
	 */
	public ActionForward listSelect(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		// Only forwards to the selection page; the rows come from the list query below with
		// method=listSelect.
		return getActionForward("listSelect", mapping, form, request, response);
	}

	@Override
	protected void changeFindPageHQLInfo(HttpServletRequest request, HQLInfo hqlInfo)
			throws Exception {
		super.changeFindPageHQLInfo(request, hqlInfo);		
		String Block = hqlInfo.getSelectBlock();
		String status = request.getParameter("status");
		if (StringUtil.isNotNull(status)) {
			if (!"all".equals(status)) {
				// setWhereBlock replaces the where block the parent built with the status
				// condition alone, and "all" leaves it untouched.
				Block = " kmResourceInfo.docStatus=:status ";
				hqlInfo.setWhereBlock(Block);
				hqlInfo.setParameter("status", status);
			}
		}
		String method = request.getParameter("method");
		if("listSelect".equals(method)){
			String categoryId = request.getParameter("categoryId");
			// Replaces any where block set above, so the selection list is filtered only by this
			// exact category id, without subcategories.
			Block = " kmResourceInfo.docCategory.fdId=:categoryId ";
			hqlInfo.setWhereBlock(Block);
			hqlInfo.setParameter("categoryId", categoryId);
		} else {
			String categoryId = request.getParameter("categoryId");
			if(StringUtil.isNotNull(categoryId)){
				String whereBlockFrame = hqlInfo.getWhereBlock();
				if(StringUtil.isNull(whereBlockFrame)){
					whereBlockFrame="1=1 and ";
				}else{
					whereBlockFrame="("+whereBlockFrame+") and ";
				}
				ISysCategoryMainService sysCategoryMainService=(ISysCategoryMainService)getBean("sysCategoryMainService");
				SysCategoryMain category=(SysCategoryMain)sysCategoryMainService.findByPrimaryKey(categoryId,null,true);
				if(category==null){
					// An unknown category id adds 1=0, so the list is empty.
					whereBlockFrame+=" 1=0";
				}else{
				// The prefix match on the hierarchy id takes in resources of every subcategory.
				whereBlockFrame+=" kmResourceInfo.docCategory.fdHierarchyId like :category";
				hqlInfo.setParameter("category", category.getFdHierarchyId()+"%");
				}
				hqlInfo.setWhereBlock(whereBlockFrame);
			}
			CriteriaValue cv = new CriteriaValue(request);
			CriteriaUtil.buildHql(cv, hqlInfo, KmResourceInfo.class);
			// The keeper filter runs after the generic criteria and is joined to the where block
			// they leave.
			buildKeeperHql(cv, hqlInfo);
		}
		
	}
	
	//构建数据查询到条件
	private void buildKeeperHql(CriteriaValue cv,HQLInfo hqlInfo) throws Exception{
		// Reads the keepers criteria values, puts them in a list, turns them into an IN-style
		// condition on the keeper id and joins it to the current where block with " and ". With no
		// keepers, only an empty clause is joined.
		String[] keepers = cv.polls("keepers");
		String whereBlock = "";
		if (keepers != null && keepers.length > 0) {
			List item = new ArrayList();
			for (String keeper :  keepers) {
				item.add(keeper);
			}
			whereBlock = StringUtil.linkString(whereBlock, " and ", HQLUtil.buildLogicIN("kmResourceInfo.fdInfoKeeper.fdId", item));
		}
		String hqlWhereBlock = StringUtil.linkString(hqlInfo.getWhereBlock(), " and ",
				whereBlock);
		hqlInfo.setWhereBlock(hqlWhereBlock);
	}

	@Override
	protected String getParentProperty() {
		// Records are placed under their category through the docCategory property.
		return "docCategory";
	}

	
	private ISysCategoryMainService categoryMainService;
	
	/**
	 * The category service acts as the tree service, which createNewForm and loadActionForm use to
	 * look up categories.
	 */
	@Override
	protected IBaseService getTreeServiceImp(HttpServletRequest request) {
		if(categoryMainService==null){
			categoryMainService=(ISysCategoryMainService)getBean("sysCategoryMainService");
		}
		return categoryMainService;
	}
	
	
	/**
	 * 批量删除资源，已被领用的资源不能删除
	 */
	public ActionForward deleteall(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		TimeCounter.logCurrentTime("Action-deleteall", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
			// Only POST is accepted; other methods throw before anything is read.
			if (!request.getMethod().equals("POST"))
				throw new UnexpectedRequestException();
			String[] ids = request.getParameterValues("List_Selected");
			String id = null;
			if (ids != null && ids.length != 0){
				// Every selected record is checked before any is deleted. One record in status "0"
				// rejects the whole batch, because delete(ids) runs only after the loop ends.
				for (int i = 0; i < ids.length; i++) {
					id = ids[i];
					KmResourceInfo infoModel=(KmResourceInfo)getServiceImp(request).findByPrimaryKey(id);
					String docStatus = null;
					docStatus = infoModel.getDocStatus();
					if(ResourceConstant.STATUS_RESOURCE_OFF.equals(docStatus)){
						throw new KmssRuntimeException(new KmssMessage("此资源已被申请领用，不能被删除！"));
					}
				}
				getServiceImp(request).delete(ids);
			}
		} catch (KmssRuntimeException r) {
			KmssMessage msg = new KmssMessage(
					"km-resource:error.constraintViolation");
			messages.addError(msg);
			KmssReturnPage.getInstance(request).addMessages(messages).addButton(
					1).save(request);
		}
		TimeCounter.logCurrentTime("Action-deleteall", false, getClass());
		if (messages.hasError()) {
			return getActionForward("failure", mapping, form, request, response);
		}
		return getActionForward("success", mapping, form, request, response);
	}
	/**
	 * 删除单个资源，已被领用的资源不能删除
	 */
	public ActionForward delete(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		TimeCounter.logCurrentTime("Action-delete", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
			// Only GET is accepted for single deletion.
			if (!request.getMethod().equals("GET"))
				throw new UnexpectedRequestException();
			String id = request.getParameter("fdId");
			KmResourceInfo infoModel=(KmResourceInfo)getServiceImp(request).findByPrimaryKey(id);
			String docStatus = null;
			docStatus = infoModel.getDocStatus();
			if(ResourceConstant.STATUS_RESOURCE_OFF.equals(docStatus)){
				throw new KmssRuntimeException(new KmssMessage("此资源已被申请领用，不能被删除！"));
			}
			if (StringUtil.isNull(id)) {
				messages.addError(new NoRecordException());
			} else {
				getServiceImp(request).delete(id);
			}
		} catch (Exception e) {
			// A disabled-status rejection becomes the constraintViolation message with type 1, and
			// other errors are added as they are.
			if (e instanceof KmssRuntimeException) {
				messages.addError(new KmssMessage(
						"km-resource:error.constraintViolation").setThrowable(e)
						.setMessageType(1));
			} else {
				messages.addError(e);
			}
		}
		// The return page is saved on both success and failure, so the result page always shows
		// the messages.
		KmssReturnPage.getInstance(request).addMessages(messages).addButton(
				0).save(request);
		TimeCounter.logCurrentTime("Action-delete", false, getClass());
		if (messages.hasError()) {
			return getActionForward("failure", mapping, form, request, response);
		}
		return getActionForward("success", mapping, form, request, response);
	}
}
