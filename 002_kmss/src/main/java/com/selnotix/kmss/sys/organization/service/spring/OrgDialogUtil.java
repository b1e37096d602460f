package com.selnotix.kmss.sys.organization.service.spring;

import com.selnotix.kmss.sys.organization.model.SysOrgElement;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Helpers of the address (org choosing) dialogs.
 */
public class OrgDialogUtil {

	private static final List<String> EXCEPT_IDS = Collections
			.singletonList(SysOrgCoreServiceImp.EVERYONE_ID);

	/**
	 * The ids of the built-in elements that no dialog offers.
	 */
	public static List<String> getExceptIdList() {
		return EXCEPT_IDS;
	}

	/**
	 * The entry of an element in a dialog: id, name, nodeType (the org type), isAvailable,
	 * parentName (the names of its parents, "_"-joined) and no.
	 */
	public static Map<String, String> getResultEntry(SysOrgElement element) {
		Map<String, String> entry = new HashMap<String, String>();
		entry.put("id", element.getFdId());
		entry.put("name", element.getFdName());
		entry.put("nodeType", String.valueOf(element.getFdOrgType()));
		entry.put("isAvailable", String.valueOf(!Boolean.FALSE.equals(element
				.getFdIsAvailable())));
		entry.put("parentName", element.getFdParentsName());
		entry.put("no", element.getFdNo() == null ? "" : element.getFdNo());
		return entry;
	}
}
