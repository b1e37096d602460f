/*
 * Finds and hands over a user's assignments in modeling auth roles. search joins each role to its
 * inherited roles and their assignments in the configured property, keeps roles tied to an app
 * model, and records each one for the handover org. execute reloads the selected roles, moves the
 * from-org's assignments to the to-org through execHandover, then saves and logs each role with a
 * description from getDesc.
 */
package com.selnotix.kmss.sys.modeling.handover;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.handover.interfaces.config.HandoverExecuteContext;
import com.selnotix.kmss.sys.handover.interfaces.config.HandoverSearchContext;
import com.selnotix.kmss.sys.handover.model.SysHandoverConfigLogDetail;
import com.selnotix.kmss.sys.handover.support.util.HandModelUtil;
import com.selnotix.kmss.sys.modeling.auth.model.SysModelingAuthRole;
import com.selnotix.kmss.sys.modeling.auth.model.SysModelingAuthUra;
import com.selnotix.kmss.sys.modeling.auth.service.ISysModelingAuthRoleService;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SysModelingAuthRoleHandler extends SysModelingCateTempHandler {
    /**
     * Looked up lazily from the Spring context on the first getRoleService call and cached in this
     * field afterwards.
     */
    protected ISysModelingAuthRoleService roleService = null;
    public ISysModelingAuthRoleService getRoleService() {
        if (roleService == null){
            roleService = (ISysModelingAuthRoleService)SpringBeanUtil.getBean("sysModelingAuthRoleService");
        }
        return roleService;
    }
	public SysModelingAuthRoleHandler(String fdAttribute) {
		super(fdAttribute);
	}

	@Override
	public String getTemplateHierarchy(IBaseModel mainModel,
			SysDictModel dicModel) {
		String templateHierarchy = "";
		if (mainModel instanceof SysModelingAuthRole) {
			SysModelingAuthRole authRole = (SysModelingAuthRole) mainModel;
			ModelingAppModel appModel = authRole.getFdModelingAppModel();
			if (appModel != null) {
				templateHierarchy = appModel.getFdName();
				if(appModel.getFdApplication()!=null) {
					templateHierarchy = appModel.getFdApplication().getFdAppName() + "："+templateHierarchy;
				}
			}
		}
		return templateHierarchy;
	}

	public void search(HandoverSearchContext searchContext) throws Exception {
		String moduleName = searchContext.getModule();
		String property = getFdAttribute();
		SysDictModel dictModel = SysDataDict.getInstance()
				.getModel(moduleName);
		String tableName = ModelUtil.getModelTableName(moduleName);
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setModelName(moduleName);
		// With property P and table name T the join reads " inner join T.hbmRolesInh hbmRolesInh
		// inner join hbmRolesInh.P P", so roles are matched through the assignments of their
		// inherited roles.
		hqlInfo.setJoinBlock(" inner join " + tableName
				+ ".hbmRolesInh hbmRolesInh inner join hbmRolesInh." + property
				+ " " + property);
		hqlInfo.setWhereBlock(property
				+ ".orgElement.fdId = :userId and " + tableName + ".fdModelingAppModel is not null");
		hqlInfo.setParameter("userId", searchContext.getHandoverOrg().getFdId());
		List<SysModelingAuthRole> list = (List<SysModelingAuthRole>)getBaseDao().findList(hqlInfo);
		if (list.size() <= 0) {
			return;
		}
		for (int i = 0; i < list.size(); i++) {
			IBaseModel model = list.get(i);
			String prefixId = searchContext.getModule() + ";;"
					+ searchContext.getItem() + ";;" + dictModel.getModelName()
					+ ";;" + model.getFdId();
			searchContext.addHandoverRecord(prefixId,
					getCateTemplateUrl(dictModel, model),
					new String[] { getDesc(dictModel, property, model,
							searchContext.getItemMessageKey()) });
		}
	}

	@Override
	public String getDesc(SysDictModel dictModel, String property,
			IBaseModel model,String item) throws Exception {
		String desc = "";
		String moduleName = getModuleName(dictModel.getModelName());
		String templateMessage = ResourceUtil
				.getString("sys-modeling-base:table.sysModelingAuthRole");
		String docSubject = HandModelUtil.getDocSubject(dictModel, model);
		desc += templateMessage + "：" + docSubject;
		String orgNames = "";
		List<SysOrgElement> authAll = new ArrayList<SysOrgElement>();
		SysModelingAuthRole authRole = (SysModelingAuthRole)model;
		// Org elements are gathered from every inherited role's assignments; an org assigned in
		// two inherited roles appears twice.
		List<SysModelingAuthRole> inhRoles = authRole.getHbmRolesInh();
		for (int i = 0; i < inhRoles.size(); i++) {
			SysModelingAuthRole authRoleInh = inhRoles.get(i);
			List<SysModelingAuthUra> uras = authRoleInh.getAuthUra();
			for (SysModelingAuthUra _ura : uras) {
				SysOrgElement e = _ura.getOrgElement();
				authAll.add(e);
			}
		}
		// With no assignments the short description is returned without the module and hierarchy
		// prefixes.
		if(authAll.size()<=0) {
			return desc;
		}
		for(SysOrgElement org:authAll) {
			// Each name is prefixed with a comma and substring(1) drops the first, so orgs A and B
			// give "A,B".
			orgNames = orgNames + "," + org.getFdName();
		}
		desc += " >> "+item+"：" + orgNames.substring(1);
		
		String templateHierarchy = getTemplateHierarchy(model, dictModel);
		if (StringUtil.isNotNull(templateHierarchy))
			templateHierarchy += " >> ";
		// Final shape: "module >> app：model >> label：subject >> item：A,B"; the hierarchy part and
		// its separator drop out when the hierarchy is empty.
		desc = moduleName + " >> " + templateHierarchy + desc;
		return desc;
	}

	public String getCateTemplateUrl(SysDictModel model, IBaseModel baseModel)
			throws Exception {
		if (baseModel instanceof SysModelingAuthRole) {
			SysModelingAuthRole authRole = (SysModelingAuthRole) baseModel;
			ModelingAppModel appModel = authRole.getFdModelingAppModel();
			if (appModel != null) {
				return "/sys/modeling/base/modelingAppModel.do?method=frame&fdId="
						+ appModel.getFdId() + "#j_path=%2Fright_opr";
			}
		}
		return "";
	}
	
	public void execute(HandoverExecuteContext executeContext) throws Exception {
		String moduleName = executeContext.getModule();
		SysDictModel dictModel = SysDataDict.getInstance()
				.getModel(moduleName);
		SysOrgElement fromOrg = executeContext.getFrom();
		SysOrgElement toOrg = executeContext.getTo();
		List<String> ids = executeContext.getSelectedRecordIds();
		long successCount = 0;// 成功交接个记录
		if (ids == null) {
			executeContext.setSuccTotal(0);
			return;
		}
		SysModelingAuthRole authRole = null;
		for (String roleId : ids) {
			// Only the second ";;"-separated segment is used, as the role's primary key; an id
			// without ";;" makes arr[1] throw ArrayIndexOutOfBoundsException.
			String[] arr = roleId.split(";;");
			authRole = (SysModelingAuthRole) getBaseDao().findByPrimaryKey(
					arr[1],
					moduleName,
					true);
			// Ids whose role is not found are skipped and not counted.
			if (authRole != null) {
				List<SysModelingAuthRole> inhRoles = authRole.getHbmRolesInh();
				// found is true when any inherited role holds an assignment for the from-org.
				boolean found = false;
				for (int i = 0; i < inhRoles.size(); i++) {
					if (hasOrg(inhRoles.get(i), fromOrg)) {
						found = true;
					}
				}
				// When no inherited role holds the from-org, every one still goes to execHandover,
				// which then records an error for each through addOrgErr.
				for (int i = 0; i < inhRoles.size(); i++) {
					SysModelingAuthRole authRoleInh = inhRoles.get(i);
					// Inherited roles without the from-org are skipped when another one has it.
					if (found && !hasOrg(authRoleInh, fromOrg)) {
						continue;
					}
					this.execHandover(executeContext, fromOrg, toOrg,
							arr[1], authRoleInh);
				}
				// Update, log and count happen for every found role, whatever execHandover did to
				// its inherited roles.
				getBaseDao().update(authRole);
				String desc = getDesc(dictModel, executeContext.getItem(),
						authRole, executeContext.getItemMessageKey());
				executeContext.log(arr[1], dictModel.getModelName(), desc,
						getCateTemplateUrl(dictModel, authRole), null,
						SysHandoverConfigLogDetail.STATE_SUCC);
				// 成功总数+1
				successCount++;
			}
		}
		executeContext.setSuccTotal(successCount);
	}
	/**
	 * Swaps the from-org for the to-org in one role's assignment list, changing it in place. The
	 * first loop finds a from-org assignment and sets isRepeat when the to-org already has one, or
	 * when toOrg is null and the list is not empty.
	 */
	private void execHandover(HandoverExecuteContext executeContext,
			SysOrgElement fromOrg, SysOrgElement toOrg, String roleId,
			SysModelingAuthRole role) {
		SysModelingAuthUra ura = null;
		boolean isRepeat = false;
		List<SysModelingAuthUra> uras = role.getAuthUra();
		for (SysModelingAuthUra _ura : uras) {
			String oid = _ura.getOrgElement().getFdId();
			if (oid.equals(fromOrg.getFdId())) {
				ura = _ura;
			}
			if (toOrg != null && !oid.equals(toOrg.getFdId())) {
				continue;
			}
			isRepeat = true;
		}
		// No from-org assignment: an error keyed by the role id is recorded and the list is left
		// untouched.
		if (ura == null) {
			this.addOrgErr(executeContext, roleId);
			return;
		}
		// The iterator's remove drops every from-org assignment, duplicates included, without a
		// ConcurrentModificationException.
		for (Iterator<SysModelingAuthUra> i = uras.iterator(); i.hasNext();) {
			SysModelingAuthUra _ura = i.next();
			if (_ura.getOrgElement().getFdId().equals(fromOrg.getFdId())) {
				i.remove();
			}
		}
		// A new assignment is added only when the to-org had none, so it is never doubled; with a
		// null toOrg isRepeat is always true here, so the from-org is just removed.
		if (!isRepeat) {
			ura = new SysModelingAuthUra();
			ura.setOrgElement(toOrg);
			ura.setAuthRole(role);
			role.getAuthUra().add(ura);
		}

	}
	/**
	 * Whether the org has an assignment in the role.
	 */
	private boolean hasOrg(SysModelingAuthRole role, SysOrgElement org) {
		for (SysModelingAuthUra _ura : role.getAuthUra()) {
			if (_ura.getOrgElement().getFdId().equals(org.getFdId())) {
				return true;
			}
		}
		return false;
	}
	/**
	 * Error ids take the form "module;;id", with a message from the sys-handover resource bundle.
	 */
	private void addOrgErr(HandoverExecuteContext executeContext,
			String id) {
		executeContext.error(
				executeContext.getModule() + ";;" + id,
				ResourceUtil.getString("sysHandoverConfigMain.error",
						"sys-handover"));
	}
}
