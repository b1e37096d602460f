package com.selnotix.kmss.km.supervise.service.spring;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.constant.SysAuthConstant;
import com.selnotix.kmss.km.supervise.model.KmSuperviseConcern;
import com.selnotix.kmss.km.supervise.model.KmSuperviseMain;
import com.selnotix.kmss.km.supervise.model.KmSuperviseTask;
import com.selnotix.kmss.km.supervise.service.IKmSuperviseConcernService;
import com.selnotix.kmss.km.supervise.service.IKmSuperviseMainService;
import com.selnotix.kmss.km.supervise.service.IKmSuperviseTaskService;
import com.selnotix.kmss.km.supervise.util.CycleDateUtil;
import com.selnotix.kmss.km.supervise.util.KmSuperviseUtil;
import com.selnotix.kmss.sys.metadata.interfaces.ExtendDataServiceImp;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.unit.service.IKmImissiveUnitService;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.HQLUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import org.hibernate.Query;
import org.springframework.context.ApplicationListener;

/**
 * Service for supervise items. It builds the per-user item lists and the count summaries shown on
 * each list tab.
 */
public class KmSuperviseMainServiceImp extends ExtendDataServiceImp implements IKmSuperviseMainService, ApplicationListener {

	private IKmSuperviseTaskService kmSuperviseTaskService;

	private IKmSuperviseConcernService kmSuperviseConcernService;

	private IKmImissiveUnitService kmImissiveUnitService;

	/**
	 * Items the current user undertakes: the user is the task sponsor, or is liaison of a unit the
	 * task is assigned to. Only current (fdIsNew) and unchanged items are returned.
	 */
	public List<KmSuperviseMain> findMyUndertake() throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		String whereBlock = hqlInfo.getWhereBlock();
		SysOrgPerson fdPerson = UserUtil.getUser();
		HQLInfo unitInfo = new HQLInfo();
		unitInfo.setSelectBlock("kmImissiveUnit.fdId");
		unitInfo.setWhereBlock("kmImissiveUnit.fdSuperViseLiaison.fdId=:fdPersonId");
		unitInfo.setParameter("fdPersonId", fdPerson.getFdId());
		List unitList = kmImissiveUnitService.findList(unitInfo);
		// A user who is liaison of at least one unit also matches tasks through those units.
		// Otherwise only tasks the user sponsors count.
		if (unitList != null && unitList.size() > 0) {
			HQLInfo taskInfo = new HQLInfo();
			taskInfo.setSelectBlock("kmSuperviseTask.fdSupervise.fdId");
			taskInfo.setWhereBlock("(" + HQLUtil.buildLogicIN("kmSuperviseTask.fdUnit.fdId", unitList) + "or kmSuperviseTask.fdSponsor.fdId=:fdPersonId"
					+ ") and kmSuperviseTask.fdSupervise.fdId is not null");
			taskInfo.setParameter("fdPersonId", fdPerson.getFdId());
			List valueList = kmSuperviseTaskService.findList(taskInfo);
			if (valueList != null && valueList.size() > 0) {
				whereBlock = StringUtil.linkString(whereBlock, " and ", HQLUtil.buildLogicIN("kmSuperviseMain.fdId", valueList));
				whereBlock = StringUtil.linkString(whereBlock, " and ", "kmSuperviseMain.docStatus in ('30','40','50','60')");
			} else {
				// No matching task ids. The always-false clause makes the query return nothing
				// instead of dropping the id filter and returning every item.
				whereBlock = StringUtil.linkString(whereBlock, " and ", "1 = 2");
			}
		} else {
			HQLInfo taskInfo = new HQLInfo();
			taskInfo.setSelectBlock("kmSuperviseTask.fdSupervise.fdId");
			taskInfo.setWhereBlock("kmSuperviseTask.fdSponsor.fdId=:fdPersonId and kmSuperviseTask.fdSupervise.fdId is not null");
			taskInfo.setParameter("fdPersonId", fdPerson.getFdId());
			List valueList = kmSuperviseTaskService.findList(taskInfo);
			if (valueList != null && valueList.size() > 0) {
				whereBlock = StringUtil.linkString(whereBlock, " and ", HQLUtil.buildLogicIN("kmSuperviseMain.fdId", valueList));
				whereBlock = StringUtil.linkString(whereBlock, " and ", "kmSuperviseMain.docStatus in ('30','40','50','60')");
			} else {
				whereBlock = StringUtil.linkString(whereBlock, " and ", "1 = 2");
			}
		}
		// A null fdChangeFlag counts the same as false.
		whereBlock = StringUtil.linkString(whereBlock, " and ", "(kmSuperviseMain.fdChangeFlag=:fdChangeFlag or kmSuperviseMain.fdChangeFlag is null)");
		hqlInfo.setParameter("fdChangeFlag", Boolean.FALSE);
		whereBlock = StringUtil.linkString(whereBlock, " and ", " kmSuperviseMain.fdIsNew =:fdIsNew ");
		hqlInfo.setParameter("fdIsNew", Boolean.TRUE);
		hqlInfo.setWhereBlock(whereBlock);
		if (hqlInfo.getCheckParam(SysAuthConstant.CheckType.AllCheck) == null) {
			hqlInfo.setCheckParam(SysAuthConstant.CheckType.AllCheck, SysAuthConstant.AllCheck.DEFAULT);
		}
		// Ordered by fdStatus here, while the other lists order by start time.
		hqlInfo.setOrderBy("kmSuperviseMain.fdStatus asc");
		List<KmSuperviseMain> rtnList = findList(hqlInfo);
		return rtnList;
	}

	/**
	 * Items where the user's liaison units are among a task's other units, or where the user is in
	 * the task's fdOUnits. Ids from both queries are merged into one list.
	 */
	public List<KmSuperviseMain> findMySup() throws Exception {
		List mainList = new ArrayList();
		HQLInfo hqlInfo = new HQLInfo();
		String whereBlock = hqlInfo.getWhereBlock();
		SysOrgPerson fdPerson = UserUtil.getUser();
		//先查归口部门部门办理人所在部门对应的督办id
		HQLInfo unitInfo = new HQLInfo();
		unitInfo.setSelectBlock("kmImissiveUnit.fdId");
		unitInfo.setWhereBlock("kmImissiveUnit.fdSuperViseLiaison.fdId=:fdPersonId");
		unitInfo.setParameter("fdPersonId", fdPerson.getFdId());
		List unitList = kmImissiveUnitService.findList(unitInfo);
		if (unitList != null && unitList.size() > 0) {
			HQLInfo taskInfo = new HQLInfo();
			taskInfo.setSelectBlock("kmSuperviseTask.fdSupervise.fdId");
			// This query takes no person parameter. The person is applied only through the liaison
			// unit ids.
			taskInfo.setWhereBlock(HQLUtil.buildLogicIN("kmSuperviseTask.fdOtherUnits.fdId", unitList) + " and kmSuperviseTask.fdSupervise.fdId is not null");
			List valueList = kmSuperviseTaskService.findList(taskInfo);
			if (valueList != null && valueList.size() > 0) {
				mainList.addAll(valueList);
			}
		} 
		//再查其他承办部门对应的督办id
		HQLInfo taskInfo = new HQLInfo();
		// Only this query is distinct. A repeated id from the first query is harmless inside the
		// IN list.
		taskInfo.setSelectBlock("distinct kmSuperviseTask.fdSupervise.fdId");
		taskInfo.setWhereBlock("kmSuperviseTask.fdOUnits.fdId =:fdPersonId and kmSuperviseTask.fdSupervise.fdId is not null");
		taskInfo.setParameter("fdPersonId", fdPerson.getFdId());
		List valueList = kmSuperviseTaskService.findList(taskInfo);
		if (valueList != null && valueList.size() > 0) {
			mainList.addAll(valueList);
		}
		if(!ArrayUtil.isEmpty(mainList)) {
			whereBlock = StringUtil.linkString(whereBlock, " and ", HQLUtil.buildLogicIN("kmSuperviseMain.fdId", mainList));
		}else {
			// With no ids, the always-false clause empties the result rather than removing the id
			// filter.
			whereBlock = StringUtil.linkString(whereBlock, " and ", "1 = 2");
		}
		// The status filter is added whether or not any ids were found.
		whereBlock = StringUtil.linkString(whereBlock, " and ", "kmSuperviseMain.docStatus in ('30','40','50','60')");
		whereBlock = StringUtil.linkString(whereBlock, " and ", "(kmSuperviseMain.fdChangeFlag=:fdChangeFlag or kmSuperviseMain.fdChangeFlag is null)");
		hqlInfo.setParameter("fdChangeFlag", Boolean.FALSE);
		whereBlock = StringUtil.linkString(whereBlock, " and ", " kmSuperviseMain.fdIsNew =:fdIsNew ");
		hqlInfo.setParameter("fdIsNew", Boolean.TRUE);
		hqlInfo.setWhereBlock(whereBlock);
		if (hqlInfo.getCheckParam(SysAuthConstant.CheckType.AllCheck) == null) {
			hqlInfo.setCheckParam(SysAuthConstant.CheckType.AllCheck, SysAuthConstant.AllCheck.DEFAULT);
		}
		hqlInfo.setOrderBy("kmSuperviseMain.fdStatus asc");
		List<KmSuperviseMain> rtnList = findList(hqlInfo);
		return rtnList;
	}

    /**
     * Items that the current user leads (fdLeads or fdOtherLeads) and that carry at least one
     * concern, kept only when the concerning person is also a lead of that item. Status '60' is
     * not included here, unlike the other lists.
     */
    public List<KmSuperviseMain> findLeadConcern() throws Exception {
		String hql1 = "select distinct concern from com.selnotix.kmss.km.supervise.model.KmSuperviseMain main ,com.selnotix.kmss.km.supervise.model.KmSuperviseConcern concern "
				+ " left join main.fdLeads fdLeads left join main.fdOtherLeads fdOtherLeads  where main.fdId = concern.fdSupervise.fdId and main.fdIsNew =:fdIsNew and main.docStatus in ('30','40','50') and (fdLeads.fdId in (:orgIds) or fdOtherLeads.fdId in (:orgIds))";
		Query query1 = getBaseDao().getHibernateSession().createQuery(hql1);
		query1.setParameter("fdIsNew", Boolean.TRUE);
		// One parameter list covers both uses of :orgIds in the query.
		query1.setParameterList("orgIds", UserUtil.getKMSSUser().getUserAuthInfo().getAuthOrgIds());
		List<KmSuperviseConcern> list = query1.list();
		List<KmSuperviseMain> rtnList = new ArrayList();
		for (KmSuperviseConcern concern : list) {
			KmSuperviseMain main = concern.getFdSupervise();
			List<SysOrgElement> leads = main.getFdLeads();
			List<SysOrgElement> otherLeads = main.getFdOtherLeads();
			// The query checks the current user. This check is on the person who raised the
			// concern.
			if (leads.contains(concern.getFdPerson()) || otherLeads.contains(concern.getFdPerson())) {
				// Several concerns can point to the same item, so each item is added only once.
				if (!rtnList.contains(main)) {
					rtnList.add(main);
				}
			}
		}
		// Sorted by ascending start time. Every item reaching this sort needs a non-null start
		// time, because compareTo is called on it directly.
		Collections.sort(rtnList, new Comparator<KmSuperviseMain>() {
			@Override
			public int compare(KmSuperviseMain o1, KmSuperviseMain o2) {
				Date temp1 = o1.getFdStartTime();
				Date temp2 = o2.getFdStartTime();
				int flag = temp1.compareTo(temp2);
				return flag;
			}
		});
		return rtnList;
	}

    /**
     * Current, unchanged items created by the current user, newest start time first.
     */
    public List<KmSuperviseMain> findMyCreate() throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		String whereBlock = hqlInfo.getWhereBlock();
		whereBlock = StringUtil.linkString(whereBlock, " and ", "kmSuperviseMain.fdIsNew =:fdIsNew ");
		whereBlock = StringUtil.linkString(whereBlock, " and ", "(kmSuperviseMain.fdChangeFlag=:fdChangeFlag or kmSuperviseMain.fdChangeFlag is null)");
		whereBlock = StringUtil.linkString(whereBlock, " and ", "kmSuperviseMain.docCreator.fdId=:docCreatorId");
		hqlInfo.setParameter("docCreatorId", UserUtil.getKMSSUser().getUserId());
		hqlInfo.setParameter("fdChangeFlag", Boolean.FALSE);
		hqlInfo.setParameter("fdIsNew", Boolean.TRUE);
		hqlInfo.setWhereBlock(whereBlock);
		if (hqlInfo.getCheckParam(SysAuthConstant.CheckType.AllCheck) == null) {
			hqlInfo.setCheckParam(SysAuthConstant.CheckType.AllCheck, SysAuthConstant.AllCheck.DEFAULT);
		}
		hqlInfo.setOrderBy("kmSuperviseMain.fdStartTime desc");
		List<KmSuperviseMain> rtnList = findList(hqlInfo);
		return rtnList;
	}

	/**
	 * Items the current user has registered a concern on.
	 */
	@Override
	public java.util.List<KmSuperviseMain> findMyConcern() throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		String whereBlock = hqlInfo.getWhereBlock();
		// The bean looked up here is used in this method instead of the injected field.
		IKmSuperviseConcernService kmSuperviseConcernService = (IKmSuperviseConcernService) SpringBeanUtil.getBean("kmSuperviseConcernService");
		HQLInfo concernInfo = new HQLInfo();
		concernInfo.setSelectBlock("kmSuperviseConcern.fdSupervise.fdId");
		concernInfo.setWhereBlock("kmSuperviseConcern.fdPerson=:fdPerson");
		concernInfo.setParameter("fdPerson", UserUtil.getUser());
		List valueList = kmSuperviseConcernService.findList(concernInfo);
		if (valueList != null && valueList.size() > 0) {
			whereBlock = StringUtil.linkString(whereBlock, " and ", HQLUtil.buildLogicIN("kmSuperviseMain.fdId", valueList));
			whereBlock = StringUtil.linkString(whereBlock, " and ", "(kmSuperviseMain.fdChangeFlag=:fdChangeFlag or kmSuperviseMain.fdChangeFlag is null)");
			// fdChangeFlag is bound only in this branch. The else branch already yields no rows.
			hqlInfo.setParameter("fdChangeFlag", Boolean.FALSE);
		} else {
			whereBlock = StringUtil.linkString(whereBlock, " and ", "1 = 2");
		}
		whereBlock = StringUtil.linkString(whereBlock, " and ", " kmSuperviseMain.fdIsNew =:fdIsNew ");
		hqlInfo.setParameter("fdIsNew", Boolean.TRUE);
		hqlInfo.setWhereBlock(whereBlock);
		if (hqlInfo.getCheckParam(SysAuthConstant.CheckType.AllCheck) == null) {
			hqlInfo.setCheckParam(SysAuthConstant.CheckType.AllCheck, SysAuthConstant.AllCheck.DEFAULT);
		}
		hqlInfo.setOrderBy("kmSuperviseMain.fdStartTime desc");
		List<KmSuperviseMain> rtnList = findList(hqlInfo);
		return rtnList;
	}

    /**
     * Items where the current user is a lead or other lead, limited to the listed statuses.
     */
    public List<KmSuperviseMain> findMyManage() throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		String whereBlock = hqlInfo.getWhereBlock();
		hqlInfo.setJoinBlock(" left join kmSuperviseMain.fdLeads fdLeads left join kmSuperviseMain.fdOtherLeads fdOtherLeads");
		whereBlock = StringUtil.linkString(whereBlock, " and ", "(fdLeads.fdId=:fdPersonId or fdOtherLeads=:fdPersonId)");
		hqlInfo.setParameter("fdPersonId", UserUtil.getUser().getFdId());
		whereBlock = StringUtil.linkString(whereBlock, " and ", "(kmSuperviseMain.fdChangeFlag=:fdChangeFlag or kmSuperviseMain.fdChangeFlag is null)");
		hqlInfo.setParameter("fdChangeFlag", Boolean.FALSE);
		whereBlock = StringUtil.linkString(whereBlock, " and ", " kmSuperviseMain.fdIsNew =:fdIsNew  and kmSuperviseMain.docStatus in ('30','40','50','60')");
		hqlInfo.setParameter("fdIsNew", Boolean.TRUE);
		hqlInfo.setWhereBlock(whereBlock);
		if (hqlInfo.getCheckParam(SysAuthConstant.CheckType.AllCheck) == null) {
			hqlInfo.setCheckParam(SysAuthConstant.CheckType.AllCheck, SysAuthConstant.AllCheck.DEFAULT);
		}
		hqlInfo.setOrderBy("kmSuperviseMain.fdStartTime desc");
		List<KmSuperviseMain> rtnList = findList(hqlInfo);
		return rtnList;
	}

    /**
     * Every current, unchanged item in the listed statuses. No per-user condition applies beyond
     * the authorization check.
     */
    public List<KmSuperviseMain> findAll() throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		String whereBlock = hqlInfo.getWhereBlock();
		whereBlock = StringUtil.linkString(whereBlock, " and ", "kmSuperviseMain.fdIsNew =:fdIsNew and kmSuperviseMain.docStatus in ('30','40','50','60')");
		whereBlock = StringUtil.linkString(whereBlock, " and ", "(kmSuperviseMain.fdChangeFlag=:fdChangeFlag or kmSuperviseMain.fdChangeFlag is null)");
		hqlInfo.setParameter("fdChangeFlag", Boolean.FALSE);
		hqlInfo.setParameter("fdIsNew", Boolean.TRUE);
		hqlInfo.setWhereBlock(whereBlock);
		hqlInfo.setOrderBy("kmSuperviseMain.fdStartTime desc");
		if (hqlInfo.getCheckParam(SysAuthConstant.CheckType.AllCheck) == null) {
			hqlInfo.setCheckParam(SysAuthConstant.CheckType.AllCheck, SysAuthConstant.AllCheck.DEFAULT);
		}
		List<KmSuperviseMain> lists = findList(hqlInfo);
		return lists;
	}



	/**
	 * Returns a one-element array holding the counts for the requested tab. For an fdType not
	 * listed here, the null obj is what gets added.
	 */
	@Override
	public JSONArray getItemTab(String fdType) throws Exception {
		JSONArray rtnArray = new JSONArray();
		JSONObject obj = null;
		if ("myCharge".equals(fdType)) {
			obj = getMyChargeItemTab();
		} else if ("myUndertake".equals(fdType)) {
			obj = getMyUndertakeItemTab();
		} else if ("leadConcern".equals(fdType)) {
			obj = getLeadConcernItemTab();
		} else if ("myManage".equals(fdType)) {
			obj = getMyManageItemTab();
		} else if ("myConcern".equals(fdType)) {
			obj = getMyConcernItemTab();
		}
		// Exactly one element is added in every case.
		rtnArray.add(obj);
		return rtnArray;
	}


	private JSONObject getMyConcernItemTab() throws Exception {
		JSONObject obj = new JSONObject();
		List<KmSuperviseMain> allLists = findMyConcern();
		obj.put("allCount", allLists.size());
		obj.put("soonDelayCount", getSoonDelay(allLists).size());
		obj.put("delayCount", getDelay(allLists).size());
		obj.put("leadConcernCount", getLeadConcern(allLists).size());
		return obj;
	}

	private JSONObject getMyManageItemTab() throws Exception {
		JSONObject obj = new JSONObject();
		List<KmSuperviseMain> allLists = findMyManage();
		obj.put("allCount", allLists.size());
		obj.put("soonDelayCount", getSoonDelay(allLists).size());
		obj.put("delayCount", getDelay(allLists).size());
		obj.put("leadConcernCount", getLeadConcern(allLists).size());
		return obj;
	}

	/**
	 * This tab has no leadConcernCount key.
	 */
	private JSONObject getLeadConcernItemTab() throws Exception {
		JSONObject obj = new JSONObject();
		List<KmSuperviseMain> allLists = findLeadConcern();
		obj.put("allCount", allLists.size());
		obj.put("soonDelayCount", getSoonDelay(allLists).size());
		obj.put("delayCount", getDelay(allLists).size());
		return obj;
	}

	/**
	 * This tab uses its own keys (delayUndertakeCount, delayNotBackCount) in place of
	 * soonDelayCount and delayCount.
	 */
	private JSONObject getMyUndertakeItemTab() throws Exception {
		JSONObject obj = new JSONObject();
		List<KmSuperviseMain> allLists = findMyUndertake();
		obj.put("allCount", allLists.size());
		obj.put("delayUndertakeCount", getDealyUndertake(allLists).size());
		obj.put("delayNotBackCount", getDelayNotBack(allLists).size());
		obj.put("leadConcernCount", getLeadConcern(allLists).size());
		return obj;
	}

	
	/**
	 * Items with at least one task for which the current user has not reported back in that task's
	 * earliest back period.
	 */
	private List<KmSuperviseMain> getDealyUndertake(List<KmSuperviseMain> allLists) throws Exception {
		List<KmSuperviseMain> rtnList = new ArrayList();
		for (KmSuperviseMain main : allLists) {
			String backType = main.getFdBackType();
			List<KmSuperviseTask> tasks = main.getFdSuperviseTask();
			for (KmSuperviseTask task : tasks) {
				// The back period is derived from the task's planned start and end and the item's
				// back type. It is then turned into a period id for the lookup.
				Calendar cal = KmSuperviseUtil.getEarlyBackDay(task.getFdPlanStartTime(), task.getFdPlanEndTime(), backType);
				String fdBackPeriod = CycleDateUtil.getPeriodId(backType, cal);
				boolean isBack = getKmSuperviseBackService().isBack(UserUtil.getUser().getFdId(), task.getFdId(), fdBackPeriod);
				if (!isBack) {
					rtnList.add(main);
					// One unreported task is enough, so the item is not added twice.
					break;
				}
			}
		}
		return rtnList;
	}

	private JSONObject getMyChargeItemTab() throws Exception {
		JSONObject obj = new JSONObject();
		List<KmSuperviseMain> allLists = findMyCharge();
		obj.put("allCount", allLists.size());
		obj.put("soonDelayCount", getSoonDelay(allLists).size());
		obj.put("delayCount", getDelay(allLists).size());
		obj.put("leadConcernCount", getLeadConcern(allLists).size());
		return obj;
	}

	/**
	 * Keeps the items that have a concern raised by one of their own leads or other leads. Each
	 * item costs one concern lookup.
	 */
	private List<KmSuperviseMain> getLeadConcern(List<KmSuperviseMain> allLists) throws Exception  {
		List<KmSuperviseMain> rtnList = new ArrayList();
		for (KmSuperviseMain main : allLists) {
			List<SysOrgElement> leads = main.getFdLeads();
			List<SysOrgElement> otherLeads = main.getFdOtherLeads();
			List<KmSuperviseConcern> concerns = kmSuperviseConcernService.findConcernBySuperviseId(main.getFdId());
			for (KmSuperviseConcern concern : concerns) {
				// The contains check keeps an item from being added once per matching concern.
				if (leads.contains(concern.getFdPerson()) || otherLeads.contains(concern.getFdPerson())) {
					if (!rtnList.contains(main)) {
						rtnList.add(main);
					}
				}
			}
		}
		return rtnList;
	}

	/**
	 * Ids of all items (from findAll) that carry a concern from one of their own leads or other
	 * leads.
	 */
	@Override
	public List<String> getLeadConcernIds() throws Exception {
		List<String> rtnList = new ArrayList();
		List<KmSuperviseMain> allLists = findAll();
		for (KmSuperviseMain main : allLists) {
			List<SysOrgElement> leads = main.getFdLeads();
			List<SysOrgElement> otherLeads = main.getFdOtherLeads();
			List<KmSuperviseConcern> concerns = kmSuperviseConcernService.findConcernBySuperviseId(main.getFdId());
			for (KmSuperviseConcern concern : concerns) {
				if (leads.contains(concern.getFdPerson()) || otherLeads.contains(concern.getFdPerson())) {
					if (!rtnList.contains(main.getFdId())) {
						rtnList.add(main.getFdId());
						// The id is recorded, so the remaining concerns of this item need not be
						// checked.
						break;
					}
				}
			}
		}
		return rtnList;
	}

}
