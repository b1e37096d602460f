/*
 * Supplies portlet rows of meeting summaries with status "30", newest docCreateTime first, limited
 * to the first page of rowsize rows (10 by default). When fdCategoryId is given, the query is
 * narrowed with a where fragment from CategoryUtil.buildChildrenWhereBlock on the summary's
 * template. Each entity in the result page is replaced in place by a map of display fields, the
 * template's category path and a view link.
 */
package com.selnotix.kmss.km.meeting.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.km.meeting.model.KmMeetingSummary;
import com.selnotix.kmss.km.meeting.model.KmMeetingTemplate;
import com.selnotix.kmss.km.meeting.service.IKmMeetingSummaryService;
import com.selnotix.kmss.sys.category.interfaces.CategoryUtil;
import com.selnotix.kmss.sys.category.model.SysCategoryBaseModel;
import com.selnotix.kmss.sys.category.model.SysCategoryMain;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 获得会议纪要数据
 */
public class KmMeetingSummaryPortletService implements IXMLDataBean {
	private IKmMeetingSummaryService kmMeetingSummaryService;

	private Log logger=LogFactory.getLog(this.getClass());
	@Override
	public List getDataList(RequestContext requestInfo) throws Exception {
		String para=requestInfo.getParameter("rowsize");
		String fdCategoryId=requestInfo.getParameter("fdCategoryId");
		HQLInfo hqlInfo=new HQLInfo();
		StringBuffer whereBlock=new StringBuffer();
		if(StringUtil.isNotNull(fdCategoryId))
		{
			String templateProperty="kmMeetingSummary.fdMeetingTemplate";
			// CategoryUtil builds the category condition against the template property and
			// receives hqlInfo, so it can set any parameters that the fragment needs.
			whereBlock.append(CategoryUtil.buildChildrenWhereBlock(fdCategoryId, null,templateProperty, hqlInfo));
		}else{
			// "1=1" keeps the appended " and ..." clause valid when there is no category filter.
			whereBlock.append("1=1 ");
		}
		whereBlock.append(" and kmMeetingSummary.docStatus=:status ");
		
		int rowsize=10;
		if(!StringUtil.isNull(para))
		{
			// A non-numeric rowsize throws NumberFormatException, which propagates out of
			// getDataList.
			rowsize=Integer.parseInt(para);
		}
		hqlInfo.setWhereBlock(whereBlock.toString());
		hqlInfo.setOrderBy(" kmMeetingSummary.docCreateTime desc ");
		hqlInfo.setPageNo(1);
		hqlInfo.setRowSize(rowsize);
		hqlInfo.setParameter("status", "30");
		List rtnList=kmMeetingSummaryService.findPage(hqlInfo).getList();
		logger.debug("rtnList.size()="+rtnList.size());
		for(int i=0;i<rtnList.size();i++)
		{
			KmMeetingSummary kmMeetingSummary=(KmMeetingSummary)rtnList.get(i);
			Map map = new HashMap();
			// Subject, creation date and creator name are each stored twice, under the keys
			// docSubject/text, docCreateTime/created and docCreatorName/creator.
			map.put("docSubject",kmMeetingSummary.getDocSubject());
			map.put("docCreateTime",DateUtil.convertDateToString(kmMeetingSummary.getDocCreateTime(), "date",requestInfo.getLocale()));
			map.put("docCreatorName", kmMeetingSummary.getDocCreator().getFdName());
			map.put("fdId", kmMeetingSummary.getFdId());
			map.put("fdMeetingTemplateName", getTemplatePath(kmMeetingSummary.getFdMeetingTemplate()));	
			map.put("text", kmMeetingSummary.getDocSubject());
			map.put("created", DateUtil.convertDateToString(kmMeetingSummary.getDocCreateTime(), "date",requestInfo.getLocale()));
			map.put("creator", kmMeetingSummary.getDocCreator().getFdName());
			StringBuffer sb = new StringBuffer();
			sb.append("/km/meeting/km_meeting_summary/kmMeetingSummary.do?method=view");
			sb.append("&fdId="+kmMeetingSummary.getFdId());
			map.put("href",sb.toString());
			// The list from findPage is overwritten slot by slot, so the returned list holds maps
			// instead of KmMeetingSummary entities.
			rtnList.set(i, map);
		}
		return rtnList;
	}

	/**
	 * Builds the category path from the nearest parent upward and then appends the category and
	 * the template name. For root R, parent P, category C and template T, the loop yields "P/" and
	 * then "P/R/", so the result is "P/R/C/T". A null template yields "".
	 */
	private java.lang.String getTemplatePath(KmMeetingTemplate kmMeetingTemplate)
	{
		java.lang.String templatePath="";
		if(kmMeetingTemplate!=null)
		{
			SysCategoryMain sysCategoryMain=kmMeetingTemplate.getDocCategory();
			SysCategoryBaseModel sysCategoryBaseModel=(SysCategoryBaseModel)sysCategoryMain.getFdParent();
			if(sysCategoryBaseModel!=null)
			{
				do
				{
					templatePath=templatePath+sysCategoryBaseModel.getFdName()+"/";
					sysCategoryBaseModel=(SysCategoryBaseModel)sysCategoryBaseModel.getFdParent();
				}while(sysCategoryBaseModel!=null);
				templatePath=templatePath+sysCategoryMain.getFdName()+"/"+kmMeetingTemplate.getFdName();
			}else
			{
				templatePath=sysCategoryMain.getFdName()+"/"+kmMeetingTemplate.getFdName();
			}
		}
		
		return templatePath;
	}
	public void setKmMeetingSummaryService(
			IKmMeetingSummaryService kmMeetingSummaryService) {
		this.kmMeetingSummaryService = kmMeetingSummaryService;
	}

}
