/*
 * Contract for application versions on top of IBaseService. It publishes, deletes and switches
 * versions, and lists them by application or by base version id. It can also create the first
 * version of an application, and check for or add a new version from an HTTP request.
 */
package com.selnotix.kmss.sys.modeling.base.service;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppVersion;
import com.selnotix.kmss.sys.modeling.base.model.ModelingApplication;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONObject;

public interface IModelingAppVersionService extends IBaseService {

	/**
	 * Takes the application and declares no checked exception, like updateSwitchVersion,
	 * hasNewVersion and getAddNewVersionStatus.
	 */
	void updatePubilish(ModelingApplication app);

	void delete(ModelingApplication app) throws Exception;

	List<ModelingAppVersion> findVersionByApplication(ModelingApplication fdApplication) throws Exception;
	List<ModelingAppVersion> findAllVersionByApplication(ModelingApplication fdApplication) throws Exception;

	List<ModelingAppVersion> findAllVersionByBaseVersionId(String baseVersionId) throws Exception;

	JSONObject checkAddNewVersionApps(HttpServletRequest request, String fdVersionId) throws Exception;

	/**
	 * Like checkAddNewVersionApps, it takes the request and a version id, but it reports only a
	 * boolean, while the check returns a JSONObject.
	 */
	boolean addNewVersion(HttpServletRequest request, String fdVersionId) throws Exception;

	void updateSwitchVersion(String fdId);

	ModelingAppVersion findLastVerByBaseVersionId(String fdVersionId) throws Exception;

	ModelingAppVersion findCurrentVerByBaseVersionId(String fdVersionId) throws Exception;

	/**
	 * Returns the created version model without declaring exceptions, and the creator person is
	 * supplied by the caller.
	 */
	ModelingAppVersion createFirstVersionModel(ModelingApplication fdApplication, SysOrgPerson creator);

	void addFirstVersionByAppId(String appId) throws Exception;

	boolean hasNewVersion(String appId);

    JSONObject getAddNewVersionStatus(HttpServletRequest request, String fdVersionId);
}
