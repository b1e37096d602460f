/*
 * Declares an empty class in the relation package, with no fields or methods.
 */
package com.selnotix.kmss.sys.xform.base.service.controls.relation;

public class RelationParamsSourceContext {

}
