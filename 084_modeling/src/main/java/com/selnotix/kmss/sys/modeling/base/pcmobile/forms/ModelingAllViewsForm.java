/*
 * Builds flat summary rows so that five kinds of modeling view objects can be listed together.
 * Each static getForm overload copies the id, name, owning model id and name, creation time and
 * creator name from one source type, and tags the row with a list flag and a type code. Java picks
 * the overload from the argument's static type, so a ModelingPcAndMobileView passed as its parent
 * type reaches the first overload, which tests it with instanceof. Every overload reads the
 * source's model and creator without a null check, so both must be set.
 */
package com.selnotix.kmss.sys.modeling.base.pcmobile.forms;

import com.selnotix.kmss.sys.modeling.base.mobile.model.ModelingAppMobileListView;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppListview;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppView;
import com.selnotix.kmss.sys.modeling.base.pcmobile.model.ModelingPcAndMobile;
import com.selnotix.kmss.sys.modeling.base.pcmobile.model.ModelingPcAndMobileView;
import com.selnotix.kmss.sys.modeling.base.views.collection.model.ModelingAppCollectionView;

import java.util.Date;

public class ModelingAllViewsForm {

	private String fdId;
	/**
	 * Holds the string "true" or "false" as set by the getForm overloads; it is "false" only for
	 * ModelingPcAndMobileView and ModelingAppView sources.
	 */
	private String fdList;
	/**
	 * Type code string chosen by source: "0" for a list view, "1" for a mobile list view, "2" for
	 * PC-and-mobile, "3" for a collection view, and "0", "1" or "4" for a ModelingAppView.
	 */
	private String fdType;
	private String fdName;
	private String modelMainId;
	private String modelMainName;
	private Date docCreateTime;
	private String docCreator;

	/**
	 * Gives code "2" to every PC-and-mobile source. fdList starts as "true" and becomes "false"
	 * when the runtime object is a ModelingPcAndMobileView, so a view pair yields ("false", "2")
	 * and any other subtype yields ("true", "2").
	 */
	public static ModelingAllViewsForm getForm(ModelingPcAndMobile pcAndMobile) {
		String fdList = "true";
		if (pcAndMobile instanceof ModelingPcAndMobileView) {
			fdList = "false";
		}
		return new ModelingAllViewsForm(fdList, "2", pcAndMobile.getFdId(),
				pcAndMobile.getFdName(), pcAndMobile.getModelMain().getFdId(),
				pcAndMobile.getModelMain().getFdName(),
				pcAndMobile.getDocCreateTime(),
				pcAndMobile.getDocCreator().getFdName());
	}

	public static ModelingAllViewsForm getForm(
			ModelingAppListview modelingAppListview) {
		return new ModelingAllViewsForm("true", "0",
				modelingAppListview.getFdId(),
				modelingAppListview.getFdName(),
				modelingAppListview.getFdModel().getFdId(),
				modelingAppListview.getFdModel().getFdName(),
				modelingAppListview.getDocCreateTime(),
				modelingAppListview.getDocCreator().getFdName());
	}

	public static ModelingAllViewsForm getForm(
			ModelingAppMobileListView modelingAppMobileListView) {
		return new ModelingAllViewsForm("true", "1",
				modelingAppMobileListView.getFdId(),
				modelingAppMobileListView.getFdName(),
				modelingAppMobileListView.getFdModel().getFdId(),
				modelingAppMobileListView.getFdModel().getFdName(),
				modelingAppMobileListView.getDocCreateTime(),
				modelingAppMobileListView.getDocCreator().getFdName());
	}

	/**
	 * The type code first follows getFdMobile ("1" if true, "0" if false), then fdIsNew overrides
	 * it with "4". A mobile view with fdIsNew true gives "4"; with fdIsNew null or false it stays
	 * "1".
	 */
	public static ModelingAllViewsForm getForm(
			ModelingAppView modelingAppView) {
		String fdType = modelingAppView.getFdMobile() ? "1" : "0";
		// The null check keeps an unset fdIsNew from being unboxed, so null counts as not new.
		if (modelingAppView.getFdIsNew() != null
				&& modelingAppView.getFdIsNew()) {
			fdType = "4";
		}
		return new ModelingAllViewsForm("false", fdType,
				modelingAppView.getFdId(),
				modelingAppView.getFdName(), 
				modelingAppView.getFdModel().getFdId(),
				modelingAppView.getFdModel().getFdName(),
				modelingAppView.getDocCreateTime(),
				modelingAppView.getDocCreator().getFdName());
	}

	public static ModelingAllViewsForm getForm(
			ModelingAppCollectionView modelingAppCollectionView) {
		return new ModelingAllViewsForm("true", "3",
				modelingAppCollectionView.getFdId(),
				modelingAppCollectionView.getFdName(),
				modelingAppCollectionView.getFdModel().getFdId(),
				modelingAppCollectionView.getFdModel().getFdName(),
				modelingAppCollectionView.getDocCreateTime(),
				modelingAppCollectionView.getDocCreator().getFdName());
	}

	public ModelingAllViewsForm(String fdList, String fdType, String fdId, String fdName,
			String modelMainId, String modelMainName, Date docCreateTime, String docCreator) {
		this.fdList = fdList;
		this.fdType = fdType;
		this.fdId = fdId;
		this.fdName = fdName;
		this.modelMainId = modelMainId;
		this.modelMainName = modelMainName;
		// A missing creation time is replaced by the moment of construction, so rows built here
		// never start with a null date; only setDocCreateTime can set null later.
		if (docCreateTime == null) {
			docCreateTime = new Date();
		}
		this.docCreateTime = docCreateTime;
		this.docCreator = docCreator;

	}

	public String getFdList() {
		return fdList;
	}

	public void setFdList(String fdList) {
		this.fdList = fdList;
	}

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	public String getModelMainId() {
		return modelMainId;
	}

	public void setModelMainId(String modelMainId) {
		this.modelMainId = modelMainId;
	}

	public String getModelMainName() {
		return modelMainName;
	}

	public void setModelMainName(String modelMainName) {
		this.modelMainName = modelMainName;
	}

	public Date getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(Date docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	public String getDocCreator() {
		return docCreator;
	}

	public void setDocCreator(String docCreator) {
		this.docCreator = docCreator;
	}

	public String getFdType() {
		return fdType;
	}

	public void setFdType(String fdType) {
		this.fdType = fdType;
	}

	public String getFdId() {
		return fdId;
	}

	public void setFdId(String fdId) {
		this.fdId = fdId;
	}
}
