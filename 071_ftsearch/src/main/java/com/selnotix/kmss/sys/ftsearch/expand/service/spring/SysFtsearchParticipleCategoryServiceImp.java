/*
 * Participle category service that relies wholly on the inherited BaseServiceImp operations and
 * adds nothing of its own.
 */
package com.selnotix.kmss.sys.ftsearch.expand.service.spring;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.ftsearch.expand.service.ISysFtsearchParticipleCategoryService;

public class SysFtsearchParticipleCategoryServiceImp extends BaseServiceImp implements ISysFtsearchParticipleCategoryService {

}
