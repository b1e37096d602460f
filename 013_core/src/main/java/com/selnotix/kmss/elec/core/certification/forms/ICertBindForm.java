/*
 * Declares an empty interface that adds no methods to its implementers.
 */
package com.selnotix.kmss.elec.core.certification.forms;

public interface ICertBindForm {



}
