/*
 * Expands a mixed list of organization elements or their ID strings into a flat list of person
 * IDs. Elements of type 8 are taken directly. Types 1 and 2 are gathered by hierarchy ID and
 * resolved in one native SQL query over sys_org_element for available business persons beneath
 * them. A Set removes duplicates between direct and expanded persons, so the returned order is not
 * defined.
 */
package com.selnotix.kmss.kms.log.util;

import com.selnotix.kmss.kms.log.service.IKmsLogAppService;
import com.selnotix.kmss.sys.organization.interfaces.SysOrgHQLUtil;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.hibernate.SQLQuery;
import org.hibernate.Session;

/**
 * Common methods
 * 
 */
public class KmsLogUtil {

	/**
	 * Convert the organization list into all users ID
	 * 
	 * @param orgList Organization list
	 * @return Return the converted person ID
	 * @throws Exception
	 */

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static List<String> expandToPersonIds(List orgList) throws Exception {
		if (orgList != null && !orgList.isEmpty()) {
			IKmsLogAppService kmsLogAppService = (IKmsLogAppService) SpringBeanUtil.getBean("kmsLogAppService");
			Session session = kmsLogAppService.getBaseDao().getHibernateSession();
			List<String> hierarchyIds = new ArrayList<String>();
			Set<String> personIds = new HashSet<String>();
			for (int i = 0; i < orgList.size(); i++) {
				Object tmpOrg = orgList.get(i);
				SysOrgElement element = null;
				// String entries are loaded by primary key through the log app service, and any
				// other entry is cast to SysOrgElement; a null result is skipped just below.
				if (tmpOrg instanceof String) {
					element = (SysOrgElement) kmsLogAppService
							.findByPrimaryKey((String) tmpOrg);
				} else {
					element = (SysOrgElement) orgList.get(i);
				}
				if (element == null) {
					continue;
				}
				// 1 and 2 are expanded through the hierarchy, 8 is a person
				switch (element.getFdOrgType()) {
				case 1:
				case 2:
					hierarchyIds.add(element.getFdHierarchyId());
					break;
				case 8:
					personIds.add(element.getFdId());
					break;
				}
			}
			// Get all staff IDs through departmental hierarchical information
			if (!hierarchyIds.isEmpty()) {
				hierarchyIds = SysOrgHQLUtil.formatHierarchyIdList(hierarchyIds);
				StringBuilder whereBlock = new StringBuilder();
				whereBlock.append(" and ( ");
				for (int i = 0; i < hierarchyIds.size(); i++) {
					if (i > 0) {
						whereBlock.append(" or ");
					}
					// Each hierarchy ID becomes a prefix match, and the matches are OR-ed
					// together. For example, IDs A and B give " and ( fd_hierarchy_id like 'A%' or
					// fd_hierarchy_id like 'B%' ) ", so persons in any sub-department also match.
					whereBlock.append(" fd_hierarchy_id like '");
					whereBlock.append(hierarchyIds.get(i));
					whereBlock.append("%' ");
				}
				whereBlock.append(" ) ");
				String sql = "select fd_id from sys_org_element where fd_org_type = :fdOrgType "
						+ " and fd_is_available = :fdIsAvailable and fd_is_business = :fdIsBusiness "
						+ whereBlock;
				SQLQuery query = session.createSQLQuery(sql);
				query.setParameter("fdOrgType", 8);
				query.setParameter("fdIsAvailable", true);
				query.setParameter("fdIsBusiness", true);
				List<String> deptPersonIds = query.list();
				if (deptPersonIds != null && !deptPersonIds.isEmpty()) {
					personIds.addAll(deptPersonIds);
				}
				
			}
		
			List<String> allPersonIds = new ArrayList<String>();
			allPersonIds.addAll(personIds);
			return allPersonIds;
		}
		// Null or empty input returns a new empty list without touching the service or the
		// session.
		return new ArrayList<String>();
	}

}
