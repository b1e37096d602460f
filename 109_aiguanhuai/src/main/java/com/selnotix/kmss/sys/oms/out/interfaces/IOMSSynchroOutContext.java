package com.selnotix.kmss.sys.oms.out.interfaces;

import java.util.List;

/**
 * The organisation changes of one run (lists of OrgElementContext) and the local cache of what was
 * sent.
 */
public interface IOMSSynchroOutContext {

	List getAddOrgElements();

	List getUpdateOrgElements();

	void deleteLocalOMSCache(String fdId) throws Exception;
}
