/*
 * Builds and saves document statistics filters. For each category id in the form, it runs one
 * grouped query over the month-count rows in the filter's time range. The query keeps only
 * documents logged under that category with one of the chosen module keys. Each result row becomes
 * one KmsEvaluateDocCount. add uses createCountForm to fill a new list. update uses
 * updateCountForm to refill the model's existing list. Both paths call createDocCount once per
 * category id.
 */
package com.selnotix.kmss.kms.evaluate.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.kms.evaluate.forms.KmsEvaluateDocFilterForm;
import com.selnotix.kmss.kms.evaluate.model.KmsEvaluateDocCount;
import com.selnotix.kmss.kms.evaluate.model.KmsEvaluateDocFilter;
import com.selnotix.kmss.kms.evaluate.service.IKmsEvaluateDocFilterService;
import com.selnotix.kmss.kms.evaluate.service.IKmsEvaluateDocMonthCountService;
import com.selnotix.kmss.kms.evaluate.util.KmsEvaluateUtil;
import com.selnotix.kmss.kms.log.model.KmsLogContextCategory;
import com.selnotix.kmss.util.AutoArrayList;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class KmsEvaluateDocFilterServiceImp extends BaseServiceImp implements
		IKmsEvaluateDocFilterService {

	/**
	 * Used only by createDocCount to run the grouped query, so it must be set before add or
	 * update.
	 */
	protected IKmsEvaluateDocMonthCountService kmsEvaluateDocMonthCountService;

	public void setKmsEvaluateDocMonthCountService(IKmsEvaluateDocMonthCountService kmsEvaluateDocMonthCountService) {
		this.kmsEvaluateDocMonthCountService = kmsEvaluateDocMonthCountService;
	}

	/**
	 * Builds the per-category counts first, then stamps the alter time, creator and create time.
	 * It saves through the inherited add, since this class does not override add(IBaseModel).
	 */
	public String add(IExtendForm form, RequestContext requestContext)
			throws Exception {
		IBaseModel model = convertFormToModel(form, null, requestContext);
		KmsEvaluateDocFilter kmsEvaluateDocFilter = (KmsEvaluateDocFilter) model;
		createCountForm(kmsEvaluateDocFilter, requestContext, form);
		kmsEvaluateDocFilter.setFdAlterTime(new Date());
		kmsEvaluateDocFilter.setFdCreator(UserUtil.getUser());
		kmsEvaluateDocFilter.setFdCreateTime(new Date());
		return add(model);
	}

	/**
	 * updateCountForm clears and rebuilds the counts and refreshes the alter time before the
	 * inherited single-argument update saves the model.
	 */
	@Override
	public void update(IExtendForm form, RequestContext requestContext)
			throws Exception {
		IBaseModel model = convertFormToModel(form, null, requestContext);
		updateCountForm(model, requestContext, form);
		update(model);
	}


	/**
	 * Unlike updateCountForm, this sets the count list on the model only when category ids are
	 * present. With none, the model keeps whatever list conversion gave it.
	 */
	public void createCountForm(IBaseModel model,RequestContext requestContext,IExtendForm form)throws Exception{
		KmsEvaluateDocFilter kmsEvaluateDocFilter=(KmsEvaluateDocFilter)model;
		KmsEvaluateDocFilterForm kmsEvaluateDocFilterForm=(KmsEvaluateDocFilterForm)form;
		String docCategoryId=kmsEvaluateDocFilterForm.getDocCategoryIds();
		List<KmsEvaluateDocCount> fdDocCountList= new AutoArrayList(KmsEvaluateDocCount.class);
		// The module keys come from the two flags: document type adds the multidoc class name and
		// wiki type adds the wiki class name. Both are passed as the moduleKey list in the
		// subquery.
		List<String> typeList = new ArrayList<String>();
		if(kmsEvaluateDocFilter.getDocType()){
			typeList.add("com.selnotix.kmss.kms.multidoc.model.KmsMultidocKnowledge");
		}
		if(kmsEvaluateDocFilter.getWikiType()){
			typeList.add("com.selnotix.kmss.kms.wiki.model.KmsWikiMain");
		}
		// Ids are separated by ";". For "c1;c2", createDocCount runs twice and both sets of rows
		// are appended to the same list.
		if(StringUtil.isNotNull(docCategoryId)){
			String [] docCategoryIds=docCategoryId.split(";");
			for(int i=0;i<docCategoryIds.length;i++){
				createDocCount(kmsEvaluateDocFilter, docCategoryIds[i], fdDocCountList, requestContext,typeList); 
	         }
			kmsEvaluateDocFilter.setFdDocCountList(fdDocCountList);
		}
	}
	/**
	 * 生成基于时间筛选器+文档目录为维度的文档计数
	 * 
	 */
	 @SuppressWarnings("unchecked")
	public void createDocCount(KmsEvaluateDocFilter kmsEvaluateDocFilter, String docCategoryId, List<KmsEvaluateDocCount> oldDocCountList, RequestContext requestContext,List<String> typeList)throws Exception {
		// Same time-range rule as the department filter: unit "1" uses the months, unit "3" uses
		// the years with 12 added to the converted end, and any other unit leaves both bounds at
		// 0.
		String fdtype= kmsEvaluateDocFilter.getFdTimeUnit().toString();
		Integer fdCountStartTime=0,fdCountEndTime=0;
		if ("1".equals(fdtype)) {
			fdCountStartTime = KmsEvaluateUtil.getIntMonthDate(kmsEvaluateDocFilter.getMonthStartTime().toString());
			fdCountEndTime = KmsEvaluateUtil.getIntMonthDate(kmsEvaluateDocFilter.getMonthEndTime().toString());
		} else if ("3".equals(fdtype)) {
			fdCountStartTime = KmsEvaluateUtil.getIntYearDate(kmsEvaluateDocFilter.getYearStartTime().toString());
			fdCountEndTime = KmsEvaluateUtil.getIntYearDate(kmsEvaluateDocFilter.getYearEndTime().toString()) + 12;
		}

		HQLInfo hqlInfo = new HQLInfo();
		String whereBlock="docDate>=:fdCountStartTime and docDate<=:fdCountEndTime";
		// The subquery keeps month rows whose document was logged under a category whose hierarchy
		// id contains the given id. The trailing group by fdModelId makes each document one result
		// row.
		whereBlock=whereBlock+" and fdModelId in(select docMainId from KmsLogDocContext kmsLogDocContext where kmsLogDocContext.fdCategory.fdHierarchyId like(:fdCategoryId)  and kmsLogDocContext.moduleKey in(:moduleKey))  group by fdModelId";
		hqlInfo.setParameter("fdCategoryId", "%" + docCategoryId + "%");
		hqlInfo.setParameter("moduleKey", typeList);
		hqlInfo.setWhereBlock(whereBlock);
		hqlInfo.setParameter("fdCountStartTime", fdCountStartTime);
		hqlInfo.setParameter("fdCountEndTime", fdCountEndTime);
		// Each row holds five columns: the read, evaluation and introduce sums, the largest logged
		// subject for that document, and the document id. The loop below reads them by index 0 to
		// 4.
		hqlInfo.setSelectBlock("sum(docReadCount) as a,sum(docEvaluationCount) as b,sum(docIntroduceCount) as c,(select max(kmsLogDocContext.docSubject) from KmsLogDocContext kmsLogDocContext where kmsLogDocContext.docMainId=kmsEvaluateDocMonthCount.fdModelId group by kmsLogDocContext.docSubject),fdModelId");
		List kmsEvaluateDocMonthCountList=kmsEvaluateDocMonthCountService.findList(hqlInfo);
		// The category is built holding only its id and is shared by every count created in this
		// call.
		KmsLogContextCategory docCategory=new KmsLogContextCategory();
		docCategory.setFdId(docCategoryId);
		KmsEvaluateDocCount kmsEvaluateDocCount=null;
		for( int j=0;j<kmsEvaluateDocMonthCountList.size();j++){
			kmsEvaluateDocCount=new KmsEvaluateDocCount();
			kmsEvaluateDocCount.setDocCategory(docCategory);
			// Column 0 is parsed as a Long and columns 1 and 2 as ints. A document found under two
			// listed categories produces one entry for each.
			Object[] obj=(Object[]) kmsEvaluateDocMonthCountList.get(j);
			kmsEvaluateDocCount.setDocReadCount(Long.valueOf(obj[0].toString()));
			kmsEvaluateDocCount.setDocEvaluationCount(Integer.parseInt(obj[1].toString()));
			kmsEvaluateDocCount.setDocIntroduceCount(Integer.parseInt(obj[2].toString()));
			kmsEvaluateDocCount.setDocSubject(obj[3].toString());
			kmsEvaluateDocCount.setFdDocFilter(kmsEvaluateDocFilter);
			kmsEvaluateDocCount.setFdModelId(obj[4].toString());
			
			// Appends to the list passed in. The caller owns that list and decides whether it was
			// cleared first.
			oldDocCountList.add(kmsEvaluateDocCount);
		}
	}

	 
	/**
	 * Like createCountForm, this splits the category ids only when some are given. The model's list
	 * is cleared and refilled in place.
	 */
	public void updateCountForm(IBaseModel model,RequestContext requestContext,IExtendForm form) throws Exception{
		KmsEvaluateDocFilter kmsEvaluateDocFilter=(KmsEvaluateDocFilter)model;
		KmsEvaluateDocFilterForm kmsEvaluateDocFilterForm=(KmsEvaluateDocFilterForm)form;
		String docCategoryId=kmsEvaluateDocFilterForm.getDocCategoryIds();
		List<KmsEvaluateDocCount> docCountList=kmsEvaluateDocFilter.getFdDocCountList();
		docCountList.clear();
		
		// Null or empty ids become an empty array. The loop then adds nothing and the cleared list
		// stays empty on the model.
		String [] docCategoryIds=StringUtil.isNotNull(docCategoryId)?docCategoryId.split(";"):new String[0];
		List<String> typeList = new ArrayList<String>();
		if(kmsEvaluateDocFilter.getDocType()){
			typeList.add("com.selnotix.kmss.kms.multidoc.model.KmsMultidocKnowledge");
		}
		if(kmsEvaluateDocFilter.getWikiType()){
			typeList.add("com.selnotix.kmss.kms.wiki.model.KmsWikiMain");
		}
		for(int i=0;i<docCategoryIds.length;i++){
			docCategoryId=docCategoryIds[i];
			createDocCount(kmsEvaluateDocFilter, docCategoryId, docCountList, requestContext,typeList);
         }
		// The alter time is set here, so update(form) does not set it again. Creator and create
		// time stay as they were.
		kmsEvaluateDocFilter.setFdAlterTime(new Date());
		kmsEvaluateDocFilter.setFdDocCountList(docCountList);
	}
}
