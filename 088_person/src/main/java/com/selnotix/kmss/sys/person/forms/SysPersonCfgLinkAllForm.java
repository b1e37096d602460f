/*
 * Collects four lists of CfgLink forms for one submission and has no model class of its own. Each
 * list is an AutoArrayList given SysPersonCfgLinkForm as its element class. Reset empties all four
 * so a reused form keeps no entries from an earlier request.
 */
package com.selnotix.kmss.sys.person.forms;

import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.util.AutoArrayList;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

public class SysPersonCfgLinkAllForm extends ExtendForm {

	/**
	 * Each list is typed only by the element class passed here, hence the unchecked suppression.
	 */
	@SuppressWarnings(value = { "unchecked" })
    private AutoArrayList fdSettingInfos = new AutoArrayList(
			SysPersonCfgLinkForm.class);

	@SuppressWarnings(value = { "unchecked" })
    private AutoArrayList fdSettingHomes = new AutoArrayList(
			SysPersonCfgLinkForm.class);

	@SuppressWarnings(value = { "unchecked" })
    private AutoArrayList fdSettings = new AutoArrayList(
			SysPersonCfgLinkForm.class);
	
	@SuppressWarnings("unchecked")
    private AutoArrayList fdSettingLbpms = new AutoArrayList(
			SysPersonCfgLinkForm.class);
	
	public AutoArrayList getFdSettingLbpms() {
		return fdSettingLbpms;
	}

	public void setFdSettingLbpms(AutoArrayList fdSettingLbpms) {
		this.fdSettingLbpms = fdSettingLbpms;
	}

	

	public AutoArrayList getFdSettingInfos() {
		return fdSettingInfos;
	}

	public void setFdSettingInfos(AutoArrayList fdSettingInfos) {
		this.fdSettingInfos = fdSettingInfos;
	}

	public AutoArrayList getFdSettingHomes() {
		return fdSettingHomes;
	}

	public void setFdSettingHomes(AutoArrayList fdSettingHomes) {
		this.fdSettingHomes = fdSettingHomes;
	}

	public AutoArrayList getFdSettings() {
		return fdSettings;
	}

	public void setFdSettings(AutoArrayList fdSettings) {
		this.fdSettings = fdSettings;
	}

	/**
	 * Null means this form maps to no single model; its entries carry their own model class.
	 */
	public Class<?> getModelClass() {
		return null;
	}
	
	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		// The lists are cleared in place rather than replaced, so lists assigned through the
		// setters are emptied too.
		super.reset(mapping, request);
		this.fdSettingInfos.clear();
		this.fdSettingHomes.clear();
		this.fdSettings.clear();
		this.fdSettingLbpms.clear();
	}

}
