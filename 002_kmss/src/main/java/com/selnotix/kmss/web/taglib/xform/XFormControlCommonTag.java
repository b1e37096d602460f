/*
 * Generic control tag that carries dojo type, mixin and property strings for its renderer. A
 * renderer is created only when the mobile flag is set.
 */
package com.selnotix.kmss.web.taglib.xform;

import com.selnotix.kmss.web.taglib.xform.mobile.XFormControlCommonMobileRender;

public class XFormControlCommonTag extends AbstractFieldElementTag {

	private String dojoType;
	private String dojoMixins;
	private String dojoProps;

	public String getDojoType() {
		return dojoType;
	}

	public void setDojoType(String dojoType) {
		this.dojoType = dojoType;
	}

	public String getDojoMixins() {
		return dojoMixins;
	}

	public void setDojoMixins(String dojoMixins) {
		this.dojoMixins = dojoMixins;
	}

	public String getDojoProps() {
		return dojoProps;
	}

	public void setDojoProps(String dojoProps) {
		this.dojoProps = dojoProps;

	}

	@Override
	protected IFieldElementRender getFieldElementRender() {
		if(mobile){
			return new XFormControlCommonMobileRender(pageContext,this);
		}
		return null;
	}

	/**
	 * Clears the dojo attributes after the parent reset, so a pooled tag instance does not carry
	 * them into its next use.
	 */
	@Override
	public void release() {
		super.release();
		dojoType = null;
		dojoMixins = null;
		dojoProps = null;
	}

}
