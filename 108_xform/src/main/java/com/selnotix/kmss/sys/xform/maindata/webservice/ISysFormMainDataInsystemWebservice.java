/*
 * Web service contract that returns main data as a JSON string, for a JSON request naming the
 * login user and the main data configuration id.
 */
package com.selnotix.kmss.sys.xform.maindata.webservice;

import com.selnotix.kmss.sys.webservice2.interfaces.ISysWebservice;

import javax.jws.WebService;

@WebService
public interface ISysFormMainDataInsystemWebservice extends ISysWebservice{
	/**
	 * 获取主数据
	 * 
	 * @param paramJson
	 *            {
	 *            "loginName":"当前用户",
	 *            "maindataKey":"主数据配置ID",
	 *            以及数据查询所需的其他参数
	 *            }
	 * @return{"state":1/0,"errMsg":"","data":[]}
	 */
	 public String getData(String paramJson);
}
