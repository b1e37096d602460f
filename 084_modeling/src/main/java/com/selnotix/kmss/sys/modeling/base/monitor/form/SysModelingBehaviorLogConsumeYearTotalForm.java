/*
 * Carries eight text values of one yearly total row (name, behavior id, total and average time,
 * point time as two strings, count, creation time) for the SysModelingBehaviorLogConsumeYearTotal
 * model. Getters and setters are the only access, and reset empties all eight before calling the
 * base form's reset.
 */
package com.selnotix.kmss.sys.modeling.base.monitor.form;

import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.modeling.base.monitor.model.SysModelingBehaviorLogConsumeYearTotal;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

/**
 * Form of a business trigger's run time totals of one period.
 */
public class SysModelingBehaviorLogConsumeYearTotalForm extends ExtendForm {

	/**
	 * Serialization id held at 1; a stored serialized copy loads only while the id stays the same.
	 */
	private static final long serialVersionUID = 1L;

	private String fdName;

	private String fdBehaviorId;

	/**
	 * Text like the other fields, so this total and the average and count need parsing wherever
	 * they are used as numbers.
	 */
	private String fdTotalTime;

	private String fdAverageTime;

	private String fdPointTime;

	/**
	 * fdPointTime and fdPointTimeStamp are two unrelated strings as far as this class goes; each
	 * is set and read alone.
	 */
	private String fdPointTimeStamp;

	private String fdCount;

	private String docCreateTime;

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	public String getFdBehaviorId() {
		return fdBehaviorId;
	}

	public void setFdBehaviorId(String fdBehaviorId) {
		this.fdBehaviorId = fdBehaviorId;
	}

	public String getFdTotalTime() {
		return fdTotalTime;
	}

	public void setFdTotalTime(String fdTotalTime) {
		this.fdTotalTime = fdTotalTime;
	}

	public String getFdAverageTime() {
		return fdAverageTime;
	}

	public void setFdAverageTime(String fdAverageTime) {
		this.fdAverageTime = fdAverageTime;
	}

	public String getFdPointTime() {
		return fdPointTime;
	}

	public void setFdPointTime(String fdPointTime) {
		this.fdPointTime = fdPointTime;
	}

	public String getFdPointTimeStamp() {
		return fdPointTimeStamp;
	}

	public void setFdPointTimeStamp(String fdPointTimeStamp) {
		this.fdPointTimeStamp = fdPointTimeStamp;
	}

	public String getFdCount() {
		return fdCount;
	}

	public void setFdCount(String fdCount) {
		this.fdCount = fdCount;
	}

	public String getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(String docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		// Clears all eight fields, then defers to the base reset; a field missing from this list
		// would carry its old value into the next fill.
		fdName = null;
		fdBehaviorId = null;
		fdTotalTime = null;
		fdAverageTime = null;
		fdPointTime = null;
		fdPointTimeStamp = null;
		fdCount = null;
		docCreateTime = null;
		super.reset(mapping, request);
	}

	@Override
	public Class getModelClass() {
		// Apart from this model class, the form matches the week, month and three-month total
		// forms.
		return SysModelingBehaviorLogConsumeYearTotal.class;
	}
}
