package com.selnotix.kmss.sys.property.builder;

public interface IBuilder<I, O> {

	public O build(I input) throws Exception;
}
