/*
 * Declares country operations on top of IExtendDataService: a data initialisation driven by the
 * servlet request and a map of countries.
 */
package com.selnotix.kmss.fssc.ctrip.service;

import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataService;

import javax.servlet.http.HttpServletRequest;
import com.selnotix.kmss.fssc.ctrip.model.FsscCtripCountry;
import java.util.Map;

public interface IFsscCtripCountryService extends IExtendDataService {

	void initCountryData(HttpServletRequest request) throws Exception;

	/**
	 * Keys are Integer, the same type as the id list that the city service's getCityMap accepts.
	 */
	Map<Integer, FsscCtripCountry> getCountryMap() throws Exception;
}
