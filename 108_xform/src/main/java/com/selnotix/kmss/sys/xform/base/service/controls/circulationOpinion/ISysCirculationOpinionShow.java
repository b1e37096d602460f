/*
 * Contract for a display handler: the tag is handed in with setShowCirculationOpinionTag,
 * getCirculationOpinionData loads rows for it, and show renders them with the given style and
 * prints the result.
 */
package com.selnotix.kmss.sys.xform.base.service.controls.circulationOpinion;

import com.selnotix.kmss.sys.circulation.service.ISysCirculationOpinionStyleService;
import com.selnotix.kmss.sys.xform.taglib.ShowCirculationOpinionTag;

import java.util.List;
import java.util.Map;

/**
 * 意见域自定义展示接口，供自定标签使用
 * 
 * 
 */
public interface ISysCirculationOpinionShow{
	
	public void show(ISysCirculationOpinionStyleService circulationOpinionStyle)throws Exception ;

	/**
	 * set参数
	 * @param showCirculationOpinionTag
	 */
	public void setShowCirculationOpinionTag(ShowCirculationOpinionTag showCirculationOpinionTag);

	
	public List<Map<String,String>> getCirculationOpinionData() throws Exception;

}
