/*
 * Builds and saves a question-and-answer statistics snapshot for each department. add and update
 * convert the form into a filter model and call createDeptCountList. That method maps the chosen
 * month or year range to integer docDate bounds and queries the injected per-month count service
 * once for each semicolon-separated department id, matching it against the creator's hierarchy id.
 * It totals the post, topic and best-answer counts, derives a solve rate, and attaches one count
 * row per department to the filter before it is persisted.
 */
package com.selnotix.kmss.kms.evaluate.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.kms.evaluate.forms.KmsEvaluateAskDeptFilterForm;
import com.selnotix.kmss.kms.evaluate.model.KmsEvaluateAskDeptCount;
import com.selnotix.kmss.kms.evaluate.model.KmsEvaluateAskDeptFilter;
import com.selnotix.kmss.kms.evaluate.model.KmsEvaluateAskPMCount;
import com.selnotix.kmss.kms.evaluate.service.IKmsEvaluateAskDeptFilterService;
import com.selnotix.kmss.kms.evaluate.service.IKmsEvaluateAskPMCountService;
import com.selnotix.kmss.kms.evaluate.util.KmsEvaluateUtil;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.UserUtil;

import edu.emory.mathcs.backport.java.util.Arrays;

import java.util.Date;
import java.util.List;

/**
 * 知识评估  部门维度统计清单 接口实现
 * 
 */
public class KmsEvaluateAskDeptFilterServiceImp extends BaseServiceImp
		implements IKmsEvaluateAskDeptFilterService {
	/**
	 * Set through the setter below. createDeptCountList calls it once per department, so add and
	 * update depend on it being injected first.
	 */
	private IKmsEvaluateAskPMCountService kmsEvaluateAskPMCountService;

    public void setKmsEvaluateAskPMCountService(
			IKmsEvaluateAskPMCountService kmsEvaluateAskPMCountService) {
		this.kmsEvaluateAskPMCountService = kmsEvaluateAskPMCountService;
	}

	@Override
	public String add(IExtendForm form, RequestContext requestContext) throws Exception {
		IBaseModel model = convertFormToModel(form, null, requestContext);
		KmsEvaluateAskDeptFilter kmsEvaluateAskDeptFilter = (KmsEvaluateAskDeptFilter) model;
		// The department rows are filled into the model's own list before creator and timestamps
		// are set and the model is saved.
		createDeptCountList(kmsEvaluateAskDeptFilter, form, kmsEvaluateAskDeptFilter.getFdAskDeptCountList());
		kmsEvaluateAskDeptFilter.setFdCreator(UserUtil.getUser());
		kmsEvaluateAskDeptFilter.setFdCreateTime(new Date());
		kmsEvaluateAskDeptFilter.setFdAlterTime(new Date());
		return add(model);
	}

	@Override
	public void update(IExtendForm form, RequestContext requestContext) throws Exception {
		IBaseModel model = convertFormToModel(form, null, requestContext);
		KmsEvaluateAskDeptFilter kmsEvaluateAskDeptFilter = (KmsEvaluateAskDeptFilter) model;
		List<KmsEvaluateAskDeptCount> askDeptCountList = kmsEvaluateAskDeptFilter.getFdAskDeptCountList();
		// Clearing the existing list in place drops the rows from the last save. The refilled list
		// stays the same instance held by the model.
		askDeptCountList.clear();
		createDeptCountList(kmsEvaluateAskDeptFilter, form, askDeptCountList);
		kmsEvaluateAskDeptFilter.setFdAlterTime(new Date());
		update(model);
	}

	@Override
	public void createDeptCountList(KmsEvaluateAskDeptFilter kmsEvaluateAskDeptFilter, IExtendForm form,
			List<KmsEvaluateAskDeptCount> askAskDeptCountList) throws Exception{
		// Only "1" (month) and "3" (year) set the bounds. Any other time unit leaves both bounds
		// at 0.
		String fdtype = kmsEvaluateAskDeptFilter.getFdTimeUnit().toString();
	    Integer fdCountStartTime=0 ;
	    Integer fdCountEndTime=0 ;
		if ("1".equals(fdtype)) {//按月
            fdCountStartTime=KmsEvaluateUtil.getIntMonthDate(kmsEvaluateAskDeptFilter.getMonthStartTime().toString());
            fdCountEndTime = KmsEvaluateUtil.getIntMonthDate(kmsEvaluateAskDeptFilter.getMonthEndTime().toString());
		}else if ("3".equals(fdtype)) {//按年
			fdCountStartTime=KmsEvaluateUtil.getIntYearDate(kmsEvaluateAskDeptFilter.getYearStartTime().toString());
			// For the year unit, 12 is added to the converted end year before it serves as the
			// inclusive upper bound.
			fdCountEndTime=KmsEvaluateUtil.getIntYearDate(kmsEvaluateAskDeptFilter.getYearEndTime().toString())+12;
		}
		//按日期和部门统计
		HQLInfo hqlInfo = new HQLInfo();
		// Matching here is on the creator's hierarchy id, not on a category. The date bounds are
		// set once for all departments.
		hqlInfo.setWhereBlock("docDate>=:fdCountStartTime and docDate<=:fdCountEndTime and fdCreator.fdHierarchyId like(:fdCreateId)");
		hqlInfo.setParameter("fdCountStartTime", fdCountStartTime);
		hqlInfo.setParameter("fdCountEndTime", fdCountEndTime);
		// Each entry of the semicolon-separated id string becomes one department row, in the order
		// given.
		List orglist =   Arrays.asList(((KmsEvaluateAskDeptFilterForm) form).getFdDeptIds().split(";"));
		KmsEvaluateAskDeptCount kmsEvaluateAskDeptCount =null;
		SysOrgElement sysOrgElement =null;
		for (int i = 0; i < orglist.size(); i++) {
			kmsEvaluateAskDeptCount = new KmsEvaluateAskDeptCount();
			// The %id% pattern is reset on each pass of the shared HQLInfo. It matches any record
			// whose creator hierarchy id contains the department id.
			hqlInfo.setParameter("fdCreateId", new StringBuilder("%").append(orglist.get(i).toString()).append("%").toString());
			/**
			 * 获取按月份记录查出的各部门统计
			 */
			List<KmsEvaluateAskPMCount> kmsEvaluateAskPMCountList= kmsEvaluateAskPMCountService.findList(hqlInfo);
			//累加最终结果留作参考
			for (KmsEvaluateAskPMCount k : kmsEvaluateAskPMCountList) {
				// The totals accumulate over all monthly records found for this department. For
				// example, topic counts of 4 and 6 give 10.
				kmsEvaluateAskDeptCount.setFdPostCount(k.getFdPostCount()+kmsEvaluateAskDeptCount.getFdPostCount());//累计跟帖数
				kmsEvaluateAskDeptCount.setFdTopicCount(k.getFdTopicCount()+kmsEvaluateAskDeptCount.getFdTopicCount());//累计有效提问数
				kmsEvaluateAskDeptCount.setFdBestAnswerCount(k.getFdBestAnswerCount()+kmsEvaluateAskDeptCount.getFdBestAnswerCount());//累计最佳答案
			}
			//最终解决率
			if (kmsEvaluateAskDeptCount.getFdTopicCount() > 0) {//问题数不为0
				// Best answers above topics cap the rate at 100. For example, 12 best answers
				// against 10 topics gives 100.
				if (kmsEvaluateAskDeptCount.getFdBestAnswerCount() > kmsEvaluateAskDeptCount.getFdTopicCount()) {
				    kmsEvaluateAskDeptCount.setFdSolveRate(100f);  //最佳答案数大于问题数为100%
				} else {
				    kmsEvaluateAskDeptCount.setFdSolveRate(Math.round((Float.intBitsToFloat(kmsEvaluateAskDeptCount.getFdBestAnswerCount())/Float.intBitsToFloat(kmsEvaluateAskDeptCount.getFdTopicCount()))*100f)*100/100f);
				}
			} else {//无问题数
				// With zero topics, the rate is 100 only if some best answer exists. Otherwise it
				// is left unset.
				if (kmsEvaluateAskDeptCount.getFdBestAnswerCount()  > 0) {
					kmsEvaluateAskDeptCount.setFdSolveRate(100f);
				}
			}
			kmsEvaluateAskDeptCount.setFdAskDeptFilter(kmsEvaluateAskDeptFilter);
			// A new org element with only its id set is used as a reference to link the row to its
			// department.
			sysOrgElement = new SysOrgElement();
			sysOrgElement.setFdId(orglist.get(i).toString());
			kmsEvaluateAskDeptCount.setFdDept(sysOrgElement);
			// Each row references the filter and is appended to the list that was passed in. That
			// list is then set back on the filter.
			askAskDeptCountList.add(kmsEvaluateAskDeptCount);
		}
		kmsEvaluateAskDeptFilter.setFdAskDeptCountList(askAskDeptCountList);
	}
}
