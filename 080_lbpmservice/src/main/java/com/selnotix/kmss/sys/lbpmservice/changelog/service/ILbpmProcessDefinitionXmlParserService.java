/*
 * Declares two ways to parse a process definition into an LbpmProcessDefinitionElement: from raw
 * definition XML, or from a persisted definition object. Both may throw any Exception raised while
 * parsing.
 */
package com.selnotix.kmss.sys.lbpmservice.changelog.service;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcessDefinition;
import com.selnotix.kmss.sys.lbpmservice.changelog.model.LbpmProcessDefinitionElement;

public interface ILbpmProcessDefinitionXmlParserService extends IBaseService{

	/**
	 * 解析xml
	 * @param xmlContent
	 * @return
	 * @throws Exception 
	 */
    public LbpmProcessDefinitionElement parse(String xmlContent) throws Exception;

    /**
     * 解析xml
     * @param lbpmProcessDefinition
     * @return
     * @throws Exception 
     */
	public LbpmProcessDefinitionElement parse(LbpmProcessDefinition lbpmProcessDefinition)
			throws Exception;
    
}
