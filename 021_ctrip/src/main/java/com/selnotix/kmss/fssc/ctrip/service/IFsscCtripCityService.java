/*
 * Declares city operations on top of IExtendDataService: a lookup by an example city, a
 * request-driven data initialisation and a map lookup.
 */
package com.selnotix.kmss.fssc.ctrip.service;

import com.selnotix.kmss.fssc.ctrip.model.FsscCtripCity;
import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataService;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import java.util.Map;

public interface IFsscCtripCityService extends IExtendDataService {

	List<FsscCtripCity> findByFdCityDialog(FsscCtripCity fsscCtripPrinter)
			throws Exception;

	void initCityData(HttpServletRequest request) throws Exception;

	/**
	 * The map is keyed by String even though the filter is a list of Integer ids.
	 */
	Map<String, FsscCtripCity> getCityMap(List<Integer> countryIdList) throws Exception;
}
