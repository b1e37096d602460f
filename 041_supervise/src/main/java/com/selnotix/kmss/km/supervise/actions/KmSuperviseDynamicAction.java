/*
 * Serves supervision dynamic records: list pages, a redirect from a dynamic to its source
 * document, and a JSON feed of one supervise document's dynamics. The list filter depends on the
 * "type" parameter. "review" swaps in a where block built from "mydoc". "dynamic" limits results
 * to dynamics whose model id comes from six id queries over the main, feedback, finish, stop and
 * instruction services, all run without permission checks. Each service is fetched from the bean
 * container on first use by its getter and cached in a field.
 */
package com.selnotix.kmss.km.supervise.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.constant.SysAuthConstant;
import com.selnotix.kmss.km.supervise.forms.KmSuperviseDynamicForm;
import com.selnotix.kmss.km.supervise.model.KmSuperviseDynamic;
import com.selnotix.kmss.km.supervise.service.IKmSuperviseBackService;
import com.selnotix.kmss.km.supervise.service.IKmSuperviseDynamicService;
import com.selnotix.kmss.km.supervise.service.IKmSuperviseInstructionService;
import com.selnotix.kmss.km.supervise.service.IKmSuperviseMainFinishService;
import com.selnotix.kmss.km.supervise.service.IKmSuperviseMainService;
import com.selnotix.kmss.km.supervise.service.IKmSuperviseMainStopService;
import com.selnotix.kmss.km.supervise.util.KmSuperviseUtil;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.HQLHelper;
import com.selnotix.kmss.util.HQLUtil;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class KmSuperviseDynamicAction extends ExtendAction {

	private IKmSuperviseDynamicService kmSuperviseDynamicService;
	/**
	 * Like the dynamic service, these five are null until their getter is first called; private
	 * methods reach them only through those getters, never through the fields.
	 */
	private IKmSuperviseMainService kmSuperviseMainService;
	private IKmSuperviseBackService kmSuperviseBackService;
	private IKmSuperviseMainFinishService kmSuperviseMainFinishService;
	private IKmSuperviseMainStopService kmSuperviseMainStopService;
	private IKmSuperviseInstructionService kmSuperviseInstructionService;

	@Override
	public IBaseService getServiceImp(HttpServletRequest request) {
		if (kmSuperviseDynamicService == null) {
			kmSuperviseDynamicService = (IKmSuperviseDynamicService) getBean(
					"kmSuperviseDynamicService");
		}
		return kmSuperviseDynamicService;
	}

	public IKmSuperviseMainService getKmSuperviseMainService() {
		if (kmSuperviseMainService == null) {
			kmSuperviseMainService = (IKmSuperviseMainService) getBean(
					"kmSuperviseMainService");
		}
		return kmSuperviseMainService;
	}

	public IKmSuperviseBackService getKmSuperviseBackService() {
		if (kmSuperviseBackService == null) {
			kmSuperviseBackService = (IKmSuperviseBackService) getBean(
					"kmSuperviseBackService");
		}
		return kmSuperviseBackService;
	}

	public IKmSuperviseMainFinishService getKmSuperviseMainFinishService() {
		if (kmSuperviseMainFinishService == null) {
			kmSuperviseMainFinishService = (IKmSuperviseMainFinishService) getBean(
					"kmSuperviseMainFinishService");
		}
		return kmSuperviseMainFinishService;
	}

	public IKmSuperviseMainStopService getKmSuperviseMainStopService() {
		if (kmSuperviseMainStopService == null) {
			kmSuperviseMainStopService = (IKmSuperviseMainStopService) getBean(
					"kmSuperviseMainStopService");
		}
		return kmSuperviseMainStopService;
	}

	public IKmSuperviseInstructionService getKmSuperviseInstructionService() {
		if (kmSuperviseInstructionService == null) {
			kmSuperviseInstructionService = (IKmSuperviseInstructionService) getBean(
					"kmSuperviseInstructionService");
		}
		return kmSuperviseInstructionService;
	}

	@Override
	public void changeFindPageHQLInfo(HttpServletRequest request,
			HQLInfo hqlInfo) throws Exception {
		// 1.获取查询条件信息
		String whereBlock = hqlInfo.getWhereBlock();
		// Only "review" and "dynamic" change the filter; a missing or other value leaves the
		// incoming where block as it is.
		String type = request.getParameter("type");
		// 点评点击过来的
		if ("review".equals(type)) {
			String mydoc = request.getParameter("mydoc");
			if (StringUtil.isNotNull(mydoc)) {
				// The result replaces the whole where block instead of being appended; an empty
				// "mydoc" leaves the block unchanged.
				whereBlock = KmSuperviseUtil.bulidMyApprovalByMobile(mydoc);
			}
		} else if ("dynamic".equals(type)) {
			// Types 0 and 3 are excluded, and null types are excluded by a separate explicit test.
			whereBlock = StringUtil.linkString(whereBlock, " and ",
					"kmSuperviseDynamic.fdType not in (0 , 3) " + "and kmSuperviseDynamic.fdType is not null");
			// Ids from every source are appended in turn without removing duplicates; an id
			// returned by two queries appears twice in the IN list.
			List valueList = new ArrayList();
			// 已发布， 变更前
			List changeList = getPublishByChange();
			if (changeList != null && changeList.size() > 0) {
				valueList.addAll(changeList);
			}
			// 发布后反馈
			List backList = getPublishByBack();
			if (backList != null && backList.size() > 0) {
				valueList.addAll(backList);
			}
			// 申请结案
			List finishList = getPublishByFinish();
			if (finishList != null && finishList.size() > 0) {
				valueList.addAll(finishList);
			}
			// 申请终止
			List stopList = getPublishByStop();
			if (stopList != null && stopList.size() > 0) {
				valueList.addAll(stopList);
			}
			// 申请评价
			List remarkList = getPublishByReamrk();
			if (remarkList != null && remarkList.size() > 0) {
				valueList.addAll(remarkList);
			}
			// 批示
			List instructionList = getPublishByInstruction();
			if (instructionList != null && instructionList.size() > 0) {
				valueList.addAll(instructionList);
			}
			//根据ID动态查找动态表
			if (valueList != null && valueList.size() > 0) {
				// The dynamic's fdModelId must be one of the collected ids, which ties each
				// dynamic to a record picked by one of the six queries.
				whereBlock = StringUtil.linkString(whereBlock, " and ",
						HQLUtil.buildLogicIN("kmSuperviseDynamic.fdModelId", valueList));
			} else {
				// With no ids at all, the condition "1 = 2" is never true, so the page comes back
				// empty instead of unfiltered.
				whereBlock = StringUtil.linkString(whereBlock, " and ",
						"1 = 2");
			}
		}
		// 2.构建查询条件HQL组合
		hqlInfo.setWhereBlock(whereBlock);
		// The sort order is resolved from the request last, after either branch has finished the
		// where block.
		hqlInfo.setOrderBy(getFindPageOrderBy(request, hqlInfo.getOrderBy()));
	}
	
	/**
	 * 批示
	 * @return
	 */
	private List getPublishByInstruction() throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		// Only fdId is selected, so findList returns a list of ids ready for the IN condition.
		hqlInfo.setSelectBlock("kmSuperviseInstruction.fdId");
		// 设置无权限校验
		hqlInfo.setCheckParam(SysAuthConstant.CheckType.AllCheck,
				SysAuthConstant.AllCheck.NO);
		// No where block is set here, so every instruction's id is returned, whatever its state.
		return getKmSuperviseInstructionService().findList(hqlInfo);
	}

	/**
	 * 终止
	 * @return
	 */
	private List getPublishByStop() throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setSelectBlock("kmSuperviseMainStop.fdId");
		String whereBlock = hqlInfo.getWhereBlock();
		whereBlock = StringUtil.linkString(whereBlock, " and ",
				" kmSuperviseMainStop.docStatus = '30'");
		hqlInfo.setWhereBlock(whereBlock);
		// 设置无权限校验
		hqlInfo.setCheckParam(SysAuthConstant.CheckType.AllCheck,
				SysAuthConstant.AllCheck.NO);
		return getKmSuperviseMainStopService().findList(hqlInfo);
	}

	/**
	 * 结案
	 * @return
	 */
	private List getPublishByFinish() throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setSelectBlock("kmSuperviseMainFinish.fdId");
		String whereBlock = hqlInfo.getWhereBlock();
		whereBlock = StringUtil.linkString(whereBlock, " and ",
				" kmSuperviseMainFinish.docStatus = '30'");
		hqlInfo.setWhereBlock(whereBlock);
		// 设置无权限校验
		hqlInfo.setCheckParam(SysAuthConstant.CheckType.AllCheck,
				SysAuthConstant.AllCheck.NO);
		return getKmSuperviseMainFinishService().findList(hqlInfo);
	}

	/**
	 * 发布后反馈
	 * @return
	 */
	private List getPublishByBack() throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setSelectBlock("kmSuperviseBack.fdId");
		String whereBlock = hqlInfo.getWhereBlock();
		whereBlock = StringUtil.linkString(whereBlock, " and ",
				" kmSuperviseBack.docStatus = '30' and kmSuperviseBack.fdType = '1'");
		hqlInfo.setWhereBlock(whereBlock);
		// 设置无权限校验
		hqlInfo.setCheckParam(SysAuthConstant.CheckType.AllCheck,
				SysAuthConstant.AllCheck.NO);
		return getKmSuperviseBackService().findList(hqlInfo);
	}

	/**
	 * 已发布， 变更前
	 * @return
	 */
	private List getPublishByChange() throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		String whereBlock = hqlInfo.getWhereBlock();
		hqlInfo.setSelectBlock("kmSuperviseMain.fdId");
		whereBlock = StringUtil.linkString(whereBlock, " and ",
				"kmSuperviseMain.fdChangeFlag=:fdChangeFlag");
		// Change flag and fdIsNew are bound as Boolean true; both conditions must hold together
		// with the docStatus test.
		hqlInfo.setParameter("fdChangeFlag", Boolean.TRUE);
		whereBlock = StringUtil.linkString(whereBlock, " and ",
				" kmSuperviseMain.docStatus = '30'");
		whereBlock = StringUtil.linkString(whereBlock, " and ",
				" kmSuperviseMain.fdIsNew =:fdIsNew ");
		hqlInfo.setParameter("fdIsNew", Boolean.TRUE);
		hqlInfo.setWhereBlock(whereBlock);
		// 设置无权限校验
		hqlInfo.setCheckParam(SysAuthConstant.CheckType.AllCheck,
				SysAuthConstant.AllCheck.NO);
		return getKmSuperviseMainService().findList(hqlInfo);
	}
	
	/**
	 * 已评价
	 * @return
	 * @throws Exception
	 */
	private List getPublishByReamrk() throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		String whereBlock = hqlInfo.getWhereBlock();
		hqlInfo.setSelectBlock("kmSuperviseMain.fdId");
		whereBlock = StringUtil.linkString(whereBlock, " and ",
				"(kmSuperviseMain.fdChangeFlag=:fdChangeFlag or kmSuperviseMain.fdChangeFlag is null)");
		hqlInfo.setParameter("fdChangeFlag", Boolean.FALSE);
		whereBlock = StringUtil.linkString(whereBlock, " and ",
				" kmSuperviseMain.fdIsNew =:fdIsNew ");
		whereBlock = StringUtil.linkString(whereBlock, " and ",
				" kmSuperviseMain.docStatus = '40'");
		// This query uses docStatus '40' and also needs fdRemarkStatus '1', which sets it apart
		// from the change query above.
		whereBlock = StringUtil.linkString(whereBlock, " and ",
				" kmSuperviseMain.fdRemarkStatus = '1'");
		// The fdIsNew parameter is bound after the conditions that use it; named parameters make
		// that order irrelevant.
		hqlInfo.setParameter("fdIsNew", Boolean.TRUE);
		hqlInfo.setWhereBlock(whereBlock);
		// 设置无权限校验
		hqlInfo.setCheckParam(SysAuthConstant.CheckType.AllCheck,SysAuthConstant.AllCheck.NO);
		return getKmSuperviseMainService().findList(hqlInfo);
	}

	@Override
	public ActionForm createNewForm(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		// The base class creates the form, and the dynamic service then fills its default settings
		// from the request context.
		KmSuperviseDynamicForm actionForm = (KmSuperviseDynamicForm) super.createNewForm(mapping, form, request,
				response);
		IKmSuperviseDynamicService kmSuperviseDynamicServiceImp = (IKmSuperviseDynamicService) getServiceImp(request);
		kmSuperviseDynamicServiceImp.initFormSetting((IExtendForm)form,new RequestContext(request));
		return actionForm;
	}

	/**
	 * 进入流程页面
	 */
	public ActionForward view(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
					throws Exception {
		TimeCounter.logCurrentTime("Action-view", true,
				getClass());
		KmssMessages messages = new KmssMessages();
		try {
			// The form is filled first, so the type, model id and model name read below come from
			// the stored dynamic.
			loadActionForm(mapping, form, request, response);
			KmSuperviseDynamicForm dynamicForm = (KmSuperviseDynamicForm) form;
			String dynamicType =  dynamicForm.getFdType();
			String docId = dynamicForm.getFdModelId();
			String modelName = dynamicForm.getFdModelName();
			// The data dictionary maps the model name to its service bean, which loads the
			// document the dynamic points to; any exception in these steps is added to messages
			// and ends on the failure page.
			SysDictModel dict = SysDataDict.getInstance()
					.getModel(modelName);
			IBaseService baseServise = (IBaseService) SpringBeanUtil
					.getBean(dict.getServiceBean());
			IBaseModel model = baseServise.findByPrimaryKey(docId);
			String ftl = ModelUtil.getModelUrl(model, modelName); //获取流程的页面
			// Type "6" gets a remark flag added; for example, a page URL ending in "?fdId=a"
			// becomes "?fdId=a&remark=1".
			if("6".equals(dynamicType)){
				ftl +="&remark=1";
			}
			// The "redirect" forward reads this attribute to send the browser to the document's
			// page.
			request.setAttribute("redirectto",
					ftl);
			return mapping.findForward("redirect");
		} catch (Exception e) {
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-view", false,
				getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
			.addButton(0)
			.save(request);
			return getActionForward("failure", mapping, form, request,
					response);
		} else {
			return getActionForward("view", mapping, form, request, response);
		}
	}
	
	/**
	 * 根据督办的ID查询所有动态信息
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward getDynamicBySupervise(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// Writes the dynamics of one supervise document straight to the response as a JSON array,
		// newest first. On success it returns null so no forward follows.
		TimeCounter.logCurrentTime("Action-getDynamicBySupervise",
				true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
			String superviseId = request.getParameter("superviseId");
			HQLInfo hqlInfo = new HQLInfo();
			// The named parameter takes the raw request value; a missing "superviseId" binds null.
			hqlInfo.setWhereBlock("kmSuperviseDynamic.fdSupervise.fdId=:superviseId");
			hqlInfo.setParameter("superviseId", superviseId);
			// Sorting on docCreateTime descending puts the newest dynamic first in the array.
			HQLHelper.by(request).order("docCreateTime",
					HQLHelper.ORDERTYPE.desc).buildHQLInfo(hqlInfo,
							KmSuperviseDynamic.class);
			List<KmSuperviseDynamic> dynamics = getServiceImp(request).findList(hqlInfo);
			JSONArray jsonArray = new JSONArray();
			for(KmSuperviseDynamic dynamic: dynamics){
				jsonArray.add(getDynamicJson(dynamic));
			}
			//以流的方式输出到前端
			response.setCharacterEncoding("UTF-8");
			response.getWriter().write(jsonArray.toString());
		} catch (Exception e) {
			e.printStackTrace();
			// On an exception the error is printed and collected, and the failure page is shown.
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-getDynamicBySupervise",
				false, getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
			.addButton(0)
			.save(request);
			return getActionForward("failure", mapping, form, request,
					response);
		}
		return null;
	}
	
	/**
	 * 将督办动态JSON化并返回
	 * @param dynamic
	 * @return
	 */
	private JSONObject getDynamicJson(KmSuperviseDynamic dynamic) {
		// Five fields are copied into a flat object; the creator is reduced to its name.
		JSONObject object = new JSONObject();
		object.put("docSubject", dynamic.getDocSubject());	// 标题
		object.put("fdContent", dynamic.getFdContent());	// 内容
		// The date pattern drops the time of day, so two dynamics created on the same day show the
		// same value.
		object.put("docCreateTime", DateUtil.convertDateToString(dynamic.getDocCreateTime(), DateUtil.PATTERN_DATE)); // 创建时间
		// An exception raised here, for example by a dynamic with no creator, stops the whole
		// array and sends the request to the failure page.
		object.put("docCreator", dynamic.getDocCreator().getFdName());	// 创建者
		object.put("fdStatus", dynamic.getFdStatus());	// 更新节点状态
		return object;
	}
}
