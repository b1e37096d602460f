/*
 * Declares the operations on form modification logs: applying a model change and saving new form
 * XML for a model identified by its old id with the request context, reading a model's form
 * template, deleting logs for an application and core links for a model, and building queries or
 * exporting results from an HQLInfo.
 */
package com.selnotix.kmss.sys.modeling.base.formlog.service;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataService;
import com.selnotix.kmss.sys.modeling.base.forms.ModelingAppModelForm;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;
import com.selnotix.kmss.sys.modeling.base.model.ModelingApplication;
import com.selnotix.kmss.sys.xform.base.model.SysFormTemplate;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.hibernate.query.Query;

/**
 * 建模表单修改记录的接口
 */
public interface IModelingFormModifiedLogService extends IExtendDataService {

    /**
     * 表单变更-变更模型
     * @param modelForm
     * @throws Exception
     */
	void modelingFormModify(ModelingAppModelForm modelForm, String oldModelId, RequestContext request) throws Exception;

    /**
     * 表单变更-更新xml
     * @param oldModelId
     * @param newFormXml
     * @throws Exception
     */
	void saveFormModify(ModelingAppModelForm modelForm, String oldModelId, String newFormXml, RequestContext request) throws Exception;

    /**
     * 获取表单xml
     * @param modelId
     * @return
     */
	SysFormTemplate getAppModelMetadataXml(String modelId);

    /**
     * 删除表单变更记录
     * @param modelApp
     * @throws Exception
     */
	void deleteByApplication(ModelingApplication modelApp) throws Exception;

    /**
     * 删除核心表关联信息
     * @param modelMain
     * @throws Exception
     */
	void deleteCoreModels(ModelingAppModel modelMain) throws Exception;

	/**
	 * Turns an HQLInfo into a Hibernate Query that callers can run themselves.
	 */
	Query createHbmQuery(HQLInfo hqlInfo) throws Exception;

    /**
     * Runs the query described by hqlInfo and writes the export directly to the HTTP response.
     */
    void exportData(HQLInfo hqlInfo, HttpServletRequest request,
                    HttpServletResponse response) throws Exception;

}
