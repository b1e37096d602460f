/*
 * Form for a weekly tag usage row, paired with SysTagWeekLog, that holds the tag id, weekly count,
 * trend and counting date, each as a string. reset nulls the four fields before delegating to the
 * parent's reset. getModelClass names the model type.
 */
package com.selnotix.kmss.sys.tag.forms;

import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.tag.model.SysTagWeekLog;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

public class SysTagWeekLogForm extends ExtendForm {
                        
	    /**
	     * 词条
	     */
	    private String fdTagId = null;
	
	
	    public String getFdTagId() {
		return fdTagId;
	    }

	
	    public void setFdTagId(String fdTagId) {
		this.fdTagId = fdTagId;
	    }
	
	    /**
	     * 周用量
	     */
	    private String fdTimes = null;
	
	
	    /**
	     * The weekly count is text, and this form does not parse or check it.
	     */
	    public String getFdTimes() {
		return fdTimes;
	    }

	
	    public void setFdTimes(String fdTimes) {
		this.fdTimes = fdTimes;
	    }
	
	    /**
	     * 趋势
	     */
	    private String fdTrend = null;
	
	
	    public String getFdTrend() {
		return fdTrend;
	    }

	
	    public void setFdTrend(String fdTrend) {
		this.fdTrend = fdTrend;
	    }
	
	    /**
	     * 周一日期
	     */
	    private String fdCountDate = null;
	
	
	    /**
	     * The date is kept as a string, its format is not checked by this form, and reset sets it
	     * to null.
	     */
	    public String getFdCountDate() {
		return fdCountDate;
	    }

	    
	    public void setFdCountDate(String fdCountDate) {
		this.fdCountDate = fdCountDate;
	    }
	
			
		
	
	
	/**
	 * Clears this form's own fields first, then calls the parent's reset.
	 */
	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
			this.fdTagId = null;
			this.fdTimes = null;
			this.fdTrend = null;
			this.fdCountDate = null;
				super.reset(mapping, request);
	}

	public Class getModelClass() {
		return SysTagWeekLog.class;
	}

}
