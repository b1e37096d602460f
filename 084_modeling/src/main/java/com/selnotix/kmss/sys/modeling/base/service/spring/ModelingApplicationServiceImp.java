/*
 * Manages modeling applications: creating them with a first version, JSON views, counts and
 * filtered lists, state switches, data deletion, and licence-based limits and activation. Most
 * list methods load applications through apps() and shape them through list() and toJson(), so the
 * same keys appear in every list answer. State changes go through state(), which loads the
 * application, sets one flag, updates it and answers in a ReturnJson status object; failures
 * become error messages instead of exceptions. Licence checks read the mode, count and customer id
 * from ModelingLicenseUtil, and activation stores the key file's text on the application.
 */
package com.selnotix.kmss.sys.modeling.base.service.spring;

import com.alibaba.fastjson.JSONArray;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.constant.SysAuthConstant;
import com.selnotix.kmss.sys.config.util.LicenseUtil;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppCategory;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppVersion;
import com.selnotix.kmss.sys.modeling.base.model.ModelingApplication;
import com.selnotix.kmss.sys.modeling.base.service.IModelingAppCategoryService;
import com.selnotix.kmss.sys.modeling.base.service.IModelingAppVersionService;
import com.selnotix.kmss.sys.modeling.base.service.IModelingApplicationService;
import com.selnotix.kmss.sys.modeling.base.util.ReturnJson;
import com.selnotix.kmss.sys.modeling.common.util.ModelingCdKeyUtil;
import com.selnotix.kmss.sys.modeling.common.util.ModelingLicenseUtil;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.web.action.ActionMapping;

import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.springframework.web.multipart.MultipartFile;

/**
 * The modeling applications: their state (published, started), versions, counts and lists, and
 * the licence keys (cd keys) that activate them, read only through the modeling licence checks.
 */
public class ModelingApplicationServiceImp extends BaseServiceImp implements IModelingApplicationService {

	/**
	 * Injected by its setter; it creates the first version, updates the version on publish and
	 * deletes versions before their application.
	 */
	private IModelingAppVersionService modelingAppVersionService;

	public void setModelingAppVersionService(IModelingAppVersionService modelingAppVersionService) {
		this.modelingAppVersionService = modelingAppVersionService;
	}

	/**
	 * Adds as the current user and always asks for a first version.
	 */
	@Override
	public String add(IBaseModel modelObj) throws Exception {
		return add(modelObj, UserUtil.getUser(), true);
	}

	@Override
	public String add(IBaseModel model, SysOrgPerson currentUser, boolean isGenVerson) throws Exception {
		ModelingApplication app = (ModelingApplication) model;
		// A creator already on the model is kept; the given user fills it only when missing.
		if (app.getDocCreator() == null) {
			app.setDocCreator(currentUser);
		}
		if (isGenVerson) {
			// The version is created and attached before super.add, so the application is saved
			// already pointing at it.
			addFirstVersionIfNecessary(app, currentUser);
		}
		return super.add(app);
	}

	@Override
	public ModelingAppVersion addFirstVersionIfNecessary(ModelingApplication application, SysOrgPerson user)
			throws Exception {
		// An application that already has a version gets that version back and no second one is
		// made, so repeated calls add nothing.
		if (application.getFdVersion() != null) {
			return application.getFdVersion();
		}
		ModelingAppVersion version = modelingAppVersionService.createFirstVersionModel(application, user);
		application.setFdVersion(version);
		// The version is saved through the version DAO directly, before its application is added.
		modelingAppVersionService.getBaseDao().add(version);
		return version;
	}

	@Override
	public JSONObject getAppInfo(String appId) throws Exception {
		return getAppInfo(appId, null);
	}

	@Override
	public JSONObject getAppInfo(String appId, String target) throws Exception {
		ModelingApplication app = (ModelingApplication) findByPrimaryKey(appId, null, true);
		// No application with that id gives a null answer instead of an empty object.
		if (app == null) {
			return null;
		}
		JSONObject info = toJson(app);
		net.sf.json.JSONArray models = new net.sf.json.JSONArray();
		for (ModelingAppModel m : app.getFdModels()) {
			JSONObject o = new JSONObject();
			o.put("fdId", m.getFdId());
			o.put("fdName", m.getFdName());
			models.add(o);
		}
		info.put("models", models);
		// target is passed through as given; the one-argument getAppInfo passes null.
		info.put("target", target);
		return info;
	}

	private JSONObject toJson(ModelingApplication app) {
		JSONObject o = new JSONObject();
		o.put("fdId", app.getFdId());
		o.put("fdAppName", app.getFdAppName());
		o.put("fdAppDesc", app.getFdAppDesc());
		o.put("fdIcon", app.getFdIcon());
		// A null fdValid or fdPublish shows as false.
		o.put("fdValid", Boolean.TRUE.equals(app.getFdValid()));
		o.put("fdPublish", Boolean.TRUE.equals(app.getFdPublish()));
		// A null fdSelfBuild shows as true, the same rule getAllSelfBuildApps uses in its query.
		o.put("fdSelfBuild", app.getFdSelfBuild() == null || app.getFdSelfBuild());
		// No category gives an empty name, not null.
		o.put("fdCategoryName", app.getFdCategory() == null ? "" : app.getFdCategory().getFdName());
		return o;
	}

	@Override
	public JSONArray getCategory() throws Exception {
		HQLInfo hql = new HQLInfo();
		// Categories come in fdOrder order, as fastjson objects with fdId and fdName.
		hql.setOrderBy("modelingAppCategory.fdOrder");
		JSONArray rs = new JSONArray();
		for (Object c : ((IModelingAppCategoryService) SpringBeanUtil.getBean("modelingAppCategoryService")).findList(hql)) {
			com.alibaba.fastjson.JSONObject o = new com.alibaba.fastjson.JSONObject();
			o.put("fdId", ((ModelingAppCategory) c).getFdId());
			o.put("fdName", ((ModelingAppCategory) c).getFdName());
			rs.add(o);
		}
		return rs;
	}

	private long count(String where, Object... nameValues) throws Exception {
		// Counts with no permission check.
		return count(SysAuthConstant.AuthCheck.SYS_NONE, where, nameValues);
	}

	private long count(SysAuthConstant.AuthCheck check, String where, Object... nameValues) throws Exception {
		HQLInfo hql = new HQLInfo();
		hql.setSelectBlock("count(*)");
		hql.setWhereBlock(where);
		// nameValues alternate name and value, so its length must be even; ("v", true) binds
		// parameter v to true.
		for (int i = 0; i < nameValues.length; i += 2) {
			hql.setParameter((String) nameValues[i], nameValues[i + 1]);
		}
		hql.setCheckParam(SysAuthConstant.CheckType.AuthCheck, check);
		// The count(*) select makes the first row a Long.
		return (Long) findValue(hql).get(0);
	}

	@Override
	public JSONObject getAppCounts() throws Exception {
		// The fastjson counts are copied into a net.sf JSONObject.
		return JSONObject.fromObject(getAppCounts(SysAuthConstant.AuthCheck.SYS_NONE));
	}

	@Override
	public com.alibaba.fastjson.JSONObject getAppCounts(SysAuthConstant.AuthCheck type) throws Exception {
		com.alibaba.fastjson.JSONObject o = new com.alibaba.fastjson.JSONObject();
		// A null where counts every application.
		o.put("all", count(type, null));
		o.put("valid", count(type, "modelingApplication.fdValid = :v", "v", true));
		// The query matches only false, so an application with a null fdValid is in "all" but in
		// neither "valid" nor "invalid".
		o.put("invalid", count(type, "modelingApplication.fdValid = :v", "v", false));
		o.put("publish", count(type, "modelingApplication.fdPublish = :v", "v", true));
		return o;
	}

	/** the applications that match where and the fdAppName parameter (a part of the name), newest first */
	private List<ModelingApplication> apps(String where, Map<String, String[]> params, SysAuthConstant.AuthCheck check,
			Object... nameValues) throws Exception {
		HQLInfo hql = new HQLInfo();
		// Only the first value of fdAppName is used; a missing or empty value adds no name filter.
		String name = params == null || params.get("fdAppName") == null ? null : params.get("fdAppName")[0];
		if (StringUtil.isNotNull(name)) {
			where = StringUtil.linkString(where, " and ", "modelingApplication.fdAppName like :fdAppName");
			// The name matches anywhere in fdAppName; "crm" becomes "%crm%".
			hql.setParameter("fdAppName", "%" + name + "%");
		}
		hql.setWhereBlock(where);
		for (int i = 0; i < nameValues.length; i += 2) {
			hql.setParameter((String) nameValues[i], nameValues[i + 1]);
		}
		hql.setOrderBy("modelingApplication.docCreateTime desc");
		hql.setCheckParam(SysAuthConstant.CheckType.AuthCheck, check);
		return findList(hql);
	}

	/**
	 * count is the size of the list that was loaded, after the name and permission filters.
	 */
	private JSONObject list(List<ModelingApplication> apps) {
		net.sf.json.JSONArray datas = new net.sf.json.JSONArray();
		for (ModelingApplication app : apps) {
			datas.add(toJson(app));
		}
		JSONObject o = new JSONObject();
		o.put("datas", datas);
		o.put("count", apps.size());
		return o;
	}

	@Override
	public JSONObject getAllAppInfos(Map<String, String[]> params) throws Exception {
		// Every application the name filter allows, with no permission check.
		return list(apps(null, params, SysAuthConstant.AuthCheck.SYS_NONE));
	}

	@Override
	public JSONObject getAllSelfBuildApps(Map<String, String[]> params) throws Exception {
		// Rows with a null fdSelfBuild count as self-built here, matching toJson.
		return list(apps("(modelingApplication.fdSelfBuild = :s or modelingApplication.fdSelfBuild is null)", params,
				SysAuthConstant.AuthCheck.SYS_NONE, "s", true));
	}

	@Override
	public JSONObject getAllAppInfosForReaders(Map<String, String[]> params) throws Exception {
		// its caller, the relevance point's data bean, reads the applications under "apps" by "id" and "name"
		net.sf.json.JSONArray apps = new net.sf.json.JSONArray();
		// Only applications the current user may read are listed.
		for (ModelingApplication app : apps(null, params, SysAuthConstant.AuthCheck.SYS_READER)) {
			JSONObject a = new JSONObject();
			a.put("id", app.getFdId());
			a.put("name", app.getFdAppName());
			apps.add(a);
		}
		JSONObject o = new JSONObject();
		o.put("apps", apps);
		return o;
	}

	@Override
	public JSONObject getMyAppInfos(Map<String, String[]> params) throws Exception {
		// Only applications the current user created.
		return list(apps("modelingApplication.docCreator.fdId = :me", params, SysAuthConstant.AuthCheck.SYS_NONE, "me",
				UserUtil.getUser().getFdId()));
	}

	@Override
	public JSONObject getMyEditorAppInfos(Map<String, String[]> params) throws Exception {
		// Permission check for editors, so only applications the user may edit.
		return list(apps(null, params, SysAuthConstant.AuthCheck.SYS_EDITOR));
	}

	@Override
	public JSONObject getInstalledAppInfos(Map<String, String[]> params) throws Exception {
		// Installed applications are those with a source id.
		return list(apps("modelingApplication.fdSourceId is not null", params, SysAuthConstant.AuthCheck.SYS_NONE));
	}

	@Override
	public JSONArray getAllApplicationInfos(Map<String, String[]> params) throws Exception {
		// The net.sf array is written out as text and parsed again into a fastjson array.
		return JSONArray.parseArray(getAllAppInfos(params).getJSONArray("datas").toString());
	}

	@Override
	public Integer getSelfBuildApps(Map<String, String[]> params) throws Exception {
		// The number of self-built applications; checkIsCanAddApp compares it with the licence
		// count.
		return getAllSelfBuildApps(params).getInt("count");
	}

	@Override
	public List<ModelingApplication> listSourceApp() throws Exception {
		return apps("modelingApplication.fdSourceId is not null", null, SysAuthConstant.AuthCheck.SYS_NONE);
	}

	/** sets one state of the application and answers it in the status JSON of ReturnJson */
	private JSONObject state(String appId, String what, boolean value) {
		// A fresh ReturnJson for each call, so answers do not share state.
		ReturnJson rs = ReturnJson.getInstance();
		try {
			ModelingApplication app = (ModelingApplication) findByPrimaryKey(appId, null, true);
			if (app == null) {
				return rs.errMsg(ResourceUtil.getString("modelingApplication.not.exists", "sys-modeling-base"))
						.getRtnJson();
			}
			// Any what other than "publish" or "valid" sets fdSelfBuild; only doConverSelfBuild
			// passes one.
			if ("publish".equals(what)) {
				app.setFdPublish(value);
			} else if ("valid".equals(what)) {
				app.setFdValid(value);
			} else {
				app.setFdSelfBuild(value);
			}
			if ("publish".equals(what) && value) {
				// Only publishing, not withdrawing, updates the version, and it does so before the
				// application is saved.
				modelingAppVersionService.updatePubilish(app);
			}
			update(app);
			rs.setRtnData(toJson(app));
		} catch (Exception e) {
			// Errors are answered in the status JSON, not thrown.
			rs.errMsg(e.getMessage());
		}
		return rs.getRtnJson();
	}

	@Override
	public JSONObject doPublish(String appId) {
		return state(appId, "publish", true);
	}

	@Override
	public JSONObject doCancelPublish(String appId) {
		return state(appId, "publish", false);
	}

	@Override
	public JSONObject doStartApp(String appId) {
		return state(appId, "valid", true);
	}

	@Override
	public JSONObject doEndApp(String appId) {
		return state(appId, "valid", false);
	}

	@Override
	public JSONObject doConverSelfBuild(String appId) {
		return state(appId, "selfBuild", true);
	}

	/** as ModelingMainFilter reads it: 0 refuses everyone (no such application), 1 all but its business admins (disabled) */
	@Override
	public Integer getValid(String fdId) {
		try {
			ModelingApplication app = (ModelingApplication) findByPrimaryKey(fdId, null, true);
			// 2 means the application exists and is enabled; an exception while loading also gives
			// 0.
			return app == null ? 0 : Boolean.TRUE.equals(app.getFdValid()) ? 2 : 1;
		} catch (Exception e) {
			return 0;
		}
	}

	@Override
	public String getAppsStatus(String apps) throws Exception {
		JSONObject o = new JSONObject();
		// Ids may be separated by ";" or ","; "a;b,,c" checks a, b and c and skips the empty one,
		// giving e.g. {"a":2,"b":0,"c":1}.
		for (String id : apps.split(";|,")) {
			if (StringUtil.isNotNull(id)) {
				o.put(id, getValid(id));
			}
		}
		return o.toString();
	}

	/** deletes the data of every model of the application, the models and their forms staying */
	@Override
	public JSONObject doDeleteData(String appId) {
		ReturnJson rs = ReturnJson.getInstance();
		try {
			ModelingApplication app = (ModelingApplication) findByPrimaryKey(appId, null, true);
			if (app == null) {
				return rs.errMsg(ResourceUtil.getString("modelingApplication.not.exists", "sys-modeling-base"))
						.getRtnJson();
			}
			// n adds up the rows deleted from every model table.
			int n = 0;
			for (ModelingAppModel m : app.getFdModels()) {
				// Models without a table name are skipped.
				if (StringUtil.isNotNull(m.getFdTableName())) {
					// Only rows whose fd_model_id is the model's id are deleted from the model's
					// table.
					n += getBaseDao().getHibernateSession()
							.createNativeQuery("delete from " + m.getFdTableName() + " where fd_model_id = :m")
							.setParameter("m", m.getFdId()).executeUpdate();
				}
			}
			// The total number of deleted rows goes back as count.
			rs.put("count", n);
		} catch (Exception e) {
			rs.errMsg(e.getMessage());
		}
		return rs.getRtnJson();
	}

	@Override
	public JSONObject saveBaseInfoByAjax(HttpServletRequest request) {
		ReturnJson rs = ReturnJson.getInstance();
		try {
			String fdId = request.getParameter("fdId");
			ModelingApplication app = StringUtil.isNull(fdId) ? null
					: (ModelingApplication) findByPrimaryKey(fdId, null, true);
			// A given fdId with no stored application makes a new one that keeps that id.
			boolean isNew = app == null;
			if (isNew) {
				app = new ModelingApplication();
				if (StringUtil.isNotNull(fdId)) {
					app.setFdId(fdId);
				}
			}
			String name = request.getParameter("fdAppName");
			// The application's own id is left out of the name check, so saving an application
			// under its current name passes.
			if (isFdNameRepeat(name, app.getFdId())) {
				return rs.errMsg(ResourceUtil.getString("modelingApplication.name.repeat", "sys-modeling-base"))
						.getRtnJson();
			}
			app.setFdAppName(name);
			app.setFdAppDesc(request.getParameter("fdAppDesc"));
			app.setFdIcon(request.getParameter("fdIcon"));
			String cate = request.getParameter("fdCategoryId");
			// Without fdCategoryId the current category is kept.
			if (StringUtil.isNotNull(cate)) {
				app.setFdCategory((ModelingAppCategory) findByPrimaryKey(cate, ModelingAppCategory.class, true));
			}
			if (isNew) {
				// New applications go through add(IBaseModel), so they get the current user as
				// creator and a first version.
				add(app);
			} else {
				update(app);
			}
			rs.setRtnData(toJson(app));
		} catch (Exception e) {
			rs.errMsg(e.getMessage());
		}
		return rs.getRtnJson();
	}

	@Override
	public boolean isFdNameRepeat(String fdName, String appId) {
		try {
			return count("modelingApplication.fdAppName = :n and modelingApplication.fdId <> :id", "n", fdName, "id",
					appId == null ? "" : appId) > 0;
		} catch (Exception e) {
			// The checked exception is wrapped because this method declares none.
			throw new RuntimeException(e);
		}
	}

	@Override
	public ModelingApplication findCurrentVersionAppById(String appId) throws Exception {
		return (ModelingApplication) findByPrimaryKey(appId, null, true);
	}

	@Override
	public JSONObject checkDelete(String appId) throws Exception {
		ModelingApplication app = findCurrentVersionAppById(appId);
		JSONObject o = new JSONObject();
		// empty when nothing is there: the chart pages pass their record's id and delete on an empty answer
		if (app == null) {
			// The other keys are set only when the application exists.
			return o;
		}
		o.put("exists", true);
		o.put("modelCount", app.getFdModels().size());
		// Only an application that is not enabled can be deleted; a null fdValid counts as not
		// enabled.
		o.put("canDelete", !Boolean.TRUE.equals(app.getFdValid()));
		return o;
	}

	@Override
	public void checkDisableAppCanDelete(ModelingApplication app, ReturnJson returnJson) throws Exception {
		// This only records the error in returnJson; nothing is deleted here.
		if (Boolean.TRUE.equals(app.getFdValid())) {
			returnJson.errMsg(ResourceUtil.getString("modelingApplication.delete.notDisabled", "sys-modeling-base"));
		}
	}

	@Override
	public void delete(String appId, ReturnJson returnJson) throws Exception {
		ModelingApplication app = (ModelingApplication) findByPrimaryKey(appId, null, true);
		if (app == null) {
			returnJson.errMsg(ResourceUtil.getString("modelingApplication.not.exists", "sys-modeling-base"));
			return;
		}
		// Versions are deleted before the application itself.
		modelingAppVersionService.delete(app);
		delete(app);
		returnJson.put("fdId", appId);
	}

	/** the licence's modeling mode decides: "plateform" builds any number, "runner" up to license-modeling-count */
	@Override
	public Boolean checkIsCanAddApp(HttpServletRequest request) throws Exception {
		String mode = ModelingLicenseUtil.getLicenseModelingMode();
		if ("plateform".equals(mode)) {
			return true;
		}
		if ("runner".equals(mode)) {
			// With a count of 5, four self-built applications allow another and five do not; any
			// other mode refuses.
			return getSelfBuildApps(null) < ModelingLicenseUtil.getLicenseModelingCount();
		}
		return false;
	}

	@Override
	public Boolean checkIsCanConverSelfBuildApp(HttpServletRequest request) throws Exception {
		// Converting to self-built uses the same limit as adding, since both raise the self-built
		// count.
		return checkIsCanAddApp(request);
	}

	@Override
	public JSONObject getLicenses(HttpServletRequest request) throws Exception {
		JSONObject o = new JSONObject();
		o.put("mode", ModelingLicenseUtil.getLicenseModelingMode());
		o.put("count", ModelingLicenseUtil.getLicenseModelingCount());
		net.sf.json.JSONArray apps = new net.sf.json.JSONArray();
		// Only applications that hold a licence key are listed.
		for (ModelingApplication app : apps("modelingApplication.fdCdKey is not null", null,
				SysAuthConstant.AuthCheck.SYS_NONE)) {
			JSONObject a = toJson(app);
			a.put("fdLicenseType", app.getFdLicenseType());
			// The expiry is read from the stored key and given in milliseconds.
			a.put("maturityTime", app.getMaturityTime(app.getFdCdKey()).getTime());
			apps.add(a);
		}
		o.put("apps", apps);
		return o;
	}

	/**
	 * Activates an application with a licence key file: the key must be signed for this licence's
	 * customer and, when an application is named, for that application.
	 */
	@Override
	public JSONObject doActivateApp(String appId, MultipartFile file, Boolean isActivating) throws Exception {
		byte[] key = file.getBytes();
		String customerId = ModelingLicenseUtil.getLicenseModelingCustomerId();
		if (Boolean.TRUE.equals(isActivating)) {
			// When activating, the key's format check gives the application id, and any given
			// appId is ignored.
			appId = ModelingCdKeyUtil.checkCdKeyFormal(key, customerId);
		} else if (!ModelingCdKeyUtil.checkCdKeyFormal(key, appId, customerId)) {
			// Otherwise the key must match the given appId; if it does not, appId is cleared so
			// the application is not found and activation fails.
			appId = null;
		}
		ModelingApplication app = StringUtil.isNull(appId) ? null
				: (ModelingApplication) findByPrimaryKey(appId, null, true);
		JSONObject o = new JSONObject();
		o.put("status", app != null);
		if (app == null) {
			o.put("title", ResourceUtil.getString("sys-modeling-base:modelingLicense.activate.fail"));
			return o;
		}
		// The key file is stored as UTF-8 text, and the licence type is read from its JSON.
		app.setFdCdKey(new String(key, "UTF-8"));
		app.setFdLicenseType(ModelingCdKeyUtil.getCdKeyJson(key).getString("licenseType"));
		update(app);
		o.put("fdId", appId);
		return o;
	}

	@Override
	public String getActivateInfo(String fdId) throws Exception {
		ModelingApplication app = (ModelingApplication) findByPrimaryKey(fdId, null, true);
		JSONObject o = new JSONObject();
		o.put("applicationId", fdId);
		// A missing application gives an empty name, but the id and customer id are still
		// returned.
		o.put("applicationName", app == null ? "" : app.getFdAppName());
		o.put("customerId", LicenseUtil.get("license-customer-id"));
		// The current time in milliseconds.
		o.put("time", new Date().getTime());
		return o.toString();
	}

	@Override
	public void exportActivateInfo(ActionMapping viewPage, HttpServletRequest request, HttpServletResponse response,
			String appId) throws Exception {
		response.setContentType("application/octet-stream");
		// The activation info is downloaded as a text file named after the application id.
		response.setHeader("Content-Disposition", "attachment;filename=" + appId + ".txt");
		response.getOutputStream().write(getActivateInfo(appId).getBytes("UTF-8"));
	}
}
