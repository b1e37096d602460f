package com.selnotix.kmss.sys.lbpmext.configBusiness.extInterface;

/**
 * Switches a business module offers for its flows (the bean named by the "provider" parameter
 * of a business setting extension, see LbpmExtBusinessPluginUtil).
 */
public interface IBusinessSwitchConfig {

	/** 是否启用处理意见类型 */
	Boolean isOpinionTypeEnabled() throws Exception;

	/** 是否启用业务授权 */
	Boolean isBusinessAuthEnabled() throws Exception;
}
