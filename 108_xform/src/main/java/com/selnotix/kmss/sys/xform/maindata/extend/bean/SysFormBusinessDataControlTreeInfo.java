/*
 * Empty class with no fields or methods, so it carries no state.
 */
package com.selnotix.kmss.sys.xform.maindata.extend.bean;

public class SysFormBusinessDataControlTreeInfo
{
}
