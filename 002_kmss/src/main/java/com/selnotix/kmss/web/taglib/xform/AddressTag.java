/*
 * Represents an organisation or person picker field. Setters store its attributes, and a renderer
 * that receives this tag reads them back. The id and name properties are qualified with the form
 * name when one exists. getFieldElementRender picks one of four renderers from the mobile and HR
 * flags. release, which the parent's doEndTag calls after writing the output, restores this tag's
 * own defaults.
 */
package com.selnotix.kmss.web.taglib.xform;

import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.taglib.xform.mobile.AddressMobileRender;
import com.selnotix.kmss.web.taglib.xform.mobile.HrAddressMobileRender;
import com.selnotix.kmss.web.taglib.xform.pc.AddressHrPcRender;
import com.selnotix.kmss.web.taglib.xform.pc.AddressPcRender;

/**
 * 组织架构人员选择器TAG
 * 
 */
public class AddressTag extends AbstractFieldElementTag {

	/**
	 * ID属性名称
	 */
	protected String propertyId;

	/**
	 * 设置ID属性名称
	 * 
	 * @param propertyId
	 */

	public void setPropertyId(String propertyId) {
		// When getFormName returns a non-empty name it becomes a prefix: form "mainForm" and
		// "fdOrgId" give "mainForm.fdOrgId". Otherwise the name is kept as given.
		this.propertyId = propertyId;
        String formName = getFormName();
        if( StringUtil.isNotNull( formName ) ){
            this.propertyId = formName + "." + this.propertyId;
        }
	}

	
	/**
	 * 获取ID属性名称
	 * 
	 * @return 返回ID属性名称
	 */
	public String getPropertyId() {
		return this.propertyId;
	}

	/**
	 * 名称属性名称
	 */
	protected String propertyName;

	/**
	 * 设置名称属性名称
	 * 
	 * @param propertyName
	 */
	public void setPropertyName(String propertyName) {
		// Same qualification as setPropertyId, using whatever getFormName returns at the moment
		// this setter is called.
		this.propertyName = propertyName;
        String formName = getFormName();
        if( StringUtil.isNotNull( formName ) ){
            this.propertyName = formName + "." + this.propertyName;
        }
	}

	
	/**
	 * 获取名称属性名称
	 * 
	 * @return 返回名称属性名称
	 */
	public String getPropertyName() {
		return this.propertyName;
	}


	/**
	 * ID值
	 */
	protected String idValue;
	
	/**
	 * 获取ID值
	 * 
	 * @return 返回ID值
	 */
	public String getIdValue() {
		return this.idValue;
	}

	/**
	 * 设置ID值
	 * 
	 * @param idValue
	 * 			ID值
	 */
	public void setIdValue(String idValue) {
		this.idValue = idValue;
	}

	/**
	 * 名称值
	 */
	protected String nameValue;

	/**
	 * 获取名称值
	 * 
	 * @return 返回名称值
	 */
	public String getNameValue() {
		return this.nameValue;
	}

	/**
	 * 设置名称值
	 * @param nameValue
	 * 			名称值
	 */
	public void setNameValue(String nameValue) {
		this.nameValue = nameValue;
	}

	/**
	 * 是否多选
	 */
	protected boolean mulSelect = false;

	/**
	 * 设置是否多选，默认是单选
	 * 
	 * @param mulSelect 是否多选
	 */
	public void setMulSelect(boolean mulSelect) {
		this.mulSelect = mulSelect;
	}

	/**
	 * 是否多选
	 * 
	 * @return 是否多选
	 */
	public boolean isMulSelect() {
		return (this.mulSelect);
	}

	/**
	 * 选择对象类型
	 */
	protected String orgType = "ORG_TYPE_ALL";

	/**
	 * 设置地址对象类型，如：组织类型，个人类型、职位类型、角色类型/自定义角色类型等
	 * 
	 * @param orgType 地址对象类型，如：组织类型，个人类型、职位类型、角色类型/自定义角色类型等
	 */
	public void setOrgType(String orgType) {
		this.orgType = orgType;
	}

	/**
	 * 获取地址簿的对象类型，如 组织/角色/个人/职位 等
	 * 
	 * @return 返回地址簿的对象类型
	 */
	public String getOrgType(){
		return this.orgType;
	}
	/**
	 * 是否显示链接
	 */
	protected boolean showLink = false;

	/**
	 * 设置是否显示链接
	 * 
	 * @param showLink 是否显示链接
	 */
	public void setShowLink(boolean showLink) {
		this.showLink = showLink;
	}

	/**
	 * 是否显示链接
	 * 
	 * @return 是否显示链接
	 */
	public boolean isShowLink() {
		return (this.showLink);
	}
	
	/**
	 * 分割符
	 */
	protected String splitChar = ";";

	
	/**
	 * 设置分割符
	 * 
	 * @param splitChar 分割符
	 */
	public void setSplitChar(String splitChar) {
		this.splitChar = splitChar;
	}
	
	
	/**
	 * 获取分割符
	 * 
	 * @return 获取分割符
	 */
	public String getSplitChar() {
		return splitChar;
	}

	/**
	 * 输入框是否为多行
	 */
	protected boolean isTextarea = false;
	/**
	 * 设置输入框是否为多行
	 * 
	 * @param isTextarea 输入框是否为多行
	 */
	public void setTextarea(boolean isTextarea) {
		this.isTextarea = isTextarea;
	}
	
	
	/**
	 * 获取输入框是否为多行
	 * 
	 * @return 获取输入框是否为多行
	 */
	public boolean isTextarea() {
		return isTextarea;
	}

	/**
	 * Only stored here; the renderer can read it through getDeptLimit, since the tag passes itself
	 * to the renderer.
	 */
	protected String deptLimit;
	public String getDeptLimit() {
		return deptLimit;
	}
	public void setDeptLimit(String deptLimit) {
		this.deptLimit = deptLimit;
	}
	
	
	//增加选账号信息
	protected String otherProperties;
	public String getOtherProperties() {
		return otherProperties;
	}
	public void setOtherProperties(String otherProperties) {
		this.otherProperties = otherProperties;
	}


	//人事地址簿
	protected Boolean isHrAddress = false;
	/**
	 * 获取是否人事地址簿
	 * 
	 * @return 返回是否人事地址簿
	 */
	public Boolean getIsHrAddress() {
		return isHrAddress;
	}
	
	/**
	 * 设置是否为人事地址簿，人事地址簿显示人员编号
	 * @param isHrAddress
	 */
	public void setIsHrAddress(Boolean isHrAddress) {
		this.isHrAddress = isHrAddress;
	}

	/**
	 * Called from the parent's doEndTag; each call creates a new renderer holding the page context
	 * and this tag.
	 */
	@Override
	protected IFieldElementRender getFieldElementRender() {
		// The combined case is tested first: HR and mobile give HrAddressMobileRender, mobile
		// alone gives AddressMobileRender, HR alone gives AddressHrPcRender, and neither gives
		// AddressPcRender.
		if (this.isHrAddress && this.mobile) {
			return new HrAddressMobileRender(pageContext,this);
		} else if (this.mobile) {
			return new AddressMobileRender(pageContext,this);
		}  else if (this.isHrAddress) {
			return new AddressHrPcRender(pageContext,this);
		}  else {
			return new AddressPcRender(pageContext,this);
		}
	}

	@Override
	public void release() {
		// The parent's release runs first and resets shared fields such as mobile and property.
		// The lines below restore this tag's own defaults, including orgType "ORG_TYPE_ALL",
		// splitChar ";" and useNewStyle true.
		super.release();
		mulSelect = false;
		propertyId = null;
		propertyName = null;
		idValue = null;
		nameValue = null;
		orgType = "ORG_TYPE_ALL";
		splitChar = ";";
		isTextarea = false;
		useNewStyle = true;
		deptLimit = null;
		isExternal = null;
	}
	
	protected boolean useNewStyle = true;
	/**
	 * 是否使用新图标,不设置默认true
	 * 
	 * @return 是否使用新图标
	 */
	public boolean isUseNewStyle() {
		return useNewStyle;
	}

	/**
	 * 设置是否使用新图标
	 * 
	 * @param useNewStyle
	 *            是否使用新图标
	 */
	public void setUseNewStyle(boolean useNewStyle) {
		this.useNewStyle = useNewStyle;
	}
	
	/**
	 * Boxed and without an initial value, so it starts as null, and release sets it back to null
	 * rather than false; "not set" therefore stays distinct from an explicit false.
	 */
	protected Boolean isExternal;
	/**
	 * 获取是否是外部应用
	 * 
	 * @return 返回是否是外部应用
	 */
	public Boolean getIsExternal() {
		return isExternal;
	}
	
	/**
	 * 设置是否为外部应用，过滤掉外部组织
	 * @param isExternal
	 */
	public void setIsExternal(Boolean isExternal) {
		this.isExternal = isExternal;
	}
}
