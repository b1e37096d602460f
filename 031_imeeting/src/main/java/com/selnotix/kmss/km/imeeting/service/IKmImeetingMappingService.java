/*
 * Lookups between meeting-module records and mapped third-party records, each scoped by a model
 * name. findByModelId goes from a module id to its mapping and findByThirdId goes the other way,
 * while getThirdIdByModel returns just the id string. Overloads take an extra mapping type.
 */
package com.selnotix.kmss.km.imeeting.service;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.km.imeeting.model.KmImeetingMapping;

/**
 * <p>
 * 日程与会议之间映射规则 该方法依据仅为日种与会议之间的唯一编号
 * </p>
 */
public interface IKmImeetingMappingService extends IBaseService {

	/**
	 * 通过会议模块的数据Id找到日程上的主键
	 * 
	 * @param fdId
	 * @return
	 * @throws Exception
	 */
	public KmImeetingMapping findByModelId(String fdId, String modelName)
			throws Exception;

	public KmImeetingMapping findByThirdId(String fdObjId, String modelName)
			throws Exception;

	public KmImeetingMapping findByModelId(String fdId, String modelName, String fdMappType)
			throws Exception;

	public String getThirdIdByModel(String fdObjId, String modelName) throws Exception;

	public String getThirdIdByModel(String fdObjId, String modelName, String fdMappType) throws Exception;
}
