/*
 * Holds the text of one synchronisation configuration record and maps it to a FsscCtripSynConfig
 * model. The start, end and last-sync times are all registered with the date converter type. That
 * map is built once on the first call and shared by every instance, and fdKey and fdOtherInfo get
 * no entry of their own. reset clears all five fields before calling ExtendForm.reset.
 */
package com.selnotix.kmss.fssc.ctrip.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_Common;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.fssc.ctrip.model.FsscCtripSynConfig;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

public class FsscCtripSynConfigForm extends ExtendForm {

	/**
	 * Shared static map, null until getToModelPropertyMap first runs.
	 */
	private static FormToModelPropertyMap toModelPropertyMap;

	private String fdSynStartTime;

	private String fdSynEndTime;

	private String fdLastSynTime;

	private String fdKey;

	private String fdOtherInfo;

	/**
	 * Unlike in the order forms, every field this class declares is cleared here, so nothing
	 * carries over from an earlier use.
	 */
	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		this.fdSynStartTime = null;
		this.fdSynEndTime = null;
		this.fdLastSynTime = null;
		this.fdKey = null;
		this.fdOtherInfo = null;
		super.reset(mapping, request);
	}

	@Override
	public Class<FsscCtripSynConfig> getModelClass() {
		return FsscCtripSynConfig.class;
	}

	/**
	 * Copies ExtendForm's entries first, then adds the three date entries; later calls skip the
	 * block and return the cached map.
	 */
	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		if (FsscCtripSynConfigForm.toModelPropertyMap == null) {
			FsscCtripSynConfigForm.toModelPropertyMap = new FormToModelPropertyMap();
			FsscCtripSynConfigForm.toModelPropertyMap.putAll(super.getToModelPropertyMap());
			// All three use "date" rather than "datetime", so they are converted with the date
			// type even though the field names speak of times.
			FsscCtripSynConfigForm.toModelPropertyMap.put("fdSynStartTime", new FormConvertor_Common("fdSynStartTime").setDateTimeType("date"));
			FsscCtripSynConfigForm.toModelPropertyMap.put("fdSynEndTime", new FormConvertor_Common("fdSynEndTime").setDateTimeType("date"));
			FsscCtripSynConfigForm.toModelPropertyMap.put("fdLastSynTime", new FormConvertor_Common("fdLastSynTime").setDateTimeType("date"));

		}
		return FsscCtripSynConfigForm.toModelPropertyMap;
	}


	/**
	* 同步开始时间
	*/
	public String getFdSynStartTime() {
		return this.fdSynStartTime;
	}

	/**
	* 同步开始时间
	*/
	public void setFdSynStartTime(String fdSynStartTime) {
		this.fdSynStartTime = fdSynStartTime;
	}

	/**
	* 同步结束时间
	*/
	public String getFdSynEndTime() {
		return this.fdSynEndTime;
	}

	/**
	* 同步结束时间
	*/
	public void setFdSynEndTime(String fdSynEndTime) {
		this.fdSynEndTime = fdSynEndTime;
	}

	/**
	* 最近同步时间
	*/
	public String getFdLastSynTime() {
		return this.fdLastSynTime;
	}

	/**
	* 最近同步时间
	*/
	public void setFdLastSynTime(String fdLastSynTime) {
		this.fdLastSynTime = fdLastSynTime;
	}

	/**
	* 同步程序
	*/
	public String getFdKey() {
		return this.fdKey;
	}

	/**
	* 同步程序
	*/
	public void setFdKey(String fdKey) {
		this.fdKey = fdKey;
	}

	/**
	* 其他信息
	*/
	public String getFdOtherInfo() {
		return this.fdOtherInfo;
	}

	/**
	* 其他信息
	*/
	public void setFdOtherInfo(String fdOtherInfo) {
		this.fdOtherInfo = fdOtherInfo;
	}

}
