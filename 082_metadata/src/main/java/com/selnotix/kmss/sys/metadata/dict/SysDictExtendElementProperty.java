/*
 * Extended property of element kind that adds nothing to its parent.
 */
package com.selnotix.kmss.sys.metadata.dict;

public class SysDictExtendElementProperty extends SysDictExtendProperty {
}
