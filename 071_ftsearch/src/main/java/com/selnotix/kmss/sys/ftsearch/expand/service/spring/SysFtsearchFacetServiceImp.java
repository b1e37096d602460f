/*
 * Facet service with no members of its own; all behaviour comes from BaseServiceImp.
 */
package com.selnotix.kmss.sys.ftsearch.expand.service.spring;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.ftsearch.expand.service.ISysFtsearchFacetService;

public class SysFtsearchFacetServiceImp extends BaseServiceImp implements ISysFtsearchFacetService {}
