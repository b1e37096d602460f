package com.selnotix.kmss.tic.core.common.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_Common;
import com.selnotix.kmss.common.convertor.ModelConvertor_ModelListToString;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.right.interfaces.BaseAuthTmpModel;
import com.selnotix.kmss.tic.core.common.forms.TicCoreFuncBaseForm;

import java.util.Date;

import net.sf.cglib.transform.impl.InterceptFieldEnabled;

/**
 * 所有接入和输出配置的公用类
 */
public class TicCoreFuncBase extends BaseAuthTmpModel
		implements InterceptFieldEnabled { // NOSONAR

	public Class<TicCoreFuncBaseForm> getFormClass() {
		return TicCoreFuncBaseForm.class;
	}

	/**
	 * Cached in a static field and shared by all instances. Subclasses keep their own static map
	 * and copy this one in.
	 */
	private static volatile ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		// Starts from the parent's entries and then adds or replaces some. Subclasses copy the
		// finished map through super, so these entries reach them too.
		if (toFormPropertyMap == null) {
			ModelToFormPropertyMap toFormPropertyMap = new ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			// Both timestamps convert with the time of day, not the date alone.
			toFormPropertyMap
					.put("docCreateTime",
							new ModelConvertor_Common("docCreateTime")
									.setDateTimeType("datetime"));
			toFormPropertyMap.put("docAlterTime",
					new ModelConvertor_Common("docAlterTime")
							.setDateTimeType("datetime"));
			// fdFuncType and authReaderFlag are left out of the automatic conversion.
			toFormPropertyMap.addNoConvertProperty("fdFuncType");
			toFormPropertyMap.addNoConvertProperty("authReaderFlag");
			// Nested creator and category properties are flattened into separate id and name form
			// fields.
			toFormPropertyMap.put("docCreator.fdName", "docCreatorName");
			toFormPropertyMap.put("docCreator.fdId", "docCreatorId");
			toFormPropertyMap.put("fdCategory.fdName", "fdCategoryName");
			toFormPropertyMap.put("fdCategory.fdId", "fdCategoryId");
			// The reader list becomes two joined strings. Each reader's fdId goes into
			// authReaderIds and its fdName into authReaderNames.
			toFormPropertyMap.put("authReaders",
					new ModelConvertor_ModelListToString(
							"authReaderIds:authReaderNames", "fdId:fdName"));
			TicCoreFuncBase.toFormPropertyMap = toFormPropertyMap;
		}
		return toFormPropertyMap;
	}

	/**
	 * 功能说明
	 */
	private String fdName;

	/**
	 * 是否可用
	 */
	private Boolean fdIsAvailable;

	/**
	 * 创建时间
	 */
	private java.util.Date docCreateTime;

	/**
	 * 应用类型
	 */
	private java.lang.String fdAppType;

	/**
	 * 功能类型
	 */
	private java.lang.Integer fdFuncType;

	/**
	 * 输入参数
	 */
	private java.lang.String fdParaIn;

	/**
	 * 输出参数
	 */
	private java.lang.String fdParaOut;

	/**
	 * 唯一标识
	 */
	private String fdKey;

	/**
	 * 创建者
	 */
	private com.selnotix.kmss.sys.organization.model.SysOrgPerson docCreator;

	/**
	 * 所属分类
	 */
	private TicCoreBusiCate fdCategory;
	
	/**
	 * 方法调用
	 */
	private String fdInvoke;
	
	/**
	 * 是否开启缓存
	 */
	private Boolean fdCache = false;
	
	/**
	 * 返回模板
	 */
	private String fdReturnValue;

	/**
	 * 父对象
	 */
	private TicCoreFuncBase hbmParent;
	
	/**
	 * Protected so subclasses can reach them directly. TicCoreTransSett declares fields with the
	 * same names, which hide these.
	 */
	protected String fdSuccess;

	protected String fdFail;
	
    private String fdEnviromentId;
	
	private String fdSourceId;

	/**
	 * 获取是否可用
	 *
	 * @return fdIsAvailable
	 */
	public Boolean getFdIsAvailable() {
		return fdIsAvailable;
	}

	/**
	 * 设置是否可用
	 *
	 * @param fdIsAvailable
	 *            fdIsAvailable
	 */
	public void setFdIsAvailable(Boolean fdIsAvailable) {
		this.fdIsAvailable = fdIsAvailable;
	}

	/**
	 * Only delegates to the parent. It is kept as an override point.
	 */
	@Override
	public void recalculateFields() {
		super.recalculateFields();
	}

	/**
	 * 创建时间
	 *
	 * @return 返回创建时间
	 */
	public java.util.Date getDocCreateTime() {
		return docCreateTime;
	}

	/**
	 * 创建时间
	 *
	 * @param docCreateTime
	 *            创建时间
	 */
	public void setDocCreateTime(java.util.Date docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	/**
	 * 创建者
	 *
	 * @return 返回创建者
	 */
	public com.selnotix.kmss.sys.organization.model.SysOrgPerson getDocCreator() {
		return docCreator;
	}

	/**
	 * 创建者
	 *
	 * @param docCreator
	 *            创建者
	 */
	public void setDocCreator(
			com.selnotix.kmss.sys.organization.model.SysOrgPerson docCreator) {
		this.docCreator = docCreator;
	}

	/**
	 * 应用类型
	 *
	 * @return 返回应用类型
	 */
	public java.lang.String getFdAppType() {
		return fdAppType;
	}

	/**
	 * 应用类型
	 *
	 * @param fdAppType
	 *            应用类型
	 */
	public void setFdAppType(java.lang.String fdAppType) {
		this.fdAppType = fdAppType;
	}

	/**
	 * 功能类型
	 *
	 * @return 返回功能类型
	 */
	public java.lang.Integer getFdFuncType() {
		return fdFuncType;
	}

	/**
	 * 功能类型
	 *
	 * @param fdFuncType
	 *            功能类型
	 */
	public void setFdFuncType(java.lang.Integer fdFuncType) {
		this.fdFuncType = fdFuncType;
	}

	/**
	 * 功能说明
	 *
	 * @return 返回功能说明
	 */
	public String getFdName() {
		return fdName;
	}

	/**
	 * 功能说明
	 *
	 * @param fdName
	 *            功能说明
	 */
	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	/**
	 * 唯一标识
	 *
	 * @return 返回唯一标识
	 */
	public String getFdKey() {
		return fdKey;
	}

	/**
	 * 唯一标识
	 *
	 * @param fdKey
	 *            唯一标识
	 */
	public void setFdKey(String fdKey) {
		this.fdKey = fdKey;
	}

	/**
	 * 所属分类
	 *
	 * @return 返回所属分类
	 */
	public TicCoreBusiCate getFdCategory() {
		return fdCategory;
	}

	/**
	 * 所属分类
	 *
	 * @param fdCategory
	 *            所属分类
	 */
	public void setFdCategory(TicCoreBusiCate fdCategory) {
		this.fdCategory = fdCategory;
	}

	/**
	 * 获取输入参数
	 *
	 * @return 返回输入参数
	 */
	public java.lang.String getFdParaIn() {
		// Read through readLazyField rather than the field, because this column is loaded on
		// demand. Reading the field directly may see a value that has not been loaded yet.
		return (java.lang.String) readLazyField("fdParaIn", this.fdParaIn);
	}

	/**
	 * 设置输入参数
	 *
	 * @param fdParaIn
	 *            输入参数
	 */
	public void setFdParaIn(java.lang.String fdParaIn) {
		// Written through writeLazyField so the interceptor registers the change. Assigning the
		// field directly would bypass it.
		this.fdParaIn = (java.lang.String) writeLazyField("fdParaIn",
				this.fdParaIn, fdParaIn);
	}

	/**
	 * 获取输出参数
	 *
	 * @return 返回输出参数
	 */
	public java.lang.String getFdParaOut() {
		return (java.lang.String) readLazyField("fdParaOut", this.fdParaOut);
	}

	/**
	 * 设置输出参数
	 *
	 * @param fdParaOut
	 *            输出参数
	 */
	public void setFdParaOut(java.lang.String fdParaOut) {
		this.fdParaOut = (java.lang.String) writeLazyField("fdParaOut",
				this.fdParaOut, fdParaOut);
	}

	/**
	 * 修改时间
	 *
	 * @return 返回修改时间
	 */
	public java.util.Date getDocAlterTime() {
		return docAlterTime;
	}

	/**
	 * 修改时间
	 *
	 * @param docAlterTime
	 *            修改时间
	 */
	public void setDocAlterTime(java.util.Date docAlterTime) {
		this.docAlterTime = docAlterTime;
	}

	/**
	 * 修改时间
	 */
	private java.util.Date docAlterTime;

	/**
	 * 获取转换 key
	 *
	 * @return 返回转换 key
	 */
	public java.lang.String getFdTransCode() {
		// Lazily loaded like fdParaIn. Always read it through this getter.
		return (java.lang.String) readLazyField("fdTransCode", this.fdTransCode);
	}

	/**
	 * 设置转换 key
	 *
	 * @param fdCode
	 *            转换 key
	 */
	public void setFdTransCode(java.lang.String fdCode) {
		// Goes through writeLazyField for the same reason as the other lazy setters.
		this.fdTransCode = (java.lang.String) writeLazyField("fdTransCode",
				this.fdTransCode, fdCode);
	}

	/**
	 * 转换 key
	 */

	protected java.lang.String fdTransCode;
	/**
	 * 获取方法调用
	 *
	 * @return 返回方法调用
	 */
	public java.lang.String getFdInvoke() {
		return fdInvoke;
	}

	/**
	 * 设置方法调用
	 *
	 * @param fdInvoke
	 *            方法调用 
	 */
	public void setFdInvoke(java.lang.String fdInvoke) {
		this.fdInvoke = fdInvoke;
	}

	/**
	 * 获取是否开启缓存
	 *
	 * @return 返回是否开启缓存
	 */
	public Boolean getFdCache() {
		// The field starts as false, but a caller may still set null.
		return fdCache;
	}

	/**
	 * 设置是否开启缓存
	 *
	 * @param fdCache
	 *            是否开启缓存
	 */
	public void setFdCache(Boolean fdCache) {
		this.fdCache = fdCache;
	}
	
	/**
	 * 获取返回模板
	 *
	 * @return 返回返回模板
	 */
	public String getFdReturnValue() {
		// TicCoreTransSett overrides this getter with its own field, so on that subclass this
		// field is not what gets returned.
		return fdReturnValue;
	}

	/**
	 * 设置返回模板
	 *
	 * @param fdReturnValue
	 *            返回模板
	 */
	public void setFdReturnValue(String fdReturnValue) {
		this.fdReturnValue = fdReturnValue;
	}

    /**
     * @return the fdSuccess
     */
    public String getFdSuccess() {
        return fdSuccess;
    }

    /**
     * @param fdSuccess the fdSuccess to set
     */
    public void setFdSuccess(String fdSuccess) {
        this.fdSuccess = fdSuccess;
    }

    /**
     * @return the fdFail
     */
    public String getFdFail() {
        return fdFail;
    }

    /**
     * @param fdFail the fdFail to set
     */
    public void setFdFail(String fdFail) {
        this.fdFail = fdFail;
    }

    /**
	 *  父对象
	 * @return 父对象
	 */
	public TicCoreFuncBase getHbmParent() {
		// The parent is another TicCoreFuncBase, so entries can form a chain.
		return hbmParent;
	}

	/**
	 * 父对象
	 * @param hbmParent
	 *            父对象
	 */
	public void setHbmParent(TicCoreFuncBase hbmParent) {
		this.hbmParent = hbmParent;
	}

	/**
	 * The name is used as spelled. It must match every place that refers to this property.
	 */
	public String getFdEnviromentId() {
		return fdEnviromentId;
	}

	public String getFdSourceId() {
		return fdSourceId;
	}

	public void setFdSourceId(String fdSourceId) {
		this.fdSourceId = fdSourceId;
	}

	public void setFdEnviromentId(String fdEnviromentId) {
		this.fdEnviromentId = fdEnviromentId;
	}
	
	
}
