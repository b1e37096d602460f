/*
 * Holds one dated occurrence belonging to a SysCalendarMain, with its own start and finish date
 * and time and a progress string. Dates and times are kept as Date fields and exposed again as
 * Long Hbm* properties converted through DateUtil, in the same way as the parent entry, and the
 * start and finish strings are rebuilt from those fields on each read. getToFormPropertyMap and
 * getFormClass tell the shared converters to copy it into SysCalendarMainTimeForm, carrying the
 * parent's id and subject as flat form fields.
 */
package com.selnotix.kmss.sys.calendar.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.calendar.forms.SysCalendarMainTimeForm;
import com.selnotix.kmss.util.DateUtil;

import java.util.Date;

public class SysCalendarMainTime extends BaseModel {

	protected String fdProgress;

	/**
	 * 日程主文档
	 */
	protected SysCalendarMain sysCalendarMain = null;

	protected Date fdStartDate;// 开始日期

	protected Date fdStartTime;// 开始時間

	protected Date fdFinishDate;// 结束日期

	protected Date fdFinishTime;// 结束時間

	protected String fdStartDateTime;// 开始日期加時間

	protected String fdFinishDateTime;

	public Date getFdStartDate() {
		return fdStartDate;
	}

	public void setFdStartDate(Date fdStartDate) {
		this.fdStartDate = fdStartDate;
	}

	public Date getFdStartTime() {
		return fdStartTime;
	}

	public void setFdStartTime(Date fdStartTime) {
		this.fdStartTime = fdStartTime;
	}

	public Date getFdFinishDate() {
		return fdFinishDate;
	}

	public void setFdFinishDate(Date fdFinishDate) {
		this.fdFinishDate = fdFinishDate;
	}

	public Date getFdFinishTime() {
		return fdFinishTime;
	}

	public void setFdFinishTime(Date fdFinishTime) {
		this.fdFinishTime = fdFinishTime;
	}

	/**
	 * Same formatting as in SysCalendarMain: d1 through DateUtil's "date" pattern, d2 through its
	 * "time" pattern, joined by one space.
	 */
	public String getDateTime(Date d1, Date d2) {
		String Str1 = DateUtil.convertDateToString(d1, "date", null);
		String Str2 = DateUtil.convertDateToString(d2, "time", null);
		return Str1 + " " + Str2;
	}

	/**
	 * Rebuilt on each call from the start date and time fields.
	 */
	public String getFdStartDateTime() {
		return getDateTime(fdStartDate, fdStartTime);
	}

	public String getFdFinishDateTime() {
		return getDateTime(fdFinishDate, fdFinishTime);
	}

	/**
	 * Returns null when unset; otherwise the value of DateUtil.getDateNumber, which
	 * setHbmFinishDate turns back into a Date as epoch milliseconds.
	 */
	public Long getHbmFinishDate() {
		if (fdFinishDate == null) {
			return null;
		}
		return new Long(DateUtil.getDateNumber(fdFinishDate));
	}

	public void setHbmFinishDate(Long hbmFinishDate) {
		if (hbmFinishDate == null) {
			this.fdFinishDate = null;
		} else {
			fdFinishDate = new Date(hbmFinishDate.longValue());
		}
	}

	/**
	 * Time parts round-trip through getTimeNubmer and getTimeByNubmer, keeping null as null.
	 */
	public Long getHbmFinishTime() {
		if (fdFinishTime == null) {
			return null;
		}
		return new Long(DateUtil.getTimeNubmer(fdFinishTime));
	}

	public void setHbmFinishTime(Long hbmFinishTime) {
		if (hbmFinishTime == null) {
			this.fdFinishTime = null;
		} else {
			fdFinishTime = DateUtil.getTimeByNubmer(hbmFinishTime);
		}
	}

	public Long getHbmStartDate() {
		if (fdStartDate == null) {
			return null;
		}
		return new Long(DateUtil.getDateNumber(fdStartDate));
	}

	public void setHbmStartDate(Long hbmStartDate) {
		if (hbmStartDate == null) {
			fdStartDate = null;
		} else {
			fdStartDate = new Date(hbmStartDate.longValue());
		}
	}

	public Long getHbmStartTime() {
		if (fdStartTime == null) {
			return null;
		}
		return new Long(DateUtil.getTimeNubmer(fdStartTime));
	}

	public void setHbmStartTime(Long hbmStartTime) {
		if (hbmStartTime == null) {
			fdStartTime = null;
		} else {
			fdStartTime = DateUtil.getTimeByNubmer(hbmStartTime);
		}
	}

	public SysCalendarMain getSysCalendarMain() {
		return sysCalendarMain;
	}

	public void setSysCalendarMain(SysCalendarMain sysCalendarMain) {
		this.sysCalendarMain = sysCalendarMain;
	}

	/**
	 * One map per class, shared by all instances and published only after it is fully filled in
	 * the local copy below.
	 */
	private static volatile ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		if (toFormPropertyMap == null) {
			ModelToFormPropertyMap toFormPropertyMap = new ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			// Flattens the parent entry into fdCalendarMainId and fdCalendarMainName, with the
			// name taken from the parent's docSubject.
			toFormPropertyMap.put("sysCalendarMain.fdId", "fdCalendarMainId");
			toFormPropertyMap
					.put("sysCalendarMain.docSubject", "fdCalendarMainName");
			SysCalendarMainTime.toFormPropertyMap = toFormPropertyMap;

		}
		return toFormPropertyMap;
	}

	public Class getFormClass() {
		return SysCalendarMainTimeForm.class;
	}

	/**
	 * @return the fdProgress
	 */
	public String getFdProgress() {
		return fdProgress;
	}

	/**
	 * @param fdProgress
	 *            the fdProgress to set
	 */
	public void setFdProgress(String fdProgress) {
		this.fdProgress = fdProgress;
	}

	public void setFdStartDateTime(String fdStartDateTime) {
		this.fdStartDateTime = fdStartDateTime;
	}

	public void setFdFinishDateTime(String fdFinishDateTime) {
		this.fdFinishDateTime = fdFinishDateTime;
	}

}
