/*
 * Identity of the user being checked: person id and authorized organization ids.
 */
package com.selnotix.kmss.sys.lbpmservice.taglib.right;

import java.util.List;

public interface UserInfo {
	String getId();
	
	List<String> getOrgIds();
}
