/*
 * Builds and saves a question-and-answer statistics snapshot for each category. add and update
 * convert the submitted form into a filter model and then call createDeptCountList. That method
 * turns the filter's time unit and range into integer docDate bounds and runs one query per
 * semicolon-separated category id through the injected monthly count service. For each category it
 * sums the post, topic and best-answer counts, works out a solve rate, and adds one count row to
 * the filter before the filter is persisted.
 */
package com.selnotix.kmss.kms.evaluate.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.kms.evaluate.forms.KmsEvaluateAskCFilterForm;
import com.selnotix.kmss.kms.evaluate.model.KmsEvaluateAskCCount;
import com.selnotix.kmss.kms.evaluate.model.KmsEvaluateAskCFilter;
import com.selnotix.kmss.kms.evaluate.model.KmsEvaluateAskCMCount;
import com.selnotix.kmss.kms.evaluate.service.IKmsEvaluateAskCFilterService;
import com.selnotix.kmss.kms.evaluate.service.IKmsEvaluateAskCMCountService;
import com.selnotix.kmss.kms.evaluate.util.KmsEvaluateUtil;
import com.selnotix.kmss.kms.log.model.KmsLogContextCategory;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;
import java.util.List;

/**
 * 知识评估  问答维度统计清单 接口实现
 * 
 */
public class KmsEvaluateAskCFilterServiceImp extends BaseServiceImp
		implements IKmsEvaluateAskCFilterService {
	/**
	 * Injected through the setter below. It must be set before add or update runs, because every
	 * category lookup in createDeptCountList goes through it.
	 */
	private IKmsEvaluateAskCMCountService kmsEvaluateAskCMCountService;
	public void setKmsEvaluateAskCMCountService(
            IKmsEvaluateAskCMCountService kmsEvaluateAskCMCountService) {
        this.kmsEvaluateAskCMCountService = kmsEvaluateAskCMCountService;
    }
	@Override
	public String add(IExtendForm form, RequestContext requestContext) throws Exception {
		IBaseModel model = convertFormToModel(form, null, requestContext);
		KmsEvaluateAskCFilter kmsEvaluateAskCFilter = (KmsEvaluateAskCFilter) model;
		// The counts are computed into the model's own list before the save, so the stored rows
		// reflect the monthly records that exist when the filter is created.
		createDeptCountList(kmsEvaluateAskCFilter, form, kmsEvaluateAskCFilter.getFdAskCCountList());
		kmsEvaluateAskCFilter.setFdCreator(UserUtil.getUser());
		kmsEvaluateAskCFilter.setFdCreateTime(new Date());
		kmsEvaluateAskCFilter.setFdAlterTime(new Date());
		return add(model);
	}

	@Override
	public void update(IExtendForm form, RequestContext requestContext) throws Exception {
		IBaseModel model = convertFormToModel(form, null, requestContext);
		KmsEvaluateAskCFilter kmsEvaluateAskCFilter = (KmsEvaluateAskCFilter) model;
		List<KmsEvaluateAskCCount> askCCountList = kmsEvaluateAskCFilter.getFdAskCCountList();
		// The model's existing list is emptied in place and refilled by createDeptCountList. Rows
		// from the previous save are therefore replaced rather than appended to, and the model
		// keeps the same list instance.
		askCCountList.clear();
		createDeptCountList(kmsEvaluateAskCFilter, form, askCCountList);
		kmsEvaluateAskCFilter.setFdAlterTime(new Date());
		update(model);
	}

	@Override
	public void createDeptCountList(KmsEvaluateAskCFilter kmsEvaluateAskCFilter, IExtendForm form,
									List<KmsEvaluateAskCCount> askCCountList) throws Exception{
		// Only time units "1" and "3" set the bounds. Any other value leaves both bounds at 0, so
		// the query matches only docDate 0.
		String fdtype = kmsEvaluateAskCFilter.getFdTimeUnit().toString();
	    Integer fdCountStartTime=0 ;
	    Integer fdCountEndTime=0 ;
	    String startDate =null;
	    String endDate =null;
	    if ("1".equals(fdtype)) {
	    		startDate = (String) KmsEvaluateUtil.getIntTimeForDate(fdtype, kmsEvaluateAskCFilter.getMonthStartTime().toString(), true, false);
	    		endDate = (String) KmsEvaluateUtil.getIntTimeForDate(fdtype, kmsEvaluateAskCFilter.getMonthEndTime().toString(), false, false);
            fdCountStartTime = KmsEvaluateUtil.getIntMonthDate(kmsEvaluateAskCFilter.getMonthStartTime().toString());
            fdCountEndTime = KmsEvaluateUtil.getIntMonthDate(kmsEvaluateAskCFilter.getMonthEndTime().toString());
		}else if ("3".equals(fdtype)) {
			startDate = (String) KmsEvaluateUtil.getIntTimeForDate(fdtype, kmsEvaluateAskCFilter.getYearStartTime().toString(), true, false);
			endDate = (String) KmsEvaluateUtil.getIntTimeForDate(fdtype, kmsEvaluateAskCFilter.getYearEndTime().toString(), false, false);
			fdCountStartTime=KmsEvaluateUtil.getIntYearDate(kmsEvaluateAskCFilter.getYearStartTime().toString());
			// The converted end year has 12 added to it before it is used as the inclusive upper
			// bound on docDate.
			fdCountEndTime=KmsEvaluateUtil.getIntYearDate(kmsEvaluateAskCFilter.getYearEndTime().toString())+12;
		}
		//按日期和分类统计
		HQLInfo hqlInfo = new HQLInfo();
		// One HQLInfo is reused for every category. Both date bounds are set once here, and only
		// docCategoryId is set again on each pass of the loop.
		hqlInfo.setWhereBlock("docDate>=:fdCountStartTime and docDate<=:fdCountEndTime and docCategory.fdHierarchyId like(:docCategoryId)");
		hqlInfo.setParameter("fdCountStartTime", fdCountStartTime);
		hqlInfo.setParameter("fdCountEndTime", fdCountEndTime);
		String[] catelist = ((KmsEvaluateAskCFilterForm) form).getDocCategoryIds().split(";");
		KmsEvaluateAskCCount kmsEvaluateAskCCount =null;
		KmsLogContextCategory docCategory =null;
		for (int i = 0; i < catelist.length; i++) {
			kmsEvaluateAskCCount = new KmsEvaluateAskCCount();
			// Wrapping the id in % matches any record whose category hierarchy id contains the id
			// anywhere, not only an exact match.
			hqlInfo.setParameter("docCategoryId", new StringBuilder("%").append(catelist[i].toString()).append("%").toString());
			/**
			 * 获取按月份记录查出的各分类统计
			 */
			List<KmsEvaluateAskCMCount> kmsEvaluateAskCMCountList= kmsEvaluateAskCMCountService.findList(hqlInfo);
			//累加最终结果留作参考
			for (KmsEvaluateAskCMCount k : kmsEvaluateAskCMCountList) {
				// The sums run over every monthly record returned and start from the new count
				// object's initial values. For example, two records with posts 3 and 5 give a post
				// count of 8.
				kmsEvaluateAskCCount.setFdPostCount(k.getFdPostCount()+kmsEvaluateAskCCount.getFdPostCount());//累计跟帖数
				kmsEvaluateAskCCount.setFdTopicCount(k.getFdTopicCount()+kmsEvaluateAskCCount.getFdTopicCount());//累计有效提问数
				kmsEvaluateAskCCount.setFdBestAnswerCount(k.getFdBestAnswerCount()+kmsEvaluateAskCCount.getFdBestAnswerCount());//累计最佳答案
			 }
		   //最终解决率
		   if (kmsEvaluateAskCCount.getFdTopicCount() > 0) {//问题数不为0
	            // A best-answer count above the topic count is capped. Topics 5 and best answers 7
	            // give a rate of 100.
	            if (kmsEvaluateAskCCount.getFdBestAnswerCount() > kmsEvaluateAskCCount.getFdTopicCount()) {
	                kmsEvaluateAskCCount.setFdSolveRate(100f);  //最佳答案数大于问题数为100%
	            } else {
	                kmsEvaluateAskCCount.setFdSolveRate(Math.round((Float.intBitsToFloat(kmsEvaluateAskCCount.getFdBestAnswerCount())/Float.intBitsToFloat(kmsEvaluateAskCCount.getFdTopicCount()))*100f)*100/100f);
	            }
	        } else {//无问题数
	            // With no topics, any best answer gives a rate of 100. With neither topics nor
	            // best answers, the rate is not set here.
	            if (kmsEvaluateAskCCount.getFdBestAnswerCount()  > 0) {
	            		kmsEvaluateAskCCount.setFdSolveRate(100f);
	            }
	        }
		   // A new category object carrying only the id links the count row to its category.
		   docCategory = new KmsLogContextCategory();
		   docCategory.setFdId(catelist[i].toString());
		   kmsEvaluateAskCCount.setDocCategory(docCategory);
		   // Each row points back to the filter and is added to the list that was passed in, so
		   // the filter and its rows refer to each other.
		   kmsEvaluateAskCCount.setFdAskCFilter(kmsEvaluateAskCFilter);
		   askCCountList.add(kmsEvaluateAskCCount);
		}
		kmsEvaluateAskCFilter.setFdAskCCountList(askCCountList);
	}
}
