/*
 * Builds and saves a search-analysis filter together with one summed count row for each selected
 * department. Both add and update convert the submitted form to the model and then call
 * createCountForm. That method turns the filter's time unit and bounds into a numeric range and
 * queries the month search count service once per department id. It sums the matching rows into a
 * new count object that is linked back to the filter and to the department. add stamps the
 * creation time, alter time and current user before saving, while update first clears the model's
 * existing count list so the rebuilt rows replace the old ones.
 */
package com.selnotix.kmss.kms.evaluate.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.kms.evaluate.forms.KmsEvaluateDocSearchFilterForm;
import com.selnotix.kmss.kms.evaluate.model.KmsEvaluateDocSearchCount;
import com.selnotix.kmss.kms.evaluate.model.KmsEvaluateDocSearchFilter;
import com.selnotix.kmss.kms.evaluate.model.KmsEvaluateSearchMCount;
import com.selnotix.kmss.kms.evaluate.service.IKmsEvaluateDocSearchFilterService;
import com.selnotix.kmss.kms.evaluate.service.IKmsEvaluateSearchMCountService;
import com.selnotix.kmss.kms.evaluate.util.KmsEvaluateUtil;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.UserUtil;

import edu.emory.mathcs.backport.java.util.Arrays;

import java.util.Date;
import java.util.List;

/**
 * 搜索分析筛选设置服务实现类
 */
public class KmsEvaluateDocSearchFilterServiceImp extends BaseServiceImp implements IKmsEvaluateDocSearchFilterService{
	
	/**
	 * Source of the month search rows summed in createCountForm; it is set through the setter
	 * below and is dereferenced on every add or update.
	 */
	private IKmsEvaluateSearchMCountService kmsEvaluateSearchMCountService;
	
	public void setKmsEvaluateSearchMCountService(IKmsEvaluateSearchMCountService kmsEvaluateSearchMCountService) {
		this.kmsEvaluateSearchMCountService = kmsEvaluateSearchMCountService;
	}

	/**
	 * 添加
	 */
	@Override
	public String add(IExtendForm form, RequestContext requestContext) throws Exception {
		IBaseModel model = convertFormToModel(form, null, requestContext);
		KmsEvaluateDocSearchFilter kmsEvaluateDocSearchFilter = (KmsEvaluateDocSearchFilter) model;
		// Count rows are appended to the model's own list, so they must be built before add(model)
		// persists the filter.
		createCountForm(kmsEvaluateDocSearchFilter,requestContext,form,kmsEvaluateDocSearchFilter.getFdDocSearchCountList());
		kmsEvaluateDocSearchFilter.setFdCreateTime(new Date());
		kmsEvaluateDocSearchFilter.setFdAlterTime(new Date());
		kmsEvaluateDocSearchFilter.setFdCreator(UserUtil.getUser());
		return add(model);
	}

	/**
	 * 构建查询结果对象
	 */
	@SuppressWarnings("unchecked")
	public void createCountForm(KmsEvaluateDocSearchFilter kmsEvaluateDocSearchFilter,RequestContext requestContext,IExtendForm form,List<KmsEvaluateDocSearchCount> kmsEvaluateDocSearchCountList) throws Exception{
		// Time unit "1" uses the month bounds, and "3" uses the year bounds with 12 added to the
		// converted year end; any other unit leaves both bounds at 0, so only rows whose docDate
		// is exactly 0 match.
		String fdtype= kmsEvaluateDocSearchFilter.getFdTimeUnit().toString();
		Integer fdCountStartTime=0;
		Integer fdCountEndTime=0;
		if("1".equals(fdtype)){
			fdCountStartTime = KmsEvaluateUtil.getIntMonthDate(kmsEvaluateDocSearchFilter.getMonthStartTime().toString());
			fdCountEndTime = KmsEvaluateUtil.getIntMonthDate(kmsEvaluateDocSearchFilter.getMonthEndTime().toString());
		}else if("3".equals(fdtype)){
			fdCountStartTime = KmsEvaluateUtil.getIntYearDate(kmsEvaluateDocSearchFilter.getYearStartTime().toString());
			fdCountEndTime =  KmsEvaluateUtil.getIntYearDate(kmsEvaluateDocSearchFilter.getYearEndTime().toString()) + 12;
		}
		
		// Department ids arrive as one semicolon-separated string, and each id gets its own query
		// and count row; an empty string still splits into one empty id.
		List<String> orglist = Arrays.asList(((KmsEvaluateDocSearchFilterForm)form).getFdDeptIds().split(";"));
		SysOrgElement sysOrgElement = null;
		for(int i = 0;i < orglist.size() ; i++){
			HQLInfo hqlInfo=new HQLInfo();
			String whereBlock = "docDate>=:fdCountStartTime and docDate<=:fdCountEndTime and fdCreator.fdHierarchyId like(:fdCreateId)";
			hqlInfo.setWhereBlock(whereBlock);
			//设置参数
			hqlInfo.setParameter("fdCountStartTime", fdCountStartTime);
			hqlInfo.setParameter("fdCountEndTime", fdCountEndTime);
			// Wrapping the id in % on both sides matches any creator whose hierarchy id contains
			// the department id anywhere, not only an exact match.
			hqlInfo.setParameter("fdCreateId", "%"+orglist.get(i).toString()+"%");
			//调用服务
			List<KmsEvaluateSearchMCount> list = kmsEvaluateSearchMCountService.findList(hqlInfo);
			KmsEvaluateDocSearchCount kmsEvaluateDocSearchCount = new KmsEvaluateDocSearchCount();
			Integer openKeyCount = 0;
			for(KmsEvaluateSearchMCount k : list){
				// Each matching row's search count and opened-document count are added onto the
				// new count object, while opened-search-key counts go into a local total used only
				// for the average below.
				kmsEvaluateDocSearchCount.setFdSearchCount(k.getFdSearchCount().intValue() + kmsEvaluateDocSearchCount.getFdSearchCount().intValue());
				kmsEvaluateDocSearchCount.setOpenDocCount(k.getOpenDocCount().intValue() + kmsEvaluateDocSearchCount.getOpenDocCount().intValue());
				openKeyCount = openKeyCount + k.getOpenSearchKeyCount().intValue();
			}
			
			// The zero check prevents division by zero, and with no searches the average keeps the
			// object's initial value. For example, 7 opened keys over 3 searches gives 7/3*100*100
			// = 23333.33, which rounds to 23333 and then divides by 100 to 233.33, a percentage
			// kept to two decimals.
			if(kmsEvaluateDocSearchCount.getFdSearchCount().intValue() != 0){
				kmsEvaluateDocSearchCount.setSearchClickAVG((float)Math.round(new Float(openKeyCount).floatValue()/new Float(kmsEvaluateDocSearchCount.getFdSearchCount().intValue()).floatValue()*100*100)/100);
			}
			kmsEvaluateDocSearchCount.setFdDocSearchFilter(kmsEvaluateDocSearchFilter);
			
			// A fresh org element carrying only the id is enough to reference the department
			// without loading its record.
			sysOrgElement = new SysOrgElement();
			sysOrgElement.setFdId(orglist.get(i).toString());
			kmsEvaluateDocSearchCount.setFdDept(sysOrgElement);
			kmsEvaluateDocSearchCountList.add(kmsEvaluateDocSearchCount);
		}
		kmsEvaluateDocSearchFilter.setFdDocSearchCountList(kmsEvaluateDocSearchCountList);
	}
	
	
	/**
	 * 重载更新
	 */
	@Override
	public void update(IExtendForm form, RequestContext requestContext) throws Exception {
		IBaseModel model = convertFormToModel(form, null, requestContext);
		KmsEvaluateDocSearchFilter kmsEvaluateDocSearchFilter = (KmsEvaluateDocSearchFilter)model;
		List<KmsEvaluateDocSearchCount> kmsEvaluateDocSearchCountList = kmsEvaluateDocSearchFilter.getFdDocSearchCountList();
		// Clearing in place keeps the same list object on the model but drops any rows it already
		// holds, so createCountForm refills it with fresh totals.
		kmsEvaluateDocSearchCountList.clear();
		createCountForm(kmsEvaluateDocSearchFilter,requestContext,form,kmsEvaluateDocSearchCountList);
		kmsEvaluateDocSearchFilter.setFdAlterTime(new Date());
		update(model);
	}

}
