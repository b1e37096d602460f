/*
 * Holds one project key-data record on top of the fields inherited from KmKeydataBase. It adds
 * planned and actual start and end dates, planned and actual durations in days, a status string,
 * the updating person, a responsible department, a category and a list of project managers.
 * Instances are paired with KmProjectMainForm, and getToFormPropertyMap supplies the rules that
 * flatten the linked organisation, category and manager objects into id and name form fields.
 */
package com.selnotix.kmss.km.keydata.project.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_ModelListToString;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.km.keydata.base.model.KmKeydataBase;
import com.selnotix.kmss.km.keydata.project.forms.KmProjectMainForm;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;

import java.util.ArrayList;
import java.util.List;

public class KmProjectMain extends KmKeydataBase{

	//计划开始日期
	protected java.util.Date fdPlanStart;

	public java.util.Date getFdPlanStart() {
		return this.fdPlanStart;
	}

	public void setFdPlanStart(java.util.Date fdPlanStart) {
		this.fdPlanStart = fdPlanStart;
	}
	//计划结束日期
	protected java.util.Date fdPlanEnd;

	public java.util.Date getFdPlanEnd() {
		return this.fdPlanEnd;
	}

	public void setFdPlanEnd(java.util.Date fdPlanEnd) {
		this.fdPlanEnd = fdPlanEnd;
	}
	//实际开始日期
	protected java.util.Date fdInfactStart;

	public java.util.Date getFdInfactStart() {
		return this.fdInfactStart;
	}

	public void setFdInfactStart(java.util.Date fdInfactStart) {
		this.fdInfactStart = fdInfactStart;
	}
	//实际完成日期
	protected java.util.Date fdInfactEnd;

	public java.util.Date getFdInfactEnd() {
		return this.fdInfactEnd;
	}

	public void setFdInfactEnd(java.util.Date fdInfactEnd) {
		this.fdInfactEnd = fdInfactEnd;
	}
	//计划工期(天)
	protected Long fdPlanDays;

	public Long getFdPlanDays() {
		return this.fdPlanDays;
	}

	public void setFdPlanDays(Long fdPlanDays) {
		this.fdPlanDays = fdPlanDays;
	}
	//实际工期(天)
	protected Long fdInfactDays;

	public Long getFdInfactDays() {
		return this.fdInfactDays;
	}

	public void setFdInfactDays(Long fdInfactDays) {
		this.fdInfactDays = fdInfactDays;
	}
	//项目状态
	protected String fdStatus;

	public String getFdStatus() {
		return this.fdStatus;
	}

	public void setFdStatus(String fdStatus) {
		this.fdStatus = fdStatus;
	}

    //更新者
    protected com.selnotix.kmss.sys.organization.model.SysOrgElement docAlteror;

    public com.selnotix.kmss.sys.organization.model.SysOrgElement getDocAlteror() {
        return docAlteror;
    }

    public void setDocAlteror(com.selnotix.kmss.sys.organization.model.SysOrgElement docAlteror) {
        this.docAlteror = docAlteror;
    }

    // 责任部门
    protected com.selnotix.kmss.sys.organization.model.SysOrgElement fdExecutiveDept;

    public com.selnotix.kmss.sys.organization.model.SysOrgElement getFdExecutiveDept() {
        return fdExecutiveDept;
    }

    public void setFdExecutiveDept(com.selnotix.kmss.sys.organization.model.SysOrgElement fdExecutiveDept) {
        this.fdExecutiveDept = fdExecutiveDept;
    }

    @Override
    public Class getFormClass() {
		return KmProjectMainForm.class;

	}

    /**
     * Cached across all instances and built on first use; volatile so that a thread sees the fully
     * built map once another thread has published it.
     */
    private static volatile ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		// Reading the field once into a local keeps the null check and the return on the same map.
		// If two threads both find it null, each builds an identical map and the last assignment
		// wins, so callers still get the same content.
		ModelToFormPropertyMap map = toFormPropertyMap;
		if (map == null) {
			map = new ModelToFormPropertyMap();
			// Starts from the base mappings, so the entries below add to them or replace any with
			// the same key.
			map.putAll(super.getToFormPropertyMap());

            map.put("docCreator.fdId", "docCreatorId");
            map.put("docCreator.fdName", "docCreatorName");
            map.put("docAlteror.fdId", "docAlterorId");
            map.put("docAlteror.fdName", "docAlterorName");
            map.put("fdExecutiveDept.fdId", "fdExecutiveDeptId");
            map.put("fdExecutiveDept.fdName", "fdExecutiveDeptName");
            map.put("kmProjectCategory.fdId", "fdProjectCategoryId");
            map.put("kmProjectCategory.fdName", "fdProjectCategoryName");

			//项目经理
			map.put("fdProjectChargers", new ModelConvertor_ModelListToString("fdProjectChargerIds:fdProjectChargerNames", "fdId:fdName"));
			// Published only after every entry is in, so no reader sees a partly filled map.
			toFormPropertyMap = map;
		}
		return map;
	}

	// 主数据分类
    protected KmProjectCategory kmProjectCategory;

    public KmProjectCategory getKmProjectCategory() {
        return kmProjectCategory;
    }

    public void setKmProjectCategory(KmProjectCategory kmProjectCategory) {
        this.kmProjectCategory = kmProjectCategory;
    }

	//项目经理
	protected List<SysOrgPerson> fdProjectChargers = new ArrayList();

    public List<SysOrgPerson> getFdProjectChargers() {
        return fdProjectChargers;
    }

    public void setFdProjectChargers(List<SysOrgPerson> fdProjectChargers) {
        this.fdProjectChargers = fdProjectChargers;
    }
}
