/*
 * Keeps calendar entries in step with a business document, through a sync service looked up by the
 * key "kmCalendar". In the general mode the caller's context object supplies the entry fields
 * directly. In the formula mode, a SysAgendaMain row found by the document id drives a
 * FormulaFieldValueIterator, whose maps are keyed by model class name plus a suffix. Owners in
 * both modes are expanded to person ids through sysOrgCoreService, which must be injected first.
 * The formula-mode methods and the model-based delete log and swallow errors; the general-mode
 * methods and the owner-list delete let them propagate.
 */
package com.selnotix.kmss.sys.agenda.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.BaseCoreInnerServiceImp;
import com.selnotix.kmss.sys.agenda.interfaces.CommonCal;
import com.selnotix.kmss.sys.agenda.interfaces.IAgendaSyncroService;
import com.selnotix.kmss.sys.agenda.interfaces.ISysAgendaMainContextFormula;
import com.selnotix.kmss.sys.agenda.interfaces.ISysAgendaMainContextGeneral;
import com.selnotix.kmss.sys.agenda.interfaces.ISysAgendaMainModel;
import com.selnotix.kmss.sys.agenda.model.SysAgendaMain;
import com.selnotix.kmss.sys.agenda.service.ISysAgendaMainService;
import com.selnotix.kmss.sys.agenda.util.FormulaFieldValueIterator;
import com.selnotix.kmss.sys.agenda.util.SysAgendaUtil;
import com.selnotix.kmss.sys.organization.interfaces.ISysOrgCoreService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SysAgendaMainServiceImp extends BaseCoreInnerServiceImp implements
		ISysAgendaMainService {

	/**
	 * Used only to record the errors that the formula and model-based delete methods catch and
	 * swallow.
	 */
	private static final Log logger = LogFactory
			.getLog(SysAgendaMainServiceImp.class);
	/**
	 * Injected through the setter below; every sync method expands owners through it, so it must
	 * be set before any of them runs.
	 */
	private ISysOrgCoreService sysOrgCoreService;

	public ISysOrgCoreService getSysOrgCoreService() {
		return sysOrgCoreService;
	}

	public void setSysOrgCoreService(ISysOrgCoreService sysOrgCoreService) {
		this.sysOrgCoreService = sysOrgCoreService;
	}

	@Override
	public void deleteSysAgendaMain(String fdModelId) throws Exception {
		// A bulk HQL delete on the Hibernate session that removes every SysAgendaMain row with
		// this fdModelId in one statement, without loading the entities first.
		this
				.getBaseDao()
				.getHibernateSession()
				.createQuery(
						"delete from SysAgendaMain sysAgendaMain where sysAgendaMain.fdModelId=:fdModelId")
				.setString("fdModelId", fdModelId).executeUpdate();
	}

	@Override
	public SysAgendaMain findSysAgendaMain(String fdModelId) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock("sysAgendaMain.fdModelId=:fdModelId");
		hqlInfo.setParameter("fdModelId", fdModelId);
		// Returns the first matching row, or null when none match; if several rows share the
		// fdModelId, only the first is used.
		List infoList = this.findValue(hqlInfo);
		return (infoList != null && infoList.size() > 0) ? (SysAgendaMain) infoList
				.get(0)
				: null;
	}

	/**
	 * 获取日程同步操作实例
	 */
	@Override
	public IAgendaSyncroService getAgendaSyncroService() throws Exception {
		// The result may be null; every caller checks for null and skips the whole sync when it
		// is.
		return SysAgendaUtil.getAgendaSyncroService("kmCalendar");
	}

	// 用法：普通场景（可在各个业务模块中调用该方法来进行数据同步）
	@Override
	public void addSyncDataToCalendar(
			ISysAgendaMainContextGeneral sysAgendaMainContextGeneral,
			ISysAgendaMainModel mainModel) throws Exception {

		IAgendaSyncroService agendaSyncroService = this
				.getAgendaSyncroService();
		if (agendaSyncroService != null) {

			List<SysOrgElement> ownerTargetList = sysAgendaMainContextGeneral
					.getOwnerTarget();
			// Group or department targets are expanded to person ids; one shared CommonCal is then
			// sent with the whole id list in a single call.
			List<String> ownerIdList = sysOrgCoreService
					.expandToPersonIds(ownerTargetList);

			CommonCal commonCal = this.genCommonCalGeneral(
					sysAgendaMainContextGeneral, mainModel);

			// 面向日程的同步操作
			addOrUpdateCalElementRun("add", agendaSyncroService, commonCal,
					ownerIdList);
		}
	}

	// 用法：按配置的字段公式同步
	@Override
	public void addSyncDataToCalendar(
			ISysAgendaMainContextFormula sysAgendaMainContextFormula,
			ISysAgendaMainModel mainModel) throws Exception {
		try {
			IAgendaSyncroService agendaSyncroService = this
					.getAgendaSyncroService();
			SysAgendaMain sysAgendaMain = this.findSysAgendaMain(mainModel
					.getFdId());
			// Without a SysAgendaMain row for this document id, nothing is added.
			if (agendaSyncroService != null && sysAgendaMain != null) {
				String fdModelName = ModelUtil.getModelClassName(mainModel);
				FormulaFieldValueIterator iterator = new FormulaFieldValueIterator(
						mainModel, sysAgendaMain);
				// Each map yields at most one entry per owner; its keys are the model class name
				// plus a suffix, e.g. "X_FdCondtionFieldName" for class name X.
				while (iterator.hasNext()) {
					Map<String, Object> fieldValueMap = iterator.getNext();
					// 同步日程的条件
					Boolean eventCondition = (Boolean) fieldValueMap
							.get(fdModelName + "_FdCondtionFieldName");
					// eventCondition为true时表示符合条件，需要同步，反之不符合条件
					if (eventCondition) {
						List<SysOrgElement> ownerTargetList = (List<SysOrgElement>) fieldValueMap
								.get(fdModelName + "_FdNotifierIdFieldName");
						// With no notifier value, the current user becomes the sole owner, so a
						// matching map always produces at least one entry.
						if (ownerTargetList == null
								|| ownerTargetList.isEmpty()) {
							ownerTargetList = new ArrayList<SysOrgElement>();
							ownerTargetList.add(UserUtil.getUser());
						}
						List<String> ownerIdList = sysOrgCoreService
								.expandToPersonIds(ownerTargetList);
						// A new CommonCal is built for each person because each one carries its
						// own personId, and the single-entry add overload is used.
						for (String personId : ownerIdList) {
							// 面向日程的数据同步对象
							CommonCal commonCal = this
									.genCommonCalFormula(
											sysAgendaMainContextFormula,
											fieldValueMap, mainModel);
							commonCal.setPersonId(personId);
							addOrUpdateCalElementRun("add", agendaSyncroService,
									commonCal);
						}
					}

				}
			}
		} catch (Exception e) {
			// Failures are not rethrown, so the caller never sees them; entries added before the
			// error remain.
			e.printStackTrace();
			logger.error(e);
			logger.error("新增日程过程发生错误,忽略更新日程");
		}
	}

	// 用法：普通场景（保存时调用，与原有日程人员对比：仍在的更新，新加的添加，移除的删除）
	@Override
	public void saveSyncDataToCalendar(
			ISysAgendaMainContextGeneral sysAgendaMainContextGeneral,
			ISysAgendaMainModel mainModel) throws Exception {

		IAgendaSyncroService agendaSyncroService = this
				.getAgendaSyncroService();
		if (agendaSyncroService == null) {
			return;
		}

		List<SysOrgElement> ownerTargetList = sysAgendaMainContextGeneral
				.getOwnerTarget();
		List<String> ownerIdList = sysOrgCoreService
				.expandToPersonIds(ownerTargetList);
		// The previous owners come from the sync service, and this list is mutated by remove
		// below.
		List<String> ownerIdListOld = agendaSyncroService.getCalPersonIds(
				ModelUtil.getModelClassName(mainModel), mainModel.getFdId());

		// 删除（原有而本次没有的人员）
		List<String> ownerIdList_deleted = new ArrayList<String>();

		// 新增
		List<String> ownerIdList_added = new ArrayList<String>();

		// 更新
		List<String> ownerIdList_updated = new ArrayList<String>();

		// Worked example: old [a,b] and new [b,c]. b is removed from old and goes to updated; c is
		// not found and goes to added; old is left as [a], which becomes deleted. If an id appears
		// twice in the new list, the second copy fails the remove and is added as well.
		if (ownerIdListOld != null) {
			for (String owner : ownerIdList) {
				if (ownerIdListOld.remove(owner)) {
					ownerIdList_updated.add(owner);
				} else {
					ownerIdList_added.add(owner);
				}
			}
			ownerIdList_deleted = ownerIdListOld;
		} else {
			// With no previous owner list, everyone counts as new, and the deleted list stays
			// empty.
			ownerIdList_added = ownerIdList;
		}

		// 面向编辑界面编辑的数据同步对象
		CommonCal commonCal = this.genCommonCalGeneral(
				sysAgendaMainContextGeneral, mainModel);

		// 面向日程的同步操作
		addOrUpdateCalElementRun("update", agendaSyncroService, commonCal,
				ownerIdList_updated);
		// The order is update, then add, then delete; all three run even when their lists are
		// empty.
		addOrUpdateCalElementRun("add", agendaSyncroService, commonCal,
				ownerIdList_added);
		agendaSyncroService.deleteCalElement(
				ModelUtil.getModelClassName(mainModel), mainModel.getFdId(),
				ownerIdList_deleted);

	}

	// 用法：按配置的字段公式编辑（先删除原有日程，再按新数据添加）
	@Override
	public void saveSyncDataToCalendar(
			ISysAgendaMainContextFormula sysAgendaMainContextFormula,
			ISysAgendaMainModel mainModel) throws Exception {
		try {
			IAgendaSyncroService agendaSyncroService = this
					.getAgendaSyncroService();
			SysAgendaMain sysAgendaMain = this.findSysAgendaMain(mainModel
					.getFdId());

			// Without a SysAgendaMain row for this document id, nothing is deleted or re-added.
			if (agendaSyncroService != null && sysAgendaMain != null) {
				String fdModelName = ModelUtil.getModelClassName(mainModel);
				String docId = mainModel.getFdId();

				// Existing entries are cleared before re-adding. With null owners, the helper uses
				// the document-wide delete whenever the expansion yields null or no ids.
				deleteCalElementRun(null, fdModelName, docId,
						agendaSyncroService);

				FormulaFieldValueIterator iterator = new FormulaFieldValueIterator(
						mainModel, sysAgendaMain);
				// Entries are recreated for each map whose condition holds, exactly as in the
				// formula add method.
				while (iterator.hasNext()) {

					Map<String, Object> fieldValueMap = iterator.getNext();
					// 同步日程的条件
					Boolean eventCondition = (Boolean) fieldValueMap
							.get(fdModelName + "_FdCondtionFieldName");
					// eventCondition为true时表示符合条件，需要同步，反之不符合条件
					if (eventCondition) {

						List<SysOrgElement> ownerTargetList = (List<SysOrgElement>) fieldValueMap
								.get(fdModelName + "_FdNotifierIdFieldName");

						if (ownerTargetList == null
								|| ownerTargetList.isEmpty()) {
							ownerTargetList = new ArrayList<SysOrgElement>();
							ownerTargetList.add(UserUtil.getUser());
						}

						List<String> ownerIdList = sysOrgCoreService
								.expandToPersonIds(ownerTargetList);

						for (String personId : ownerIdList) {

							// 面向日程的数据同步对象
							CommonCal commonCal = this
									.genCommonCalFormula(
											sysAgendaMainContextFormula,
											fieldValueMap, mainModel);
							commonCal.setPersonId(personId);

							addOrUpdateCalElementRun("add", agendaSyncroService,
									commonCal);
						}
					}
				}
			}
		} catch (Exception e) {
			// An error after the delete above leaves the old entries gone, with only some of the
			// new ones added.
			e.printStackTrace();
			logger.error(e);
			logger.error("更新日程过程发生错误,忽略更新日程");
		}
	}

	// 用法：删除时进行日程同步操作
	@Override
	public void deleteSyncDataToCalendar(ISysAgendaMainModel mainModel)
			throws Exception {
		try {
			String docId = mainModel.getFdId();

			IAgendaSyncroService agendaSyncroService = this
					.getAgendaSyncroService();
			SysAgendaMain sysAgendaMain = this.findSysAgendaMain(mainModel
					.getFdId());

			// This loop does not check the condition field, so notifiers of every map are deleted,
			// whether or not they matched.
			if (agendaSyncroService != null && sysAgendaMain != null) {
				String fdModelName = ModelUtil.getModelClassName(mainModel);

				FormulaFieldValueIterator iterator = new FormulaFieldValueIterator(
						mainModel, sysAgendaMain);
				while (iterator.hasNext()) {
					Map<String, Object> fieldValueMap = iterator.getNext();
					List<SysOrgElement> ownerTargetList = (List<SysOrgElement>) fieldValueMap
							.get(fdModelName + "_FdNotifierIdFieldName");
					if (ownerTargetList == null || ownerTargetList.isEmpty()) {
						ownerTargetList = new ArrayList<SysOrgElement>();
						ownerTargetList.add(UserUtil.getUser());
					}
					// This expands to person elements; the helper expands them again to ids before
					// deleting.
					ownerTargetList = sysOrgCoreService
							.expandToPerson(ownerTargetList);
					// Deletion runs once per map; if a map yields no person ids, the document's
					// entries are deleted wholesale.
					this.deleteCalElementRun(ownerTargetList, fdModelName,
							docId, agendaSyncroService);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e);
			logger.error("删除日程过程发生错误,忽略删除日程");
		}
	}

	@Override
	public void deleteSyncDataToCalendar(List<SysOrgElement> ownerTargetList,
			ISysAgendaMainModel mainModel) throws Exception {
		// Unlike the model-based delete, this needs no SysAgendaMain row and lets exceptions reach
		// the caller.
		String modelName = ModelUtil.getModelClassName(mainModel);
		String docId = mainModel.getFdId();

		IAgendaSyncroService agendaSyncroService = this
				.getAgendaSyncroService();
		if (agendaSyncroService != null) {
			List<String> ownerIdList = sysOrgCoreService
					.expandToPersonIds(ownerTargetList);
			agendaSyncroService.deleteCalElement(modelName, docId, ownerIdList);
		}
	}

	// 生成公共的数据同步对象(适用于普通场景)
	private CommonCal genCommonCalGeneral(
			ISysAgendaMainContextGeneral sysAgendaMainContextGeneral,
			ISysAgendaMainModel mainModel) throws Exception {
		// Copies every context field, including the notification settings; one instance serves all
		// owners of a call, so it carries no personId.
		CommonCal commonCal = new CommonCal();
		commonCal.setModelName(ModelUtil.getModelClassName(mainModel));
		commonCal.setDocId(mainModel.getFdId());
		commonCal.setDocSubject(sysAgendaMainContextGeneral.getDocSubject());
		commonCal
				.setDocContent(sysAgendaMainContextGeneral.getDocContent());
		commonCal.setEventStartTime(sysAgendaMainContextGeneral
				.getEventStartTime());
		commonCal.setEventFinishTime(sysAgendaMainContextGeneral
				.getEventFinishTime());
		commonCal.setEventLocation(sysAgendaMainContextGeneral
				.getEventLocation());
		commonCal.setDocUrl(sysAgendaMainContextGeneral.getDocUrl());
		commonCal.setCalType(sysAgendaMainContextGeneral.getCalType());
		commonCal.setLunar(sysAgendaMainContextGeneral.isLunar());
		commonCal.setSendNotifyFlag(sysAgendaMainContextGeneral
				.isSendNotifyFlag());
		commonCal.setSendNotifyPersonIds(sysAgendaMainContextGeneral
				.getSendNotifyPersonIds());

		commonCal.setSysAgendaMainModel(mainModel);
		return commonCal;
	}

	// 生成公共的数据同步对象(适用于按字段公式配置取值时使用)
	private CommonCal genCommonCalFormula(
			ISysAgendaMainContextFormula sysAgendaMainContextFormula,
			Map<String, Object> fieldValueMap, ISysAgendaMainModel mainModel)
			throws Exception {
		// 模块名称
		String fdModelName = ModelUtil.getModelClassName(mainModel);
		// 日程主题
		String docSubject = (String) fieldValueMap.get(fdModelName
				+ "_FdSubjectFieldName");
		// 日程开始时间
		Date eventStartTime = (Date) fieldValueMap.get(fdModelName
				+ "_FdBeginTimeFieldName");
		// 日程结束时间
		Date eventFinishTime = (Date) fieldValueMap.get(fdModelName
				+ "_FdEndTimeFieldName");
		// 日程地点
		String evenLocation = (String) fieldValueMap.get(fdModelName
				+ "_FdLocateFieldName");

		// Subject, times and location come from the formula map and are cast directly, so a value
		// of another type throws ClassCastException. Content and notification fields are never set
		// here, unlike the general builder.
		CommonCal commonCal = new CommonCal();
		commonCal.setModelName(ModelUtil.getModelClassName(mainModel));
		commonCal.setDocId(mainModel.getFdId());
		commonCal.setDocSubject(docSubject);
		commonCal.setEventLocation(evenLocation);
		commonCal.setEventStartTime(eventStartTime);
		commonCal.setEventFinishTime(eventFinishTime);
		commonCal.setDocUrl(sysAgendaMainContextFormula.getDocUrl());
		commonCal.setCalType(sysAgendaMainContextFormula.getCalType());
		commonCal.setLunar(sysAgendaMainContextFormula.isLunar());
		commonCal.setSysAgendaMainModel(mainModel);
		return commonCal;
	}

	/**
	 * Dispatches on the method string; any value other than "add" or "update" does nothing.
	 */
	private void addOrUpdateCalElementRun(String method,
			IAgendaSyncroService agendaSyncroService, CommonCal commonCal)
			throws Exception {
		if ("add".equals(method)) {
			agendaSyncroService.addCalElement(commonCal);
		} else if ("update".equals(method)) {
			agendaSyncroService.updateCalElement(commonCal);
		}
	}

	/**
	 * Sends the whole owner list to the service in one call.
	 */
	private void addOrUpdateCalElementRun(String method,
			IAgendaSyncroService agendaSyncroService, CommonCal commonCal,
			List<String> ownerIdList) throws Exception {
		if ("add".equals(method)) {
			agendaSyncroService.addCalElement(commonCal, ownerIdList);
		} else if ("update".equals(method)) {
			agendaSyncroService.updateCalElement(commonCal, ownerIdList);
		}
	}

	// 有人员时按人员逐个删除，否则删除该文档的全部日程
	private void deleteCalElementRun(List<SysOrgElement> ownerTargetList,
			String modelName, String docId,
			IAgendaSyncroService agendaSyncroService) throws Exception {
		// Deletes one person at a time when expansion yields ids, and falls back to removing every
		// entry of the document otherwise.
		List<String> ownerIdList = sysOrgCoreService
				.expandToPersonIds(ownerTargetList);
		if (ownerIdList != null && ownerIdList.size() > 0) {
			for (String personId : ownerIdList) {
				agendaSyncroService.deleteCalElement(modelName, docId, personId);
			}
		} else {
			agendaSyncroService.deleteCalElement(modelName, docId);
		}
	}
}
