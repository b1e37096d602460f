/*
 * Carries a company record between the web layer and the FsscBaseCompany model, with every value
 * held as a string. reset clears every field, and getToModelPropertyMap supplies the rules for
 * copying form values onto the model. In those rules the two timestamps are skipped. The single-id
 * fields become FsscBaseCurrency or FsscBaseCompanyGroup references, and the multi-id fields
 * become lists of SysOrgElement or SysOrgPerson. Each related object appears as an Id/Name pair of
 * strings, and only the Id side is registered for conversion here. The map lives in a static
 * field, so it is built once and shared by all instances.
 */
package com.selnotix.kmss.fssc.base.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormConvertor_IDsToModelList;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.fssc.base.model.FsscBaseCompany;
import com.selnotix.kmss.fssc.base.model.FsscBaseCompanyGroup;
import com.selnotix.kmss.fssc.base.model.FsscBaseCurrency;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

public class FsscBaseCompanyForm extends ExtendForm {
	
	/**
	 * Ties this form to FsscBaseCompany, the model type that the property map's converters fill.
	 */
	@Override
	public Class<FsscBaseCompany> getModelClass() {
		return FsscBaseCompany.class;
	}
	
	/**
	 * Shared by every instance of the class and filled on the first getToModelPropertyMap call;
	 * null only means it has not been built yet.
	 */
	private static FormToModelPropertyMap toModelPropertyMap = null;
	/**
	 * 重置属性
	 */
	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		// Every instance field declared in this class is cleared here, so a reused form keeps
		// nothing from an earlier request; a field added to the class must also be nulled here or
		// it keeps its old value.
		fdName = null;
		fdCode = null;
		fdIsAvailable = null;
		fdJoinSystem = null;
		fdSystemParam = null;
		docCreateTime = null;
		docAlterTime = null;
		fdBudgetCurrencyId = null;
		fdBudgetCurrencyName = null;
		fdAccountCurrencyId = null;
		fdAccountCurrencyName = null;
		docCreatorId = null;
		docCreatorName = null;
		docAlterorId = null;
		docAlterorName = null;
		fdGroupId = null;
		fdGroupName = null;
		fdEkpOrgIds = null;
		fdEkpOrgNames = null;
		fdFinancialStaffIds = null;
		fdFinancialStaffNames = null;
		fdFinancialManagerIds = null;
		fdFinancialManagerNames = null;
		fdDutyParagraph = null;
		fdType = null;
		// Passes the same mapping and request up, so the parent's reset runs after this class's
		// fields are cleared.
		super.reset(mapping, request);
	}

	/**
	 * Builds the map only when the static field is still null; later calls, from any instance, get
	 * back the same object, so entries put into it affect every form of this class.
	 */
	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		if (toModelPropertyMap == null) {
			toModelPropertyMap = new FormToModelPropertyMap();
			// Starts from the parent's entries so inherited properties keep their conversion rules
			// before this form's own are added.
			toModelPropertyMap.putAll(super
					.getToModelPropertyMap());
			// Creation and alteration times are marked no-convert, so the strings in docCreateTime
			// and docAlterTime are not carried onto the model through this map.
			toModelPropertyMap.addNoConvertProperty("docCreateTime");
			toModelPropertyMap.addNoConvertProperty("docAlterTime");
			
			// Each FormConvertor_IDToModel entry is keyed by the form's Id field and names the
			// model property it fills with an object of the given class; for example,
			// fdBudgetCurrencyId feeds the model's fdBudgetCurrency as an FsscBaseCurrency.
			toModelPropertyMap.put("fdBudgetCurrencyId",
					new FormConvertor_IDToModel("fdBudgetCurrency",
							FsscBaseCurrency.class));
			// Budget and account currency both resolve to FsscBaseCurrency but land on separate
			// model properties, so a company can hold two different currencies.
			toModelPropertyMap.put("fdAccountCurrencyId",
					new FormConvertor_IDToModel("fdAccountCurrency",
							FsscBaseCurrency.class));
			// The group id fills the model's fdGroup with an FsscBaseCompanyGroup.
			toModelPropertyMap.put("fdGroupId",
					new FormConvertor_IDToModel("fdGroup",
							FsscBaseCompanyGroup.class));
			// FormConvertor_IDsToModelList takes the plural Ids string and fills a list property,
			// here fdEkpOrg with SysOrgElement entries.
			toModelPropertyMap.put("fdEkpOrgIds",
					new FormConvertor_IDsToModelList("fdEkpOrg",
							SysOrgElement.class));
			// Staff and managers both become SysOrgPerson lists, but on distinct model properties,
			// fdFinancialStaff and fdFinancialManager.
			toModelPropertyMap.put("fdFinancialStaffIds",
					new FormConvertor_IDsToModelList("fdFinancialStaff",
							SysOrgPerson.class));
			toModelPropertyMap.put("fdFinancialManagerIds",
					new FormConvertor_IDsToModelList("fdFinancialManager",
							SysOrgPerson.class));
		}
		// None of the Name fields gets an entry in this method; only their Id partners are
		// converted.
		return toModelPropertyMap;
	}

	/**
	 * fdName 名称
	 */
    private String fdName;
    public String getFdName() {
        return this.fdName;
    }

    public void setFdName(String fdName) {
        this.fdName = fdName;
    }
	/**
	 * fdCode 编码
	 */
    private String fdCode;
    public String getFdCode() {
        return this.fdCode;
    }

    public void setFdCode(String fdCode) {
        this.fdCode = fdCode;
    }
	/**
	 * fdIsAvailable 是否有效
	 */
    private String fdIsAvailable;
    /**
     * Held as text like every field here, and it gets no entry in getToModelPropertyMap, so any
     * conversion comes from the inherited map.
     */
    public String getFdIsAvailable() {
        return this.fdIsAvailable;
    }

    public void setFdIsAvailable(String fdIsAvailable) {
        this.fdIsAvailable = fdIsAvailable;
    }
	/**
	 * fdJoinSystem 加入的系统
	 */
    private String fdJoinSystem;
    public String getFdJoinSystem() {
        return this.fdJoinSystem;
    }

    public void setFdJoinSystem(String fdJoinSystem) {
        this.fdJoinSystem = fdJoinSystem;
    }
	/**
	 * fdSystemParam 系统参数
	 */
    private String fdSystemParam;
    public String getFdSystemParam() {
        return this.fdSystemParam;
    }

    public void setFdSystemParam(String fdSystemParam) {
        this.fdSystemParam = fdSystemParam;
    }
	/**
	 * docCreateTime 创建时间
	 */
    private String docCreateTime;
    /**
     * Kept on the form, but the no-convert rule in getToModelPropertyMap keeps this string off the
     * model.
     */
    public String getDocCreateTime() {
        return this.docCreateTime;
    }

    public void setDocCreateTime(String docCreateTime) {
        this.docCreateTime = docCreateTime;
    }
	/**
	 * docAlterTime 修改时间
	 */
    private String docAlterTime;
    public String getDocAlterTime() {
        return this.docAlterTime;
    }

    public void setDocAlterTime(String docAlterTime) {
        this.docAlterTime = docAlterTime;
    }
	/**
	 * fdBudgetCurrencyId 预算币种id
	 */
    private String fdBudgetCurrencyId;
    /**
     * Key of the FormConvertor_IDToModel entry that fills fdBudgetCurrency; renaming this property
     * means changing that key too.
     */
    public String getFdBudgetCurrencyId() {
        return this.fdBudgetCurrencyId;
    }

    public void setFdBudgetCurrencyId(String fdBudgetCurrencyId) {
        this.fdBudgetCurrencyId = fdBudgetCurrencyId;
    }
	
		/**
	 * fdBudgetCurrencyName 预算币种名称
	 */
    private String fdBudgetCurrencyName;
    /**
     * Paired with fdBudgetCurrencyId, but it has no convertor in this class.
     */
    public String getFdBudgetCurrencyName() {
        return this.fdBudgetCurrencyName;
    }

    public void setFdBudgetCurrencyName(String fdBudgetCurrencyName) {
        this.fdBudgetCurrencyName = fdBudgetCurrencyName;
    }
	
	/**
	 * fdAccountCurrencyId 会计币种
	 */
    private String fdAccountCurrencyId;
    /**
     * Key of the entry that fills the model's fdAccountCurrency.
     */
    public String getFdAccountCurrencyId() {
        return this.fdAccountCurrencyId;
    }

    public void setFdAccountCurrencyId(String fdAccountCurrencyId) {
        this.fdAccountCurrencyId = fdAccountCurrencyId;
    }
	
		/**
	 * fdAccountCurrencyName 会计币种名称
	 */
    private String fdAccountCurrencyName;
    public String getFdAccountCurrencyName() {
        return this.fdAccountCurrencyName;
    }

    public void setFdAccountCurrencyName(String fdAccountCurrencyName) {
        this.fdAccountCurrencyName = fdAccountCurrencyName;
    }
	
	/**
	 * docCreatorId 创建人
	 */
    private String docCreatorId;
    public String getDocCreatorId() {
        return this.docCreatorId;
    }

    public void setDocCreatorId(String docCreatorId) {
        this.docCreatorId = docCreatorId;
    }
	
		/**
	 * docCreatorName 创建人名字
	 */
    private String docCreatorName;
    public String getDocCreatorName() {
        return this.docCreatorName;
    }

    public void setDocCreatorName(String docCreatorName) {
        this.docCreatorName = docCreatorName;
    }
	
	/**
	 * docAlterorId 最后修改人
	 */
    private String docAlterorId;
    public String getDocAlterorId() {
        return this.docAlterorId;
    }

    public void setDocAlterorId(String docAlterorId) {
        this.docAlterorId = docAlterorId;
    }
	
		/**
	 * docAlterorName 最后修改人名字
	 */
    private String docAlterorName;
    public String getDocAlterorName() {
        return this.docAlterorName;
    }

    public void setDocAlterorName(String docAlterorName) {
        this.docAlterorName = docAlterorName;
    }
	
	/**
	 * fdGroupId 集团
	 */
    private String fdGroupId;
    /**
     * Key of the entry that fills the model's fdGroup with an FsscBaseCompanyGroup.
     */
    public String getFdGroupId() {
        return this.fdGroupId;
    }

    public void setFdGroupId(String fdGroupId) {
        this.fdGroupId = fdGroupId;
    }
	
		/**
	 * fdGroupName 集团名字
	 */
    private String fdGroupName;
    public String getFdGroupName() {
        return this.fdGroupName;
    }

    public void setFdGroupName(String fdGroupName) {
        this.fdGroupName = fdGroupName;
    }
	
	/**
	 * fdEkpOrgIds EKP组织
	 */
    private String fdEkpOrgIds;
    /**
     * Holds several ids in one string, which FormConvertor_IDsToModelList turns into the fdEkpOrg
     * list; fdEkpOrgNames carries the matching names.
     */
    public String getFdEkpOrgIds() {
        return this.fdEkpOrgIds;
    }

    public void setFdEkpOrgIds(String fdEkpOrgIds) {
        this.fdEkpOrgIds = fdEkpOrgIds;
    }
	
		/**
	 * fdEkpOrgNames EKP组织名字
	 */
    private String fdEkpOrgNames;
    public String getFdEkpOrgNames() {
        return this.fdEkpOrgNames;
    }

    public void setFdEkpOrgNames(String fdEkpOrgNames) {
        this.fdEkpOrgNames = fdEkpOrgNames;
    }
	
	/**
	 * fdFinancialStaffIds 公司费控人员
	 */
    private String fdFinancialStaffIds;
    /**
     * Multi-id string for the fdFinancialStaff list of SysOrgPerson.
     */
    public String getFdFinancialStaffIds() {
        return this.fdFinancialStaffIds;
    }

    public void setFdFinancialStaffIds(String fdFinancialStaffIds) {
        this.fdFinancialStaffIds = fdFinancialStaffIds;
    }
	
		/**
	 * fdFinancialStaffNames 公司费控人员名字
	 */
    private String fdFinancialStaffNames;
    public String getFdFinancialStaffNames() {
        return this.fdFinancialStaffNames;
    }

    public void setFdFinancialStaffNames(String fdFinancialStaffNames) {
        this.fdFinancialStaffNames = fdFinancialStaffNames;
    }
	
	/**
	 * fdFinancialManagerIds 公司费控系统管理员
	 */
    private String fdFinancialManagerIds;
    /**
     * Multi-id string for the fdFinancialManager list of SysOrgPerson.
     */
    public String getFdFinancialManagerIds() {
        return this.fdFinancialManagerIds;
    }

    public void setFdFinancialManagerIds(String fdFinancialManagerIds) {
        this.fdFinancialManagerIds = fdFinancialManagerIds;
    }
	
		/**
	 * fdFinancialManagerNames 公司费控系统管理员名字
	     */
    private String fdFinancialManagerNames;
    public String getFdFinancialManagerNames() {
        return this.fdFinancialManagerNames;
    }

    public void setFdFinancialManagerNames(String fdFinancialManagerNames) {
        this.fdFinancialManagerNames = fdFinancialManagerNames;
    }
	
	/**
	 * fdDutyParagraph 公司纳税识别号
	 */
    private String fdDutyParagraph;
    /**
     * Plain string with no convertor in this class.
     */
    public String getFdDutyParagraph() {
        return this.fdDutyParagraph;
    }

    public void setFdDutyParagraph(String fdDutyParagraph) {
        this.fdDutyParagraph = fdDutyParagraph;
    }
	/**
	 * 公司性质
	 */
    private String fdType;
	/**
	 * Cleared in reset like the other fields, with no convertor registered in this class.
	 */
	public String getFdType() {
		return fdType;
	}

	public void setFdType(String fdType) {
		this.fdType = fdType;
	}
}
