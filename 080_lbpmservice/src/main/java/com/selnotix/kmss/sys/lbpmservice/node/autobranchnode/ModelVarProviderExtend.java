/*
 * Supplies formula variable values read from a model object, with a caller-given map able to
 * override fields first. When the variable is in the map, the override is written into the model
 * through the metadata parser, and the model is detached from the Hibernate session before the
 * field is read back. The parser bean is looked up once and cached in a static field shared by all
 * instances.
 */
package com.selnotix.kmss.sys.lbpmservice.node.autobranchnode;

import com.selnotix.kmss.common.dao.IBaseDao;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.formula.exception.VarNotFoundException;
import com.selnotix.kmss.sys.formula.parser.IForumlaVarProvider;
import com.selnotix.kmss.sys.metadata.exception.KmssUnExpectFieldException;
import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataModel;
import com.selnotix.kmss.sys.metadata.interfaces.ISysMetadataParser;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ModelVarProviderExtend implements IForumlaVarProvider {
	private static final Logger logger = LoggerFactory.getLogger(ModelVarProviderExtend.class);
	private static ISysMetadataParser sysMetadataParser = null;
	private Map<String,Object> changeMedaData = null;
	public void setChangeMedaData(Map<String, Object> changeMedaData) {
		this.changeMedaData = changeMedaData;
	}

	public Map<String, Object> getChangeMedaData() {
		return changeMedaData;
	}

	public ModelVarProviderExtend(Map<String, Object> changeMedaData){
		this.changeMedaData = changeMedaData;
	}

	@Override
	public Object getValue(Object contextData, String varName)
			throws Exception, VarNotFoundException {
		IBaseDao bs = (IBaseDao) SpringBeanUtil.getBean("KmssBaseDao");
		IBaseModel model = (IBaseModel) contextData;
		if(changeMedaData != null && changeMedaData.containsKey(varName) ){
			try {
				getSysMetadataParser().setFieldValue(model, varName, changeMedaData.get(varName));
				if(model instanceof IExtendDataModel) {
					IExtendDataModel extendDataModel = (IExtendDataModel) model;
					extendDataModel.getExtendDataXML();
				}
				// Detaching the model means the session no longer tracks the field values changed
				// above.
				bs.getHibernateSession().evict(model);
			} catch (KmssUnExpectFieldException ex) {
				// An unknown field only logs a warning; the value is still read below.
				logger.warn("无法找到对应的域" + varName + "进行值设置" ,ex);
			}
		}
		return getSysMetadataParser().getFieldValue(model, varName, true);
	}
    private ISysMetadataParser getSysMetadataParser(){
        // The bean is fetched on first use and reused by every instance.
        if (sysMetadataParser == null) {
            sysMetadataParser = (ISysMetadataParser)SpringBeanUtil.getBean("sysMetadataParser");
        }
        return sysMetadataParser;
    }
}
