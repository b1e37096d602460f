/*
 * Builds and saves a knowledge-category statistics filter with one summed count row for each
 * selected category. add(form) converts the form and has createCountForm build the rows, then
 * add(model) stamps the creator and times before the base save. update instead calls
 * updateCountForm, which loads the stored filter, clears and refills its count list, and sets that
 * list on the converted model. Both paths call createModuleCateCount for each category id. It
 * turns the time unit into a numeric range and restricts month document counts to documents logged
 * under the category and the chosen module types. It then sums read, evaluation, introduce and
 * update counts, and adds counts of flagged created and deleted documents.
 */
package com.selnotix.kmss.kms.evaluate.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.kms.evaluate.forms.KmsEvaluateModuleCateFilterForm;
import com.selnotix.kmss.kms.evaluate.model.KmsEvaluateDocMonthCount;
import com.selnotix.kmss.kms.evaluate.model.KmsEvaluateModuleCateCount;
import com.selnotix.kmss.kms.evaluate.model.KmsEvaluateModuleCateFilter;
import com.selnotix.kmss.kms.evaluate.service.IKmsEvaluateDocMonthCountService;
import com.selnotix.kmss.kms.evaluate.service.IKmsEvaluateModuleCateFilterService;
import com.selnotix.kmss.kms.evaluate.util.KmsEvaluateUtil;
import com.selnotix.kmss.kms.log.model.KmsLogContextCategory;
import com.selnotix.kmss.kms.log.service.IKmsLogContextCategoryService;
import com.selnotix.kmss.util.AutoArrayList;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 知识类别统计服务实现类
 */
public class KmsEvaluateModuleCateFilterServiceImp extends BaseServiceImp implements IKmsEvaluateModuleCateFilterService{
	
	/**
	 * Queried in createModuleCateCount, both for the summed month rows and for the created and
	 * deleted document counts.
	 */
	protected IKmsEvaluateDocMonthCountService kmsEvaluateDocMonthCountService;
	/**
	 * Used only to load a category by id so that its hierarchy id can drive the prefix match.
	 */
	protected IKmsLogContextCategoryService kmsLogContextCategoryService;

	public void setKmsEvaluateDocMonthCountService(
			IKmsEvaluateDocMonthCountService kmsEvaluateDocMonthCountService) {
		this.kmsEvaluateDocMonthCountService = kmsEvaluateDocMonthCountService;
	}

	public void setKmsLogContextCategoryService(
			IKmsLogContextCategoryService kmsLogContextCategoryService) {
		this.kmsLogContextCategoryService = kmsLogContextCategoryService;
	}

	/**
	 * 添加
	 */
	@Override
	public String add(IExtendForm form, RequestContext requestContext)
			throws Exception {
		IBaseModel model = convertFormToModel(form, null, requestContext);
		// Rows must be attached before add(model) below, which routes to the overload that sets
		// the creator and times.
		createCountForm(model,requestContext,form);
		return add(model);
	}
	
	/**
	 * 添加前设置创建人及时间
	 */
	@Override
	public String add(IBaseModel modelObj) throws Exception {
        // Both add paths of this class end here, so the creator, create time and alter time are
        // also set when a model is added directly without a form.
        KmsEvaluateModuleCateFilter kmsEvaluateModuleCateFilter = (KmsEvaluateModuleCateFilter) modelObj;
        kmsEvaluateModuleCateFilter.setFdCreator(UserUtil.getUser());//创建人
        kmsEvaluateModuleCateFilter.setFdCreateTime(new Date());
        kmsEvaluateModuleCateFilter.setFdAlterTime(new Date());
        return super.add(kmsEvaluateModuleCateFilter);
    }
	
	/**
	 * 重载更新
	 */
	@Override
	public void update(IExtendForm form, RequestContext requestContext) throws Exception {
		IBaseModel model = convertFormToModel(form, null, requestContext);
		KmsEvaluateModuleCateFilter kmsEvaluateModuleCateFilter = (KmsEvaluateModuleCateFilter)model;
		// updateCountForm rebuilds the count list before the alter time is stamped and the model
		// is saved.
		updateCountForm(model,requestContext,form);
		kmsEvaluateModuleCateFilter.setFdAlterTime(new Date());
		update(model);
	}
	
	/**
	 * 构建查询结果对象
	 */
	@SuppressWarnings("unchecked")
	public void createCountForm(IBaseModel modelObj,RequestContext requestContext,IExtendForm form) throws Exception {
		KmsEvaluateModuleCateFilterForm filterForm = (KmsEvaluateModuleCateFilterForm)form;
		KmsEvaluateModuleCateFilter kmsEvaluateModuleCateFilter = (KmsEvaluateModuleCateFilter)modelObj;
		// When no category ids are submitted, the method returns without setting any list on the
		// model.
		String docCategoryId=filterForm.getDocCategoryIds();
		List<KmsEvaluateModuleCateCount> fdModuleCateCountList=new AutoArrayList(KmsEvaluateModuleCateCount.class);
		if(StringUtil.isNotNull(docCategoryId)){
			List<String> typeList = new ArrayList<String>();
			// The model class names placed in typeList are matched against moduleKey in the log
			// subquery; with both flags off, an empty list is passed.
			if(kmsEvaluateModuleCateFilter.getDocType()){
				typeList.add("com.selnotix.kmss.kms.multidoc.model.KmsMultidocKnowledge");
			}
			if(kmsEvaluateModuleCateFilter.getWikiType()){
				typeList.add("com.selnotix.kmss.kms.wiki.model.KmsWikiMain");
			}
			String[] docCategoryIds = docCategoryId.split(";");
			for (int i = 0; i < docCategoryIds.length; i++) {
				createModuleCateCount(kmsEvaluateModuleCateFilter,docCategoryIds[i],fdModuleCateCountList,typeList);
			}
			kmsEvaluateModuleCateFilter.setFdModuleCateCountList(fdModuleCateCountList);
		}
	}
	
	public void updateCountForm(IBaseModel modelObj,RequestContext requestContext,IExtendForm form) throws Exception{
		KmsEvaluateModuleCateFilterForm filterForm = (KmsEvaluateModuleCateFilterForm)form;
		KmsEvaluateModuleCateFilter kmsEvaluateModuleCateFilter = (KmsEvaluateModuleCateFilter)modelObj;
		String docCategoryId=filterForm.getDocCategoryIds();
		// Without category ids the loop below is skipped, and the cleared list is set on the model
		// with no rows.
		String[] docCategoryIds = StringUtil.isNotNull(docCategoryId) ? docCategoryId.split(";") : new String[0];
		// The stored filter is loaded so its existing count list can be cleared and reused; the
		// docType and wikiType flags are read from this stored filter, not from the submitted
		// form.
		KmsEvaluateModuleCateFilter oldModuleCateFilter = (KmsEvaluateModuleCateFilter)findByPrimaryKey(kmsEvaluateModuleCateFilter.getFdId());
		List<KmsEvaluateModuleCateCount> oldModuleCateCountList = oldModuleCateFilter.getFdModuleCateCountList();
		oldModuleCateCountList.clear();
		List<String> typeList = new ArrayList<String>();
		if(oldModuleCateFilter.getDocType()){
			typeList.add("com.selnotix.kmss.kms.multidoc.model.KmsMultidocKnowledge");
		}
		if(oldModuleCateFilter.getWikiType()){
			typeList.add("com.selnotix.kmss.kms.wiki.model.KmsWikiMain");
		}
		for (int i = 0; i < docCategoryIds.length; i++) {
			docCategoryId = docCategoryIds[i];
			createModuleCateCount(kmsEvaluateModuleCateFilter,docCategoryId,oldModuleCateCountList,typeList);
		}
		kmsEvaluateModuleCateFilter.setFdModuleCateCountList(oldModuleCateCountList);
	}
	
	/**
	 * 创建对象添加到list
	 */
	@SuppressWarnings("unchecked")
	public void createModuleCateCount(KmsEvaluateModuleCateFilter kmsEvaluateModuleCateFilter,
			String docCategoryId, List<KmsEvaluateModuleCateCount> moduleCateCountList, List<String> typeList) throws Exception {
		//构建查询条件
		String fdtype= kmsEvaluateModuleCateFilter.getFdTimeUnit().toString();
		Integer fdCountStartTime=0;
		Integer fdCountEndTime=0;
		// Unit "1" uses the month bounds, and "3" uses the year bounds with 11 added to the
		// converted year end; any other unit keeps both bounds at 0.
		if("1".equals(fdtype)){
			fdCountStartTime = KmsEvaluateUtil.getIntMonthDate(kmsEvaluateModuleCateFilter.getMonthStartTime().toString());
			fdCountEndTime = KmsEvaluateUtil.getIntMonthDate(kmsEvaluateModuleCateFilter.getMonthEndTime().toString());
		}else if("3".equals(fdtype)){
			fdCountStartTime = KmsEvaluateUtil.getIntYearDate(kmsEvaluateModuleCateFilter.getYearStartTime().toString());
			fdCountEndTime = KmsEvaluateUtil.getIntYearDate(kmsEvaluateModuleCateFilter.getYearEndTime().toString()) + 11;
		}
		HQLInfo hqlInfo=new HQLInfo();
		String whereBlock = "docDate>=:fdCountStartTime and docDate<=:fdCountEndTime";
		// The subquery keeps only month rows whose document appears in the document log under one
		// of the chosen module keys and within the category match.
		whereBlock = whereBlock + " and fdModelId in(select docMainId from KmsLogDocContext kmsLogDocContext where moduleKey in(:moduleKey) and kmsLogDocContext.fdCategory.fdHierarchyId like(:fdCategoryId))";
		//设置模块类型参数
		hqlInfo.setParameter("moduleKey",typeList);
		//设置查询类别id
		KmsLogContextCategory kmsLogContextCategory = (KmsLogContextCategory)kmsLogContextCategoryService.findByPrimaryKey(docCategoryId);
		// Appending % to the category's hierarchy id makes a prefix match, so categories whose
		// hierarchy ids start with it are counted too.
		hqlInfo.setParameter("fdCategoryId", kmsLogContextCategory.getFdHierarchyId() + "%");
		
		hqlInfo.setWhereBlock(whereBlock);
		//设置参数
		hqlInfo.setParameter("fdCountStartTime", fdCountStartTime);
		hqlInfo.setParameter("fdCountEndTime", fdCountEndTime);
		//调用服务
		List<KmsEvaluateDocMonthCount> kmsEvaluateDocMonthCountList = kmsEvaluateDocMonthCountService.findList(hqlInfo);
		KmsEvaluateModuleCateCount kmsEvaluateModuleCateCount = new KmsEvaluateModuleCateCount();
		// Sums the four counters over all matching month rows onto the new count object, starting
		// from its initial values.
		for(KmsEvaluateDocMonthCount k : kmsEvaluateDocMonthCountList){
			kmsEvaluateModuleCateCount.setDocEvaluationCount(k.getDocEvaluationCount().intValue() + kmsEvaluateModuleCateCount.getDocEvaluationCount().intValue());
			kmsEvaluateModuleCateCount.setDocIntroduceCount(k.getDocIntroduceCount().intValue() + kmsEvaluateModuleCateCount.getDocIntroduceCount().intValue());
			kmsEvaluateModuleCateCount.setDocReadCount(k.getDocReadCount() + kmsEvaluateModuleCateCount.getDocReadCount());
			kmsEvaluateModuleCateCount.setDocUpdateCount(k.getDocUpdateCount().intValue() + kmsEvaluateModuleCateCount.getDocUpdateCount().intValue());
		}
		//根据hql查询语句查询条件创建的文档
		hqlInfo.setWhereBlock(whereBlock + " and isNowMonthCreate=true");
		// The same hqlInfo is reused with a count select, so findList returns one row whose value
		// is parsed as the number of rows flagged isNowMonthCreate; the select block stays set for
		// the delete query below.
		hqlInfo.setSelectBlock("count(fdModelId)");
		List list = kmsEvaluateDocMonthCountService.findList(hqlInfo);
		kmsEvaluateModuleCateCount.setDocAddCount(Integer.parseInt(list.get(0).toString()));
		
		//根据hql查询语句查询条件删除的文档
		hqlInfo.setWhereBlock(whereBlock + " and isNowMonthDelete=true");
		// The where block was replaced rather than appended to, so this counts rows flagged
		// isNowMonthDelete without the create condition.
		list = kmsEvaluateDocMonthCountService.findList(hqlInfo);
		kmsEvaluateModuleCateCount.setDocDeleteCount(Integer.parseInt(list.get(0).toString()));

		// A new category object carrying only the id links the count row to its category without
		// loading the category again.
		KmsLogContextCategory docCategory = new KmsLogContextCategory();
		docCategory.setFdId(docCategoryId);
		kmsEvaluateModuleCateCount.setDocCategory(docCategory);
		// The back-reference to the filter ties the row to its parent before the row joins the
		// caller's list.
		kmsEvaluateModuleCateCount.setFdModuleCateFilter(kmsEvaluateModuleCateFilter);
		moduleCateCountList.add(kmsEvaluateModuleCateCount);
	}

}
