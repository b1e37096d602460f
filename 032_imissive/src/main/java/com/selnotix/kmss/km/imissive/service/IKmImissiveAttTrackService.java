/*
 * Contract for attachment tracking: three addTrack overloads return a String, taking either a
 * servlet request or explicit model id, model name, key, scene and view type, the widest adding
 * isNote; setAttTrackAuth works on a KmImissiveAttTrack together with a KmImissiveSendMain.
 */
package com.selnotix.kmss.km.imissive.service;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.km.imissive.model.KmImissiveAttTrack;
import com.selnotix.kmss.km.imissive.model.KmImissiveSendMain;

import javax.servlet.http.HttpServletRequest;

public interface IKmImissiveAttTrackService extends IBaseService {

	public String addTrack(HttpServletRequest request) throws Exception;
	
	public String addTrack(String modelId, String modelName, String fdKey, String fdScene, String viewType) throws Exception;
	
	public String addTrack(String modelId, String modelName, String fdKey, String fdScene, String viewType, String isNote) throws Exception;
	
	public void setAttTrackAuth(KmImissiveAttTrack attTrack, KmImissiveSendMain sendMain) throws Exception;
}
