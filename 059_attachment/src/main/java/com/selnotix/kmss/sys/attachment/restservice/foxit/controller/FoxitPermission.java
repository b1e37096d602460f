/*
 * Collects reader-control settings in an insertion-ordered map. Each setter stores its argument
 * under a fixed key and returns this, so the calls chain. getData hands back the map itself, not a
 * copy. For example, new FoxitPermission().setPermission("2").setPrintBtn("0").getData() gives
 * {permission=2, printBtn=0}.
 */
package com.selnotix.kmss.sys.attachment.restservice.foxit.controller;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Which controls the Foxit reader shows for a document ("0" off, "1" on; permission "2" is the
 * reader's restricted mode), set fluently and handed over as a map.
 */
public class FoxitPermission {

	/**
	 * Only keys whose setters were called appear in the map. Calling a setter again overwrites its
	 * value without moving its position.
	 */
	private final Map<String, Object> data = new LinkedHashMap<String, Object>();

	/**
	 * Every setter stores any string as given, null included. Values such as "0", "1" and "2" get
	 * their meaning from the class comment, and none is checked here.
	 */
	public FoxitPermission setPermission(String permission) {
		data.put("permission", permission);
		return this;
	}

	public FoxitPermission setHead(String head) {
		data.put("head", head);
		return this;
	}

	public FoxitPermission setOpenFileBtn(String openFileBtn) {
		data.put("openFileBtn", openFileBtn);
		return this;
	}

	public FoxitPermission setSaveBtn(String saveBtn) {
		data.put("saveBtn", saveBtn);
		return this;
	}

	public FoxitPermission setPrintBtn(String printBtn) {
		data.put("printBtn", printBtn);
		return this;
	}

	public FoxitPermission setGoToPageBox(String goToPageBox) {
		data.put("goToPageBox", goToPageBox);
		return this;
	}

	public FoxitPermission setZoomPageBox(String zoomPageBox) {
		data.put("zoomPageBox", zoomPageBox);
		return this;
	}

	public FoxitPermission setPageLayoutBtn(String pageLayoutBtn) {
		data.put("pageLayoutBtn", pageLayoutBtn);
		return this;
	}

	public FoxitPermission setHandToolBtn(String handToolBtn) {
		data.put("handToolBtn", handToolBtn);
		return this;
	}

	public FoxitPermission setTextSelectBtn(String textSelectBtn) {
		data.put("textSelectBtn", textSelectBtn);
		return this;
	}

	/**
	 * The map key is spelled heightLightBtn, exactly as in the method name.
	 */
	public FoxitPermission setHeightLightBtn(String heightLightBtn) {
		data.put("heightLightBtn", heightLightBtn);
		return this;
	}

	public FoxitPermission setUnderlineBtn(String underlineBtn) {
		data.put("underlineBtn", underlineBtn);
		return this;
	}

	public FoxitPermission setPencilBtn(String pencilBtn) {
		data.put("pencilBtn", pencilBtn);
		return this;
	}

	public FoxitPermission setDrawingAnnotBtn(String drawingAnnotBtn) {
		data.put("drawingAnnotBtn", drawingAnnotBtn);
		return this;
	}

	public FoxitPermission setCommentsBtn(String commentsBtn) {
		data.put("commentsBtn", commentsBtn);
		return this;
	}

	public FoxitPermission setElecSignatureBtn(String elecSignatureBtn) {
		data.put("elecSignatureBtn", elecSignatureBtn);
		return this;
	}

	public FoxitPermission setCheckElecSignatureBtn(String checkElecSignatureBtn) {
		data.put("checkElecSignatureBtn", checkElecSignatureBtn);
		return this;
	}

	public FoxitPermission setRotateSwitchBtn(String rotateSwitchBtn) {
		data.put("rotateSwitchBtn", rotateSwitchBtn);
		return this;
	}

	public FoxitPermission setExportBtn(String exportBtn) {
		data.put("exportBtn", exportBtn);
		return this;
	}

	public FoxitPermission setOutlineBtn(String outlineBtn) {
		data.put("outlineBtn", outlineBtn);
		return this;
	}

	public FoxitPermission setThumbnailBtn(String thumbnailBtn) {
		data.put("thumbnailBtn", thumbnailBtn);
		return this;
	}

	public FoxitPermission setCommentListBtn(String commentListBtn) {
		data.put("commentListBtn", commentListBtn);
		return this;
	}

	public FoxitPermission setSearchBtn(String searchBtn) {
		data.put("searchBtn", searchBtn);
		return this;
	}

	public FoxitPermission setSemanticTreeBtn(String semanticTreeBtn) {
		data.put("semanticTreeBtn", semanticTreeBtn);
		return this;
	}

	public FoxitPermission setAttachmentBtn(String attachmentBtn) {
		data.put("attachmentBtn", attachmentBtn);
		return this;
	}

	/**
	 * Unlike the on/off switches, this takes a free-form range string, stored unchanged.
	 */
	public FoxitPermission setPageRange(String pageRange) {
		data.put("pageRange", pageRange);
		return this;
	}

	/**
	 * The map is live: setters called after this return, or changes made by the caller, show up in
	 * what was returned.
	 */
	public Map<String, Object> getData() {
		return data;
	}
}
