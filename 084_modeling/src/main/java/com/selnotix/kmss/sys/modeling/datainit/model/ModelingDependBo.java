/*
 * Describes one item (id, name, text, url) and the set of targets it depends on. Targets are added
 * by application model or by application. Each target gets a display name made of the application
 * name followed by its version text from VersionUtil. A form-level target also gets ">" and the
 * form name. The target set is created lazily on the first add. Equality rests on fdId alone.
 */
package com.selnotix.kmss.sys.modeling.datainit.model;

import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;
import com.selnotix.kmss.sys.modeling.base.model.ModelingApplication;
import com.selnotix.kmss.sys.modeling.base.util.VersionUtil;

import java.util.HashSet;
import java.util.Set;

public class ModelingDependBo {
	private String fdId;
	private String fdName;
	private String text;
	private String url;
	/**
	 * Stays null until the first add or an explicit set, so readers must handle null.
	 */
	private Set<ModelingDependTargetBo> dependTargets;

	public ModelingDependBo() {
	}

	public ModelingDependBo(String fdId, String fdName, String text, String url) {
		this.fdId = fdId;
		this.fdName = fdName;
		this.text = text;
		this.url = url;
	}

	public String getFdId() {
		return fdId;
	}

	public void setFdId(String fdId) {
		this.fdId = fdId;
	}

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * @return the dependTargets
	 */
	public Set<ModelingDependTargetBo> getDependTargets() {
		return dependTargets;
	}

	/**
	 * @param dependTargets
	 *            the dependTargets to set
	 */
	public void setDependTargets(Set<ModelingDependTargetBo> dependTargets) {
		this.dependTargets = dependTargets;
	}

	/**
	 * Type "app" records the owning application's ID and name. Any other type records the model's
	 * own ID, with the name "appName + versionText + '>' + modelName".
	 */
	public boolean addDependTarget(ModelingAppModel appModel, String type) {
		if("app".equals(type)) {
			// String.valueOf turns a null application name into the text "null" instead of
			// throwing.
			String fdName  = new StringBuilder(String.valueOf(appModel.getFdApplication().getFdName())).append(VersionUtil.buildVersionText(appModel.getFdApplication().getFdVersion())).toString();
			return addDependTarget(appModel.getFdApplication().getFdId(),fdName);
		}
		String fdName  =new StringBuilder(String.valueOf(appModel.getFdApplication().getFdName())).append(VersionUtil.buildVersionText(appModel.getFdApplication().getFdVersion())).append(">").append(appModel.getFdName()).toString();
		return addDependTarget(appModel.getFdId(),fdName);
	}
	
	public boolean addDependTargetByApp(ModelingApplication modelingApplication) {
		String fdName  =new StringBuilder(String.valueOf(modelingApplication.getFdName())).append(VersionUtil.buildVersionText(modelingApplication.getFdVersion())).toString();
		return addDependTarget(modelingApplication.getFdId(),fdName);
	}

	/**
	 * Returns the result of Set.add, which is false when an equal target is already present, so
	 * callers can tell a new dependency from a repeat.
	 */
	private boolean addDependTarget(String fdId, String fdName) {
		if (dependTargets == null) {
			dependTargets = new HashSet<>();
		}
		return this.dependTargets.add(new ModelingDependTargetBo(fdId, fdName));
	}

	/**
	 * A constant hash stays consistent with equals by fdId. Hashed collections then fall back to
	 * equals for every comparison.
	 */
	@Override
	public int hashCode() {
		return 0;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof ModelingDependBo) {
			return this.fdId.equals(((ModelingDependBo) obj).getFdId());
		}
		return false;
	}
}
