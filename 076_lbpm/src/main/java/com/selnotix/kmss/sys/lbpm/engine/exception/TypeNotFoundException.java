/*
 * Unchecked workflow exception whose message is a fixed template filled by string concatenation.
 * The template takes the extension type and the type name, and one overload also scopes it to a
 * model name.
 */
package com.selnotix.kmss.sys.lbpm.engine.exception;

import com.selnotix.kmss.sys.lbpm.pvm.WorkflowRuntimeException;

public class TypeNotFoundException extends WorkflowRuntimeException {


	private static final long serialVersionUID = -6123816501297070887L;

	public TypeNotFoundException(String type,String typeName){
		super("无法找到"+typeName+"的"+type+"扩展");
	}
	
	public TypeNotFoundException(String type,String modelName, String typeName){
	    super("无法在"+modelName+"的范围内找到" + typeName +"的"+type+"扩展");
	}
}
