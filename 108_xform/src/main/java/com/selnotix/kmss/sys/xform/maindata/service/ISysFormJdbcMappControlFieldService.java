package com.selnotix.kmss.sys.xform.maindata.service;

import com.selnotix.kmss.common.service.IBaseService;

/**
 * 控件字段分页值，及联查控件值
 */
public interface ISysFormJdbcMappControlFieldService extends IBaseService {
	
    //清理过期的缓存数据
	public void clearData() throws Exception ;

}
