/*
 * Extends the module convertor defaults with the two form-convertor flags, both false here, which
 * subclasses override to return true.
 */
package com.selnotix.kmss.sys.modeling.datainit.service.convertor.absract;

import com.selnotix.kmss.sys.modeling.datainit.service.IModelingFormDatainitConvertor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *    一个模块的转换器
 *
 */
public abstract class ModelingFormBaseConvertor extends ModelingBaseConvertor implements IModelingFormDatainitConvertor{

	public static final Logger logger = LoggerFactory.getLogger(ModelingFormBaseConvertor.class);

	@Override
	public boolean isCopyConvertor(){
		return false;
	}

	@Override
	public boolean isImportAndExportConvertor(){
		return false;
	}
}
