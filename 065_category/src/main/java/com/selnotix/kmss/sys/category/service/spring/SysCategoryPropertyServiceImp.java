/*
 * Property category service with no behaviour of its own; everything comes from
 * SysCategoryBaseService.
 */
package com.selnotix.kmss.sys.category.service.spring;

import com.selnotix.kmss.sys.category.service.ISysCategoryPropertyService;
import com.selnotix.kmss.sys.category.service.SysCategoryBaseService;

public class SysCategoryPropertyServiceImp extends SysCategoryBaseService
        implements ISysCategoryPropertyService {

}
