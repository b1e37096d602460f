/*
 * Carries a rent application: custody branch and department as ID/name pairs, the borrowing branch
 * and department as plain strings, start and end dates and a day count kept as text, and a list of
 * KmAssetApplyRentListForm asset rows. Only the custody branch and department IDs and the row list
 * get converters, added on top of the map KmAssetApplyBaseForm supplies. reset clears the fields
 * declared here and installs a fresh row list before the base reset runs.
 */
package com.selnotix.kmss.km.asset.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_FormListToModelList;
import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.km.asset.model.KmAssetApplyRent;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.AutoArrayList;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

/**
 * 租赁申请单 Form
 * 
 */
public class KmAssetApplyRentForm extends KmAssetApplyBaseForm {
	/**
	 * 资产保管分部
	 */
	protected String fdRentBranchId = null;
	protected String fdRentBranchName = null;
    
    public String getFdRentBranchName() {
        return fdRentBranchName;
    }

    public void setFdRentBranchName(String fdRentBranchName) {
        this.fdRentBranchName = fdRentBranchName;
    }

	/**
	 * 资产保管部门
	 */
	protected String fdRentDeptId = null;
	

	public String getFdRentBranchId() {
        return fdRentBranchId;
    }

    public void setFdRentBranchId(String fdRentBranchId) {
        this.fdRentBranchId = fdRentBranchId;
    }

    public String getFdRentDeptId() {
		return fdRentDeptId;
	}

	public void setFdRentDeptId(String fdRentDeptId) {
		this.fdRentDeptId = fdRentDeptId;
	}
	protected String fdRentDeptName = null;
	public String getFdRentDeptName() {
        return fdRentDeptName;
    }

    public void setFdRentDeptName(String fdRentDeptName) {
        this.fdRentDeptName = fdRentDeptName;
    }
    
	/**
	 * 外借对象分部
	 */
	protected String fdForeignBranch = null;
    /**
     * A single string with no ID/name split and no converter entry, unlike the custody branch and
     * department.
     */
    public String getFdForeignBranch() {
        return fdForeignBranch;
    }

    public void setFdForeignBranch(String fdForeignBranch) {
        this.fdForeignBranch = fdForeignBranch;
    }
    
    /**
     * 外借对象部门
     */
    protected String fdForeignDept = null;
    public String getFdForeignDept() {
        return fdForeignDept;
    }

    public void setFdForeignDept(String fdForeignDept) {
        this.fdForeignDept = fdForeignDept;
    }
    
    /**
     * 租借开始日期
     */
    protected String fdStartDate = null;
    /**
     * Dates and day count are held as raw strings with no converter entry. This form does not
     * parse them or relate fdDays to the two dates.
     */
    public String getFdStartDate() {
        return fdStartDate;
    }

    public void setFdStartDate(String fdStartDate) {
        this.fdStartDate = fdStartDate;
    }
    
    /**
     * 租借结束日期
     */
    protected String fdEndDate = null;
    public String getFdEndDate() {
        return fdEndDate;
    }

    public void setFdEndDate(String fdEndDate) {
        this.fdEndDate = fdEndDate;
    }
    
    /**
     * 租借天数
     */
    protected String fdDays = null;
    public String getFdDays() {
        return fdDays;
    }

    public void setFdDays(String fdDays) {
        this.fdDays = fdDays;
    }
    
	/**
	 * Asset rows of the application. getToModelPropertyMap maps this list to the model's
	 * fdApplyRentList, and reset replaces it with an empty one.
	 */
	protected AutoArrayList fdApplyRentListForms = new AutoArrayList(KmAssetApplyRentListForm.class);
    public AutoArrayList getFdApplyRentListForms() {
        return fdApplyRentListForms;
    }

    public void setFdApplyRentListForms(AutoArrayList fdApplyRentListForms) {
        this.fdApplyRentListForms = fdApplyRentListForms;
    }
	/**
	 * Nulls the fields declared here and swaps in a new row list, so rows from an earlier use are
	 * dropped. It then delegates to the base reset.
	 */
	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		fdRentBranchName = null;
		fdRentBranchId = null;
		fdRentDeptId = null;
		fdRentDeptName = null;
		fdForeignBranch = null;
	    fdForeignDept = null;
	    fdStartDate = null;
	    fdEndDate = null;
	    fdDays = null;
	    fdApplyRentListForms = new AutoArrayList(KmAssetApplyRentListForm.class);
		super.reset(mapping, request);
	}

	@Override
	public Class getModelClass() {
		return KmAssetApplyRent.class;
	}

	/**
	 * Separate from the parent's cache because it is declared in this class. It is built on the
	 * first call and reused by every instance.
	 */
	private static FormToModelPropertyMap toModelPropertyMap;

	
	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		if (toModelPropertyMap == null) {
			toModelPropertyMap = new FormToModelPropertyMap();
			toModelPropertyMap.putAll(super.getToModelPropertyMap());
			// Both custody references resolve to SysOrgElement under fdRentBranch and fdRentDept.
			toModelPropertyMap.put("fdRentBranchId",
					new FormConvertor_IDToModel("fdRentBranch", SysOrgElement.class));
			toModelPropertyMap.put("fdRentDeptId",
					new FormConvertor_IDToModel("fdRentDept", SysOrgElement.class));
			// The second argument, fdApplyRent, is the property KmAssetApplyRentListForm maps its
			// fdApplyRentId to, so each converted row refers back to this application.
			toModelPropertyMap.put("fdApplyRentListForms", new FormConvertor_FormListToModelList(
					"fdApplyRentList", "fdApplyRent"));
		}
		return toModelPropertyMap;
	}

}
