/*
 * Converts modeling authorization roles for import, export and copy. On export,
 * beforeSerializeJSON adds two extra keys taken from the role's first inherited role: its extend
 * JSON and its organization element IDs joined with ";". On import, beforeJSONToForm moves those
 * keys out of the JSON into the import's custom context before the form is built.
 * beforeFormToModel rewrites the ID found in the alias across the alias, the app alias and the
 * auth config. beforeCommit reads the moved values back, drops organization IDs that no longer
 * exist, and saves the role's authorization through the service, so it depends on beforeJSONToForm
 * having run first.
 */
package com.selnotix.kmss.sys.modeling.datainit.service.convertor;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.modeling.auth.forms.SysModelingAuthRoleForm;
import com.selnotix.kmss.sys.modeling.auth.forms.SysModelingAuthUraForm;
import com.selnotix.kmss.sys.modeling.auth.model.SysModelingAuthRole;
import com.selnotix.kmss.sys.modeling.auth.model.SysModelingAuthUra;
import com.selnotix.kmss.sys.modeling.auth.service.ISysModelingAuthRoleService;
import com.selnotix.kmss.sys.modeling.datainit.model.ImportContext;
import com.selnotix.kmss.sys.modeling.datainit.service.convertor.absract.ModelingFormBaseConvertor;
import com.selnotix.kmss.sys.modeling.datainit.util.DatainitRelationUtil;
import com.selnotix.kmss.sys.modeling.datainit.util.ValueSetMap;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SysModelingAuthRoleConvertor extends ModelingFormBaseConvertor {
	@Override
	public boolean isCopyConvertor() {
		return true;
	}

	@Override
	public boolean isImportAndExportConvertor() {
		return true;
	}

	private static Logger logger = LoggerFactory
			.getLogger(SysModelingAuthRoleConvertor.class);

	/**
	 * The same keys are written into the export JSON and read from the custom context on import,
	 * so both sides must use these exact names.
	 */
	public static String FORM_FD_ROLES_INH_FD_ORG_ELEMENT_IDS = "__fdOrgElementIds";
	public static String FORM_FD_ROLES_INH_FD_EXTEND_JSON = "__fdExtendJson";

	private ISysModelingAuthRoleService sysModelingAuthRoleService;

	public void setSysModelingAuthRoleService(
			ISysModelingAuthRoleService sysModelingAuthRoleService) {
		this.sysModelingAuthRoleService = sysModelingAuthRoleService;
	}

	@Override
	public ISysModelingAuthRoleService getService() {
		return sysModelingAuthRoleService;
	}

	@Override
	public List<? extends IBaseModel> findByAppId(String fdAppId) {
		try {
			HQLInfo hqlInfo = new HQLInfo();
			hqlInfo.setWhereBlock(
					"sysModelingAuthRole.fdModelingAppModel.fdApplication.fdId=:fdAppId");
			hqlInfo.setParameter("fdAppId", fdAppId);
			List<SysModelingAuthRole> list = getService().findList(hqlInfo);

			// A null or empty result is normalised to an immutable empty list.
			if (!ArrayUtil.isEmpty(list)) {
				return list;
			}

			return Collections.emptyList();
		} catch (Exception e) {
			logger.error("", e);
			// Unlike findByModelId, a failed query here is rethrown as a RuntimeException rather
			// than swallowed.
			throw new RuntimeException(e);
		}
	}

	@Override
	public List<? extends IBaseModel> findByModelId(String fdModelId) {
		try {
			HQLInfo hqlInfo = new HQLInfo();
			hqlInfo.setWhereBlock(
					"sysModelingAuthRole.fdModelingAppModel.fdId=:fdModelId");
			hqlInfo.setParameter("fdModelId", fdModelId);
			return getService().findList(hqlInfo);
		} catch (Exception e) {
			logger.error("", e);
			return Collections.emptyList();
		}
	}

	@Override
	public void beforeSerializeJSON(IBaseModel model, IExtendForm form,
                                    JSONObject json) throws Exception {
		super.beforeSerializeJSON(model, form, json);
		SysModelingAuthRole role = (SysModelingAuthRole) model;
		List<SysModelingAuthRole> fdRolesInh = role.getFdRolesInh();
		// A role with no inherited roles gets neither extra key.
		if (ArrayUtil.isEmpty(fdRolesInh)) {
			return;
		}
		// Only the first inherited role is exported; any further ones are reported with a warning
		// and ignored.
		if (fdRolesInh.size() > 1) {
			logger.warn("SysModelingAuthRole所关联的fdRolesInh数量大于1！");
		}

		SysModelingAuthRole sysModelingAuthRole = fdRolesInh.get(0);

		String fdExtendJson = sysModelingAuthRole.getFdExtendJson();
		json.put(FORM_FD_ROLES_INH_FD_EXTEND_JSON, fdExtendJson);

		List<SysModelingAuthUra> authUra = sysModelingAuthRole.getAuthUra();
		if (ArrayUtil.isEmpty(authUra)) {
			return;
		}
		List<String> ids = new ArrayList<>();
		// URA entries without an organization element are skipped, and if none has one the IDs key
		// is not written at all.
		for (SysModelingAuthUra ura : authUra) {
			if (ura.getOrgElement() != null) {
				ids.add(ura.getOrgElement().getFdId());
			}
		}
		if (!ArrayUtil.isEmpty(ids)) {
			json.put(FORM_FD_ROLES_INH_FD_ORG_ELEMENT_IDS, StringUtil.join(ids, ";"));
		}
	}

	@Override
	public void buildJSONToFormClassMap(JSONObject json,
										Map<String, Class> classMap) throws Exception {
		super.buildJSONToFormClassMap(json, classMap);
		// Tells the JSON-to-form conversion to build authUraForms entries as
		// SysModelingAuthUraForm instances.
		classMap.put("authUraForms", SysModelingAuthUraForm.class);
	}

	@Override
	public void beforeJSONToForm(ImportContext importContext) {
		super.beforeJSONToForm(importContext);
		moveValueToCustomCtx(importContext, FORM_FD_ROLES_INH_FD_EXTEND_JSON);
		moveValueToCustomCtx(importContext, FORM_FD_ROLES_INH_FD_ORG_ELEMENT_IDS);
	}

	/**
	 * 把JSON中的值移动到自定义上下文中，供beforeCommit使用
	 */
	private void moveValueToCustomCtx(ImportContext importContext,
             String key) {
		// The key is removed from the JSON after copying, so the value no longer reaches the form
		// mapping and is only available through the custom context.
		JSONObject json = importContext.getJson();
		if (!json.containsKey(key)) {
			return;
		}
		String value = json.getString(key);
		importContext.getCustomContext().put(key, value);
		json.remove(key);

	}

	@Override
	public void beforeFormToModel(ImportContext importContext) throws Exception {
		if (importContext.isReplaceId()) {
			ValueSetMap<String, String> idReplace = importContext
					.getProcessRuntime().getIdReplace();
			SysModelingAuthRoleForm form = (SysModelingAuthRoleForm) importContext
					.getForm();

			// The ID is the text after the last underscore of the alias, and it is replaced in all
			// three fields below.
			String oldOperId = getIdFromAliasStr(form.getFdAlias());
			//没有对应映射值时保留原ID
			String newOperId = oldOperId;
			if (idReplace.containsKey(oldOperId)) {
				newOperId = idReplace.get(oldOperId);
			}

			//fdAlias
			String fdAlias = form.getFdAlias();
			if (StringUtil.isNotNull(fdAlias)) {
				form.setFdAlias(fdAlias.replaceAll(oldOperId, newOperId));
			}

			//fdAppAlias
			String fdAppAlias = form.getFdAppAlias();
			if (StringUtil.isNotNull(fdAppAlias)) {
				form.setFdAppAlias(fdAppAlias.replaceAll(oldOperId, newOperId));
			}

			//fdAuthConfig
			String fdAuthConfig = form.getFdAuthConfig();
			if (StringUtil.isNotNull(fdAuthConfig)) {
				fdAuthConfig = fdAuthConfig.replaceAll(oldOperId, newOperId);
                // Strategy 11 renames modelingAppSimpleMain to modelingAppModelMain in both letter
                // cases, and strategy 10 does the reverse; other strategies only get the ID swap.
                if (importContext.getStrategy() == 11) {
					fdAuthConfig = fdAuthConfig.replaceAll("modelingAppSimpleMain", "modelingAppModelMain");
					fdAuthConfig = fdAuthConfig.replaceAll("ModelingAppSimpleMain", "ModelingAppModelMain");
                } else if (importContext.getStrategy() == 10) {
					fdAuthConfig = fdAuthConfig.replaceAll("modelingAppModelMain", "modelingAppSimpleMain");
					fdAuthConfig = fdAuthConfig.replaceAll("ModelingAppModelMain", "ModelingAppSimpleMain");
                }
				form.setFdAuthConfig(fdAuthConfig);
			}
		}

		super.beforeFormToModel(importContext);
	}

	@Override
	public void beforeCommit(ImportContext importContext) throws Exception {
		super.beforeCommit(importContext);

		Map<String, Object> customCtx = importContext.getCustomContext();
		// These defaults apply when the export carried no inherited role data: an empty JSON
		// object and no organization IDs.
		String fdExtendJson = "{}";
		String fdOrgElementIds = "";
		if (customCtx.containsKey(FORM_FD_ROLES_INH_FD_EXTEND_JSON)) {
			fdExtendJson = (String) customCtx.get(FORM_FD_ROLES_INH_FD_EXTEND_JSON);
		}
		if (customCtx.containsKey(FORM_FD_ROLES_INH_FD_ORG_ELEMENT_IDS)) {
			fdOrgElementIds = (String) customCtx.get(FORM_FD_ROLES_INH_FD_ORG_ELEMENT_IDS);
			// IDs of organization elements that are absent from the target database are filtered
			// out before saving.
			fdOrgElementIds = DatainitRelationUtil.filterNotExistOrg(fdOrgElementIds,getService().getBaseDao());
		}
		// The role is reloaded by the form's fdId through the overridden findByPrimaryKey.
		SysModelingAuthRole role = (SysModelingAuthRole) findByPrimaryKey(importContext);
		getService().saveRoleAuth(role.getFdId(), fdOrgElementIds, fdExtendJson, true);
	}

	@Override
	public IBaseModel findByPrimaryKey(ImportContext importContext)
			throws Exception {
		return sysModelingAuthRoleService
				.findByPrimaryKey(importContext.getForm().getFdId());
	}

	@Override
	public boolean isUpdate(ImportContext importContext) {
		return false;
	}

	@Override
	public boolean isEnforceBeforeCommit(ImportContext importContext) {
		return true;
	}


	/**
	 * For example, "role_abc123" yields "abc123". A string with no underscore, or with its only
	 * underscore at position 0, is returned unchanged, and null stays null.
	 */
	private String getIdFromAliasStr(String str) {
		if (StringUtil.isNotNull(str)) {
			int index = str.lastIndexOf("_");
			if (index > 0) {
				return str.substring(index + 1);
			}
		}
		return str;
	}
}
