/*
 * Declares the mass-data control service: reading a control's stored JSON, saving and deleting one
 * record per main model and control id, and the Excel template download, upload parsing and
 * export, all driven by servlet requests and responses.
 */
package com.selnotix.kmss.sys.xform.base.service.controls.massdata;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.web.upload.FormFile;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

public interface ISysFormMassDataService extends IBaseService{

	public abstract JSONObject getMassData(HttpServletRequest request) throws Exception;

	/**
	 * Returns the id of the record holding the value, so callers can store that id in place of the
	 * value.
	 */
	public abstract String update(IBaseModel model, String controldId, Object val) throws Exception;

    public abstract void downloadTemplate(HttpServletRequest request, HttpServletResponse response) throws Exception;

    public abstract void uploadExcel(FormFile file, JSONObject rs, HttpServletRequest request,
            HttpServletResponse response) throws Exception;

    public abstract void excelExport(HttpServletRequest request, HttpServletResponse response) throws Exception;

    public abstract void delete(IBaseModel model, String controldId) throws Exception;

}
