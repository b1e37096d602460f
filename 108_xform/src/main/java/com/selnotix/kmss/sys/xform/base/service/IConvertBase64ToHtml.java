/*
 * Service type that combines the base service and JSON data bean contracts.
 */
package com.selnotix.kmss.sys.xform.base.service;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.lbpm.engine.service.IJSONDataBean;

public interface IConvertBase64ToHtml extends IBaseService,IJSONDataBean {
}
