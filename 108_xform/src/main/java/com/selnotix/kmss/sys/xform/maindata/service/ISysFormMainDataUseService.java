package com.selnotix.kmss.sys.xform.maindata.service;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.xform.maindata.interfaces.SysFormMainDataUseData;

/**
 * 主数据使用情况接口服务
 */
public interface ISysFormMainDataUseService extends IBaseService {
	
	/**
	 * 记录主数据使用情况
	 * 
	 * @param fdModelName 主数据所属模块
	 * @param fdModelId 主数据所属模块id
	 * @param fdDocId 使用主数据的文档id
	 * @param fdDocSubject 使用主数据的文档名称
	 * @param fdDocUrl 使用主数据的文档链接
	 * @param fdFieldName 主数据使用的文档字段名
	 * @param fdFieldValue 主数据使用的值
	 * @throws Exception
	 */
	public String addUse( String fdModelName,String fdModelId,String fdDocId,String fdDocSubject ,String fdDocUrl,String fdFieldName,String fdFieldValue) throws Exception ;
	
	/**
	 * 记录模块中所有主数据使用情况
	 */
	public void addUses(SysFormMainDataUseData useData) throws Exception;
	
	/**
	 * 删除使用情况
	 * @param fdDocId 文档id
	 * @throws Exception
	 */
	public void deleteByDocId(String fdDocId)
			throws Exception;
}
