package com.selnotix.kmss.web.taglib.xform;

import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.taglib.xform.pc.BaseDataDialogPcRender;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import javax.servlet.jsp.JspException;

/**
 * 基础数据迭代对话框实现
 * 
 */
public class BaseDataDialogTag extends AbstractFieldElementTag {

	/**
	 * 排序字段
	 */
	protected String order;

	/**
	 * 过滤条件
	 */
	protected String where;

	/**
	 * 选择框显示的属性
	 */
	protected String displayField;

	/**
	 * 链接id值
	 */
	protected String dialogLinkId;

	/**
	 * 受控模块
	 */
	protected String modelName;

	/**
	 * 图标
	 */
	protected String icon;

	/**
	 * 定制对话框
	 */
	protected String dialogJs;

	
	/**
	 * 获取排序字段
	 * 
	 * @return 返回排序字段
	 */
	public String getOrder() {
		return order;
	}

	/**
	 * 设置排序字段，多个逗号分隔,exp: fdOrder,fdName
	 * 
	 * @param order 排序参数
	 */
	public void setOrder(String order) {
		this.order = order;
	}
	/**
	 * 获取过滤条件
	 * 
	 * @return 返回过滤条件
	 */
	public String getWhere() {
		return where;
	}

	/**
	 * 设置过滤条件
	 * 
	 * @param where 过滤条件
	 */
	public void setWhere(String where) {
		this.where = where;
	}
	
	/**
	 * 指定选择框名称属性
	 * 
	 * @return 返回选择框显示的属性
	 */
	public String getDisplayField() {
		return displayField;
	}

	/**
	 * 默认选择框显示Subject属性，如果某些业务对象没有此属性，
	 * 那么就可以通过此方式指定页面显示的属性。
	 * 		exp：displayField="fdName"
	 * 
	 * @param displayField 选择框显示的属性
	 */
	public void setDisplayField(String displayField) {
		this.displayField = displayField;
	}
	
	/**
	 * 获取链接id值
	 * 
	 * @return 返回链接id值
	 */
	public String getDialogLinkId() {
		return dialogLinkId;
	}

	/**
	 * 设置链接id值
	 * 
	 * @param dialogLinkId id值
	 */
	public void setDialogLinkId(String dialogLinkId) {
		this.dialogLinkId = dialogLinkId;
	}


	/**
	 * 获取受控模块
	 * 
	 * @return 返回受控模块
	 */
	public String getModelName() {
		return modelName;
	}

	
	/**
	 * 设置受控模块
	 * 
	 * @param modelName 受控模块
	 */
	public void setModelName(String modelName) {
		this.modelName = modelName;
	}
	
	/**
	 * 获取图标
	 * 
	 * @return 返回图标
	 */
	public String getIcon() {
		// An unset or empty icon falls back to "selectitem". The stored field stays unchanged.
		if(StringUtil.isNull(icon)){
			return "selectitem";
		}
		return icon;
	}

	/**
	 * 设置图标
	 * 
	 * @param icon 图标
	 */
	public void setIcon(String icon) {
		this.icon = icon;
	}


	/**
	 * 获取定制对话框
	 * 
	 * @return 返回定制对话框
	 */
	public String getDialogJs() {
		return dialogJs;
	}
	
	
	/**
	 * 设置定制对话框
	 * 
	 * @param dialogJs 定制对话框
	 */
	public void setDialogJs(String dialogJs) {
		this.dialogJs = dialogJs;
	}
	

	protected String propertyId;
	
	/**
	 * 设置ID属性名称
	 * 
	 * @param propertyId ID属性名称
	 */
	public void setPropertyId(String propertyId) {
		// Unlike AddressTag, the id and name property names are stored exactly as given, without a
		// form-name prefix.
		this.propertyId = propertyId;
	}

	
	/**
	 * 获取ID属性名称
	 * 
	 * @return 返回ID属性名称
	 */
	public String getPropertyId() {
		return this.propertyId;
	}

	private String sourceName;
	public String getSourceName() {
		return sourceName;
	}

	/**
	 * 数据源名称
	 * 
	 * @param sourceName 数据源名称
	 */
	public void setSourceName(String sourceName) {
		this.sourceName = sourceName;
	}

	protected String propertyName;

	/**
	 * 设置名称属性名称
	 */
	public void setPropertyName(String propertyName) {
		this.propertyName = propertyName;
	}

	
	/**
	 * 获取名称属性名称
	 */
	public String getPropertyName() {
		return this.propertyName;
	}

	protected String idValue;
	

	/**
	 * 获取ID值
	 */
	public String getIdValue() {
		return this.idValue;
	}

	/**
	 * 设置ID值
	 * 
	 * @param idValue ID值
	 */
	public void setIdValue(String idValue) {
		this.idValue = idValue;
	}

	protected String nameValue;

	/**
	 * 获取名称值
	 */
	public String getNameValue() {
		return this.nameValue;
	}

	/**
	 * 设置名称值
	 * 
	 * @param nameValue 名称值
	 */
	public void setNameValue(String nameValue) {
		this.nameValue = nameValue;
	}

	protected boolean mulSelect = false;

	/**
	 * 设置是否为多选
	 * 
	 * @param mulSelect 是否为多选
	 */
	public void setMulSelect(boolean mulSelect) {
		this.mulSelect = mulSelect;
	}

	/**
	 * 获取是否为多选
	 * 
	 * @return 返回是否为多选
	 */
	public boolean isMulSelect() {
		return (this.mulSelect);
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
	 * @return 返回分割符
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
	 * @param isTextarea truefalse
	 */
	public void setTextarea(boolean isTextarea) {
		this.isTextarea = isTextarea;
	}
	
	
	/**
	 * 获取输入框是否为多行
	 * 
	 * @return truefalse
	 */
	public boolean isTextarea() {
		return isTextarea;
	}

	/**
	 * 判断是否开始匹配
	 */
	@Override
    public int doStartTag() {
		// The body is buffered so that doAfterBody can read its text.
		return EVAL_BODY_BUFFERED;
	}

	/**
	 * 执行用户行为
	 */
	@Override
    public int doAfterBody() throws JspException {
		//匹配js
		if(getDialogJs()==null || "".equals(getDialogJs())){

			// When no custom dialogJs is given, non-null body text is trimmed and replaces any
			// displayField attribute. This happens before the URL is built, so the URL carries the
			// body's value.
			if(getBodyContent() != null){
				this.displayField = getBodyContent().getString().trim();
			}
			if (StringUtil.isNull(dialogJs)) {
			// The URL is built from modelName plus the parameters added below. For example,
			// modelName "a.B" with displayField "fdName" gives
			// "/sys/dynpage/sysDynpageBaseData.do?method=select&modelName=a.B&displayField=fdName&order=&where=".
			String sourceUrl = "/sys/dynpage/sysDynpageBaseData.do?method=select&modelName="+modelName;
			sourceUrl = assemblyParameters(sourceUrl);
			// The arguments are passed in this order: mulSelect, link id, id property, name
			// property, model name, source URL, null, then this.
			this.dialogJs = "dialogSelectBaseData("+ mulSelect + ",'" + dialogLinkId
					+ "','" + propertyId + "','" + propertyName + "'" + ",'" + modelName + "','"  + sourceUrl + "', null,this)";
			}
		}

		// The body is evaluated only once.
		return SKIP_BODY;
	}
	
	/**
	 * 拼装参数
	 * @param sourceUrl
	 * @return
	 */
	private String assemblyParameters(String sourceUrl) {
		// All three parameters are always appended, left empty when unset, so the URL always
		// contains the keys displayField, order and where.
		if(StringUtil.isNotNull(displayField)) {
			sourceUrl += "&displayField=" + displayField;
		} else {
			sourceUrl += "&displayField=";
		}
		
		if(StringUtil.isNotNull(order)) {
			sourceUrl += "&order=" + order;
		} else {
			sourceUrl += "&order=";
		}
		
		if(StringUtil.isNotNull(where)) {
			try {
				// The encoded text is written back into the field, so getWhere afterwards returns
				// the encoded form. For example, "fdName='a b'" becomes "fdName%3D%27a+b%27".
				this.where = URLEncoder.encode(where,"UTF-8");
			} catch (UnsupportedEncodingException e) {
				
			}
			sourceUrl += "&where=" + where;
		} else {
			sourceUrl += "&where=";
		}
		
		return sourceUrl;
	}

	/**
	 * 获取处理对象
	 */
	@Override
	protected IFieldElementRender getFieldElementRender() {
		return new BaseDataDialogPcRender(pageContext,this);
	}

	/**
	 * 释放对象
	 */
	@Override
	public void release() {
		super.release();
		mulSelect = false;
		dialogJs = null;
		propertyId = null;
		propertyName = null;
		idValue = null;
		nameValue = null;
		isTextarea = false;
		icon = null;
		splitChar = ";";
		// The reset value false matches this class's field initializer, not AddressTag's.
		useNewStyle = false;
	}
	
	protected boolean useNewStyle = false;
	
	/**
	 * 获取是否使用新图标
	 * truefalse
	 */
	public boolean isUseNewStyle() {
		return useNewStyle;
	}

	/**
	 * 设置是否使用新图片
	 * 
	 * @param useNewStyle true
	 */
	public void setUseNewStyle(boolean useNewStyle) {
		this.useNewStyle = useNewStyle;
	}
}
