package com.selnotix.kmss.sys.notify.webservice;

public class NotifyTodoGetCountContext
{
	private String target;	//用户登陆名或Id
	/**
	 * Until setTypes is called, types holds the JSON array text [{"type":0}] that getTodoCount reads.
	 */
	private String types = "[{\"type\":0}]";			//扩展字段，可以为空

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	public String getTypes() {
		return types;
	}

	public void setTypes(String types) {
		this.types = types;
	}
	
}
