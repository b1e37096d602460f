/*
 * Stores one synchronisation setting, identified by fdKey: the start and end of the period to
 * sync, the time of the last sync, and free-form extra text. Its property map is built once into a
 * static field and adds 'date' converters for all three Date fields on top of BaseModel's entries.
 * fdOtherInfo is reached only through readLazyField and writeLazyField, which receive the field
 * name and its current value. The other properties use plain accessors.
 */
package com.selnotix.kmss.fssc.ctrip.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_Common;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.fssc.ctrip.forms.FsscCtripSynConfigForm;
import com.selnotix.kmss.sys.hibernate.spi.InterceptFieldEnabled;

import java.util.Date;

public class FsscCtripSynConfig extends BaseModel implements InterceptFieldEnabled {

	private static ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public Class<FsscCtripSynConfigForm> getFormClass() {
		return FsscCtripSynConfigForm.class;
	}

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			toFormPropertyMap.put("fdSynStartTime", new ModelConvertor_Common("fdSynStartTime").setDateTimeType("date"));
			toFormPropertyMap.put("fdSynEndTime", new ModelConvertor_Common("fdSynEndTime").setDateTimeType("date"));
			// The last-sync time uses 'date' as well, the same type as the two period bounds.
			toFormPropertyMap.put("fdLastSynTime", new ModelConvertor_Common("fdLastSynTime").setDateTimeType("date"));
		}
		return toFormPropertyMap;
	}

	/**
	 * Adds nothing to the parent's recalculation; the override only calls
	 * super.recalculateFields().
	 */
	@Override
	public void recalculateFields() {
		super.recalculateFields();

	}

	/**
	 * 同步数据开始时间
	 */
	private Date fdSynStartTime;

	/**
	 * 同步数据结束时间
	 */
	private Date fdSynEndTime;

	/**
	 * 最后同步时间
	 */
	private Date fdLastSynTime;

	/**
	 * 同步类型key
	 */
	private String fdKey;

	/**
	 * 其它信息
	 */
	private String fdOtherInfo;


	public Date getFdSynStartTime() {
		return fdSynStartTime;
	}

	public void setFdSynStartTime(Date fdSynStartTime) {
		this.fdSynStartTime = fdSynStartTime;
	}

	public Date getFdSynEndTime() {
		return fdSynEndTime;
	}

	public void setFdSynEndTime(Date fdSynEndTime) {
		this.fdSynEndTime = fdSynEndTime;
	}

	public Date getFdLastSynTime() {
		return fdLastSynTime;
	}

	public void setFdLastSynTime(Date fdLastSynTime) {
		this.fdLastSynTime = fdLastSynTime;
	}

	public String getFdKey() {
		return fdKey;
	}

	public void setFdKey(String fdKey) {
		this.fdKey = fdKey;
	}

	public String getFdOtherInfo() {
		// Returns what readLazyField gives back for this field name and current value, cast to
		// String, instead of returning the field directly.
		return (String) readLazyField("fdOtherInfo", this.fdOtherInfo);
	}

	public void setFdOtherInfo(String fdOtherInfo) {
		// Stores whatever writeLazyField returns, after passing it both the old and the new value,
		// rather than assigning the argument directly.
		this.fdOtherInfo = (String) writeLazyField("fdOtherInfo", this.fdOtherInfo, fdOtherInfo);
	}
}
