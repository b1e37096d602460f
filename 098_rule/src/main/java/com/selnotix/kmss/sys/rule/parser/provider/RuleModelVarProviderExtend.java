/*
 * Resolves a rule variable by reading a field of the context model through the metadata parser.
 * When the override map holds the variable name, that value is first written into the model, and
 * the model is evicted from the Hibernate session before the read.
 */
package com.selnotix.kmss.sys.rule.parser.provider;

import com.selnotix.kmss.common.dao.IBaseDao;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.formula.exception.VarNotFoundException;
import com.selnotix.kmss.sys.formula.parser.IForumlaVarProvider;
import com.selnotix.kmss.sys.metadata.exception.KmssUnExpectFieldException;
import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataModel;
import com.selnotix.kmss.sys.metadata.interfaces.ISysMetadataParser;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 自定义规则引擎继承模型变量获取类
 * 
 * 通过元数据解析器（而不是普通反射）获取业务模型字段的值
 *
 */
public class RuleModelVarProviderExtend implements IForumlaVarProvider {

	private static final Log logger = LogFactory
			.getLog(RuleModelVarProviderExtend.class);

	/**
	 * Looked up once from the Spring context and then shared by every instance.
	 */
	private static ISysMetadataParser sysMetadataParser = null;

	private Map<String, Object> changeMedaData = null;

	public void setChangeMedaData(Map<String, Object> changeMedaData) {
		this.changeMedaData = changeMedaData;
	}

	public RuleModelVarProviderExtend(Map<String, Object> changeMedaData) {
		this.changeMedaData = changeMedaData;
	}
	@Override
	public Object getValue(Object contextData, String varName) throws Exception, VarNotFoundException {
		IBaseDao bs = ((IBaseDao) SpringBeanUtil.getBean("KmssBaseDao"));
        // The context data must be an IBaseModel; any other object makes this cast throw
        // ClassCastException.
        IBaseModel model = (IBaseModel) contextData;
		if (changeMedaData != null && changeMedaData.containsKey(varName)) {
			try {
				// Writing the override and then evicting lets the read below see the new value,
				// while Hibernate stops tracking the model, so the change is not flushed to the
				// database.
				this.getSysMetadataParser().setFieldValue(model, varName, changeMedaData.get(varName));
				if (model instanceof IExtendDataModel) {
					IExtendDataModel extendDataModel = (IExtendDataModel) model;
					extendDataModel.getExtendDataXML();
				}
				// 这里来清理一级缓存
				bs.getHibernateSession().evict(model);
			} catch (KmssUnExpectFieldException ex) {
				// An unknown field is only logged; the value is still read below.
				logger.warn("无法找到对应的域" + varName + "进行值设置", ex);
			}
		}
		return this.getSysMetadataParser().getFieldValue(model,varName, true);
	}

	/**
	 * 获取元数据解析类
	 * 
	 * @return
	 */
	private ISysMetadataParser getSysMetadataParser(){
		if(RuleModelVarProviderExtend.sysMetadataParser==null){
			RuleModelVarProviderExtend.sysMetadataParser = (ISysMetadataParser) SpringBeanUtil.getBean("sysMetadataParser");
		}
		return  RuleModelVarProviderExtend.sysMetadataParser;
	}
}
