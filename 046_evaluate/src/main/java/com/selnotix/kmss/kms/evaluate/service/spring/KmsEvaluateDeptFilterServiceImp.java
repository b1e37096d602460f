/*
 * Builds and saves department statistics filters. For each department id in the form, it sums the
 * person-month activity rows whose creator hierarchy id contains that id and whose docDate falls
 * in the filter's month or year range. Each sum becomes one KmsEvaluateDeptCount. add and update
 * both run createDeptCountList once per id against the same model's count list. add then stamps
 * the creator, create time and alter time. update refreshes only the alter time.
 */
package com.selnotix.kmss.kms.evaluate.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.kms.evaluate.forms.KmsEvaluateDeptFilterForm;
import com.selnotix.kmss.kms.evaluate.model.KmsEvaluateDeptCount;
import com.selnotix.kmss.kms.evaluate.model.KmsEvaluateDeptFilter;
import com.selnotix.kmss.kms.evaluate.model.KmsEvaluatePersonMonthCount;
import com.selnotix.kmss.kms.evaluate.service.IKmsEvaluateDeptFilterService;
import com.selnotix.kmss.kms.evaluate.service.IKmsEvaluatePersonMonthCountService;
import com.selnotix.kmss.kms.evaluate.util.KmsEvaluateUtil;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.service.ISysOrgElementService;
import com.selnotix.kmss.util.AutoArrayList;
import com.selnotix.kmss.util.UserUtil;

import edu.emory.mathcs.backport.java.util.Arrays;

import java.util.Date;
import java.util.List;

public class KmsEvaluateDeptFilterServiceImp extends BaseServiceImp implements
		IKmsEvaluateDeptFilterService {

	protected ISysOrgElementService sysOrgElementService = null;
	/**
	 * Both services are set through the setters below and must be present before any add or
	 * update, since createDeptCountList calls both.
	 */
	protected IKmsEvaluatePersonMonthCountService kmsEvaluatePersonMonthCountService;
	
	public void setSysOrgElementService(ISysOrgElementService sysOrgElementService) {
		this.sysOrgElementService = sysOrgElementService;
	}

	public void
			setKmsEvaluatePersonMonthCountService(IKmsEvaluatePersonMonthCountService kmsEvaluatePersonMonthCountService) {
		this.kmsEvaluatePersonMonthCountService = kmsEvaluatePersonMonthCountService;
	}

	/**
	 * 生成部门计数信息
	 */
	 @SuppressWarnings("unchecked")
	public void createDeptCountList(KmsEvaluateDeptFilter kmsEvaluateDeptFilter, String fdDeptId, List<KmsEvaluateDeptCount> deptCountList)throws Exception {
		// Time unit "1" reads the month bounds and "3" reads the year bounds. Any other value
		// leaves both bounds at 0, so the query matches only docDate 0.
		String fdtype= kmsEvaluateDeptFilter.getFdTimeUnit().toString();
		Integer fdCountStartTime=0,fdCountEndTime=0;
		if ("1".equals(fdtype)) {
			fdCountStartTime = KmsEvaluateUtil.getIntMonthDate(kmsEvaluateDeptFilter.getMonthStartTime().toString());
			fdCountEndTime = KmsEvaluateUtil.getIntMonthDate(kmsEvaluateDeptFilter.getMonthEndTime().toString());
		} else if ("3".equals(fdtype)) {
			fdCountStartTime = KmsEvaluateUtil.getIntYearDate(kmsEvaluateDeptFilter.getYearStartTime().toString());
			// The year end gets 12 added after conversion, so the upper bound lies 12 units past
			// the converted end year.
			fdCountEndTime = KmsEvaluateUtil.getIntYearDate(kmsEvaluateDeptFilter.getYearEndTime().toString()) + 12;
		}
		HQLInfo hqlInfo = new HQLInfo();
		// Both bounds are inclusive, so a one-month range with start equal to end still matches
		// that month.
		hqlInfo.setWhereBlock("docDate>=:fdCountStartTime and docDate<=:fdCountEndTime and fdCreator.fdHierarchyId like(:fdCreateId)");
		hqlInfo.setParameter("fdCountStartTime", fdCountStartTime);
		hqlInfo.setParameter("fdCountEndTime", fdCountEndTime);
		// The id is wrapped in % on both sides, so a creator matches when the id appears anywhere
		// in its hierarchy id, not just at the end.
		hqlInfo.setParameter("fdCreateId", "%" + fdDeptId + "%");
		List<KmsEvaluatePersonMonthCount> kmsEvaluatePersonMonthCountList=kmsEvaluatePersonMonthCountService.findList(hqlInfo);
		KmsEvaluateDeptCount kmsEvaluateDeptCount=new KmsEvaluateDeptCount();
		// Each of the six counters is added onto the same new object. Two rows with read counts 3
		// and 5 give a read count of 8. With no matching rows the object is still added, keeping
		// its initial counts.
		for (KmsEvaluatePersonMonthCount k : kmsEvaluatePersonMonthCountList) {
			kmsEvaluateDeptCount.setDocAddCount(k.getDocAddCount()+kmsEvaluateDeptCount.getDocAddCount());
			kmsEvaluateDeptCount.setDocDeleteCount(k.getDocDeleteCount()+kmsEvaluateDeptCount.getDocDeleteCount());
			kmsEvaluateDeptCount.setDocEvaluationCount(k.getDocEvaluationCount()+kmsEvaluateDeptCount.getDocEvaluationCount());
			kmsEvaluateDeptCount.setDocIntroduceCount(k.getDocIntroduceCount()+kmsEvaluateDeptCount.getDocIntroduceCount());
			kmsEvaluateDeptCount.setDocReadCount(k.getDocReadCount()+kmsEvaluateDeptCount.getDocReadCount());
			kmsEvaluateDeptCount.setDocUpdateCount(k.getDocUpdateCount()+kmsEvaluateDeptCount.getDocUpdateCount());
		}
		// The department is loaded by the raw id taken from the split string.
		SysOrgElement sysOrgElement=(SysOrgElement) sysOrgElementService.findByPrimaryKey(fdDeptId);
		kmsEvaluateDeptCount.setFdDept(sysOrgElement);
		kmsEvaluateDeptCount.setFdDeptFilter(kmsEvaluateDeptFilter);
		// Appends exactly one entry per call. A department id listed twice therefore yields two
		// identical entries.
		deptCountList.add(kmsEvaluateDeptCount);
	}

	/**
	 * Converts the form into a new filter model, fills a fresh list and hands the model to
	 * add(IBaseModel) so the creator and time stamps are applied.
	 */
	public String add(IExtendForm form, RequestContext requestContext)throws Exception {
		KmsEvaluateDeptFilterForm kmsEvaluateDeptFilterForm = (KmsEvaluateDeptFilterForm) form;
		IBaseModel model = convertFormToModel(form, null, requestContext);
		KmsEvaluateDeptFilter kmsEvaluateDeptFilter = (KmsEvaluateDeptFilter) model;
		List<KmsEvaluateDeptCount> fdDeptCountList = new AutoArrayList(KmsEvaluateDeptCount.class);
		// String.split drops trailing empty pieces, so "a;b;" gives two ids. An empty string still
		// gives one empty id, whose pattern "%%" matches every creator.
		List orglist=Arrays.asList(kmsEvaluateDeptFilterForm.getFdDeptIds().split(";"));
		for(int i=0;i<orglist.size();i++){
			createDeptCountList(kmsEvaluateDeptFilter, orglist.get(i).toString(),fdDeptCountList);
		}
		kmsEvaluateDeptFilter.setFdDeptCountList(fdDeptCountList);
		return add(model);
	
	}

	@Override
	public String add(IBaseModel modelObj) throws Exception {
		KmsEvaluateDeptFilter kmsEvaluateDeptFilter  = (KmsEvaluateDeptFilter) modelObj;
		kmsEvaluateDeptFilter.setFdCreator(UserUtil.getUser());
		kmsEvaluateDeptFilter.setFdCreateTime(new Date());
		kmsEvaluateDeptFilter.setFdAlterTime(new Date());
		return super.add(kmsEvaluateDeptFilter);
	}
	
	
	@SuppressWarnings("unchecked")
	@Override
	public void update(IExtendForm form, RequestContext requestContext)throws Exception {
		KmsEvaluateDeptFilterForm kmsEvaluateDeptFilterForm = (KmsEvaluateDeptFilterForm) form;
		IBaseModel model = convertFormToModel(form, null, requestContext);
		KmsEvaluateDeptFilter kmsEvaluateDeptFilter = (KmsEvaluateDeptFilter) model;
		List<KmsEvaluateDeptCount> deptCountList = kmsEvaluateDeptFilter.getFdDeptCountList();
		// The model's existing list is cleared and refilled in place rather than replaced, so the
		// same list instance stays on the model. Creator and create time are not touched on
		// update.
		deptCountList.clear();
		List orglist=Arrays.asList(kmsEvaluateDeptFilterForm.getFdDeptIds().split(";"));
		for(int i=0;i<orglist.size();i++){
			createDeptCountList(kmsEvaluateDeptFilter, orglist.get(i).toString(),deptCountList);
		}
		kmsEvaluateDeptFilter.setFdDeptCountList(deptCountList);
		kmsEvaluateDeptFilter.setFdAlterTime(new Date());
		super.update(model);
		
	}

}
