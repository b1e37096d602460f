/*
 * Declares the archiving operations the modeling code calls: manual archiving from a request and a
 * template, automatic archiving of a record, and checking an archive signature. The interface as a
 * whole carries the dependency name kmArchivesFileTemplateService. The signature check carries its
 * own ApiMethod annotation, which names a separate serviceBean, kmArchivesSignService. Each method
 * is declared to throw Exception, so callers must handle any failure.
 */
package com.selnotix.kmss.sys.modeling.base.depend;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.module.core.enhance.IBeanEnhance;
import com.selnotix.kmss.common.module.core.register.annotation.depend.ApiMethod;
import com.selnotix.kmss.common.module.core.register.annotation.depend.Dependency;
import com.selnotix.kmss.common.service.IBaseCoreInnerService;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;

/**
 * 归档，依赖声明
 *
 */
@Dependency("kmArchivesFileTemplateService")
public interface IKmArchivesServiceApi extends IBaseCoreInnerService {
	/**
	 * Takes the live request together with a template model, a document model, the template form
	 * and a file name, and returns nothing, so callers learn of failure only through the thrown
	 * Exception.
	 */
	void addFileMainDoc(HttpServletRequest request,
			IBaseModel fileTempModel,
			IBaseModel fileDocModel,
			IBeanEnhance<?> fileTempForm, String fileName)throws Exception;

	/**
	 * 自动归档接口
	 * @param baseModel
	 * @param docCategoryModel
	 * @param modelProperty
	 * @throws Exception
	 */
	void addAutoFileMainDoc(IBaseModel baseModel, IBaseModel docCategoryModel,String modelProperty) throws Exception;


	/**
	 * 签名验证
	 * @param fileContent
	 * @param kmssSigntxt
	 * @param certId
	 * @param logger
	 * @throws Exception
	 */
	@ApiMethod(value = "validateArchivesSignature", serviceBean = "kmArchivesSignService")
	boolean validateArchivesSignature(String fileContent, String kmssSigntxt,String certId,Logger logger)throws Exception;

}
