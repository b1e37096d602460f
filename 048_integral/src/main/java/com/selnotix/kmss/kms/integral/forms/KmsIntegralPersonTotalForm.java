/*
 * Holds a person's points summary: update time, the person, a team, a role, and links to week,
 * month, year and overall detail records. Each link is an id plus a display name. Everything is
 * text on the form. getToModelPropertyMap maps the person id to a SysOrgElement and each period id
 * to its own detail model class, so one form ties a person to four period records. reset clears
 * all fifteen fields before calling the parent's reset.
 */
package com.selnotix.kmss.kms.integral.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.kms.integral.model.KmsIntegralPersonMonthRDetail;
import com.selnotix.kmss.kms.integral.model.KmsIntegralPersonTotal;
import com.selnotix.kmss.kms.integral.model.KmsIntegralPersonTotalRDetail;
import com.selnotix.kmss.kms.integral.model.KmsIntegralPersonWeekRDetail;
import com.selnotix.kmss.kms.integral.model.KmsIntegralPersonYearRDetail;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

import javax.servlet.http.HttpServletRequest;

import com.selnotix.kmss.web.action.ActionMapping;

/**
 * 个人积分汇总
 */
public class KmsIntegralPersonTotalForm extends ExtendForm {

	
	/**
	 * Update time as submitted text; no date converter is registered for it.
	 */
	protected String fdUpdateTime = null;

	public String getFdUpdateTime()
	{
		return this.fdUpdateTime;
	}

	public void setFdUpdateTime(String fdUpdateTime)
	{
		this.fdUpdateTime=fdUpdateTime;
	}
	
	
	/**
	 * Week link: the id is converted to KmsIntegralPersonWeekRDetail under fdWeek, while the name
	 * is display-only and has no converter. The month, year and total links below follow the same
	 * pattern with their own classes.
	 */
	protected String fdWeekId = null;

	public String getFdWeekId()
	{
		return this.fdWeekId;
	}

	public void setFdWeekId(String fdWeekId)
	{
		this.fdWeekId=fdWeekId;
	}
	
	
	protected String fdWeekName = null;

	public String getFdWeekName()
	{
		return this.fdWeekName;
	}

	public void setFdWeekName(String fdWeekName)
	{
		this.fdWeekName=fdWeekName;
	}
	
	
	protected String fdMonthId = null;

	public String getFdMonthId()
	{
		return this.fdMonthId;
	}

	public void setFdMonthId(String fdMonthId)
	{
		this.fdMonthId=fdMonthId;
	}
	
	
	protected String fdMonthName = null;

	public String getFdMonthName()
	{
		return this.fdMonthName;
	}

	public void setFdMonthName(String fdMonthName)
	{
		this.fdMonthName=fdMonthName;
	}
	
	
	protected String fdYearId = null;

	public String getFdYearId()
	{
		return this.fdYearId;
	}

	public void setFdYearId(String fdYearId)
	{
		this.fdYearId=fdYearId;
	}
	
	
	protected String fdYearName = null;

	public String getFdYearName()
	{
		return this.fdYearName;
	}

	public void setFdYearName(String fdYearName)
	{
		this.fdYearName=fdYearName;
	}
	
	
	protected String fdTotalId = null;

	public String getFdTotalId()
	{
		return this.fdTotalId;
	}

	public void setFdTotalId(String fdTotalId)
	{
		this.fdTotalId=fdTotalId;
	}
	
	
	protected String fdTotalName = null;

	public String getFdTotalName()
	{
		return this.fdTotalName;
	}

	public void setFdTotalName(String fdTotalName)
	{
		this.fdTotalName=fdTotalName;
	}
	
	
	protected String fdPersonId = null;

	public String getFdPersonId()
	{
		return this.fdPersonId;
	}

	public void setFdPersonId(String fdPersonId)
	{
		this.fdPersonId=fdPersonId;
	}
	
	
	protected String fdPersonName = null;

	public String getFdPersonName()
	{
		return this.fdPersonName;
	}

	public void setFdPersonName(String fdPersonName)
	{
		this.fdPersonName=fdPersonName;
	}

	/**
	 * Team id and name are plain text with no converter, unlike the person and period ids.
	 */
	protected String teamId = null;
	protected String teamName = null;

	public String getTeamId()
	{
		return this.teamId;
	}

	public void setTeamId(String teamId)
	{
		this.teamId=teamId;
	}

	public String getTeamName()
	{
		return this.teamName;
	}

	public void setTeamName(String teamName)
	{
		this.teamName=teamName;
	}

	/**
	 * Role id and name likewise get no converter in this form.
	 */
	protected String roleId = null;
	protected String roleName = null;

	public String getRoleId()
	{
		return this.roleId;
	}

	public void setRoleId(String roleId)
	{
		this.roleId=roleId;
	}

	public String getRoleName()
	{
		return this.roleName;
	}

	public void setRoleName(String roleName)
	{
		this.roleName=roleName;
	}

	
	/**
	 * Nulls all fifteen fields, starting with the role and update time, then calls the parent's
	 * reset.
	 */
	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {

		roleId = null;
		roleName = null;
		fdUpdateTime = null;
		
		teamId = null;
		teamName = null;
		fdWeekId = null;
		fdWeekName = null;
		fdMonthId = null;
		fdMonthName = null;
		fdYearId = null;
		fdYearName = null;
		fdTotalId = null;
		fdTotalName = null;
		fdPersonId = null;
		fdPersonName = null;

		super.reset(mapping, request);
	}

	@Override
	public Class getModelClass() {
		return KmsIntegralPersonTotal.class;
	}

	/**
	 * Shared static cache, built on the first call and reused afterwards.
	 */
	private static FormToModelPropertyMap toModelPropertyMap = null;

	/**
	 * On the first call, copies the parent's entries and adds five ID converters: one for the
	 * person and one per period. Each converter pairs the form key with a model property name and
	 * a target class; for example, fdMonthId goes to fdMonth as KmsIntegralPersonMonthRDetail.
	 */
	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		if (toModelPropertyMap == null) {
			toModelPropertyMap = new FormToModelPropertyMap();
			toModelPropertyMap.putAll(super.getToModelPropertyMap());

			toModelPropertyMap.put("fdPersonId",
					new FormConvertor_IDToModel("fdPerson", SysOrgElement.class));
			toModelPropertyMap.put("fdWeekId",
					new FormConvertor_IDToModel("fdWeek", KmsIntegralPersonWeekRDetail.class));
			toModelPropertyMap.put("fdMonthId",
					new FormConvertor_IDToModel("fdMonth", KmsIntegralPersonMonthRDetail.class));
			toModelPropertyMap.put("fdYearId",
					new FormConvertor_IDToModel("fdYear", KmsIntegralPersonYearRDetail.class));
			toModelPropertyMap.put("fdTotalId",
					new FormConvertor_IDToModel("fdTotal", KmsIntegralPersonTotalRDetail.class));
		}
		return toModelPropertyMap;
	}

}
