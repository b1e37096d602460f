package com.selnotix.kmss.sys.xform.base.service.controls.circulationOpinion;

/**
 * 根据部门显示
 * 
 * 
 */
public class SysCirculationOpinionShowByDeptHandler extends
		AbstractSysCirculationOpinionShow {
}
