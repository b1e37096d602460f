package com.selnotix.kmss.sys.xform.base.service.controls.circulationOpinion;

/**
 * 根据顺序显示
 * 
 * 
 */
public class SysCirculationOpinionShowByHandler  extends AbstractSysCirculationOpinionShow{

}
