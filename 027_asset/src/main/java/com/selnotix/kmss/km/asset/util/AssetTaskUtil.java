/*
 * Helpers for asset apply tasks. They load tasks and cards, write inventory results back to cards,
 * update a task detail's status and operation URL, and decide who may fill in a task feedback
 * form. The three service beans are fetched from Spring on first use and cached in static fields
 * shared by every method. Writes go through the service DAO's Hibernate session and are flushed
 * straight away.
 */
package com.selnotix.kmss.km.asset.util;

import com.selnotix.kmss.km.asset.model.KmAssetApplyInventory;
import com.selnotix.kmss.km.asset.model.KmAssetApplyInventoryDetail;
import com.selnotix.kmss.km.asset.model.KmAssetApplyTask;
import com.selnotix.kmss.km.asset.model.KmAssetApplyTaskDetail;
import com.selnotix.kmss.km.asset.model.KmAssetCard;
import com.selnotix.kmss.km.asset.service.IKmAssetApplyTaskDetailService;
import com.selnotix.kmss.km.asset.service.IKmAssetApplyTaskService;
import com.selnotix.kmss.km.asset.service.IKmAssetCardService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class AssetTaskUtil {

	private static IKmAssetApplyTaskService kmAssetApplyTaskService = null;

	/**
	 * The bean is looked up by name on the first call and reused afterwards. The two getters below
	 * follow the same pattern.
	 */
	private static IKmAssetApplyTaskService getKmAssetApplyTaskService() {
		if (kmAssetApplyTaskService == null) {
			kmAssetApplyTaskService = (IKmAssetApplyTaskService) SpringBeanUtil.getBean("kmAssetApplyTaskService");
		}
		return kmAssetApplyTaskService;
	}

	private static IKmAssetApplyTaskDetailService kmAssetApplyTaskDetailService = null;

	private static IKmAssetApplyTaskDetailService getKmAssetApplyTaskDetailService() {
		if (kmAssetApplyTaskDetailService == null) {
			kmAssetApplyTaskDetailService = (IKmAssetApplyTaskDetailService) SpringBeanUtil.getBean("kmAssetApplyTaskDetailService");
		}
		return kmAssetApplyTaskDetailService;
	}

	private static IKmAssetCardService kmAssetCardService = null;

	private static IKmAssetCardService getKmAssetCardService() {
		if (kmAssetCardService == null) {
			kmAssetCardService = (IKmAssetCardService) SpringBeanUtil.getBean("kmAssetCardService");
		}
		return kmAssetCardService;
	}

	// {"id":"","name":""}
	public static Map<String, String> obtainTaskObj(String fdId) throws Exception {
		// The map always has "id" and "name". When no task is found, both are empty strings, so
		// callers see the same keys either way.
		Map<String, String> rtnMap = new HashMap<>();
		KmAssetApplyTask task = (KmAssetApplyTask) getKmAssetApplyTaskService().findByPrimaryKey(fdId, KmAssetApplyTask.class, true);
		if (task != null) {
			rtnMap.put("id", task.getFdId());
			rtnMap.put("name", task.getDocSubject());
		} else {
			rtnMap.put("id", "");
			rtnMap.put("name", "");
		}
		return rtnMap;
	}

	public static KmAssetCard obtainCardObj(String fdId) throws Exception {
		return (KmAssetCard) getKmAssetCardService().findByPrimaryKey(fdId, KmAssetCard.class, true);
	}

	/**
	 * 盘点资产卡片，更新卡片的存放地点、配置状态、责任人、所属部门
	 */
	public static void updateCardInfo(KmAssetApplyInventory inventory) throws Exception {
		List<KmAssetApplyInventoryDetail> fdDetail = inventory.getFdDetail();
		// A null or empty detail list leaves every card untouched.
		if (fdDetail != null && !fdDetail.isEmpty()) {
			for (KmAssetApplyInventoryDetail detail : fdDetail) {
				String fdCardId = detail.getFdAssetCard().getFdId();
				// Each card is reloaded by the id of the card the inventory detail points to. A
				// detail whose card is not found is skipped.
				KmAssetCard card = (KmAssetCard) getKmAssetCardService().findByPrimaryKey(fdCardId, KmAssetCard.class, true);
				if (card != null) {
					// Address, status, responsible person and department are copied from the
					// detail as they are, so a null in the detail overwrites the card's value.
					card.setFdAssetAddress(detail.getFdAssetAddress());
					card.setFdAssetStatus(detail.getFdAssetStatus());
					card.setFdResponsiblePerson(detail.getFdResponsiblePerson());
					card.setDocDept(detail.getDocDept());
					// update
					getKmAssetCardService().getBaseDao().getHibernateSession().update(card);
					getKmAssetCardService().getBaseDao().getHibernateSession().flush();
				}
			}
		}
	}

	public static void updateTaskDetail(String taskDetailRef, String status, String oprUrl) throws Exception {
		// A blank reference returns at once, without loading anything.
		if (StringUtil.isNull(taskDetailRef)) {
			return;
		}
		KmAssetApplyTaskDetail taskDetail = (KmAssetApplyTaskDetail) getKmAssetApplyTaskDetailService().findByPrimaryKey(taskDetailRef, KmAssetApplyTaskDetail.class, true);
		if (taskDetail != null) {
			// The status is replaced only when non-blank. The operation URL below is set in every
			// case, including when it is null.
			if (StringUtil.isNotNull(status)) {
				taskDetail.setFdStatus(status);
			}
			taskDetail.setFdOprUrlRecord(oprUrl);
			// Only a flush is issued here, with no update call as in updateCardInfo. The changed
			// fields are written from the loaded detail.
			getKmAssetApplyTaskDetailService().getBaseDao().getHibernateSession().flush();
		}
	}

	/**
	 * 判断当前用户是否有权限填写资产任务表单
	 * 
	 * @param opType                 操作类型
	 * @param kmAssetApplyTask       任务对象
	 * @param kmAssetApplyTaskDetail 任务明细对象
	 * @return true：有权限 false：无权限
	 */
	public static boolean checkPermission(String opType, Object kmAssetApplyTask, Object kmAssetApplyTaskDetail) {
		// 操作类型为空，单据为空，不允许操作
		if (StringUtils.isNotEmpty(opType) && kmAssetApplyTask != null) {
			// Both checks must pass: docStatus must be "30" (published) and the task status must
			// equal starting, i.e. "2".
			KmAssetApplyTask task = (KmAssetApplyTask) kmAssetApplyTask;
			// 单据流程状态为30：发布，且任务状态是进行中，才能操作
			if ("30".equals(task.getDocStatus()) && AssetConstants.ApplyTaskStatusEnums.starting.value().equals(task.getFdStatus())) {
				String currentUserId = UserUtil.getUser().getFdId();
				// For "py", the creator or any assigned person may fill in the form. For "pd" or
				// "pk", a detail is required, and the asset card's responsible person is allowed
				// as well. Any other op type gets false.
				if ("py".equals(opType)) {
					// 1、文档作者有权限填写任务反馈表单
					if (task.getDocCreator().getFdId().equals(currentUserId)) {
						return true;
					}

					// 2、任务执行人有权限填写任务反馈表单
					if (containCurrentUser(currentUserId, task.getKmAssignPersonnel())) {
						return true;
					}
				} else if (("pd".equals(opType) || "pk".equals(opType)) && kmAssetApplyTaskDetail != null) {
					// 任务明细
					KmAssetApplyTaskDetail taskDetail = (KmAssetApplyTaskDetail) kmAssetApplyTaskDetail;
					// 1、文档作者有权限填写任务反馈表单
					if (task.getDocCreator().getFdId().equals(currentUserId)) {
						return true;
					}

					// 2、任务执行人有权限填写任务反馈表单
					if (containCurrentUser(currentUserId, task.getKmAssignPersonnel())) {
						return true;
					}

					// 3、资产卡片的责任人有权限填写任务反馈表单
					SysOrgElement responsiblePerson = taskDetail.getFdAssetCard().getFdResponsiblePerson();
					// A card without a responsible person skips this check and falls through to
					// false.
					if (responsiblePerson != null && responsiblePerson.getFdId().equals(currentUserId)) {
						return true;
					}
				}

			}
		}
		// Reached when opType is empty, the task is null, the status checks fail or no rule
		// matches the current user.
		return false;
	}

	/**
	 * Compares by fdId only. A null or empty list returns false.
	 */
	private static boolean containCurrentUser(String currentUserId, List<SysOrgElement> userList) {
		if (userList != null && !userList.isEmpty()) {
			for (SysOrgElement sysOrgElement : userList) {
				if (sysOrgElement.getFdId().equals(currentUserId)) {
					return true;
				}
			}
		}

		return false;
	}
}
