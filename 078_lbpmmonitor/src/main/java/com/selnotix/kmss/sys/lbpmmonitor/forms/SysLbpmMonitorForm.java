/*
 * Holds the two bounds of a creation-time period for the monitor's process statistics as plain
 * date properties, and binds the form to the process model class.
 */
package com.selnotix.kmss.sys.lbpmmonitor.forms;

import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.web.action.ActionMapping;

import java.util.Date;

import javax.servlet.http.HttpServletRequest;

/**
 * Form of the flow monitor, over the processes (LbpmProcess); createTimeStart and createTimeEnd
 * limit the statistics to processes created in that period.
 */
public class SysLbpmMonitorForm extends ExtendForm {

	private static final long serialVersionUID = 1L;

	private Date createTimeStart;

	private Date createTimeEnd;

	public Date getCreateTimeStart() {
		return createTimeStart;
	}

	public void setCreateTimeStart(Date createTimeStart) {
		this.createTimeStart = createTimeStart;
	}

	public Date getCreateTimeEnd() {
		return createTimeEnd;
	}

	public void setCreateTimeEnd(Date createTimeEnd) {
		this.createTimeEnd = createTimeEnd;
	}

	/**
	 * Both bounds go back to null before the parent's own reset, so no period from an earlier
	 * binding carries over.
	 */
	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		createTimeStart = null;
		createTimeEnd = null;
		super.reset(mapping, request);
	}

	@Override
	public Class<?> getModelClass() {
		// The form's model is the process entity itself.
		return LbpmProcess.class;
	}
}
