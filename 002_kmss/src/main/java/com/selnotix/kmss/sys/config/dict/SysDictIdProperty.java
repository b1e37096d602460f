/*
 * Describes a model's primary key with fixed defaults: name fdId, column fd_id, message key
 * model.fdId, type String, not null, read-only and hidden from display. A SysDictGenerator may
 * also be attached.
 */
package com.selnotix.kmss.sys.config.dict;

public class SysDictIdProperty extends SysDictCommonProperty{

	private static final long serialVersionUID = 5006283779316351370L;
	public SysDictIdProperty(){
		super();
		this.setColumn("fd_id");
		this.setMessageKey("model.fdId");
		this.setName("fdId");		
		this.setNotNull(true);
		this.setReadOnly(true);
		this.setType("String");
		this.setCanDisplay(false);
	}
	private SysDictGenerator generator;

	public SysDictGenerator getGenerator() {
		return generator;
	}

	public void setGenerator(SysDictGenerator generator) {
		this.generator = generator;
	}
}
