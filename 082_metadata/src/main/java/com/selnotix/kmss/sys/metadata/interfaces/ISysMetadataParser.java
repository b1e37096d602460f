/*
 * Reads and writes model fields by path, converts values between stored, input and output forms
 * using dictionary properties, and saves models.
 */
package com.selnotix.kmss.sys.metadata.interfaces;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.metadata.exception.KmssUnExpectFieldException;
import com.selnotix.kmss.sys.metadata.exception.KmssUnExpectTypeException;

import java.util.Map;

public interface ISysMetadataParser {
	/**
	 * 取实体字段值
	 * 
	 * @param dataModel
	 *            实体
	 * @param path
	 *            字段路径如a或b.c
	 * @param returnPrimary
	 *            返回主键
	 * @return 字段值
	 * @throws KmssUnExpectFieldException
	 * @throws Exception
	 */
	public Object getFieldValue(IBaseModel dataModel, String path, boolean returnPrimary)
			throws KmssUnExpectFieldException, Exception;

	/**
	 * Converts a raw default value to the given data type.
	 */
	public Object getVarDefaultValue(Object defaultValue, String dataType);

	/**
	 * 设置实体字段值
	 * 
	 * @param dataModel
	 *            实体
	 * @param path
	 *            字段路径如a或b.c
	 * @param value
	 *            字段值
	 * @throws KmssUnExpectFieldException
	 * @throws Exception
	 */
	public void setFieldValue(IBaseModel dataModel, String path, Object value)
			throws KmssUnExpectFieldException, Exception;

	/**
	 * Returns the dictionary describing the given model's fields.
	 */
	public SysDictModel getDictModel(IBaseModel dataModel) throws Exception;

	/**
	 * Throws KmssUnExpectTypeException when the data type is not one it can format.
	 */
	public Object formatValue(Object value, String dataType)
			throws KmssUnExpectTypeException;

	/**
	 * Converts incoming data into the type required by the given dictionary property.
	 */
	public Object formatInputValue(Object value,
			SysDictCommonProperty dictProperty) throws Exception;

	/**
	 * The isJson flag selects output suited to JSON instead of plain display.
	 */
	public Object formatOutputValue(Object value,
			SysDictCommonProperty property, boolean isJson) throws Exception;

	/**
	 * Maps each property name of the model to its id.
	 */
	public Map<String, String> getPropertyNameIdMap(IBaseModel model)
			throws Exception;

	/**
	 * Persists the given model.
	 */
	public void saveModel(IBaseModel model) throws Exception;
}
