/*
 * Supplies small lists of id/name maps for data requests, choosing a branch by the type parameter.
 * For agenda, it loads each agenda from the semicolon-separated fdAgendaIds and skips any id
 * already in fdSelectedAgendaIds. For post, it lists the posts of the org element named by
 * attendId after a placeholder entry. Any other type returns one map holding that person's mobile
 * number. The agenda and org services are fetched from the Spring context on first use and cached
 * in their fields.
 */
package com.selnotix.kmss.km.imeeting.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.km.imeeting.model.KmImeetingAgenda;
import com.selnotix.kmss.km.imeeting.service.IKmImeetingAgendaService;
import com.selnotix.kmss.sys.organization.interfaces.ISysOrgCoreService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.organization.model.SysOrgPost;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import edu.emory.mathcs.backport.java.util.Arrays;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KmImeetingFeedbackServiceImp extends BaseServiceImp implements IXMLDataBean {

	private IKmImeetingAgendaService kmImeetingAgendaService;

	/**
	 * Resolves the bean on the first call and caches it in the field, so later calls reuse the
	 * same instance.
	 */
	public IKmImeetingAgendaService getKmImeetingAgendaService() {
		if (kmImeetingAgendaService == null) {
			kmImeetingAgendaService = (IKmImeetingAgendaService) SpringBeanUtil.getBean("kmImeetingAgendaService");
		}
		return kmImeetingAgendaService;
	}

	protected ISysOrgCoreService sysOrgCoreService;

	/**
	 * Uses the same lazy lookup as the agenda getter, cached in the protected field.
	 */
	public ISysOrgCoreService getSysOrgCoreService() {
		if (sysOrgCoreService == null) {
			sysOrgCoreService = (ISysOrgCoreService) SpringBeanUtil.getBean("sysOrgCoreService");
		}
		return sysOrgCoreService;
	}

	@Override
	public List getDataList(RequestContext requestInfo) throws Exception {
		List<Map<String, String>> lists = new ArrayList<Map<String, String>>();
		String type = requestInfo.getParameter("type");
		if ("agenda".equals(type)) {
			String fdAgendaIds = requestInfo.getParameter("fdAgendaIds");
			String fdSelectedAgendaIds = requestInfo.getParameter("fdSelectedAgendaIds");
			// With an empty fdAgendaIds, the agenda branch returns an empty list.
			if (StringUtil.isNotNull(fdAgendaIds)) {
				if (StringUtil.isNotNull(fdSelectedAgendaIds)) {
					String[] selectedAgendaIds = fdSelectedAgendaIds.split(";");
					String[] agendaIds = fdAgendaIds.split(";");
					// Example: fdAgendaIds "a;b;c" with fdSelectedAgendaIds "b" yields entries for
					// a and c only, in fdAgendaIds order.
					List<String> selectedAgendaIdList = Arrays.asList(selectedAgendaIds);
					List<String> agendaIdList = Arrays.asList(agendaIds);
					for (String agendaId : agendaIdList) {
						if (selectedAgendaIdList.contains(agendaId)) {
							continue;
						} else {
							KmImeetingAgenda kmImeetingAgenda = (KmImeetingAgenda) getKmImeetingAgendaService()
									.findByPrimaryKey(agendaId);
							Map<String, String> maps = new HashMap<String, String>();
							maps.put("id", kmImeetingAgenda.getFdId());
							maps.put("name", kmImeetingAgenda.getDocSubject());
							lists.add(maps);
						}
					}
				} else {
					// With nothing selected, every id in fdAgendaIds yields one entry, and
					// repeated ids are included each time.
					String[] agendaIds = fdAgendaIds.split(";");
					for (String agendaId : agendaIds) {
						KmImeetingAgenda kmImeetingAgenda = (KmImeetingAgenda) getKmImeetingAgendaService()
								.findByPrimaryKey(agendaId);
						Map<String, String> maps = new HashMap<String, String>();
						maps.put("id", kmImeetingAgenda.getFdId());
						maps.put("name", kmImeetingAgenda.getDocSubject());
						lists.add(maps);
					}
				}
			}
		} else if ("post".equals(type)) {
			Map<String, String> maps = new HashMap<String, String>();
			// The entry with an empty id is a placeholder choice placed ahead of the real posts,
			// so this list is never empty.
			maps.put("id", "");
			maps.put("name", "==请选择==");
			lists.add(maps);
			String attendId = requestInfo.getParameter("attendId");
			SysOrgElement attend = getSysOrgCoreService().findByPrimaryKey(attendId);
			List<SysOrgPost> posts = attend.getFdPosts();
			if (posts != null && !posts.isEmpty()) {
				for (SysOrgPost post : posts) {
					maps = new HashMap<String, String>();
					maps.put("id", post.getFdId());
					maps.put("name", post.getFdName());
					lists.add(maps);
				}
			}
		} else {
			// Any type other than agenda or post, including a missing one, ends up here and
			// returns only the mobile number.
			String attendId = requestInfo.getParameter("attendId");
			SysOrgPerson attend = (SysOrgPerson) getSysOrgCoreService().findByPrimaryKey(attendId, SysOrgPerson.class);
			String fdMobileNo = attend.getFdMobileNo();
			Map<String, String> maps = new HashMap<String, String>();
			maps.put("fdMobileNo", fdMobileNo);
			lists.add(maps);
		}
		return lists;
	}

}
