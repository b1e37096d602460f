/*
 * Declares an empty service contract for fragment set categories that inherits only the generic
 * IBaseService operations.
 */
package com.selnotix.kmss.sys.xform.fragmentSet.service;

import com.selnotix.kmss.common.service.IBaseService;

public abstract interface ISysFormFragmentSetCategoryService
  extends IBaseService
{
}
