/*
 * Lists every model group as a map of name, model and a flag that tells whether the group name
 * appears as a whole word inside a caller-supplied string.
 */
package com.selnotix.kmss.sys.ftsearch.expand.service.spring;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.ftsearch.expand.service.ISysFtsearchModelgroupService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.hibernate.Query;

public class SysFtsearchModelgroupServiceImp extends BaseServiceImp implements ISysFtsearchModelgroupService {

	@Override
	public List getModelgroup(String groupCheck) throws Exception {
		// A null groupCheck becomes empty, so containsGroup can search it, and no non-empty name
		// is then flagged.
		groupCheck = groupCheck == null ? "" : groupCheck;
	    List reList = new ArrayList();
		String hql = "select fdCategoryName,fdCategoryModel from SysFtsearchModelgroup";
		Query query = getBaseDao().getHibernateSession().createQuery(hql);
		List list = query.list();
		boolean flag = false;
		if (list != null && list.size() > 0) {
			for (Iterator iterator = list.iterator(); iterator.hasNext();) {
				Object[] inf = (Object[]) iterator.next();
				Map map = new HashMap();
				// The keys are spelled gourpName and gourpModel, and readers of these maps must
				// use these exact keys.
				map.put("gourpName", inf[0]);
				map.put("gourpModel", inf[1]);
				flag = containsGroup(groupCheck, (String) inf[0]);
				map.put("flag", flag);
				reList.add(map);
			}
			return reList;
		} else
			return reList;
	}

	/**
	 * Whole-word match: an occurrence counts only if the characters on both sides of it are not
	 * letters or digits. Example: in "docs,news", "new" is found at index 5, but the next
	 * character s is a letter. The search then resumes at index 6, finds nothing and returns
	 * false.
	 */
	private static boolean containsGroup(String groupCheck, String name) {
		if (name == null || name.length() == 0) {
			return groupCheck.contains(name);
		}
		int idx = groupCheck.indexOf(name);
		while (idx >= 0) {
			int end = idx + name.length();
			boolean startOk = idx == 0 || !Character.isLetterOrDigit(groupCheck.charAt(idx - 1));
			boolean endOk = end == groupCheck.length() || !Character.isLetterOrDigit(groupCheck.charAt(end));
			if (startOk && endOk) {
				return true;
			}
			idx = groupCheck.indexOf(name, idx + 1);
		}
		return false;
	}
	
	
	
	
}
