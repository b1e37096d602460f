/*
 * Service contract for provider records. Beyond IBaseService it adds an Excel import that returns
 * a JSON result, plus the id listing and changed-since query used by the key-data sync adapter.
 */
package com.selnotix.kmss.km.provider.service;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.km.provider.model.KmProviderMain;
import com.selnotix.kmss.web.upload.FormFile;

import java.util.Date;
import java.util.List;

import net.sf.json.JSONObject;

public interface IKmProviderMainService extends IBaseService {
	
	JSONObject saveExcel(FormFile formfile,Boolean isSet)throws Exception;
	
	public List<String> getAllAvailableDataIds() throws Exception;
	
	public List<KmProviderMain> getUpdatedDatas(Date startTime) throws Exception;
	
}
