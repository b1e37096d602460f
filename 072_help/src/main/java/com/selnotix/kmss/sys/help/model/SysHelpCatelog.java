/*
 * A help catelog record that adds links to a SysHelpMain and a SysHelpConfig on top of
 * CatelogCommonModel, binds to SysHelpCatelogForm and supplies the model-to-form property map used
 * for that binding. convert copies the common fields from any CatelogCommonModel into this entity.
 */
package com.selnotix.kmss.sys.help.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_Common;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.sys.help.forms.SysHelpCatelogForm;

import net.sf.cglib.transform.impl.InterceptFieldEnabled;

public class SysHelpCatelog extends CatelogCommonModel implements InterceptFieldEnabled {

	private static final long serialVersionUID = 8360333076246496016L;
	/**
	 * Shared by every instance; built on the first getToFormPropertyMap call and reused after
	 * that.
	 */
	private static ModelToFormPropertyMap toFormPropertyMap;

	private SysHelpMain sysHelpMain;
	private SysHelpConfig sysHelpConfig;

	public SysHelpConfig getSysHelpConfig() {
		return sysHelpConfig;
	}

	public void setSysHelpConfig(SysHelpConfig sysHelpConfig) {
		this.sysHelpConfig = sysHelpConfig;
	}

	public SysHelpMain getSysHelpMain() {
		return sysHelpMain;
	}

	public void setSysHelpMain(SysHelpMain sysHelpMain) {
		this.sysHelpMain = sysHelpMain;
	}

	@Override
	public Class<SysHelpCatelogForm> getFormClass() {
		return SysHelpCatelogForm.class;
	}

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			// Starts from the parent map, then renders docCreateTime as date and time and flattens
			// linked objects to flat form fields, e.g. sysHelpMain.fdId becomes fdMainId and
			// sysHelpConfig.fdName becomes fdConfigFdName.
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			toFormPropertyMap.put("docCreateTime",
					new ModelConvertor_Common("docCreateTime")
							.setDateTimeType("datetime"));
			toFormPropertyMap.put("sysHelpMain.fdId", "fdMainId");
			toFormPropertyMap.put("sysHelpMain.docSubject", "fdMainDocSubject");
			toFormPropertyMap.put("sysHelpConfig.fdId", "fdConfigId");
			toFormPropertyMap.put("sysHelpConfig.fdName", "fdConfigFdName");
		}
		return toFormPropertyMap;
	}

	@Override
	public void recalculateFields() {
		super.recalculateFields();
	}

	/**
	 * Copies fdId, order, subject, attachment id, creation time, parent dir, parent dir name and
	 * level; fdParentId, docContent, method and the two links are left as they were. No content
	 * getter is called, so no attachment conversion runs here.
	 */
	public void convert(CatelogCommonModel catelogCommonModel) {
		this.fdId = catelogCommonModel.getFdId();
		this.fdOrder = catelogCommonModel.getFdOrder();
		this.docSubject = catelogCommonModel.getDocSubject();
		this.fdAttId = catelogCommonModel.getFdAttId();
		this.docCreateTime = catelogCommonModel.getDocCreateTime();
		this.fdParentDir = catelogCommonModel.getFdParentDir();
		this.fdParentDirName = catelogCommonModel.getFdParentDirName();
		this.fdLevel = catelogCommonModel.getFdLevel();
	}

}
