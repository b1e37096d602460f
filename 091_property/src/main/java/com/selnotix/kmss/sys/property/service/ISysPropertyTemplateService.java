/*
 * Template service contract covering lookups by extend-file path, define id, filter-setting id and
 * model name, an Excel import, and access to the category service. SysPropertyDataListService
 * calls its inherited findList and findValue.
 */
package com.selnotix.kmss.sys.property.service;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.property.model.SysPropertyTemplate;
import com.selnotix.kmss.util.KmssMessages;

import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFSheet;

public interface ISysPropertyTemplateService extends IBaseService {

	/**
	 * 通过扩展文件路径获取模板
	 */
	public SysPropertyTemplate findByExtendFilePath(String fdId)
			throws Exception;

	/**
	 * 通过属性Id获取模板
	 *
	 * @param fdId
	 */
	public List<?> findTemplateByDefineId(String fdId) throws Exception;

	/**
	 * 通过过滤器Id获取模板
	 *
	 * @param fdId
	 */
	public List<?> findTemplateByFilterSettingId(String fdId) throws Exception;

	/**
	 * 通过待查询的对象获取当前名称下的模板
	 *
	 * @param fdModelName
	 */
	public List<?> findByFdModelName(String fdModelName) throws Exception;

	/**
	 * Takes an already opened POI HSSF sheet, the legacy .xls format, and reports outcomes through
	 * KmssMessages rather than a boolean.
	 */
	public KmssMessages saveImportExcel(HSSFSheet sheet, String fdModelName)
			throws Exception;

	/**
	 * 获取分类
	 */
	public IBaseService getSysPropertyCategoryService();
}
