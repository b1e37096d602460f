/*
 * Declares how a source model is deposited as a KmsMultidocKnowledge document: creating the main
 * document from a request, copying file fields and attachments, building print pages, and queueing
 * files for conversion. Converted output comes back through saveConvertedFile with its queue
 * entry. Extending IBaseCoreInnerService, implementations also carry the base inner-service
 * operations.
 */
package com.selnotix.kmss.kms.multidoc.service;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.module.core.enhance.IBeanEnhance;
import com.selnotix.kmss.common.service.IBaseCoreInnerService;
import com.selnotix.kmss.kms.multidoc.model.KmsMultidocKnowledge;
import com.selnotix.kmss.kms.multidoc.model.KmsMultidocSubside;
import com.selnotix.kmss.sys.filestore.model.SysFileConvertQueue;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * Service接口
 */
public interface IKmsMultidocSubsideService extends IBaseCoreInnerService {

	/**
	 * 沉淀文档主文档
	 */
	public String addSubsideFileMainDoc(HttpServletRequest request,
			IBaseModel mainModel,
			IBeanEnhance<KmsMultidocSubside> createEnhanceBeanImpl,
			IBaseModel defaultModel, String mainDocFormFieldName,
			String docCategoryModelName, String attUploadBusinessName,
			String modelClassName) throws Exception;

	public void addSubside(IBaseModel model, HttpServletRequest request)
			throws Exception;

	/**
	 * Copies file data into the knowledge model, using the subside info and a temporary source
	 * model.
	 */
	public void addFileField(KmsMultidocKnowledge model, KmsMultidocSubside info,
			IBaseModel tempModel) throws Exception;

	public Map<String, String> getOptions(String modelName, String propName,
			String zoom, String extType) throws Exception;

	public void addFileAttachement(KmsMultidocKnowledge knowledge, IBaseModel model)
			throws Exception;

	/**
	 * Same as the two-argument overload, plus a flag saying whether the source file is deleted.
	 */
	public void addFileAttachement(KmsMultidocKnowledge knowledge, IBaseModel model,
			boolean deleteSourceFile) throws Exception;

	public void addFilePrintPage(KmsMultidocKnowledge model, HttpServletRequest request,
			String contentId, String ext) throws Exception;

	/**
	 * Zoom-aware form of addFilePrintPage, taking an extra zoom string.
	 */
	public void addFilePrintPageZoom(KmsMultidocKnowledge model,
			HttpServletRequest request, String contentId, String ext,
			String zoom) throws Exception;

	public void addToPdfConventerQueen(KmsMultidocKnowledge model,
			HttpServletRequest request) throws Exception;

	/**
	 * Returns whether conversion is configured for this model and file extension type.
	 */
	public boolean checkConvertCfg(KmsMultidocKnowledge model, String extType)
			throws Exception;

	public boolean isConvertByAspose();

	public void addToConventerQueen(KmsMultidocKnowledge model,
			HttpServletRequest request) throws Exception;

	/**
	 * Takes string conversion results keyed by name, together with the queue entry that produced
	 * them.
	 */
	public void saveConvertedFile(Map<String, String> swfDatas,
			SysFileConvertQueue convertQueue) throws Exception;

	/**
	 * The second parameter is a map of strings, not a single model name.
	 */
	public String addSubsideDoc(IBaseModel mainModel, Map<String, String> docCategoryModelName)
			throws Exception;

}
