/*
 * Saves department integral filters together with one computed count per selected department. Both
 * add and update convert the form to a model and split the form's semicolon-separated department
 * ids. For each id they call createDeptCountList, which sums the month reports in the filter's
 * time range, skipping the configured special person ids. Each count points back to the filter and
 * sits in its fdDeptCountList. The filter's time unit and its start and end fields must be set
 * before the counts are built.
 */
package com.selnotix.kmss.kms.integral.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.kms.integral.forms.KmsIntegralDeptFilterForm;
import com.selnotix.kmss.kms.integral.model.KmsIntegralConfig;
import com.selnotix.kmss.kms.integral.model.KmsIntegralDeptCount;
import com.selnotix.kmss.kms.integral.model.KmsIntegralDeptFilter;
import com.selnotix.kmss.kms.integral.model.KmsIntegralMonthReport;
import com.selnotix.kmss.kms.integral.service.IKmsIntegralDeptFilterService;
import com.selnotix.kmss.kms.integral.service.IKmsIntegralMonthReportService;
import com.selnotix.kmss.kms.integral.util.KmsIntegralUtil;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.service.ISysOrgElementService;
import com.selnotix.kmss.util.AutoArrayList;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import edu.emory.mathcs.backport.java.util.Arrays;

import java.util.Date;
import java.util.List;

public class KmsIntegralDeptFilterServiceImp extends BaseServiceImp implements IKmsIntegralDeptFilterService {
	 private ISysOrgElementService sysOrgElementService = null;
	 private IKmsIntegralMonthReportService kmsIntegralMonthReportService;
	public void setSysOrgElementService(ISysOrgElementService sysOrgElementService) {
			this.sysOrgElementService = sysOrgElementService;
	}
	
	public void setKmsIntegralMonthReportService(
			IKmsIntegralMonthReportService kmsIntegralMonthReportService) {
		this.kmsIntegralMonthReportService = kmsIntegralMonthReportService;
	}

	@Override
	public String add(IExtendForm form, RequestContext requestContext) throws Exception {
			KmsIntegralDeptFilterForm kmsIntegralDeptFilterForm = (KmsIntegralDeptFilterForm) form;// 需要保存的对象
			IBaseModel model = convertFormToModel(form, null, requestContext);
			KmsIntegralDeptFilter kmsIntegralDeptFilter = (KmsIntegralDeptFilter) model;
			// Counts are built into this list and attached to the filter before the save.
			List<KmsIntegralDeptCount> fdDeptCountList = new AutoArrayList(KmsIntegralDeptCount.class);
			List orglist = Arrays.asList(kmsIntegralDeptFilterForm.getFdDeptIds().split(";"));
			List filterOrgIds = getFdSpecialIds();
			for (int i = 0; i < orglist.size(); i++) {
				createDeptCountList(kmsIntegralDeptFilter,orglist.get(i).toString(),fdDeptCountList,filterOrgIds);
			}
			kmsIntegralDeptFilter.setFdDeptCountList(fdDeptCountList);
			kmsIntegralDeptFilter.setFdCreator(UserUtil.getUser());
			kmsIntegralDeptFilter.setDocCreateTime(new Date());
			kmsIntegralDeptFilter.setDocAlterTime(new Date());
			return add(model);
	}
	
	/**
	 * Returns the ids from the config's special-ids setting, split on ";", or null when that
	 * setting is empty; a null list tells createDeptCountList to leave out the not-in clause.
	 */
	private List<String> getFdSpecialIds() throws Exception{
		KmsIntegralConfig config = new KmsIntegralConfig(true);
		String fdSpecialIds = config.getIntegralFdSpecialIds();
		List filterOrgIds = null;
		if(StringUtil.isNotNull(fdSpecialIds)){
			filterOrgIds = Arrays.asList(fdSpecialIds.split(";"));
		}
		return filterOrgIds;
	}

	@Override
	public void update(IExtendForm form, RequestContext requestContext) throws Exception {
			KmsIntegralDeptFilterForm kmsIntegralDeptFilterForm = (KmsIntegralDeptFilterForm) form;// 需要保存的对象
			IBaseModel model = convertFormToModel(form, null, requestContext);
			KmsIntegralDeptFilter kmsIntegralDeptFilter = (KmsIntegralDeptFilter) model;
			//删除对象列表
			List<KmsIntegralDeptCount> deptCountList = kmsIntegralDeptFilter.getFdDeptCountList();
			// The model's existing list is emptied and refilled in place, so the same list object
			// stays attached to the filter while the old counts are replaced by freshly computed
			// ones.
			deptCountList.clear();
			List orglist = Arrays.asList(kmsIntegralDeptFilterForm.getFdDeptIds().split(";"));
			List filterOrgIds = getFdSpecialIds();
			for (int i = 0; i < orglist.size(); i++) {
				createDeptCountList(kmsIntegralDeptFilter,orglist.get(i).toString(),deptCountList,filterOrgIds);
			}
			//重新添加list
			kmsIntegralDeptFilter.setFdDeptCountList(deptCountList);
			// Unlike add, update sets only the alter time.
			kmsIntegralDeptFilter.setDocAlterTime(new Date());
			super.update(model);
	}
	
	/**
	 * Builds one KmsIntegralDeptCount for fdDeptId and appends it to deptCountList, so a
	 * department id listed twice gets two counts.
	 */
	public void createDeptCountList(KmsIntegralDeptFilter kmsIntegralDeptFilter,String fdDeptId,List<KmsIntegralDeptCount> deptCountList,List<String> filterOrgIds) throws Exception{
			// fdTimeUnit "1" reads the month range and "3" reads the year range; for any other
			// value both bounds stay 0, so only reports with fdMonth 0 fall in range.
			String fdtype = kmsIntegralDeptFilter.getFdTimeUnit().toString();
			Long fdCountStartTime = 0L;
			Long fdCountEndTime = 0L;
			if ("1".equals(fdtype)) {
				fdCountStartTime = KmsIntegralUtil.getIntMonthDate(kmsIntegralDeptFilter
						.getMonthStartTime().toString());
				fdCountEndTime = KmsIntegralUtil.getIntMonthDate(kmsIntegralDeptFilter.getMonthEndTime()
						.toString());
			} else if ("3".equals(fdtype)) {
				fdCountStartTime = KmsIntegralUtil.getIntYearDate(kmsIntegralDeptFilter
						.getYearStartTime().toString());
				// The year-end bound is the converted end year plus 12, which widens the range by
				// 12 in fdMonth units.
				fdCountEndTime = KmsIntegralUtil.getIntYearDate(kmsIntegralDeptFilter.getYearEndTime()
						.toString()) + 12L;
			}
			//查询表达式
			HQLInfo hqlInfo = new HQLInfo();
			// Keeps reports whose fdMonth lies in the inclusive range and whose person's hierarchy
			// id contains the department id anywhere, since the parameter is wrapped in % on both
			// sides.
			hqlInfo.setWhereBlock("fdMonth>=:fdCountStartTime and fdMonth<=:fdCountEndTime and fdPerson.fdHierarchyId like(:fdCreateId)");
			hqlInfo.setParameter("fdCountStartTime", fdCountStartTime);
			hqlInfo.setParameter("fdCountEndTime", fdCountEndTime);
			hqlInfo.setParameter("fdCreateId","%"+fdDeptId +"%");
			// The not-in clause is added only when there is a non-null list of ids to exclude.
			if(filterOrgIds!=null){
			    hqlInfo.setWhereBlock(hqlInfo.getWhereBlock() + " and fdPerson.fdId not in(:filterOrgId)");
			    hqlInfo.setParameter("filterOrgId", filterOrgIds);
			}
			List<KmsIntegralMonthReport> kmsIntegralMonthReportList = kmsIntegralMonthReportService.findList(hqlInfo);
			KmsIntegralDeptCount kmsIntegralDeptCount = new KmsIntegralDeptCount();
			// Each of the six score and riches values is summed onto the initial values of the
			// fresh count.
			for(KmsIntegralMonthReport k : kmsIntegralMonthReportList) {
				kmsIntegralDeptCount.setFdDocScore(kmsIntegralDeptCount.getFdDocScore() + k.getFdDocScore());
				kmsIntegralDeptCount.setFdDocRiches(kmsIntegralDeptCount.getFdDocRiches() + k.getFdDocRiches());
				kmsIntegralDeptCount.setFdExpScore(kmsIntegralDeptCount.getFdExpScore() + k.getFdExpScore());
				kmsIntegralDeptCount.setFdExpRiches(kmsIntegralDeptCount.getFdExpRiches() + k.getFdExpRiches());
				kmsIntegralDeptCount.setFdOtherScore(kmsIntegralDeptCount.getFdOtherScore() + k.getFdOtherScore());
				kmsIntegralDeptCount.setFdOtherRiches(kmsIntegralDeptCount.getFdOtherRiches() + k.getFdOtherRiches());
			}
			// Each total adds the three parts; for example, doc 8, exp 2 and other 2 give a total
			// score of 12.
			kmsIntegralDeptCount.setFdTotalScore(kmsIntegralDeptCount.getFdDocScore() + kmsIntegralDeptCount.getFdExpScore() + kmsIntegralDeptCount.getFdOtherScore());
			kmsIntegralDeptCount.setFdTotalRiches(kmsIntegralDeptCount.getFdDocRiches() + kmsIntegralDeptCount.getFdExpRiches() + kmsIntegralDeptCount.getFdOtherRiches());
			// The department is loaded by the given id, and the count is linked back to the filter
			// before it joins the list.
			SysOrgElement sysOrgElement = (SysOrgElement) sysOrgElementService.findByPrimaryKey(fdDeptId);
			kmsIntegralDeptCount.setFdDept(sysOrgElement);
			kmsIntegralDeptCount.setFdDeptFilter(kmsIntegralDeptFilter);
			deptCountList.add(kmsIntegralDeptCount);
	}
}
