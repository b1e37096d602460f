/*
 * Holds one portlet definition for either the desktop or the mobile portal. The desktop form
 * carries a portlet and source pair under pkey and skey, plus a system type. The mobile form
 * carries a SysMportalMportlet under mkey. type records which form ModelingPortletRegister should
 * use, and dataFormat describes the data fields a template expects.
 */
package com.selnotix.kmss.sys.modeling.base.portlet;

import com.selnotix.kmss.sys.mportal.xml.SysMportalMportlet;
import com.selnotix.kmss.sys.ui.util.ForSystemType;
import com.selnotix.kmss.sys.ui.xml.model.SysUiPortlet;
import com.selnotix.kmss.sys.ui.xml.model.SysUiSource;

import net.sf.json.JSONObject;

public class ModelingPortlet {

	private String pkey;

	private String skey;

	private SysUiPortlet portlet;

	private SysUiSource source;

	private String mkey;

	private SysMportalMportlet mportalMportlet;

	/**
	 * Either pc or mobile when built by ModelingPortletConstructor.parse. ModelingPortletRegister
	 * does nothing for any other value, including null.
	 */
	private String type;

	private JSONObject dataFormat;

	private JSONObject varsFormat;

	// 系统分类
	private ForSystemType fdForSystem;

	/**
	 * The no-argument constructor and the getter and setter pairs let BeanUtils.cloneBean in
	 * ModelingMportletTemp create and fill copies of this bean.
	 */
	public ModelingPortlet() {

	}

	public ModelingPortlet(String mkey, SysMportalMportlet mportalMportlet) {
		this.mkey = mkey;
		this.mportalMportlet = mportalMportlet;
	}

	/**
	 * Sets no keys or type, so instances made this way still need them before they can be
	 * registered.
	 */
	public ModelingPortlet(SysUiPortlet portlet, SysUiSource source, JSONObject dataFormat, ForSystemType fdForSystem) {
		this.portlet = portlet;
		this.source = source;
		this.dataFormat = dataFormat;
		this.fdForSystem = fdForSystem;
	}

	/**
	 * @param pkey
	 * @param skey
	 * @param portlet
	 * @param source
	 * @param fdForSystem 系统分类
	 */
	public ModelingPortlet(String pkey, String skey, SysUiPortlet portlet, SysUiSource source,
			ForSystemType fdForSystem) {
		this.pkey = pkey;
		this.skey = skey;
		this.portlet = portlet;
		this.source = source;
		this.fdForSystem = fdForSystem;
	}

	public String getPkey() {
		return pkey;
	}

	public void setPkey(String pkey) {
		this.pkey = pkey;
	}

	public String getSkey() {
		return skey;
	}

	public void setSkey(String skey) {
		this.skey = skey;
	}

	public SysUiPortlet getPortlet() {
		return portlet;
	}

	public void setPortlet(SysUiPortlet portlet) {
		this.portlet = portlet;
	}

	public SysUiSource getSource() {
		return source;
	}

	public void setSource(SysUiSource source) {
		this.source = source;
	}

	public JSONObject getDataFormat() {
		return dataFormat;
	}

	public void setDataFormat(JSONObject dataFormat) {
		this.dataFormat = dataFormat;
	}

	public String getMkey() {
		return mkey;
	}

	public void setMkey(String mkey) {
		this.mkey = mkey;
	}

	public SysMportalMportlet getMportalMportlet() {
		return mportalMportlet;
	}

	public void setMportalMportlet(SysMportalMportlet mportalMportlet) {
		this.mportalMportlet = mportalMportlet;
	}

	public JSONObject getVarsFormat() {
		return varsFormat;
	}

	public void setVarsFormat(JSONObject varsFormat) {
		this.varsFormat = varsFormat;
	}

	public String getType() {
		return type;
	}

	public void setType(String type){
		this.type = type;
	}

	public ForSystemType getFdForSystem() {
		return fdForSystem;
	}

	public void setFdForSystem(ForSystemType fdForSystem){
		this.fdForSystem = fdForSystem;
	}
}
