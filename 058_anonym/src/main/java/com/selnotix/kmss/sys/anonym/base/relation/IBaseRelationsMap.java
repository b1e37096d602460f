/*
 * Gives the relations for a source class, keyed by class, and the names of all source models.
 */
package com.selnotix.kmss.sys.anonym.base.relation;

import java.util.Map;
import java.util.Set;

public interface IBaseRelationsMap {

    Map<Class<?>, IBaseMapViewRelation> getMapViewRelations(Class<?> sourceClass);

    Set<String> getAllSourceModelName();

}
