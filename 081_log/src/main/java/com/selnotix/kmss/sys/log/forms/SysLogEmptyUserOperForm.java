/*
 * Subclass of SysLogUserOperForm that adds only a serialization version id.
 */
package com.selnotix.kmss.sys.log.forms;

public class SysLogEmptyUserOperForm extends SysLogUserOperForm {

	private static final long serialVersionUID = 1L;

}
