/*
 * Reads and writes form model fields by name through the data dictionary, extending the base
 * metadata parser so dotted names can reach into detail tables and nested models. setFieldValue
 * writes ordinary properties by bean reflection and extended properties into the model's extend
 * data map. A "table.field" name goes into a per-table map stored in the extend data under the
 * table name plus "_index_". getFieldValue splits off the first name segment, resolves it against
 * the dictionary, then recurses on the rest with a sub-dictionary, flattening lists so a path
 * through rows yields one list. The injected dictionary loader is kept locally as the fallback for
 * getLoader.
 */
package com.selnotix.kmss.sys.xform.base.service.controls.formulaCalculation.formulaParser;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.metadata.dao.hibernate.SysMetadataParseImp;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendProperty;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendSubTableProperty;
import com.selnotix.kmss.sys.metadata.exception.KmssUnExpectFieldException;
import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataDao;
import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataModel;
import com.selnotix.kmss.sys.metadata.interfaces.ISysDictLoader;
import com.selnotix.kmss.util.ModelUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class FormulaCalculationMetadataParser extends SysMetadataParseImp {
    private static Log logger = LogFactory.getLog(FormulaCalculationMetadataParser.class);
    private ISysDictLoader sysDictLoader = null;

    /**
     * Looks up a loader registered for the model's class name under the metadata setting extension
     * point and takes its "bean" parameter; with no extension it falls back to the loader injected
     * through setSysDictLoader, which is null until that setter has run.
     */
    private ISysDictLoader getLoader(IBaseModel model) {
        String modelName = ModelUtil.getModelClassName(model);
        IExtension ext = Plugin.getExtension("com.selnotix.kmss.sys.metadata.setting",
                modelName, "loader");
        if (ext == null)
            return sysDictLoader;
        return (ISysDictLoader) Plugin.getParamValue(ext, "bean");
    }

    private IExtendDataDao extendDataDao = null;

    @Override
	public void setFieldValue(IBaseModel model, String fieldName, Object value)
			throws Exception, KmssUnExpectFieldException {
        IBaseModel m_model = model;
		SysDictModel dictModel = getDictModel(m_model);
		SysDictCommonProperty property = dictModel.getPropertyMap().get(fieldName);
        // An unknown name is split on its first dot, so "fd_table.fd_col" gives table "fd_table"
        // and sub-field "fd_col". The value is written only when the table part is a detail-table
        // property; any other dotted name returns without writing, and only an undotted unknown
        // name throws.
        if (property == null) {
        	//明细表字段：以 表名.字段名 的形式写入
            int index = fieldName.indexOf('.');
            if (index > -1) {
                String subPropertyName = fieldName.substring(index + 1);
                String firstPropertyName = fieldName.substring(0, index);
                property = dictModel.getPropertyMap().get(
                        firstPropertyName);
                if (property instanceof SysDictExtendSubTableProperty) {
                    setSubTableProperty(m_model, (SysDictExtendSubTableProperty)property, firstPropertyName,subPropertyName,value);
                }
                return;
            }
            throw new KmssUnExpectFieldException(dictModel, fieldName);
        }
        // The value is converted according to the dictionary property before it is stored by
        // either branch below.
        Object m_value = formatInputValue(value, property);
        if (property instanceof SysDictExtendProperty) {
            ((IExtendDataModel) m_model).getExtendDataModelInfo().getModelData()
                    .put(fieldName, m_value);
        } else {
            // For list values on ordinary properties, the list returned by the getter is cleared
            // and refilled rather than replaced; a new ArrayList is used only when the getter
            // returns null, and the result is always set back on the bean.
            if (m_value instanceof List) {
                List valueList = (List) PropertyUtils.getProperty(m_model,fieldName);
                if (valueList == null) {
                	valueList = new ArrayList();
                }else {
                	valueList.clear();
                }
                valueList.addAll((List) m_value);
                PropertyUtils.setProperty(m_model, fieldName, valueList);
            } else {
                PropertyUtils.setProperty(m_model, fieldName, m_value);
            }
        }
	}
    /**
     * 对以formId.fieldId的方式写入明细表的值进行处理
     * @param model
     * @param subTableProperty
     * @param firstPropertyName
     * @param subPropertyName
     * @param value
     * @throws Exception
     */
    private void setSubTableProperty(IBaseModel model, SysDictExtendSubTableProperty subTableProperty, String firstPropertyName, String subPropertyName,Object value) throws Exception{
    	IExtendDataModel dataModel  = (IExtendDataModel)  model;
    	// All dotted writes for one table share a single map stored under the table name plus
    	// "_index_", created on first use; getFieldValue reads that same key when a sub-property
    	// is asked for, so "table.field" values written here read back by the same name.
    	Map<String, Object> subValue = (Map<String, Object>) dataModel.getExtendDataModelInfo().getModelData().get(firstPropertyName+"_index_");
    	if(subValue == null){
    		subValue = new HashMap<String, Object>();
    		 dataModel.getExtendDataModelInfo().getModelData().put(firstPropertyName+"_index_",subValue);
    	}
        SysDictCommonProperty subProperty = subTableProperty.getElementDictExtendModel().getPropertyMap().get(subPropertyName);
        if(subProperty ==null){
        	logger.warn(firstPropertyName+"."+subPropertyName+"为空！");
        }
        // Only non-null values that are neither a List nor an Object array are stored; others are
        // skipped without a message. A later write to the same sub-field replaces the earlier
        // value.
        if (!(value instanceof List) && !(value instanceof Object[]) && value instanceof Object) {
        	subValue.put(subPropertyName, formatInputValue(value, subProperty));
        }
        
    }
    @Override
	public Object getFieldValue(IBaseModel model, String propertyName,
			boolean initDefaultValue) throws Exception,
			KmssUnExpectFieldException {
        // Only the first dot splits here, so "a.b.c" becomes "a" with the remainder "b.c", which
        // the private overload splits again.
        String firstPropertyName = propertyName;
        String subPropertyName = null;
        int index = propertyName.indexOf('.');
        if (index > -1) {
            subPropertyName = propertyName.substring(index + 1);
            firstPropertyName = propertyName.substring(0, index);
        }

        SysDictModel dictModel = getDictModel(model);
        return getFieldValue(model, dictModel, firstPropertyName,
                subPropertyName, initDefaultValue);
    }

    /**
     * Resolves one path segment against the given dictionary; data may be a model bean, an
     * extend-data model, or a raw Map such as a detail-table row, and the recursion ends when no
     * sub-property remains.
     */
    private Object getFieldValue(Object data, SysDictModel dictModel,
            String propertyName, String subPropertyName, boolean initDefaultValue)  throws Exception,
            KmssUnExpectFieldException {
        SysDictCommonProperty property = dictModel
                .getPropertyMap().get(propertyName);
        if (property == null) {
            throw new KmssUnExpectFieldException(dictModel, propertyName);
        }
        Object rtnVal = null;
        // Extended properties come from a map; when a sub-property follows, the "_index_" map
        // filled by setSubTableProperty is read instead of the plain entry.
        if (property instanceof SysDictExtendProperty) {
            Map<String, Object> m_data = null;
            if (data instanceof IExtendDataModel) {
                m_data = ((IExtendDataModel) data).getExtendDataModelInfo()
                        .getModelData();
            } else {
                m_data = (Map<String, Object>) data;
            }
            if(subPropertyName !=null){
            	rtnVal = m_data.get(property.getName() + "_index_");
            }else{
            	rtnVal = m_data.get(property.getName());
            }
        } 
		else {
            // Ordinary properties are read by reflection from the bean itself.
            rtnVal = PropertyUtils.getProperty(data, property.getName());
        }
        rtnVal = formatOutputValue(rtnVal, property, initDefaultValue);
        if (subPropertyName == null) {
            return rtnVal;
        }
        String firstPropertyName = null;
        // Splits the next segment: for "a.b.c" the first call resolves "a" and this step turns
        // "b.c" into "b" with remainder "c"; the nested call then resolves "c" with a null
        // remainder and returns its value.
        int index = subPropertyName.indexOf('.');
        if (index > -1) {
            firstPropertyName = subPropertyName.substring(0, index);
            subPropertyName = subPropertyName.substring(index + 1);
        } else {
            firstPropertyName = subPropertyName;
            subPropertyName = null;
        }

        SysDictModel subModel = null;
        // Detail tables navigate with their element dictionary, and a null value becomes an empty
        // list so the result is empty rather than an error. Types in the com.selnotix.kmss package
        // use a loaded dictionary: per instance for extend-data models, otherwise the global one
        // by type name. Any other type cannot be navigated and throws.
        if (property instanceof SysDictExtendSubTableProperty) {
            subModel =((SysDictExtendSubTableProperty) property)
                .getElementDictExtendModel();
            if (rtnVal == null) {
            	rtnVal = new ArrayList();
            }
        } 
        else if(property.getType().startsWith("com.selnotix.kmss")){
        	if(rtnVal instanceof IExtendDataModel){
        		subModel = getLoader((IBaseModel) rtnVal).loadDict((IExtendDataModel)rtnVal);
        	}else{
        	    subModel = SysDataDict.getInstance().getModel(property.getType());
        	}
        }
		else {
            throw new KmssUnExpectFieldException(dictModel, propertyName);
        }
        // Each list element is resolved separately and nested list results are flattened: rows
        // giving [x] and [y, z] produce [x, y, z], while rows giving v1 and v2 produce [v1, v2].
        if (rtnVal instanceof List) {
            List results = new ArrayList();
            List valueList = (List) rtnVal;
            for (int i = 0; i < valueList.size(); i++) {
                Object result = getFieldValue(valueList.get(i), subModel,
                        firstPropertyName, subPropertyName, initDefaultValue);
                if (result instanceof List) {
                    results.addAll((List) result);
                } else {
                    results.add(result);
                }
            }
            return results;
        } else {
            return getFieldValue(rtnVal, subModel, firstPropertyName,
                    subPropertyName, initDefaultValue);
        }
    }

    /**
     * The loader is passed to the superclass and also kept here as getLoader's fallback.
     */
    @Override
    public void setSysDictLoader(ISysDictLoader sysDictLoader) {
        super.setSysDictLoader(sysDictLoader);
        this.sysDictLoader = sysDictLoader;
    }

    @Override
    public void setExtendDataDao(IExtendDataDao extendDataDao) {
        super.setExtendDataDao(extendDataDao);
        this.extendDataDao = extendDataDao;
    }

}
