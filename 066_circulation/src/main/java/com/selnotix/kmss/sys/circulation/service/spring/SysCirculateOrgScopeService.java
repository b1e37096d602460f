/*
 * Builds org-element maps for a selection dialog, limited to the semicolon-separated ids in orgIds
 * and filtered by an optional keyword. getDataList loads the elements by primary key and drops
 * null or unavailable ones. It formats each remaining element with formart and keeps it when the
 * keyword is empty or is a substring of the name. For type 8 elements the login name, fetched from
 * the person service, is also matched. Results follow the order of the list that findByPrimaryKeys
 * returns.
 */
package com.selnotix.kmss.sys.circulation.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.sys.organization.interfaces.ISysOrgCoreService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.organization.service.ISysOrgPersonService;
import com.selnotix.kmss.sys.organization.service.spring.OrgDialogUtil;
import com.selnotix.kmss.sys.person.interfaces.PersonInfoServiceGetter;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 按关键字过滤指定的组织元素，未匹配的不显示
 *
 */
public class SysCirculateOrgScopeService implements IXMLDataBean {
	private final Log logger = LogFactory
			.getLog(SysCirculateOrgScopeService.class);
	
	private ISysOrgCoreService sysOrgCoreService;
	
	public void setSysOrgCoreService(ISysOrgCoreService sysOrgCoreService) {
		this.sysOrgCoreService = sysOrgCoreService;
	}

	/**
	 * Starts from OrgDialogUtil's entry and then overwrites fdId, label, type and pinyin if that
	 * entry also holds them. Types 8 and 4 get their parent names joined with "_", or an empty
	 * string when there are none. Only type 8 gets a head-image URL.
	 */
	private Map<String, Object> formart(SysOrgElement org) throws Exception {
		Map<String, Object> result = new HashMap<String, Object>();
		Map<String, String> node = OrgDialogUtil.getResultEntry(org);
		result.putAll(node);
		result.put("fdId", org.getFdId());
		result.put("label", org.getFdName());
		result.put("type", org.getFdOrgType());
		result.put("pinyin", org.getFdNamePinYin());
		// 8：人员，4：岗位
		if (org.getFdOrgType().equals(8)
				|| org.getFdOrgType().equals(4)) {
			result.put("parentNames", StringUtil.isNotNull(org
					.getFdParentsName("_")) ? org.getFdParentsName("_") : "");
		}
		if (org.getFdOrgType().intValue() == 8) {
			result.put("icon", PersonInfoServiceGetter
					.getPersonHeadimageUrl(org.getFdId()));
		}
		return result;
	}

	@Override
	public List getDataList(RequestContext requestInfo) throws Exception {
		List<Map<String, Object>> rtnList = new ArrayList<Map<String, Object>>();
		String orgIds = requestInfo.getParameter("orgIds");
		String keyword = requestInfo.getParameter("keyword");
		// Example: "a;b" looks up ids a and b.
		String[] orgArr=orgIds.split(";");
		List orgList=sysOrgCoreService.findByPrimaryKeys(orgArr);
		for(int i=0;i<orgList.size();i++) {
			SysOrgElement org=(SysOrgElement)orgList.get(i);
			if(org != null && org.getFdIsAvailable()){
				Map<String, Object> node = formart(org);
				if(org.getFdOrgType() == 8){
					// The person record is loaded for each type 8 element only to read its login
					// name for keyword matching. Matching uses String.contains, so it is
					// case-sensitive.
					ISysOrgPersonService sysOrgPersonService = (ISysOrgPersonService)SpringBeanUtil.getBean("sysOrgPersonService");
					SysOrgPerson handlerPerson =  (SysOrgPerson) sysOrgPersonService.findByPrimaryKey(org.getFdId());
					if(StringUtil.isNull(keyword) || org.getFdName().contains(keyword) || handlerPerson.getFdLoginName().contains(keyword)){
						rtnList.add(node);
					}
				}else{
					if(StringUtil.isNull(keyword) || org.getFdName().contains(keyword)){
						rtnList.add(node);
					}
				}
			}
		}
		return rtnList;
	}

}
