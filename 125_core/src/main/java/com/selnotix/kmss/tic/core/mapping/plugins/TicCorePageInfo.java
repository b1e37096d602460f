package com.selnotix.kmss.tic.core.mapping.plugins;

/**
 * Paging of a template list (see ITicCoreMappingMainService.listTemplate).
 */
public class TicCorePageInfo {
}
