package com.selnotix.kmss.km.asset.service.spring;

import com.selnotix.kmss.common.convertor.ConvertorContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.constant.SysAuthConstant;
import com.selnotix.kmss.km.asset.forms.KmAssetApplyTaskForm;
import com.selnotix.kmss.km.asset.model.KmAssetApplyBase;
import com.selnotix.kmss.km.asset.model.KmAssetApplyDeal;
import com.selnotix.kmss.km.asset.model.KmAssetApplyDealList;
import com.selnotix.kmss.km.asset.model.KmAssetApplyInventory;
import com.selnotix.kmss.km.asset.model.KmAssetApplyInventoryDetail;
import com.selnotix.kmss.km.asset.model.KmAssetApplyTask;
import com.selnotix.kmss.km.asset.model.KmAssetApplyTaskDetail;
import com.selnotix.kmss.km.asset.model.KmAssetCard;
import com.selnotix.kmss.km.asset.service.IKmAssetApplyTaskDetailService;
import com.selnotix.kmss.km.asset.service.IKmAssetApplyTaskService;
import com.selnotix.kmss.km.asset.util.AssetConstants;
import com.selnotix.kmss.km.asset.util.AssetExcelUtil;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.log.util.oper.UserOperContentHelper;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyMainCoreService;
import com.selnotix.kmss.sys.notify.interfaces.NotifyContext;
import com.selnotix.kmss.sys.notify.interfaces.NotifyReplace;
import com.selnotix.kmss.sys.organization.interfaces.ISysOrgCoreService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.organization.service.ISysOrgPersonService;
import com.selnotix.kmss.sys.workflow.interfaces.Event_SysFlowDiscard;
import com.selnotix.kmss.sys.workflow.interfaces.Event_SysFlowFinish;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.EnumerationTypeUtil;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.StringUtil;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.hibernate.Query;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationListener;
import com.selnotix.kmss.util.ClassUtils;

/**
 * Registered as a plain ApplicationListener, so onApplicationEvent receives every published event
 * and must filter them by source type itself.
 */
public class KmAssetApplyTaskServiceImp extends KmAssetApplyBaseServiceImp
		implements IKmAssetApplyTaskService, ApplicationListener {
	/**
	 * Used only when the flow-finish notification fails; discard-path failures are printed
	 * instead.
	 */
	private Logger logger = LoggerFactory
			.getLogger(KmAssetApplyTaskServiceImp.class);
	/**
	 * Supplies per-status detail counts, detail lookups by id and the detail lists for the Excel
	 * export.
	 */
	private IKmAssetApplyTaskDetailService kmAssetApplyTaskDetailService;

	public void setKmAssetApplyTaskDetailService(
			IKmAssetApplyTaskDetailService kmAssetApplyTaskDetailService) {
		this.kmAssetApplyTaskDetailService = kmAssetApplyTaskDetailService;
	}

	/**
	 * Resolves the collected person ids into org elements in queryNotifyUsers.
	 */
	private ISysOrgCoreService sysOrgCoreService;

	private ISysOrgPersonService sysOrgPersonService;

	public void setSysOrgPersonService(
			ISysOrgPersonService sysOrgPersonService) {
		this.sysOrgPersonService = sysOrgPersonService;
	}

	public void setSysOrgCoreService(ISysOrgCoreService sysOrgCoreService) {
		this.sysOrgCoreService = sysOrgCoreService;
	}

	private ISysNotifyMainCoreService sysNotifyMainCoreService;

	public void setSysNotifyMainCoreService(
			ISysNotifyMainCoreService sysNotifyMainCoreService) {
		this.sysNotifyMainCoreService = sysNotifyMainCoreService;
	}

	@Override
	protected IExtendForm convertBizModelToForm(IExtendForm form,
			IBaseModel model, ConvertorContext context) throws Exception {
		IExtendForm modelForm = super.convertBizModelToForm(form, model,
				context);
		if (modelForm instanceof KmAssetApplyTaskForm) {
			KmAssetApplyTaskForm taskForm = (KmAssetApplyTaskForm) modelForm;
			String taskId = taskForm.getFdId();
			Integer dbNumber = kmAssetApplyTaskDetailService
					.countTaskItem(taskId, "1");// 待办
			Integer pyNumber = kmAssetApplyTaskDetailService
					.countTaskItem(taskId, "2");
			// 盘亏需要统计在待办里面
			Integer pkNumber = kmAssetApplyTaskDetailService
					.countTaskItem(taskId, "3");// 盘亏
			Integer zcNumber = kmAssetApplyTaskDetailService
					.countTaskItem(taskId, "4");

			if (AssetConstants.ApplyTaskStatusEnums.started.value()
					.equals(taskForm.getFdStatus())) {
				taskForm.setTodoNumber(dbNumber + pkNumber);
				taskForm.setHasdoNumber(zcNumber);
				taskForm.setDoNumber(pyNumber);
			} else {
				taskForm.setTodoNumber(dbNumber);
				taskForm.setHasdoNumber(pkNumber + zcNumber);
				taskForm.setDoNumber(pyNumber);
			}

		}
		return modelForm;
	}

	/**
	 * The flow number is generated from a copy whose class is the model's direct superclass.
	 * BeanUtils copies all properties into that copy, so the numbering service sees the base type
	 * with the same field values. The number is only generated when docStatus is not "10".
	 */
	@Override
	public String add(IBaseModel modelObj) throws Exception {
		if (modelObj instanceof KmAssetApplyBase) {
			KmAssetApplyBase baseModel = (KmAssetApplyBase) modelObj;
            // newInstance requires the superclass to have an accessible no-argument constructor;
            // otherwise add fails before anything is saved.
            String baseName=modelObj.getClass().getSuperclass().getName();
			KmAssetApplyBase cloneModel = (KmAssetApplyBase) ClassUtils
					.forName(baseName).newInstance();
			BeanUtils.copyProperties(cloneModel, modelObj);
			if(!"10".equals(baseModel.getDocStatus())) {
				String fdNo = getSysNumberFlowService().generateFlowNumber((IBaseModel) cloneModel);
				baseModel.setFdNo(fdNo);
			}
		}
		// Detail rows with no asset card are removed in place before saving, so they are never
		// persisted. The task's own collection is changed through the iterator.
		if (modelObj instanceof KmAssetApplyTask) {
			KmAssetApplyTask applyTask = (KmAssetApplyTask) modelObj;
			Iterator<KmAssetApplyTaskDetail> iterator = applyTask
					.getFdTaskDetail().iterator();
			while (iterator.hasNext()) {
				KmAssetApplyTaskDetail detail = iterator.next();
				if (detail.getFdAssetCard() == null) {
					iterator.remove();
				}
			}
		}
		return super.add(modelObj);
	}

	/**
	 * Unlike add, this copies into the fixed class KmAssetApplyBase. It only generates a number
	 * when fdNo is still empty, so an existing number survives later edits.
	 */
	@Override
	public void update(IBaseModel modelObj) throws Exception {
		if (modelObj instanceof KmAssetApplyBase) {
			KmAssetApplyBase baseModel = (KmAssetApplyBase) modelObj;
			// An update with docStatus other than "10" generates fdNo only when it is still empty.
			if(!"10".equals(baseModel.getDocStatus()) && StringUtil.isNull(baseModel.getFdNo())) {
				String baseName = "com.selnotix.kmss.km.asset.model.KmAssetApplyBase";
				KmAssetApplyBase cloneModel = (KmAssetApplyBase) ClassUtils
						.forName(baseName).newInstance();
				BeanUtils.copyProperties(cloneModel, modelObj);
				String fdNo = getSysNumberFlowService().generateFlowNumber((IBaseModel) cloneModel);
				baseModel.setFdNo(fdNo);
			}
		}
		// The same pruning as in add: rows left without an asset card are dropped before saving.
		if (modelObj instanceof KmAssetApplyTask) {
			KmAssetApplyTask applyTask = (KmAssetApplyTask) modelObj;
			Iterator<KmAssetApplyTaskDetail> iterator = applyTask
					.getFdTaskDetail().iterator();
			while (iterator.hasNext()) {
				KmAssetApplyTaskDetail detail = iterator.next();
				if (detail.getFdAssetCard() == null) {
					iterator.remove();
				}
			}
		}
		super.update(modelObj);
	}

	@Override
	public void delete(IBaseModel modelObj) throws Exception {
		super.delete(modelObj);
		sysNotifyMainCoreService.getTodoProvider().remove(
				(KmAssetApplyTask) modelObj, "kmAssetApplyTask");
	}

	/**
	 * 设置待办为已办
	 */
	@Override
	public void completeTask(String taskId) throws Exception {
		// The status is changed on the loaded entity and persisted by the flush below; no explicit
		// update call is made.
		KmAssetApplyTask task = (KmAssetApplyTask) findByPrimaryKey(taskId);
		String oldStatus = task.getFdStatus();
		// The started status also changes how convertBizModelToForm counts code-3 details.
		task.setFdStatus(AssetConstants.ApplyTaskStatusEnums.started.value());
		if (UserOperHelper.allowLogOper("completeTask",
				getModelName())) {
			UserOperContentHelper.putUpdate(task).putSimple(
					"fdStatus", oldStatus, task.getFdStatus());
		}
		getBaseDao().getHibernateSession().flush();
		sysNotifyMainCoreService.getTodoProvider().moveTodoToDone(task,
				"kmAssetApplyTask", "", "");
	}

	/**
	 * 加载资产卡片
	 */
	@Override
	public JSONArray loadAssetCard(String fdPurchaseTime,
                                   String fdAssetCategory, String fdAssetAddress, String fdStartDate,
                                   String fdEndDate, String fdAssignUser, String taskId) throws Exception {
		// Passes enableFlag false, so cards with asset status 5 are not excluded.
		return loadAssetCard(fdPurchaseTime, fdAssetCategory, fdAssetAddress,
				fdStartDate, fdEndDate, fdAssignUser, taskId, false);
	}
	/**
	 * 加载资产卡片
	 */
	@Override
	public JSONArray loadAssetCard(String fdPurchaseTime,
								   String fdAssetCategory, String fdAssetAddress, String fdStartDate,
								   String fdEndDate, String fdAssignUser, String taskId, boolean enableFlag) throws Exception {
		// Returns one JSON object per card that passes the filters and is not already referenced.
		// A card counts as referenced when a detail with status "1" belongs to a task whose status
		// is not "3". With taskId given, that task's own details are ignored, so its cards stay
		// selectable while editing.
		JSONArray jsonArr = new JSONArray();
		// 获取资产集合
		List<KmAssetCard> cardList = new ArrayList<KmAssetCard>();
		HQLInfo hqlInfo = new HQLInfo();
		// The card query is run with the default authorization check, so only cards the current
		// user may see are returned.
		hqlInfo.setCheckParam(SysAuthConstant.CheckType.AllCheck, SysAuthConstant.AllCheck.DEFAULT);
		StringBuffer whereBlock = new StringBuffer("1=1");
		// 资产类别
		if (StringUtil.isNotNull(fdAssetCategory)) {
			whereBlock.append(
					" and kmAssetCard.fdAssetCategory.fdHierarchyId like :fdAssetCategory");
			// Wrapped in % on both sides, so any card whose hierarchy ID contains the given value
			// matches, including cards in subcategories.
			hqlInfo.setParameter("fdAssetCategory",
					new StringBuilder("%").append(fdAssetCategory).append("%")
							.toString());
		}
		// 资产地点
		if (StringUtil.isNotNull(fdAssetAddress)) {
			whereBlock.append(
					" and kmAssetCard.fdAssetAddress.fdId = :fdAssetAddress");
			hqlInfo.setParameter("fdAssetAddress", fdAssetAddress);
		}
		// 购置时间2=区间
		if (StringUtil.isNotNull(fdPurchaseTime)
				&& "2".equals(fdPurchaseTime)) {
			// Each bound is inclusive and optional. When fdPurchaseTime is anything other than
			// "2", both dates are ignored.
			if (StringUtil.isNotNull(fdStartDate)) {
				whereBlock
						.append(" and kmAssetCard.fdBuyDate >= :fdStartDate");
				hqlInfo.setParameter("fdStartDate", DateUtil.convertStringToDate(
						fdStartDate, DateUtil.PATTERN_DATE));
			}
			if (StringUtil.isNotNull(fdEndDate)) {
				whereBlock.append(" and kmAssetCard.fdBuyDate <= :fdEndDate");
				hqlInfo.setParameter("fdEndDate", DateUtil.convertStringToDate(
						fdEndDate, DateUtil.PATTERN_DATE));
			}
		}
		// 前两种分配人模式，责任人不为空
		if (StringUtil.isNotNull(fdAssignUser)
				&& ("1".equals(fdAssignUser) || "2".equals(fdAssignUser))) {
			// Assign modes "1" and "2" take recipients from card responsible persons (see
			// queryNotifyUsers), so cards without one are left out.
			whereBlock.append(" and kmAssetCard.fdResponsiblePerson is not null");
		}
		// 排除资产状态为 5 的卡片
		if(enableFlag){
			whereBlock.append(" and kmAssetCard.fdAssetStatus not in(5)");
		}
		
		
		hqlInfo.setWhereBlock(whereBlock.toString());
		cardList = this.kmAssetCardService.findList(hqlInfo);
		UserOperHelper.logFindAll(cardList,
				this.getModelName());
		// 获取任务待办状态的（是否已被其他待办引用）
		StringBuilder hqlBuilder = new StringBuilder();
		// DISTINCT returns each referenced card id once, however many pending details point at it.
		hqlBuilder.append(
				"SELECT DISTINCT(kmAssetApplyTaskDetail.fdAssetCard.fdId) FROM KmAssetApplyTaskDetail kmAssetApplyTaskDetail ");
		hqlBuilder.append(" LEFT JOIN kmAssetApplyTaskDetail.fdTask kmAssetApplyTask ");
		hqlBuilder.append(" WHERE kmAssetApplyTaskDetail.fdStatus='1' "
				+ "AND kmAssetApplyTask.fdStatus<>'3' ");
		// 编辑模式，排除当前待办
		if (StringUtil.isNotNull(taskId)) {
			hqlBuilder.append(" AND kmAssetApplyTaskDetail.fdTask.fdId<>:taskId");
		}
		Query hqlQuery = getBaseDao().getHibernateSession()
				.createQuery(hqlBuilder.toString());
		if (StringUtil.isNotNull(taskId)) {
			hqlQuery.setString("taskId", taskId);
		}
		// The list is searched once per card, so the cost grows with the number of cards times the
		// number of referenced ids.
		List<String> assetCardIds = hqlQuery.list();
		for (KmAssetCard kmAssetCard : cardList) {
			// 已被引用
			if (assetCardIds.contains(kmAssetCard.getFdId())) {
				continue;
			}
			JSONObject jsonObj = new JSONObject();
			// A new id is generated on every call, so reloading gives the same cards different
			// detail ids.
			jsonObj.put("fdDetailId", IDGenerator.generateID());
			jsonObj.put("fdCardId", kmAssetCard.getFdId());
			// Holds the enumeration label, not the raw status code.
			jsonObj.put("fdAssetStatus", EnumerationTypeUtil.getColumnEnumsLabel("kmAssetCard_fdAssetStatus", kmAssetCard.getFdAssetStatus()));
			jsonObj.put("fdCode", kmAssetCard.getFdCode());
			jsonObj.put("fdName", kmAssetCard.getFdName());
			// 分类
			if (kmAssetCard.getFdAssetCategory() != null) {
				jsonObj.put("fdCateName",
						kmAssetCard.getFdAssetCategory().getFdName());
				jsonObj.put("fdAssetCategoryId",
						kmAssetCard.getFdAssetCategory().getFdId());
				// fdCateName is the raw name, while fdAssetCategoryName is the same name
				// XML-escaped.
				jsonObj.put("fdAssetCategoryName", StringUtil.XMLEscape(kmAssetCard.getFdAssetCategory().getFdName()));
			} else {
				jsonObj.put("fdCateName", "");
				jsonObj.put("fdAssetCategoryId", "");
				jsonObj.put("fdAssetCategoryName", "");
			}
			jsonObj.put("fdCardStandard", StringUtil.XMLEscape(kmAssetCard.getFdStandard()));
			// A missing address and an address with empty text both end up as an empty
			// fdAssetAddressName.
			if (kmAssetCard.getFdAssetAddress() != null) {
				jsonObj.put("fdAssetAddressId",
						kmAssetCard.getFdAssetAddress().getFdId());
				if (StringUtil.isNotNull(
						kmAssetCard.getFdAssetAddress().getFdAddress())) {
					jsonObj.put("fdAssetAddressName",
							StringUtil
									.XMLEscape(kmAssetCard.getFdAssetAddress()
											.getFdAddress()));
				} else {
					jsonObj.put("fdAssetAddressName", "");
				}
			} else {
				jsonObj.put("fdAssetAddressId", "");
				jsonObj.put("fdAssetAddressName", "");
			}
			// 责任人
			if (kmAssetCard.getFdResponsiblePerson() != null) {
				jsonObj.put("fdResponsiblePersonId",
						kmAssetCard.getFdResponsiblePerson().getFdId());
				jsonObj.put("fdResponsiblePersonName",
						kmAssetCard.getFdResponsiblePerson().getFdName());
			} else {
				jsonObj.put("fdResponsiblePersonId", "");
				jsonObj.put("fdResponsiblePersonName", "");
			}
			jsonArr.add(jsonObj);
		}
		return jsonArr;
	}

	/**
	 * 修改状态，并发送通知
	 */
	@Override
	public void updateTaskAndNotify(String taskId, String[] fdNotifyTypes) {
		// Exits early, changing nothing and sending nothing, when queryNotifyUsers finds no
		// recipient. Otherwise it merges the recipients into the readers, sends the notification,
		// sets the status to starting and saves the task. Any failure is rethrown unchecked with
		// the original exception as its cause.
		try {
			KmAssetApplyTask kmAssetApplyTask = (KmAssetApplyTask) this
					.findByPrimaryKey(taskId);
			StringBuilder notifyTypeBuilder = new StringBuilder();
			List<SysOrgElement> notifyUsers = this.queryNotifyUsers(kmAssetApplyTask);
			if(notifyUsers.isEmpty()) {
				return;
			}

			// The old readers are copied first because removeAll below empties the very list the
			// log compares against.
			List<SysOrgElement> oldAuthReaders = new ArrayList<SysOrgElement>();
			oldAuthReaders.addAll(kmAssetApplyTask.getAuthReaders());
			String oldStatus = kmAssetApplyTask.getFdStatus();
			String oldNotifyType = kmAssetApplyTask.getFdNotifyType();

			// 重置可阅读者权限
			List<SysOrgElement> tempReaders = new ArrayList<SysOrgElement>();
			// tempReaders starts as a copy of the current readers and is combined with notifyUsers
			// by ArrayUtil.concatTwoList. It then replaces the task's reader list.
			tempReaders.addAll(kmAssetApplyTask.getAuthReaders());
			ArrayUtil.concatTwoList(notifyUsers, tempReaders);
			// Removing the list from itself clears it before the new list is set.
			kmAssetApplyTask.getAuthReaders()
					.removeAll(kmAssetApplyTask.getAuthReaders());
			kmAssetApplyTask.setAuthReaders(tempReaders);

			// 集合转换
			for (int i = 0; i < fdNotifyTypes.length; i++) {
				String notifyType = fdNotifyTypes[i];
				// 通知类型
				notifyTypeBuilder.append(notifyType);
				if (i < fdNotifyTypes.length - 1) {
					notifyTypeBuilder.append(";");
				}
			}
			// Sending happens before the status change, so if it throws, the task keeps its old
			// status and readers in the database.
			sendNotify(kmAssetApplyTask, notifyUsers,
					notifyTypeBuilder.toString());
			kmAssetApplyTask.setFdStatus(
					AssetConstants.ApplyTaskStatusEnums.starting.value());

			kmAssetApplyTask.setFdNotifyType(notifyTypeBuilder.toString());
			if (UserOperHelper.allowLogOper(
					"updateTaskAndNotify", this.getModelName())) {
				UserOperContentHelper
						.putUpdate(kmAssetApplyTask).putSimple("fdStatus",
								oldStatus, kmAssetApplyTask.getFdStatus())
						.putSimple("fdNotifyType", oldNotifyType,
								kmAssetApplyTask.getFdNotifyType())
						.putSimple("authReaders", oldAuthReaders,
								kmAssetApplyTask.getAuthReaders());
			}
			// This goes through the overridden update, so detail rows without a card are dropped
			// and fdNo is generated if it is still empty.
			this.update(kmAssetApplyTask);
		} catch (Exception e) {
			throw new de.sty.io.mimetype.helper.RuntimeException(e);
		}
	}

	/**
	 * The LEFT JOIN keeps details without a card, and those yield a null person id.
	 */
	private static String QUERY_PERSONID_HQL = "SELECT DISTINCT(c.fdResponsiblePerson.fdId) FROM KmAssetApplyTaskDetail d LEFT JOIN d.fdAssetCard c WHERE d.fdTask.fdId=:taskID";

	/**
	 * Collects person ids according to fdAssignUser. Mode "1" takes every non-null responsible
	 * person of the task's cards. Mode "2" adds the assigned personnel to those responsible
	 * persons, and mode "3" takes the assigned personnel only. Any other value, null included, is
	 * rejected with an exception that names the task subject. The HashSet removes duplicates: in
	 * mode "2", personnel {A} plus card owners A and B gives {A, B}.
	 */
	@Override
	public List<SysOrgElement> queryNotifyUsers(KmAssetApplyTask kmAssetApplyTask)
			throws Exception {
		Set<String> personIds = new HashSet<String>();
		String fdAssignUser = kmAssetApplyTask.getFdAssignUser();
		// 资产责任人
		if (!"1".equals(fdAssignUser)) {
			// 自定义分配规则
			if ("2".equals(fdAssignUser)) {
				List<SysOrgElement> assignPersonnels = kmAssetApplyTask
						.getKmAssignPersonnel();
				for (SysOrgElement sysOrgElement : assignPersonnels) {
					personIds.add(sysOrgElement.getFdId());
				}
				Query query = getBaseDao().getHibernateSession()
						.createQuery(QUERY_PERSONID_HQL);
				query.setString("taskID", kmAssetApplyTask.getFdId());
				List<String> userIds = query.list();
				personIds.addAll(userIds);
			}
			// 自定义分配固定人员
			else if ("3".equals(fdAssignUser)) {
				List<SysOrgElement> assignPersonnels = kmAssetApplyTask
						.getKmAssignPersonnel();
				for (SysOrgElement sysOrgElement : assignPersonnels) {
					personIds.add(sysOrgElement.getFdId());
				}
			} else {
				throw new com.sun.star.lang.IllegalArgumentException(
						MessageFormat.format("任务“{0}”分配用户参数异常！",
								kmAssetApplyTask.getDocSubject()));
			}
		}
		// 所有责任人
		else {
			Query query = getBaseDao().getHibernateSession()
					.createQuery(QUERY_PERSONID_HQL);
			query.setString("taskID", kmAssetApplyTask.getFdId());
			List<String> userIds = query.list();
			for (String userid : userIds) {
				if (StringUtil.isNotNull(userid)) {
					personIds.add(userid);
				}
			}
		}
		// With no ids, an empty list is returned without a lookup; callers check for an empty list
		// to skip sending.
		if (personIds.isEmpty()) {
			return new ArrayList<SysOrgElement>();
		}
		return sysOrgCoreService.findByPrimaryKeys(personIds.toArray(new String[]{}));
	}

	/**
	 * Builds the notification context from the module's notify key, with the given type string,
	 * the recipients and a link to the task's view page, then sends it.
	 */
	private void sendNotify(KmAssetApplyTask kmAssetApplyTask,
			List<SysOrgElement> notifyUsers, String notifyType)
			throws Exception {
		NotifyContext notifyContext = this.sysNotifyMainCoreService
				.getContext("km-asset:kmAssetApplyTask.notify");
		notifyContext.setNotifyType(notifyType);
		notifyContext.setFlag(1);
		notifyContext.setKey("kmAssetApplyTask");
		notifyContext.setNotifyTarget(notifyUsers);
		notifyContext.setLink(
				"/km/asset/km_asset_apply_task/kmAssetApplyTask.do?method=view&"
						+ "fdId=" + kmAssetApplyTask.getFdId());
		sysNotifyMainCoreService.sendNotify(kmAssetApplyTask, notifyContext,
				this.getNotifyReplace(kmAssetApplyTask));
	}

	/**
	 * Supplies the task subject as the replacement text for the docSubject placeholder in the
	 * message template.
	 */
	private NotifyReplace getNotifyReplace(KmAssetApplyTask kmAssetApplyTask) {
		NotifyReplace notifyReplace = new NotifyReplace();
		notifyReplace.addReplaceText(
				"km-asset:kmAssetApplyTask.docSubject",
				kmAssetApplyTask.getDocSubject());
		return notifyReplace;
	}

	@Override
	public void onApplicationEvent(ApplicationEvent event) {
		Object obj = event.getSource();
		// Events from any other source type are ignored, so every other module's events pass
		// through here at no cost.
		if (!(obj instanceof KmAssetApplyDeal)
				&& !(obj instanceof KmAssetApplyInventory)
				&& !(obj instanceof KmAssetApplyTask)) {
			return;
		}

		if (event instanceof Event_SysFlowFinish) {
			if (obj instanceof KmAssetApplyTask) {
				KmAssetApplyTask kmAssetApplyTask = (KmAssetApplyTask) obj;
				List<SysOrgElement> notifyUsers = null;
				try {
					notifyUsers = queryNotifyUsers(kmAssetApplyTask);
					if (!notifyUsers.isEmpty()) {
						sendNotify(kmAssetApplyTask, notifyUsers,"todo");
					}
				} catch (Exception e) {
					logger.error(
							"KmAssetApplyTaskServiceImp--onApplication method error",
							e);
				}
			}
		} else if (event instanceof Event_SysFlowDiscard) {
			// A discarded application that was not created from a task has no fdTask, and nothing
			// is reset.
			KmAssetApplyBase applyBase = (KmAssetApplyBase) obj;
			KmAssetApplyTask fdTask = applyBase.getFdTask();
			if (fdTask == null) {
				return;
			}
			// 申请领用流程
			if (applyBase instanceof KmAssetApplyDeal) {
				KmAssetApplyDeal kmAssetApplyDeal = (KmAssetApplyDeal) applyBase;
				List<KmAssetApplyDealList> dealList = kmAssetApplyDeal.getFdApplyDealList();
				// Each line that references a task detail has that detail reset. A failure on one
				// line is printed and the loop goes on with the rest.
				for (KmAssetApplyDealList deal : dealList) {
					String taskDetailId = deal.getFdTaskDetailRef();
					if (StringUtil.isNull(taskDetailId)) {
						continue;
					} else {
						try {
							this.updateStatus(taskDetailId);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
			// 资产盘点流程
			if (applyBase instanceof KmAssetApplyInventory) {
				KmAssetApplyInventory kmAssetApplyInventory = (KmAssetApplyInventory) applyBase;
				List<KmAssetApplyInventoryDetail> detailList = kmAssetApplyInventory.getFdDetail();
				for (KmAssetApplyInventoryDetail detail : detailList) {
					String taskDetailId = detail.getFdTaskDetailRef();
					if (StringUtil.isNull(taskDetailId)) {
						continue;
					} else {
						try {
							this.updateStatus(taskDetailId);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}

	/**
	 * Puts the detail back to status "1" and clears its operation URL record. The card then counts
	 * as pending again, and loadAssetCard treats it as referenced. An unknown id is skipped. The
	 * flush runs once per detail.
	 */
	private void updateStatus(String taskDetailId) throws Exception {
		KmAssetApplyTaskDetail assetApplyTaskDetail = (KmAssetApplyTaskDetail) kmAssetApplyTaskDetailService
				.findByPrimaryKey(taskDetailId);
		if (assetApplyTaskDetail != null) {
			assetApplyTaskDetail.setFdStatus("1");
			assetApplyTaskDetail.setFdOprUrlRecord("");
			this.getBaseDao().getHibernateSession().flush();
		}
	}

	/**
	 * 组装资产excel
	 */
	@Override
	public HSSFWorkbook buildAssetWorkBook(String taskId) {
		try {
			KmAssetApplyTask assetApplyTask = (KmAssetApplyTask) this.findByPrimaryKey(taskId);
			// Sheet one holds code-4 details, sheet two code-2, and sheet three codes 1 and 3
			// together, matching how convertBizModelToForm counts a started task.
			List<KmAssetApplyTaskDetail> sheet1TaskDetailList = kmAssetApplyTaskDetailService.getTaskItemList(taskId, new String[]{"4"});
			List<KmAssetApplyTaskDetail> sheet2TaskDetailList = kmAssetApplyTaskDetailService.getTaskItemList(taskId, new String[]{"2"});
			List<KmAssetApplyTaskDetail> sheet3TaskDetailList = kmAssetApplyTaskDetailService.getTaskItemList(taskId, new String[]{"1","3"});
			if (UserOperHelper
					.allowLogOper("exportAssetTask", getModelName())) {
				UserOperContentHelper.putFinds(sheet1TaskDetailList);
				UserOperContentHelper.putFinds(sheet2TaskDetailList);
				UserOperContentHelper.putFinds(sheet3TaskDetailList);
			}
			return AssetExcelUtil.buildAssetWorkBook(assetApplyTask, sheet1TaskDetailList, sheet2TaskDetailList, sheet3TaskDetailList);
		} catch (Exception e) {
			throw new de.sty.io.mimetype.helper.RuntimeException(e);
		}
	}
	@Override
	public Long getAllNum() throws Exception{
		HQLInfo hql = new HQLInfo();
		hql.setWhereBlock(" 1=1");
		List list = this.findValue(hql);
		return new Long(list.size());
	}
	
	@Override
	public String getFdMobileNo(String fdId) throws Exception{
		
		SysOrgPerson person=(SysOrgPerson) sysOrgPersonService.findByPrimaryKey(fdId);
		
		return person.getFdMobileNo();
	}
}
