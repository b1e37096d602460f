/*
 * Supplies the nodes of a meeting card tree, one level per request, chosen by the request's
 * parameter value. With no value it returns a single root node whose parameter is module. With
 * module it lists top-level meeting-template categories. With a category id it lists that
 * category's child categories followed by its templates. Branch nodes carry isCard false and a
 * parameter for requesting the next level; template nodes carry isCard true and identify the
 * template. Both services must be injected through their setters first.
 */
package com.selnotix.kmss.km.meeting.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.km.meeting.model.KmMeetingTemplate;
import com.selnotix.kmss.km.meeting.service.IKmMeetingTemplateService;
import com.selnotix.kmss.sys.category.service.ISysCategoryMainService;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 
 * @Description: 会议卡片树
 */
public class KmMeetingCardTreeService implements IXMLDataBean {

	// 会议模板业务接口
	private IKmMeetingTemplateService kmMeetingTemplateService;
	
	/**
	 * Category service used for the two category queries; the template service serves only the
	 * template query.
	 */
	private ISysCategoryMainService sysCategoryMainService;

	public void setKmMeetingTemplateService(
			IKmMeetingTemplateService kmMeetingTemplateService) {
		this.kmMeetingTemplateService = kmMeetingTemplateService;
	}

	public void setSysCategoryMainService(
			ISysCategoryMainService sysCategoryMainService) {
		this.sysCategoryMainService = sysCategoryMainService;
	}

	/**
	 * Category queries select only name and id, so each row from findValue is an Object array with
	 * the name at index 0 and the id at index 1. All three queries use the SYS_NONE authorization
	 * check type and sort by fdOrder.
	 */
	@SuppressWarnings("unchecked")
	public List getDataList(RequestContext xmlContext) throws Exception {
		String parameter = xmlContext.getParameter("parameter");
		List returnList = new ArrayList();
		String whereBlock = "";
		String modelName = "com.selnotix.kmss.km.meeting.model.KmMeetingTemplate";
		if (StringUtil.isNotNull(parameter)) {
			if (parameter.equals("module")) {
				// Top-level categories are the template model's categories that have no parent.
				whereBlock = "sysCategoryMain.fdModelName=:modelName and sysCategoryMain.hbmParent is null";
				HQLInfo hqlInfo = new HQLInfo();
				hqlInfo.setParameter("modelName", modelName);
				hqlInfo.setWhereBlock(whereBlock);
				hqlInfo.setSelectBlock("sysCategoryMain.fdName, sysCategoryMain.fdId");
				hqlInfo.setOrderBy("sysCategoryMain.fdOrder");
				hqlInfo.setAuthCheckType("SYS_NONE");
				List categoriesList = sysCategoryMainService.findValue(hqlInfo);
				for (int i = 0; i < categoriesList.size(); i++) {
					Object info[] = (Object[]) categoriesList.get(i);
					HashMap node = new HashMap();
					node.put("name", info[0]);
					node.put("plugin", "meeting");
					node.put("parameter", info[1]);
					node.put("isCard", "false");
					returnList.add(node);
				}
			} else {
				// 循环获取分类
				whereBlock = "sysCategoryMain.fdModelName=:modelName and sysCategoryMain.hbmParent.fdId=:parameter";
				HQLInfo hqlInfo = new HQLInfo();
				hqlInfo.setParameter("modelName", modelName);
				hqlInfo.setParameter("parameter", parameter);
				hqlInfo.setWhereBlock(whereBlock);
				hqlInfo.setSelectBlock("sysCategoryMain.fdName, sysCategoryMain.fdId");
				hqlInfo.setOrderBy("sysCategoryMain.fdOrder");
				hqlInfo.setAuthCheckType("SYS_NONE");
				List categoriesList = sysCategoryMainService.findValue(hqlInfo);
				for (int i = 0; i < categoriesList.size(); i++) {
					Object info[] = (Object[]) categoriesList.get(i);
					HashMap node = new HashMap();
					node.put("name", info[0]);
					node.put("plugin", "meeting");
					node.put("parameter", info[1]);
					node.put("isCard", "false");
					returnList.add(node);
				}

				// 获取此分类下的所有会议模板
				whereBlock = "kmMeetingTemplate.docCategory.fdId=:parameter and kmMeetingTemplate.fdPeriodType is not null";
				// The template query uses the same category id and runs after the child-category
				// query, so template nodes follow the category nodes in the returned list.
				hqlInfo = new HQLInfo();
				hqlInfo.setParameter("parameter", parameter);
				hqlInfo.setWhereBlock(whereBlock);
				hqlInfo.setOrderBy("kmMeetingTemplate.fdOrder");
				hqlInfo.setAuthCheckType("SYS_NONE");
				List templateList = kmMeetingTemplateService.findList(hqlInfo);
				for (int i = 0; i < templateList.size(); i++) {
					KmMeetingTemplate kmMeetingTemplate = (KmMeetingTemplate) templateList.get(i);
					// Templates whose period type is null or equals 5 get no node; the null test
					// repeats the where clause's filter.
					if (kmMeetingTemplate.getFdPeriodType() == null
							|| kmMeetingTemplate.getFdPeriodType().equals(new Integer(5))) {
						continue;
					}
					HashMap node = new HashMap();
					node.put("modelId", kmMeetingTemplate.getFdId());
					node.put("modelName", modelName);
					node.put("name", kmMeetingTemplate.getFdName());
					node.put("serverKey", "null");
					node.put("plugin", "meeting");
					// period joins period type and hold time with a dash; for example, period type
					// 2 and hold time H give "2-H".
					node.put("period", kmMeetingTemplate.getFdPeriodType()
							+ "-" + kmMeetingTemplate.getFdHoldTime());
					node.put("isCard", "true");
					// The link's ampersand is written already escaped as &amp;.
					node.put("uri","/km/meeting/km_meeting_template/kmMeetingTemplate.do?method=view&amp;fdId="
							+ kmMeetingTemplate.getFdId());
					returnList.add(node);
				}
			}
		} else {
			// 输出大标题
			HashMap node = new HashMap();
			// The root title comes from the menu.meeting.title key of the km-meeting bundle in the
			// request locale; its parameter, module, leads to the top-level category request.
			node.put("name", ResourceUtil.getString("menu.meeting.title", "km-meeting", xmlContext.getLocale()));
			node.put("plugin", "meeting");
			node.put("parameter", "module");
			node.put("isCard", "false");
			returnList.add(node);
		}
		return returnList;
	}

}
