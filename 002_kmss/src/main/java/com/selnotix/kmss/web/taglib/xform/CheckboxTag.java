/*
 * A checkbox field tag that picks a mobile or desktop renderer from the inherited mobile flag and
 * carries extra attributes for those renderers to read. notChangedValues is split on semicolons or
 * commas into a list that getNoChangedValueList exposes.
 */
package com.selnotix.kmss.web.taglib.xform;

import com.selnotix.kmss.web.taglib.xform.mobile.CheckBoxMobileRender;
import com.selnotix.kmss.web.taglib.xform.pc.CheckBoxPcRender;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 多选框标签
 */
public class CheckboxTag extends AbstractOptionFieldElementTag {

	/**
	 * 回显时不改变的选项值
	 */
	private String notChangedValues = null;
	/**
	 * 将文本以”,“或“;”分割存放到LIST中
	 */
	private List<String> noChangedValueList = new ArrayList<String>();

	/**
	 * 
	 * @param notChangedValues
	 *            当前复选框不改变的回选选项值,用";,"分隔
	 */
	public void setNotChangedValues(String notChangedValues) {
		this.notChangedValues = notChangedValues;

		if (this.notChangedValues != null) {
			// Entries are appended, not replaced: 'a; b,c' adds a, b and c, a second call adds
			// more, and an empty string adds one empty entry.
			String[] notChangedList = this.notChangedValues.split("\\s*[;,]\\s*");
			noChangedValueList.addAll(Arrays.asList(notChangedList));
		}
	}

	/**
	 * @return 根据属性notChangedValues加工成LIST方便后续操作
	 */
	public List<String> getNoChangedValueList() {
		return noChangedValueList;
	}

	private String mobileRenderType = null;

	public String getMobileRenderType() {
		return mobileRenderType;
	}

	public void setMobileRenderType(String mobileRenderType) {
		this.mobileRenderType = mobileRenderType;
	}

	@Override
	protected IFieldElementRender getFieldElementRender() {
		if (mobile) {
			return new CheckBoxMobileRender(pageContext, this);
		} else {
			return new CheckBoxPcRender(pageContext, this);
		}
	}

	@Override
	public void release() {
		super.release();
		notChangedValues = null;
		// A new list is assigned instead of clearing the old one, so a list reference handed out
		// earlier keeps its entries.
		noChangedValueList = new ArrayList<String>();
		mobileRenderType = null;
	}

	private String mobileStyle;

	public String getMobileStyle() {
		return mobileStyle;
	}

	public void setMobileStyle(String mobileStyle) {
		this.mobileStyle = mobileStyle;
	}

}
