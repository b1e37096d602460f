/*
 * Supplies variable values to the formula engine from a form model, optionally overriding a field
 * first. When the override map holds the variable's name, getValue writes that value into the
 * model through the formula metadata parser and evicts the model from the Hibernate session. It
 * then reads the variable through the same parser with default values enabled. The parser bean is
 * fetched lazily and cached in a static field shared by every instance.
 */
package com.selnotix.kmss.sys.xform.base.service.controls.formulaCalculation.formulaParser;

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

public class ForumlaCalculationVarProviderExtend implements IForumlaVarProvider {
	private static final Log logger = LogFactory.getLog(ForumlaCalculationVarProviderExtend.class);
	private static ISysMetadataParser forMulaCalculationMetadataParser = null;
	
	private Map<String, Object> changeMedaData = null;

	public void setChangeMedaData(Map<String, Object> changeMedaData) {
		this.changeMedaData = changeMedaData;
	}
	public ForumlaCalculationVarProviderExtend(Map<String, Object> changeMedaData){
		this.changeMedaData = changeMedaData;
	}
	@Override
	public Object getValue(Object contextData, String varName) throws Exception,VarNotFoundException {
		
		IBaseDao bs = (IBaseDao) SpringBeanUtil.getBean("KmssBaseDao");
		IBaseModel model = (IBaseModel) contextData;
		//临时修改表单数据
		if(changeMedaData!=null && changeMedaData.containsKey(varName)) {
			try {
				getForMulaCalculationMetadataParser().setFieldValue(model, varName, changeMedaData.get(varName));
				if(model instanceof IExtendDataModel){
					IExtendDataModel extendDataModel = (IExtendDataModel)model;
					extendDataModel.getExtendDataXML();
				}
				//从Hibernate会话中移除该对象
				bs.getHibernateSession().evict(model);
			} catch (KmssUnExpectFieldException ex){
				logger.warn("无法找到对应的域"+varName+"进行值设置",ex);
			}
		}
		return getForMulaCalculationMetadataParser().getFieldValue(model, varName, true);
	}
	
	private ISysMetadataParser getForMulaCalculationMetadataParser() {
		if(forMulaCalculationMetadataParser == null ) {
			forMulaCalculationMetadataParser = (ISysMetadataParser) SpringBeanUtil.getBean("forMulaCalculationMetadataParser");
		}
		return forMulaCalculationMetadataParser;
	}

}
