/*
 * Persistent model for a transformation setting. It extends the shared function configuration with
 * a default flag, the setting text, the module, the form layout path, exception handling and
 * in/out type fields. getFormClass and getToFormPropertyMap tie it to TicCoreTransSettForm, and
 * add fdFormFilePath as a no-convert property on top of the parent map. fdTransSett goes through
 * readLazyField and writeLazyField, like the parent's parameter fields. fdReturnValue, fdSuccess
 * and fdFail are redeclared, so the overriding accessors use this class's copies rather than those
 * of TicCoreFuncBase.
 */
package com.selnotix.kmss.tic.core.common.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.tic.core.common.forms.TicCoreTransSettForm;

import net.sf.cglib.transform.impl.InterceptFieldEnabled;

/**
 * 公用转换配置表实体
 * 
 */
public class TicCoreTransSett extends TicCoreFuncBase
		implements InterceptFieldEnabled {

	/**
	 * This replaces the parent's TicCoreFuncBaseForm, so converting this model targets
	 * TicCoreTransSettForm.
	 */
	@Override
	public Class getFormClass() {
		return TicCoreTransSettForm.class;
	}

	/**
	 * This is a static field separate from TicCoreFuncBase's private map, so the parent's map and
	 * this extended copy do not overwrite each other.
	 */
	private static volatile ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		// Same check-then-build as the parent: concurrent first calls may each build a map, and
		// the later assignment replaces the earlier one.
		if (toFormPropertyMap == null) {
			ModelToFormPropertyMap map = new ModelToFormPropertyMap();
			// The parent map, built first if needed, brings its datetime formats and its creator,
			// category and reader mappings along.
			map.putAll(super.getToFormPropertyMap());
			// fdFormFilePath is registered with addNoConvertProperty, as the parent does for
			// fdFuncType and authReaderFlag.
			map.addNoConvertProperty("fdFormFilePath");
			toFormPropertyMap = map;
		}
		return toFormPropertyMap;
	}

	/**
	 * This starts as false rather than null, so a new object reports false until a value is set;
	 * the setter still accepts null.
	 */
	private java.lang.Boolean fdIsDefault = false;

	/** 转换配置 **/
	private java.lang.String fdTransSett;

	/** 模块名称 **/
	private java.lang.String fdModelName;

	/** 模块Id **/
	private java.lang.String fdModelId;

	/** 表单布局文件路径 **/
	private java.lang.String fdFormFilePath;

	/** 应用异常捕获 **/
	private java.lang.String fdBusiException;

	/** 传入地址 **/
	private java.lang.String fdTransTypeIn;

	/** 传出地址 **/
	private java.lang.String fdTransTypeOut;

	/** fdTransDesc **/
	private java.lang.String fdTransDesc;

	/**
	 * fdSource and fdDataSourceFormatId match the form fields of the same names.
	 */
	private String fdSource;

	private String fdDataSourceFormatId;

	/**
	 * 返回模板
	 */
	private String fdReturnValue;

	/**
	 * This field hides the parent's protected fdSuccess: code in TicCoreFuncBase that uses the
	 * field directly sees the parent's copy, while the accessors here use this one.
	 */
	protected String fdSuccess;

	protected String fdFail;

	/**
	 * This is stored as a plain id string rather than as an object reference.
	 */
	private String fdFuncBaseId;

	/**
	 * 获取是否默认转换模板
	 *
	 * @return fdIsDefault
	 */
	public java.lang.Boolean getFdIsDefault() {
		return fdIsDefault;
	}

	/**
	 * 设置是否默认转换模板
	 *
	 * @param fdIsDefault
	 *            fdIsDefault
	 */
	public void setFdIsDefault(java.lang.Boolean fdIsDefault) {
		this.fdIsDefault = fdIsDefault;
	}

	/**
	 * The override adds nothing beyond the parent's recalculation.
	 */
	@Override
	public void recalculateFields() {
		super.recalculateFields();
	}

	/**
	 * 获取转换配置
	 *
	 * @return 返回转换配置
	 */
	public java.lang.String getFdTransSett() {
		// Reads go through readLazyField with the field name and current value, as the parent does
		// for fdParaIn and fdParaOut; reading the field directly would skip that call.
		return (java.lang.String) readLazyField("fdTransSett",
				this.fdTransSett);
	}

	/**
	 * 设置转换配置
	 *
	 * @param fdTransSett
	 *            转换配置
	 */
	public void setFdTransSett(java.lang.String fdTransSett) {
		// writeLazyField returns the value to store, so the field takes its result rather than the
		// raw argument.
		this.fdTransSett = (java.lang.String) writeLazyField("fdTransSett",
				this.fdTransSett, fdTransSett);
	}

	/**
	 * 获取模块名称
	 *
	 * @return 返回模块名称
	 */
	public java.lang.String getFdModelName() {
		return fdModelName;
	}

	/**
	 * 设置模块名称
	 *
	 * @param fdModelName
	 *            模块名称
	 */
	public void setFdModelName(java.lang.String fdModelName) {
		this.fdModelName = fdModelName;
	}

	/**
	 * 获取模块Id
	 *
	 * @return 返回模块Id
	 */
	public java.lang.String getFdModelId() {
		return fdModelId;
	}

	/**
	 * 设置模块Id
	 *
	 * @param fdModelId
	 *            模块Id
	 */
	public void setFdModelId(java.lang.String fdModelId) {
		this.fdModelId = fdModelId;
	}

	/**
	 * 获取表单布局文件路径
	 *
	 * @return 返回表单布局文件路径
	 */
	public java.lang.String getFdFormFilePath() {
		return fdFormFilePath;
	}

	/**
	 * 设置表单布局文件路径
	 *
	 * @param fdFormFilePath
	 *            表单布局文件路径
	 */
	public void setFdFormFilePath(java.lang.String fdFormFilePath) {
		this.fdFormFilePath = fdFormFilePath;
	}

	/**
	 * 获取应用异常捕获
	 *
	 * @return 返回应用异常捕获
	 */
	public java.lang.String getFdBusiException() {
		return fdBusiException;
	}

	/**
	 * 设置应用异常捕获
	 *
	 * @param fdBusiException
	 *            应用异常捕获
	 */
	public void setFdBusiException(java.lang.String fdBusiException) {
		this.fdBusiException = fdBusiException;
	}

	/**
	 * 获取fdTransDesc
	 *
	 * @return 返回fdTransDesc
	 */
	public java.lang.String getFdTransDesc() {
		return fdTransDesc;
	}

	/**
	 * 设置fdTransDesc
	 *
	 * @param fdTransDesc
	 *            fdTransDesc
	 */
	public void setFdTransDesc(java.lang.String fdTransDesc) {
		this.fdTransDesc = fdTransDesc;
	}

	/**
	 * 获取传入地址类型
	 *
	 * @return 返回传入地址类型
	 */
	public java.lang.String getFdTransTypeIn() {
		return fdTransTypeIn;
	}

	/**
	 * 设置传入地址类型
	 *
	 * @param fdTransTypeIn
	 *            传入地址类型
	 */
	public void setFdTransTypeIn(java.lang.String fdTransTypeIn) {
		this.fdTransTypeIn = fdTransTypeIn;
	}

	/**
	 * 获取传出地址
	 *
	 * @return 返回传出地址
	 */
	public java.lang.String getFdTransTypeOut() {
		return fdTransTypeOut;
	}

	/**
	 * 设置传出地址
	 *
	 * @param fdTransTypeOut
	 *            传出地址
	 */
	public void setFdTransTypeOut(java.lang.String fdTransTypeOut) {
		this.fdTransTypeOut = fdTransTypeOut;
	}

	/**
	 * 获取功能信息id
	 * 
	 * @return 功能信息id
	 */
	public String getFdFuncBaseId() {
		return fdFuncBaseId;
	}

	/**
	 * 设置功能信息id
	 * 
	 * @param fdFuncBaseId
	 */
	public void setFdFuncBaseId(String fdFuncBaseId) {
		this.fdFuncBaseId = fdFuncBaseId;
	}

	public String getFdSource() {
		return fdSource;
	}

	public void setFdSource(String fdSource) {
		this.fdSource = fdSource;
	}

	/**
	 * This uses this class's fdReturnValue, so a value written to the parent's field through
	 * super.setFdReturnValue is not returned here.
	 */
	@Override
	public String getFdReturnValue() {
		return fdReturnValue;
	}

	@Override
	public void setFdReturnValue(String fdReturnValue) {
		this.fdReturnValue = fdReturnValue;
	}

	/**
	 * @return the fdSuccess
	 */
	@Override
	public String getFdSuccess() {
		return fdSuccess;
	}

	/**
	 * @param fdSuccess
	 *            the fdSuccess to set
	 */
	@Override
	public void setFdSuccess(String fdSuccess) {
		this.fdSuccess = fdSuccess;
	}

	/**
	 * @return the fdFail
	 */
	@Override
	public String getFdFail() {
		return fdFail;
	}

	/**
	 * @param fdFail
	 *            the fdFail to set
	 */
	@Override
	public void setFdFail(String fdFail) {
		this.fdFail = fdFail;
	}

	public String getFdDataSourceFormatId() {
		return fdDataSourceFormatId;
	}

	public void setFdDataSourceFormatId(String fdDataSourceFormatId) {
		this.fdDataSourceFormatId = fdDataSourceFormatId;
	}
}
