/*
 * Builds the HQL pieces needed to join a dictionary model's extension entity onto its main model.
 * The extension entity is added with a comma-style join, and a where clause matches the two on
 * fdId. The class has a private constructor and only static members.
 */
package com.selnotix.kmss.sys.property.filter;

import com.selnotix.kmss.sys.metadata.dict.SysDictExtendModel;
import com.selnotix.kmss.sys.property.filter.hql.HQLFragmentWithAlias;
import com.selnotix.kmss.util.ModelUtil;

/**
 * 描述：辅助类
 * 
 */
public class FilterUtil {

	/**
	 * Holds a single space, used to separate the entity name from its alias in the join block.
	 */
	public static final String EMPTY_STRING = " ";

	private FilterUtil() {

	}

	public static HQLFragmentWithAlias buildHQLFragmentWithAlias(
			SysDictExtendModel dictModel) {

		HQLFragmentWithAlias hqlFragmentWithAlias = new HQLFragmentWithAlias();
		String mainAlias = ModelUtil
			.getModelTableName(dictModel.getModelName());
		String entityName = dictModel.getEntityName();
		// The alias skips the underscore and the next four characters. For "x_abcdEf", lastIndexOf
		// gives 1, 1 + 5 = 6, and substring(6) is "Ef", so the alias is "a_Ef". A name too short
		// for the computed index throws StringIndexOutOfBoundsException.
		String entityAlias = new StringBuilder("a_")
			.append(entityName.substring(
					entityName.lastIndexOf("_") + "Model".length()))
			.toString();

		hqlFragmentWithAlias.setMainModelName(dictModel.getModelName());
		hqlFragmentWithAlias.setMainAlias(mainAlias);

		hqlFragmentWithAlias.setEntityName(entityName);
		hqlFragmentWithAlias.setEntityAlias(entityAlias);

		// For the example above this yields ", x_abcdEf a_Ef", ready to append after the main FROM
		// entity.
		hqlFragmentWithAlias
			.setJoinBlock(new StringBuilder(", ").append(entityName)
				.append(EMPTY_STRING)
				.append(entityAlias)
				.toString());

		// Gives "a_Ef.fdId = <mainAlias>.fdId", where mainAlias is the main model's table name.
		hqlFragmentWithAlias.setWhereBlock(
				new StringBuilder(entityAlias).append(".fdId = ")
					.append(mainAlias)
					.append(".fdId")
					.toString());

		return hqlFragmentWithAlias;

	}
}
