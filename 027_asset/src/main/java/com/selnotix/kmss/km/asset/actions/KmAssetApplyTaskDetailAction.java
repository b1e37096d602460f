/*
 * Serves the detail rows of an asset inventory task as filtered, paged lists and as a JSON count.
 * changeFindPageHQLInfo turns request parameters into an HQL where block. It limits rows to one
 * task, to one inventory bucket, and optionally to the current user's share. manageList builds
 * paging and ordering itself, then calls that filter directly before fetching the page. list and
 * manageList both load the task into the request as an attribute. countTaskItem accepts only POST
 * and writes its result straight to the response. Both services are looked up by bean name on
 * first use and then kept in fields.
 */
package com.selnotix.kmss.km.asset.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.exception.UnexpectedRequestException;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.km.asset.model.KmAssetApplyTask;
import com.selnotix.kmss.km.asset.service.IKmAssetApplyTaskDetailService;
import com.selnotix.kmss.km.asset.service.IKmAssetApplyTaskService;
import com.selnotix.kmss.km.asset.util.AppResult;
import com.selnotix.kmss.km.asset.util.AssetConstants;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.util.HQLUtil;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;
import com.sunbor.web.tag.Page;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class KmAssetApplyTaskDetailAction extends ExtendAction {

	protected IKmAssetApplyTaskDetailService kmAssetApplyTaskDetailService;

	protected IKmAssetApplyTaskService kmAssetApplyTaskService;

	@Override
	protected IKmAssetApplyTaskDetailService getServiceImp(
			HttpServletRequest request) {
		if (kmAssetApplyTaskDetailService == null) {
			kmAssetApplyTaskDetailService = (IKmAssetApplyTaskDetailService) getBean(
					"kmAssetApplyTaskDetailService");
		}
		return kmAssetApplyTaskDetailService;
	}

	/**
	 * Typed as IBaseService because callers here only need findByPrimaryKey on the task.
	 */
	protected IBaseService getTaskServiceImp(HttpServletRequest request) {
		if (kmAssetApplyTaskService == null) {
			kmAssetApplyTaskService = (IKmAssetApplyTaskService) getBean(
					"kmAssetApplyTaskService");
		}
		return kmAssetApplyTaskService;
	}

	@Override
	protected ActionForm createNewForm(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		return super.createNewForm(mapping, form, request, response);
	}
	
	/**
	 * Filters are added only when inventoryType is present, and the task id filter is added only
	 * in that case too. Without it, the where block stays as the parent left it or becomes "1=1".
	 */
	@Override
	protected void changeFindPageHQLInfo(HttpServletRequest request, HQLInfo hqlInfo)
			throws Exception {
		super.changeFindPageHQLInfo(request, hqlInfo);
		String inventoryType = request.getParameter("inventoryType");
		String fdTaskId = request.getParameter("fdTaskId");
		String criteriaType = request.getParameter("criteriaType");
		String hqlWhere = hqlInfo.getWhereBlock();
		// A missing or unknown fdTaskId gives a null task, which is handled like a task that has
		// not started.
		KmAssetApplyTask kmAssetApplyTask = (KmAssetApplyTask) getTaskServiceImp(request).findByPrimaryKey(fdTaskId);//找到盘点任务
		// Starting from "1=1" when no block exists lets every later clause begin with " and ".
		StringBuffer whereBlock = null;
		if (StringUtil.isNotNull(hqlWhere)) {
			whereBlock = new StringBuffer(hqlWhere);
		} else {
			whereBlock = new StringBuffer("1=1");
		}
		if (StringUtil.isNotNull(inventoryType)) {// 分类管理
			if (kmAssetApplyTask != null
					&& AssetConstants.ApplyTaskStatusEnums.started
							.value().equals(kmAssetApplyTask.getFdStatus())) {
				// 已开始盘点
				if ("todoInventory".equals(inventoryType)) {// 待盘物品
					whereBlock.append(" and (kmAssetApplyTaskDetail.fdStatus='3' or kmAssetApplyTaskDetail.fdStatus='1')");
				} else if ("Overage".equals(inventoryType)) {// 盘盈物品
					whereBlock.append(" and kmAssetApplyTaskDetail.fdStatus='2'");
				} else {// 已盘物品
					whereBlock.append(" and kmAssetApplyTaskDetail.fdStatus='4'");
				}
			} else {
				// 还未开始盘点
				if ("todoInventory".equals(inventoryType)) {// 待盘物品
					whereBlock
							.append(" and kmAssetApplyTaskDetail.fdStatus = '1'");
				} else if ("Overage".equals(inventoryType)) {// 盘盈物品
					whereBlock
							.append(" and kmAssetApplyTaskDetail.fdStatus = '2'");
				} else {// 已盘物品
					whereBlock
							.append(" and (kmAssetApplyTaskDetail.fdStatus = '3' or kmAssetApplyTaskDetail.fdStatus = '4')");
				}
			}
			// fdAssignUser, personnelIds and taskCreator are read without null checks here, so the
			// caller must send all three when criteriaType is "my".
			if ("my".equals(criteriaType)) {// 待我盘点
				String fdAssignUser = request.getParameter("fdAssignUser");
				String personnelIds = request.getParameter("personnelIds");
				String taskCreator = request.getParameter("taskCreator");
				String curUserId = UserUtil.getKMSSUser().getUserId();
				// In case "1", anyone except the task creator sees only cards they are responsible
				// for. In case "2", users listed in personnelIds and the creator see all cards.
				// Both cases drop cards with no responsible person.
				switch (fdAssignUser) {
				case "1":
					if(!taskCreator.equals(curUserId)) {
						whereBlock.append(" and kmAssetApplyTaskDetail.fdAssetCard.fdResponsiblePerson.fdId = :fdResponsiblePerson");
						hqlInfo.setParameter("fdResponsiblePerson", curUserId);// 待盘人员
					}
					whereBlock.append(" and kmAssetApplyTaskDetail.fdAssetCard.fdResponsiblePerson.fdId is not null");
					break;
				case "2":
					// The personnelIds test is a substring search on the raw parameter, not a
					// match against split ids.
					if(personnelIds.indexOf(curUserId) >= 0 || taskCreator.equals(curUserId)){
						//不用加查询条件
					}else{
						whereBlock.append(" and kmAssetApplyTaskDetail.fdAssetCard.fdResponsiblePerson.fdId = :fdResponsiblePerson");
						hqlInfo.setParameter("fdResponsiblePerson", curUserId);// 待盘人员
					}
					whereBlock.append(" and kmAssetApplyTaskDetail.fdAssetCard.fdResponsiblePerson.fdId is not null");
					break;
				default:
					if(personnelIds.indexOf(curUserId) >= 0 || taskCreator.equals(curUserId)){
						//不用加查询条件
					}else{
						// "1=2" can never be true, so a user who is neither listed nor the creator
						// gets an empty page.
						whereBlock.append(" and 1=2");
					}
				}
			}
			whereBlock.append(" and kmAssetApplyTaskDetail.fdTask.fdId = :fdTaskId");
			hqlInfo.setParameter("fdTaskId", fdTaskId);
		}
		hqlInfo.setWhereBlock(whereBlock.toString());
	}

	@Override
	public ActionForward list(ActionMapping mapping, ActionForm form,
	        HttpServletRequest request, HttpServletResponse response)
	        throws Exception {
		// The parent list runs first, and the task is then exposed to the view for its header
		// data.
		ActionForward defaultView = super.list(mapping, form, request, response);
		String fdTaskId = request.getParameter("fdTaskId");
		request.setAttribute("kmAssetApplyTask", getTaskServiceImp(request).findByPrimaryKey(fdTaskId));
		return defaultView;
	}
	
	/**
	 * Sorts by 'down' order only when orderby passes HQLUtil.isPropertyList; otherwise orderby is
	 * discarded. For example, orderby=fdName and ordertype=down give "fdName desc". Page 0 and 15
	 * rows are the defaults, and empty or non-positive values keep them. A non-numeric value makes
	 * parseInt throw, which is caught and routed to the failure forward.
	 */
	public ActionForward manageList(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		KmssMessages messages = new KmssMessages();
		try {
			// 1.首先获取pageno、rowsize和orderby、ordertype参数，并初始化
			String s_pageno = request.getParameter("pageno");
			String s_rowsize = request.getParameter("rowsize");
			String orderby = request.getParameter("orderby");
			String ordertype = request.getParameter("ordertype");
			boolean isReserve = false;
			if (ordertype != null && ordertype.equalsIgnoreCase("down"))
				isReserve = true;
			int pageno = 0;
			int rowsize = 15;
			// 2.读取pageno、rowsize参数，构造page对象
			if (s_pageno != null && s_pageno.length() > 0
					&& Integer.parseInt(s_pageno) > 0)
				pageno = Integer.parseInt(s_pageno);
			if (s_rowsize != null && s_rowsize.length() > 0
					&& Integer.parseInt(s_rowsize) > 0)
				rowsize = Integer.parseInt(s_rowsize);
			// 3.排序字段处理
			if (orderby != null && !HQLUtil.isPropertyList(orderby))
				orderby = null;
			if (isReserve && orderby != null)
				orderby += " desc";
			HQLInfo hqlInfo = new HQLInfo();
			// 4.构造HQLInfo
			hqlInfo.setOrderBy(orderby);
			hqlInfo.setPageNo(pageno);
			hqlInfo.setRowSize(rowsize);
			// 加入自定义的属性
			changeFindPageHQLInfo(request, hqlInfo);
			String whereBlock = hqlInfo.getWhereBlock();
			hqlInfo.setWhereBlock(whereBlock);
			// 5.取得Page对象
			Page page = getServiceImp(request).findPage(hqlInfo);
			// Records the returned rows in the user operation log under the detail model name.
			UserOperHelper.logFindAll(page.getList(),
					getServiceImp(request).getModelName());
			String fdTaskId = request.getParameter("fdTaskId");
			// 分类管理的盘点状态
			String inventoryType = request.getParameter("inventoryType");
			request.setAttribute("inventoryType", inventoryType);
			request.setAttribute("kmAssetApplyTask", getTaskServiceImp(request).findByPrimaryKey(fdTaskId));
			request.setAttribute("queryPage", page);
		} catch (Exception e) {
			messages.addError(e);
		}
		// Any exception in the try block ends on the failure page, with the messages and one
		// button saved to the request.
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return mapping.findForward("failure");
		} else {
			return getActionForward("manageList", mapping, form, request,
					response);
		}
	}
	
	 /**
	  * Rejects anything but POST with UnexpectedRequestException; that error is caught and written
	  * as an error result. If taskId or fdStatus is empty, the count stays 0 and is still reported
	  * as a success. The method returns null because the JSON is written to the response directly.
	  */
	 public ActionForward countTaskItem(ActionMapping mapping, ActionForm form,
				HttpServletRequest request, HttpServletResponse response) throws Exception {
			 KmssMessages messages = new KmssMessages();
			 Integer total = 0;
			 try {
		            if (!request.getMethod().equals("POST")) {
		                throw new UnexpectedRequestException();
		            }
		            String taskId = request.getParameter("taskId");
		            String fdStatus = request.getParameter("fdStatus");
		            if (StringUtil.isNotNull(taskId) && StringUtil.isNotNull(fdStatus)) {
	            		 total = getServiceImp(request).countTaskItem(taskId, fdStatus);
		            }
		        } catch (Exception e) {
		            messages.addError(e);
		        }
				response.setCharacterEncoding("UTF-8");
		        if (messages.hasError()) {
		        	response.getWriter().write(AppResult.error(null));
		        } else {
		        	response.getWriter().write(AppResult.success(total, null));
		        }
		        
		        return null;
		}
}
