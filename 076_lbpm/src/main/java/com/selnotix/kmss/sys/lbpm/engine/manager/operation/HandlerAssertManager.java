/*
 * Registry of ProcessHandlerAsserter instances tagged with a model name. HandlerAssertPluginLoader
 * fills it through addHandlerAssert, and getHandlerAsserts returns the asserters that apply to a
 * model.
 */
package com.selnotix.kmss.sys.lbpm.engine.manager.operation;

import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class HandlerAssertManager {
	private static final HandlerAssertManager instance = new HandlerAssertManager();
	/**
	 * Entries are only appended, in registration order; nothing removes them.
	 */
	private final List<AsserterHolder> handlerAsserts = new ArrayList<AsserterHolder>();

	public static HandlerAssertManager getInstance(){
		return instance;
	}
	private HandlerAssertManager(){
		
	}
	/**
	 * A holder applies when its model is "*" or is a prefix of the requested model. For example, a
	 * holder for "a.b" matches "a.b.C". A blank model name is turned into "*", which then matches
	 * "*" holders. Results keep registration order.
	 */
	public List<ProcessHandlerAsserter> getHandlerAsserts(String modelName){
		String commonScope = StringUtil.isNull(modelName)? "*":modelName;
		List<ProcessHandlerAsserter> rtn = new ArrayList<ProcessHandlerAsserter>();
		for(AsserterHolder holder: handlerAsserts){
			if("*".equals(holder.modleName) || commonScope.startsWith(holder.modleName)){
				rtn.add(holder.asserter);
			}
		}
		return rtn;
	}
	public void addHandlerAssert(String model, ProcessHandlerAsserter asserter){
		this.handlerAsserts.add(new AsserterHolder(model,asserter));
	}
	private class AsserterHolder{
		private String modleName;
		private ProcessHandlerAsserter asserter;
		private AsserterHolder(  String modleName, ProcessHandlerAsserter asserter){
			this.modleName = modleName;
			this.asserter = asserter;
		}
	}
}
