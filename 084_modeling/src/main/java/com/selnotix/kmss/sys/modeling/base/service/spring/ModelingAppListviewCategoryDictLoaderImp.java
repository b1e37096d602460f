/*
 * Builds a data dictionary for an extended-data model whose extension file belongs to a
 * ModelingAppModel template. It looks up that template's service bean through the data dictionary,
 * loads the template by id, instantiates fdModelName reflectively and points it at the extension
 * file derived from the template and the "modelingApp" key, then delegates to the injected loader.
 * sysDictLoader must be set before loadDict is called.
 */
package com.selnotix.kmss.sys.modeling.base.service.spring;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataModel;
import com.selnotix.kmss.sys.metadata.interfaces.ISysDictLoader;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;
import com.selnotix.kmss.sys.modeling.base.service.IModelingAppListviewCategoryDictLoader;
import com.selnotix.kmss.sys.xform.interfaces.ISysFormTemplateModel;
import com.selnotix.kmss.sys.xform.interfaces.XFormUtil;
import com.selnotix.kmss.util.ClassUtils;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

/**
 * 视图字典加载器
 * 
 */
public class ModelingAppListviewCategoryDictLoaderImp
		extends ModelingAppListviewDictLoaderImp
		implements IModelingAppListviewCategoryDictLoader {

	private ISysDictLoader sysDictLoader;

	public void setSysDictLoader(ISysDictLoader sysDictLoader) {
		this.sysDictLoader = sysDictLoader;
	}

	@Override
	public SysDictModel loadDict(String fdModelName, String templateId)
			throws Exception {
		String templateModelName = ModelingAppModel.class.getName();
		String key = "modelingApp";
		// Returns null when either the template id or the model name is empty.
		if (StringUtil.isNotNull(templateId) && StringUtil.isNotNull(fdModelName)) {
			SysDataDict dict = SysDataDict.getInstance();
			String templateServiceName = dict.getModel(templateModelName)
					.getServiceBean();
			IBaseService templateService = (IBaseService) SpringBeanUtil
					.getBean(templateServiceName);
			ISysFormTemplateModel template = (ISysFormTemplateModel) templateService
					.findByPrimaryKey(templateId);
			// fdModelName must name a class with a public no-argument constructor that implements
			// IExtendDataModel, or instantiation or the cast fails.
			IExtendDataModel dataModel = (IExtendDataModel) ClassUtils
					.forName(fdModelName).newInstance();
			dataModel.setExtendFilePath(XFormUtil.getFileName(template,
					key));
			return sysDictLoader.loadDict(dataModel);
		}
		return null;
	}

}
