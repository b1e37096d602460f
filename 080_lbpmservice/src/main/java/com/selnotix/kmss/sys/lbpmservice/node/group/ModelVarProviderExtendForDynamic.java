/*
 * Supplies formula variable values and lets a map of changed values override a wrapped provider.
 * When the map holds the variable name, the entry's id, or its semicolon-separated ids, is loaded
 * as organisation elements and formatted by the org parse service. Otherwise the lookup falls
 * through to the wrapped provider, and it also falls through when a KmssUnExpectFieldException is
 * caught.
 */
package com.selnotix.kmss.sys.lbpmservice.node.group;

import com.selnotix.kmss.common.dao.IBaseDao;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.formula.exception.VarNotFoundException;
import com.selnotix.kmss.sys.formula.parser.IForumlaVarProvider;
import com.selnotix.kmss.sys.lbpm.engine.integrate.org.ILbpmOrgParseService;
import com.selnotix.kmss.sys.metadata.exception.KmssUnExpectFieldException;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ModelVarProviderExtendForDynamic implements IForumlaVarProvider {

	/**
	 * Maps each variable name to a map of strings that is read for its id key. A null map turns
	 * the override off for every variable.
	 */
	private Map<String, Object> changeMedaData = null;
	private IForumlaVarProvider provider;

	public void setChangeMedaData(Map<String, Object> changeMedaData) {
		this.changeMedaData = changeMedaData;
	}

	public ModelVarProviderExtendForDynamic(Map<String, Object> changeMedaData,IForumlaVarProvider provider){
		this.changeMedaData = changeMedaData;
		this.provider = provider;
	}

	@SuppressWarnings("unchecked")
	@Override
	public Object getValue(Object contextData, String varName)
			throws Exception, VarNotFoundException {
		IBaseDao bs = (IBaseDao) SpringBeanUtil.getBean("KmssBaseDao");
		ILbpmOrgParseService lbpmOrgParseService = (ILbpmOrgParseService)SpringBeanUtil.getBean("lbpmOrgParseService");
		IBaseModel model = (IBaseModel) contextData;
		if(changeMedaData!=null && changeMedaData.containsKey(varName)){
			try{
				Map<String,String> map = (Map<String,String>)changeMedaData.get(varName);
				String id = map.get("id");
				// A null or blank id, as judged by StringUtil.isNull, returns null at once without
				// asking the wrapped provider.
				if(StringUtil.isNull(id)){
					return null;
				}
				// Example: the id "a;b;" splits into [a, b], because split drops trailing empty
				// pieces, and a leading empty piece is skipped by the check below. The result is a
				// list of formatted elements, so "a;" still gives a one-element list.
				if(id.contains(";")){
					String[] ids = id.split(";");
					List rtnVal = new ArrayList();
					for(int i=0;i<ids.length;i++){
						if(!StringUtil.isNull(ids[i])){
							SysOrgElement element = (SysOrgElement)bs.findByPrimaryKey(ids[i],SysOrgElement.class,false);
							Object o = lbpmOrgParseService.format(element);
							rtnVal.add(o);
						}
					}
					return rtnVal;
				}else{
					SysOrgElement element = (SysOrgElement)bs.findByPrimaryKey(id,SysOrgElement.class,false);
					return lbpmOrgParseService.format(element);
				}
			}catch (KmssUnExpectFieldException ex) {
				logger.warn("无法找到对应的域"+varName+"进行值设置", ex);
			}
		}
		return provider.getValue(contextData, varName);
	}
	private static final Logger logger = LoggerFactory
			.getLogger(ModelVarProviderExtendForDynamic.class);

}
