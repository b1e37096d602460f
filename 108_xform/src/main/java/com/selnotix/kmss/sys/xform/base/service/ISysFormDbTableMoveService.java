package com.selnotix.kmss.sys.xform.base.service;

import com.selnotix.kmss.common.service.IBaseService;

/**
 * isExist checks one column of one table; both names are passed as plain strings.
 */
public interface ISysFormDbTableMoveService extends IBaseService {
	/**
	 * 图片、大文本、小文件，金额、日期、时间等转换
	 * 
	 * @param oldColumnName
	 * @param newColumnName
	 * @throws Exception
	 */
	public void updateReMappingHistoryData(String oldColumnName,
                                           String newColumnName) throws Exception;

	/**
	 * 判断指定表的字段是否存在
	 * 
	 * @return
	 * @throws Exception
	 */
	public boolean isExist(String tableName, String columnName) throws Exception;
}
