package com.selnotix.kmss.web.taglib.xform;

import com.selnotix.kmss.util.StringUtil;

import javax.servlet.jsp.JspException;

/**
 * Base for field tags. doEndTag prepares the show status, writes the subclass renderer's output,
 * and then resets the attribute fields so the tag instance can be reused.
 */
public abstract class AbstractFieldElementTag extends AbstractDataBoundFormElementTag {

	/**
	 * 水平排列方式
	 */
	protected static final String HORIZONTAL_DISPLAY = "H";
	
	/**
	 * 垂直排列方式
	 */
	protected static final String VERTICAL_DISPLAY = "V";
	
	/**
	 * 靠左对齐列方式
	 */
	@SuppressWarnings("unused")
	protected static final String LEFT_DISPLAY = "left";
	
	/**
	 * 靠右对齐列方式
	 */
	@SuppressWarnings("unused")
	protected static final String RIGHT_DISPLAY = "right";
	
	/**
	 * 对齐方式
	 */
	private String align = null;
	

	/**
	 * 获取对齐方式
	 * @return
	 */
	public String getAlign() {
		return align;
	}

	/**
	 * 设置对齐方式，注意：只在垂直排列方式下生效<br>
	 *    可选值：left[默认], right, center
	 * @param align
	 */
	public void setAlign(String align) {
		this.align = align;
	}

	protected String alignment = HORIZONTAL_DISPLAY;
	
	/**
	 * 设置数据的排列方式<br>
	 *    可选值：H[默认], V
	 * @param alignment 对齐方式参数
	 */
	public void setAlignment(String alignment) {
		// The value is stored upper-cased, so "v" and "V" both make isVertical true. A null
		// argument throws NullPointerException here.
		this.alignment = alignment.toUpperCase();
	}
	
	/**
	 * 获取数据的排列方式<br>
	 *    可选值：H[默认], V
	 * @return String 对齐方式返回值
	 */
	public String getAlignment() {
	    return alignment.toUpperCase();
	}
	
	/**
	 * 处于垂直排列状态
	 * 
	 * @return 如果是则返回true
	 */
	public boolean isVertical() {
		// This compares against the stored value, which the setter has already upper-cased. Until
		// setAlignment is called, the default "H" keeps this false.
		return VERTICAL_DISPLAY.equals(alignment);
	}
	
	/**
	 * 获取字段值
	 * @return 返回字段值
	 */
	public String getValue() {
		return value;
	}

	protected String value = null;

	/**
	 * 设置字段值
	 * @param value 
	 * 			字段值表示式
	 */
	public void setValue(String value) {
		this.value = value;
	}
	
	protected String dataType = null;
	
	
	/**
	 * 设置数据类型
	 * @param dataType 
	 * 			数据类型
	 */
	public void setDataType(String dataType){
		this.dataType = dataType;
	};
	
	
	/**
	 * 获取数据类型
	 * @return 返回数据类型
	 */
	public String getDataType(){
		return this.dataType;
	};
	
	protected Boolean isArrayValue = false;
	
	
	/**
	 * 属性名称,构造器使用
	 */
	protected String property = null;
	
	/**
	 * 获取所定义的属性
	 * @return 返回属性名
	 */
	public String getProperty() {
		return property;
	}

	/**
	 * 定义属性
	 * @param property
	 * 			属性名
	 */
	public void setProperty(String property) {
		// When a form name is present, the stored property is prefixed with it. For example, form
		// "mainForm" with property "docSubject" stores "mainForm.docSubject". Later lookups of
		// this.property see the prefixed name.
		this.property = property;
        String formName = getFormName();
        if( StringUtil.isNotNull( formName ) ){
            this.property = formName + "." + this.property;
        }
	}

	protected String className = null;
	
	/**
	 * 获取CSS样式类
	 * @return 返回CSS样式类
	 */
	public String getClassName() {
		return className;
	}

	/**
	 * 设置CSS样式类
	 * @param className
	 * 			css样式类
	 */
	public void setClassName(String className) {
		this.className = className;
	}

	protected String validators = null;
	/**
	 * 获取字段验证器
	 * @return 字段验证器
	 */
	public String getValidators() {
		return validators;
	}

	 /**
     * 设置字段验证器
     * 
     * @param validators  字段验证器
     */
	public void setValidators(String validators) {
		this.validators = validators;
	}
	
	protected Boolean required = false;
	
	/**
	 * 获取是否为必填
	 * 
	 * @return 返回标识符
	 */
	public Boolean getRequired() {
		return required;
	}
	
	/**
	 * 设置字段必填，默认为false
	 */
	public void setRequired(Boolean required) {
		this.required = required;
	}

	protected String subject = null;
	
	/**
	 * 获取字段名称
	 * 
	 * @return 返回字段名称
	 */
	public String getSubject() {
		return subject;
	}
	
	/**
	 * 设置字段名称
	 * 
	 * @param subject 字段名称
	 */
	public void setSubject(String subject) {
		this.subject = subject;
	}
	
	protected String title = null;
	
	/**
	 * 获取文档提示
	 * 
	 * @return 返回文档提示
	 */
	public String getTitle() {
		return title;
	}

	
	/**
	 * 设置文档提示
	 * 
	 * @param title 文档提示
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	protected String style = null;
	
	
	/**
	 * 获取文档style
	 * 
	 * @return 返回style
	 */
	public String getStyle() {
		return style;
	}

	/**
	 * 设置文档style
	 * 
	 * @param style CSS样式
	 */
	public void setStyle(String style) {
		this.style = style;
	}

	protected String htmlElementProperties = null;
	
	
	/**
	 * 获取扩展属性
	 * 
	 * @return 返回扩展属性
	 */
	public String getHtmlElementProperties() {
		return htmlElementProperties;
	}
	
	/**
	 * 扩展属性，格式为：
	 * 
	 *  "属性名:属性值,属性名:属性值,"
	 * @param htmlElementProperties 扩展属性
	 */
	public void setHtmlElementProperties(String htmlElementProperties) {
		this.htmlElementProperties = htmlElementProperties;
	}

	protected String onValueChange = null;
	
	/**
	 * 获取值变化时则调用
	 * 
	 * @return 返回匹配器
	 */
	public String getOnValueChange() {
		return onValueChange;
	}

	/**
	 * 设置值变化时则调用
	 * 
	 * @param onValueChange 匹配器
	 */
	public void setOnValueChange(String onValueChange) {
		this.onValueChange = onValueChange;
	}

	
	/**
	 * 获取值是否为数组
	 * 
	 * @return 返回值是否为数组
	 */
	public Boolean getIsArrayValue() {
		return isArrayValue;
	}


	/**
	 * 设置值是否为数组
	 * 
	 * @param isArrayValue 值是否为数组
	 */
	public void setIsArrayValue(Boolean isArrayValue) {
		this.isArrayValue = isArrayValue;
	}
	
	

	protected Boolean mobile = false;
	
	
	/**
	 * 获取是否为移动应用
	 * 
	 * @return 返回值是否为移动应用
	 */
	public Boolean getMobile() {
		return mobile;
	}

	/**
	 * 设置是否为移动端UI，默认为false
	 * 
	 * @param mobile 是否移动应用
	 */
	public void setMobile(Boolean mobile) {
		this.mobile = mobile;
	}
	
	protected String placeholder = null;
	
	/**
	 * 获取提供一个短提示，输入为空时显示<br>
	 * 需要使用Html5针对input标签进行定制化处理
	 *    exp: <c:set var="xxx" placeholder="输入其他类型..."/>
	 * @return 返回placeholder
	 */
	public String getPlaceholder() {
		return placeholder;
	}

	/**
	 * 设置提供一个短提示，输入为空时显示<br>
	 * 需要使用html5针对input标签进行定制化处理
	 *    exp: <c:set var="xxx" placeholder="输入其他类型..."/>
	 * @param placeholder
	 */
	public void setPlaceholder(String placeholder) {
		this.placeholder = placeholder;
	}
    
    protected String orient = null;
    public String getOrient() {
        return (String) this.getAttribute("orient", this.orient);
    }
    
	/**
	 * 执行结果
	 */
    @Override
	public int doEndTag()
			throws JspException {

	    // This runs before the renderer is created, so the renderer is built only after the show
	    // status is prepared.
	    prepareShowStatus();

		IFieldElementRender render = getFieldElementRender();
		TagUtils.write(pageContext, render.renderInputElement());

		// Fields are reset only after the output is written, because the renderer reads them from
		// this tag while rendering.
		release();
		render = null;
		return EVAL_PAGE;
	}

	/**
	 * 返回渲染器
	 * 
	 * @return 返回渲染器
	 */
	protected abstract IFieldElementRender getFieldElementRender();

	/**
	 * 释放数据
	 */
	@Override
	public void release() {
		// The parent resets first, then this class resets its own fields. Each reset value must
		// match the field initializer, or a reused instance would start from a different default
		// than a new one.
		super.release();
		value = null;
		dataType = null;
		isArrayValue = false;
		property = null;
		className = null;
		validators = null;
		required = false;
		subject = null;
		title = null;
		style = null;
		htmlElementProperties = null;
		onValueChange = null;
		orient = null;
		mobile = false;
		placeholder = null;
		// The alignment goes back to horizontal, the same default as the field initializer.
		alignment = HORIZONTAL_DISPLAY;
		align = null;
	}
}
