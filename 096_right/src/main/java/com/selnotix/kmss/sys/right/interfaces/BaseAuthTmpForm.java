/*
 * Carries a template's permission settings on a web form: its reader and editor IDs and names, the
 * document-level readers and editors, two change flags, a role flag and an authorization area.
 * Values are held as plain strings and Boolean flags. reset clears them all and then calls the
 * superclass, so a reused form starts from empty values. getToModelPropertyMap builds a map once,
 * on its first call. The map starts from the superclass entries and adds one converter per ID
 * field, naming the model property and element class that the ID string feeds. Name fields get no
 * converter entry, so they stay on the form side only.
 */
package com.selnotix.kmss.sys.right.interfaces;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormConvertor_IDsToModelList;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.authorization.interfaces.ISysAuthAreaForm;
import com.selnotix.kmss.sys.authorization.model.SysAuthArea;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

public abstract class BaseAuthTmpForm extends ExtendForm implements
		IBaseAuthTmpForm, ISysAuthAreaForm {
	
	//多个授权相关信息
	//*******************权限临时区域--模板权限信息 begin--*****************************//
	protected String authTmpReaderIds = null;
	public String getAuthTmpReaderIds() {
		return this.authTmpReaderIds;
	}
	public void setAuthTmpReaderIds(String authTmpReaderIds) {
		this.authTmpReaderIds = authTmpReaderIds;
	}
	protected String authTmpReaderNames = null;
	public String getAuthTmpReaderNames() {
		return this.authTmpReaderNames;
	}
	public void setAuthTmpReaderNames(String authTmpReaderNames) {
		this.authTmpReaderNames = authTmpReaderNames;
	}

	/*
	 * 参数同步标识:(阅读日志授权标识)
	 */
	@Override
	public String getAuthReaderNoteFlag() {
		// Returns the constant "1" on every call, with no field behind it, so every instance
		// reports the same flag unless a subclass overrides this method.
		return "1";
	}

	protected String authTmpEditorIds = null;
	/**
	 * 模板编辑者ID
	 * @return
	 */
	public String getAuthTmpEditorIds() {
		return this.authTmpEditorIds;
	}
	public void setAuthTmpEditorIds(String authTmpEditorIds) {
		this.authTmpEditorIds = authTmpEditorIds;
	}
	protected String authTmpEditorNames = null;
	/**
	 * 模板编辑者名称
	 * @return
	 */
	public String getAuthTmpEditorNames() {
		return this.authTmpEditorNames;
	}
	public void setAuthTmpEditorNames(String authTmpEditorNames) {
		this.authTmpEditorNames = authTmpEditorNames;
	}
	//*******************权限临时区域--模板权限信息 end--*****************************//
	
	//*******************权限正式区域--文档权限信息 begin--*****************************//
	protected String authReaderIds = null;
	public String getAuthReaderIds() {
		return this.authReaderIds;
	}
	public void setAuthReaderIds(String authReaderIds) {
		this.authReaderIds = authReaderIds;
	}
	protected String authReaderNames = null;
	public String getAuthReaderNames() {
		return this.authReaderNames;
	}
	public void setAuthReaderNames(String authReaderNames) {
		this.authReaderNames = authReaderNames;
	}
	
	protected String authEditorIds = null;
	public String getAuthEditorIds() {
		return this.authEditorIds;
	}
	public void setAuthEditorIds(String authEditorIds) {
		this.authEditorIds = authEditorIds;
	}
	protected String authEditorNames = null;
	public String getAuthEditorNames() {
		return this.authEditorNames;
	}
	public void setAuthEditorNames(String authEditorNames) {
		this.authEditorNames = authEditorNames;
	}
	/**
	 * A Boolean wrapper, so it is null until set; reset puts FALSE here rather than null.
	 */
	protected Boolean authChangeEditorFlag;
	public Boolean getAuthChangeEditorFlag() {
		return authChangeEditorFlag;
	}
	public void setAuthChangeEditorFlag(Boolean authChangeEditorFlag) {
		this.authChangeEditorFlag = authChangeEditorFlag;
	}
	
	protected String authRBPFlag;
	/**
	 * 使用角色判断编辑阅读者定义
	 * @return
	 */
	public String getAuthRBPFlag(){
		return this.authRBPFlag;
	}
	
	public void setAuthRBPFlag(String authRBPFlag){
		this.authRBPFlag=authRBPFlag;
	}
	
	/**
	 * Same rule as the editor change flag: it is null when the object is built and FALSE after
	 * reset.
	 */
	protected Boolean authChangeReaderFlag;
	public Boolean getAuthChangeReaderFlag() {
		return authChangeReaderFlag;
	}
	public void setAuthChangeReaderFlag(Boolean authChangeReaderFlag) {
		this.authChangeReaderFlag = authChangeReaderFlag;
	}
	//*******************权限正式区域--文档权限信息 end--*****************************//
	
	protected String authAreaId = null;

	public String getAuthAreaId() {
		return authAreaId;
	}
	public void setAuthAreaId(String authAreaId) {
		this.authAreaId = authAreaId;
	}
	
	protected String authAreaName = null;
	public String getAuthAreaName() {
		return authAreaName;
	}
	public void setAuthAreaName(String authAreaName) {
		this.authAreaName = authAreaName;
	}
	
	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		// Every field this class owns is cleared here. A field added above also needs a line here,
		// or it keeps its earlier value across reset.
		authTmpReaderIds = null;
		authTmpReaderNames = null;
		authTmpEditorIds = null;
		authTmpEditorNames = null;
		authReaderIds = null;
		authReaderNames = null;
		authEditorIds = null;
		authEditorNames = null;
		// The change flags get FALSE, not null, so a getter read after reset returns a definite
		// value.
		authChangeEditorFlag = Boolean.FALSE;
		authChangeReaderFlag = Boolean.FALSE;
		authRBPFlag = null;
		authAreaId = null;
		authAreaName = null;
		// The superclass reset runs last, after this class's own fields are cleared.
		super.reset(mapping, request);
	}

	/**
	 * Cache for the merged map. It is private to this class, so a subclass that overrides the
	 * getter keeps a separate cache.
	 */
	private FormToModelPropertyMap toModelPropertyMap;

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		// The map is built only while the cache is null; later calls return the same instance, so
		// the superclass entries are copied once, at the first call.
		if (toModelPropertyMap == null) {
			toModelPropertyMap = new FormToModelPropertyMap();
			// Inherited entries go in first, so a put below with the same key replaces the
			// inherited one.
			toModelPropertyMap.putAll(super.getToModelPropertyMap());
			// 多个编辑和阅读者设置
			toModelPropertyMap.put("authTmpReaderIds",
					new FormConvertor_IDsToModelList("authTmpReaders",
							SysOrgElement.class));
			toModelPropertyMap.put("authTmpEditorIds",
					new FormConvertor_IDsToModelList("authTmpEditors",
							SysOrgElement.class));
			// For example, the form value under "authReaderIds" goes to a converter that targets
			// the model property "authReaders" with element type SysOrgElement.
			toModelPropertyMap.put("authReaderIds",
					new FormConvertor_IDsToModelList("authReaders",
							SysOrgElement.class));
			toModelPropertyMap.put("authEditorIds",
					new FormConvertor_IDsToModelList("authEditors",
							SysOrgElement.class));
			// 关联权限区域
			toModelPropertyMap.put("authAreaId",
					new FormConvertor_IDToModel("authArea",
							SysAuthArea.class));
		}
		return toModelPropertyMap;
	}
}
