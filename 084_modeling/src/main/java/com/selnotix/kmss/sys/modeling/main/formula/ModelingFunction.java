/*
 * Formula helpers that load a modeling document by ID and read one of its fields by property name
 * or extended-field label. getRelationModePropValue chains the two steps. The ID is tested against
 * the simple-main type and then the model-main type, and the matching Spring service loads the
 * record. The metadata parser then finds the field and returns its value. Service and parser beans
 * are fetched by name on first use and cached in static fields. A blank or unmatched ID, a missing
 * name, an unknown field or a failure while reading the field comes back as null.
 */
package com.selnotix.kmss.sys.modeling.main.formula;

import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendProperty;
import com.selnotix.kmss.sys.metadata.interfaces.ISysMetadataParser;
import com.selnotix.kmss.sys.modeling.main.model.ModelingAppModelMain;
import com.selnotix.kmss.sys.modeling.main.model.ModelingAppModelMainBase;
import com.selnotix.kmss.sys.modeling.main.model.ModelingAppSimpleMain;
import com.selnotix.kmss.sys.modeling.main.service.IModelingAppModelMainService;
import com.selnotix.kmss.sys.modeling.main.service.IModelingAppSimpleMainService;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ModelingFunction {

	protected static final Logger logger = LoggerFactory.getLogger(ModelingFunction.class);

	public static Object getDetailFieldValue(String field) throws Exception {
		return null;
	}

	public static Object getDetailRowsIndex() throws Exception {
		return null;
	}

	public static Object getTargetModePropValue(String name) throws Exception {
		return null;
	}

	private static IModelingAppSimpleMainService modelingAppSimpleMainService = null;

	private static IModelingAppSimpleMainService getModelingAppSimpleMainService() {
		// Fetches the bean by name on the first call and keeps it in the static field for later
		// calls; the other two getters below work the same way.
		if (modelingAppSimpleMainService == null) {
			modelingAppSimpleMainService = (IModelingAppSimpleMainService) SpringBeanUtil
					.getBean("modelingAppSimpleMainService");
		}
		return modelingAppSimpleMainService;
	}

	private static IModelingAppModelMainService modelingAppModelMainService = null;

	private static IModelingAppModelMainService getModelingAppModelMainService() {
		if (modelingAppModelMainService == null) {
			modelingAppModelMainService = (IModelingAppModelMainService) SpringBeanUtil
					.getBean("modelingAppModelMainService");
		}
		return modelingAppModelMainService;
	}

	private static ISysMetadataParser sysMetadataParser;

	private static ISysMetadataParser getSysMetadataParser() {
		if (sysMetadataParser == null) {
			sysMetadataParser = (ISysMetadataParser) SpringBeanUtil.getBean("sysMetadataParser");
		}
		return sysMetadataParser;
	}

	public static ModelingAppModelMainBase getModelingAppModelMainById(
			String fdId) throws Exception {
		// IDs that StringUtil.isNull rejects return null before any service is touched.
		if(StringUtil.isNull(fdId)){
			return null;
		}
		// The simple-main type is tried first, then the model-main type; an ID that matches
		// neither yields null.
		if(ModelUtil.isModelMerge(ModelingAppSimpleMain.class.getName(), fdId)){
			return (ModelingAppSimpleMain) getModelingAppSimpleMainService()
					.findByPrimaryKey(fdId);
		}else if(ModelUtil.isModelMerge(ModelingAppModelMain.class.getName(), fdId)){
			return (ModelingAppModelMain) getModelingAppModelMainService()
					.findByPrimaryKey(fdId);
		}
		return null;
	}

	public static Object getValueByName(ModelingAppModelMainBase model, String name)
			throws Exception {
		if (model == null) {
			return null;
		}
		if(StringUtil.isNull(name)){
			return null;
		}
		try{
			SysDictModel dict = getSysMetadataParser().getDictModel(model);
			SysDictCommonProperty find = null;
			// An exact property-name match ends the scan at once. A label match on an extended
			// property is only recorded, and the scan goes on, so a later label match or any later
			// name match replaces it. For example, with properties a and b both labelled 'X', the
			// name 'X' resolves to b.
			for (SysDictCommonProperty p : dict.getPropertyList()) {
				if (name.equals(p.getName())) {
					find = p;
					break;
				}
				if (p instanceof SysDictExtendProperty) {
					SysDictExtendProperty ep = (SysDictExtendProperty) p;
					if (name.equals(ep.getLabel())) {
						find = p;
					}
				}
			}
			if(find==null){
				// An unknown name is logged with the model's name and gives null instead of an
				// error.
				logger.warn("从建模表单"+model.getFdModel().getFdName()+"中找不到属性"+name);
				return null;
			}
			// Reads the field by the matched property's own name, so a lookup by label still
			// fetches the underlying field.
			return getSysMetadataParser().getFieldValue(model, find.getName(), false);
		}catch(Exception ex){
			// Any failure in parsing the dictionary or reading the value is logged and turned into
			// null, so a formula gets no value rather than an exception.
			logger.error(ex.getMessage(), ex);
			return null;
		}
	}

	public static Object getRelationModePropValue(String fdId, String name) throws Exception {
		// An ID that resolves to no document gives a null model, which getValueByName turns into
		// null.
		ModelingAppModelMainBase mma = getModelingAppModelMainById(fdId);
		return getValueByName(mma, name);
	}
}
