/*
 * Contract for turning a dict extend model into a table definition; the two constants tag element
 * columns as many-to-one or many-to-many relations.
 */
package com.selnotix.kmss.sys.property.builder.hbm;

import com.selnotix.kmss.sys.metadata.dict.SysDictExtendModel;
import com.selnotix.kmss.sys.property.builder.IBuilder;
import com.selnotix.kmss.sys.property.model.SysPropertyDbTable;

/**
 * 生成对象映射文件
 * 
 */
public interface IHbmBuilder extends
		IBuilder<SysDictExtendModel, SysPropertyDbTable> {

	public static String RELATION_MANY_TO_ONE = "manyToOne";

	public static String RELATION_MANY_TO_MANY = "manyToMany";

}
