/*
 * Tag class with no fields or methods of its own.
 */
package com.selnotix.kmss.sys.profile.taglib;

public class SysProfileCtrlTag {
}
