package com.selnotix.kmss.sys.number.interfaces;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.number.model.SysNumberMain;
import com.selnotix.kmss.sys.number.model.SysNumberMainFlow;
import com.selnotix.kmss.sys.number.util.NumberContentElement;

import java.util.List;

/**
 * Generates and looks up flow numbers for business document models; the model passed in decides
 * which number rule applies.
 */
public interface ISysNumberFlowService {

	/**
	 * 根据模块业务文档对象获取一个已生成流水号编码
	 * 
	 * @param baseModel
	 * @return
	 * @throws Exception
	 */
	public String generateFlowNumber(IBaseModel baseModel) throws Exception;
	
	/**
	 * 流水号查询
	 * @param baseModel
	 * @return
	 * @throws Exception
	 */
	public String getFlowNumber(IBaseModel baseModel) throws Exception;
	
	public int getFlowNo(IBaseModel baseModel) throws Exception;
	

	/**
	 * Same as generateFlowNumber(IBaseModel), but fdContent is passed in by the caller.
	 */
	public String generateFlowNumber(IBaseModel baseModel, String fdContent) throws Exception;

	/**
	 * 获取流水号
	 * @param baseModel 文档对象
	 * @param flowField 文档对象的流水号字段
	 * @param isCustom 是否为自定义编号 true:自定义
	 * @return
	 * @throws Exception
	 */
	public String generateFlowNumberByType(IBaseModel baseModel, String flowField, Boolean isCustom) throws Exception;

	/**
	 * 获取流水号
	 * @param baseModel 文档对象
	 * @param flowField 文档对象的流水号字段
	 * @param isCustom 是否为自定义编号 true:自定义
	 * @param year  指定年份
	 * @return
	 * @throws Exception
	 */
	public String generateFlowNumberByTypeWithYear(IBaseModel baseModel, String flowField, Boolean isCustom, String year) throws Exception;
	
	public String generateVirtualNumberByType(IBaseModel baseModel, String flowField) throws Exception;

	/**
	 * Takes a rule id (mainId) rather than a document, so no custom number rule is consulted.
	 */
	public List generateFlowNumberWithoutCustom(String mainId, String fdContent) throws Exception;

	public NumberContentElement[] getElements(String content) throws Exception;

	public SysNumberMainFlow getNumberMainFlow(IBaseModel baseModel, String fdNumber) throws Exception;

	public int getStartFlowNumber(SysNumberMainFlow sysNumberMainFlow) throws Exception;
	
	/**
	 * Returns a raw List; range is the number of entries built from the flow record.
	 */
	public List buildNumberWithRange(SysNumberMain numberMain, SysNumberMainFlow sysNumberMainFlow, int range) throws Exception;
}
