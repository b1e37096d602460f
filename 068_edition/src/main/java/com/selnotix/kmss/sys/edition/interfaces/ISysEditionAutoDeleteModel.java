/*
 * Marker subtype of the edition model contract that adds no members.
 */
package com.selnotix.kmss.sys.edition.interfaces;

public interface ISysEditionAutoDeleteModel extends ISysEditionMainModel {
}
