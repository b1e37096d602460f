/*
 * Builds the sharing data for one calendar owner as a single map. The map's reader and editor ids
 * and names are each joined with semicolons. When the request's fdPrivate is exactly "false",
 * every auth record created by parentId is loaded and the people on all of them are joined in the
 * order the query returns them. Any other fdPrivate, including a missing one, leaves all four
 * values as empty strings. The result is always a list holding one map with the same four keys.
 */
package com.selnotix.kmss.sys.calendar.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.sys.calendar.model.SysCalendarAuth;
import com.selnotix.kmss.sys.calendar.service.ISysCalendarAuthService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 分享列表显示服务
 * 
 */
public class SysCalendarShareGroupListService implements IXMLDataBean {

	/**
	 * Looks up the auth records by creator; it must be injected before getDataList is called.
	 */
	private ISysCalendarAuthService sysCalendarAuthService = null;

	/**
	 * @param sysCalendarAuthService
	 *            要设置的 sysCalendarAuthService
	 */
	public void setSysCalendarAuthService(
			ISysCalendarAuthService sysCalendarAuthService) {
		this.sysCalendarAuthService = sysCalendarAuthService;
	}

	@SuppressWarnings("unchecked")
	public List getDataList(RequestContext requestInfo) throws Exception {
		// parentId is matched against the auth record's creator id, not against any parent record.
		String parentId = requestInfo.getParameter("parentId");
		String fdPrivate = requestInfo.getParameter("fdPrivate");
		Map map = new HashMap();
		List rtnList = new ArrayList();
		// The four accumulators start empty, so skipping the query still yields empty strings
		// rather than nulls in the map.
		String readersId = "";
		String readersName = "";
		String editorsId = "";
		String editorsName = "";
		if ("false".equals(fdPrivate)) {
			HQLInfo hqlInfo = new HQLInfo();
			hqlInfo
					.setWhereBlock("sysCalendarAuth.docCreator.fdId = :docCreatorFdId");
			hqlInfo.setParameter("docCreatorFdId", parentId);
			List list = sysCalendarAuthService.findList(hqlInfo);
			List<SysOrgElement> readersList = new ArrayList<SysOrgElement>();
			List<SysOrgElement> editorList = new ArrayList<SysOrgElement>();
			if (list != null && !list.isEmpty()) {
				for (int i = 0; i < list.size(); i++) {
					SysCalendarAuth sysCalendarAuth = (SysCalendarAuth) list
							.get(i);
					readersList = sysCalendarAuth.getAuthReaders();
					editorList = sysCalendarAuth.getAuthModifiers();
					// A record with no readers adds nothing, not even a separator, so empty
					// records never leave a doubled semicolon.
					if (readersList.size() > 0) {
						// A separator goes in only when earlier records already added ids, so the
						// result never starts with a semicolon. For example, readers [r1, r2] on
						// one record and [r3] on the next give "r1;r2;r3".
						if (readersId.length() > 0) {
							readersId += ";";
							readersName += ";";
						}
						// Every id except the last gets a trailing semicolon, and the last is
						// appended bare. No duplicate check is made, so a person on two records
						// appears twice.
						for (int j = 0; j < readersList.size() - 1; j++) {
							readersId += readersList.get(j).getFdId() + ";";
							readersName += readersList.get(j).getFdName() + ";";
						}
						readersId += readersList.get(readersList.size() - 1)
								.getFdId();
						readersName += readersList.get(readersList.size() - 1)
								.getFdName();
					}
					// Editors are joined the same way as readers, into their own pair of strings.
					if (editorList.size() > 0) {
						if (editorsId.length() > 0) {
							editorsId += ";";
							editorsName += ";";
						}
						for (int k = 0; k < editorList.size() - 1; k++) {
							editorsId += editorList.get(k).getFdId() + ";";
							editorsName += editorList.get(k).getFdName() + ";";
						}
						editorsId += editorList.get(editorList.size() - 1)
								.getFdId();
						editorsName += editorList.get(editorList.size() - 1)
								.getFdName();
					}
				}
			}
		}
		map.put("authReaderIds", readersId);
		map.put("authReaderNames", readersName);
		map.put("authEditorIds", editorsId);
		map.put("authEditorNames", editorsName);
		// The single map is wrapped in a list.
		rtnList.add(map);
		return rtnList;
	}

}
