package com.selnotix.kmss.sys.readlog.interfaces;

import java.util.List;

/**
 * 阅读日志信息同步
 */
public interface ISysReadLogUpdInfoService {
	 
	/**
	 * 阅读日志信息同步
	 * 
	 * @param modelIds
	 */
	public void updateReadInfo(List<String> modelIds) throws Exception; 

}
