/*
 * Declares the service for SysPersonCfgLinkAll data: one method takes the whole form, two return
 * the data as form or as model, one takes no argument, and one maps a screen string to a list of
 * ids.
 */
package com.selnotix.kmss.sys.person.service;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.person.forms.SysPersonCfgLinkAllForm;
import com.selnotix.kmss.sys.person.model.SysPersonCfgLinkAll;

import java.util.List;

public interface ISysPersonCfgLinkService extends IBaseService {

	public void updateAll(SysPersonCfgLinkAllForm allForm) throws Exception;

	public SysPersonCfgLinkAllForm getAllLinkForm() throws Exception;

	public void deleteAll() throws Exception;

	/**
	 * The argument is named screen although the method name says type; either way it is one String
	 * that selects which enabled link ids come back.
	 */
	public List<String> findEnableLinkIdByType(String screen) throws Exception;

	SysPersonCfgLinkAll getAllLinkModel() throws Exception;

}
