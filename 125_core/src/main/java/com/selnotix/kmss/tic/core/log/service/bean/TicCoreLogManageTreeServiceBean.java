package com.selnotix.kmss.tic.core.log.service.bean;

/**
 * @ClassName TicCoreLogManageTreeServiceBean
 **/
public class TicCoreLogManageTreeServiceBean {
}
