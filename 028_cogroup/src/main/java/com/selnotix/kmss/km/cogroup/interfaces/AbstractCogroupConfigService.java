/*
 * Empty abstract base through which subclasses implement ICogroupConfigService.
 */
package com.selnotix.kmss.km.cogroup.interfaces;

public abstract class AbstractCogroupConfigService implements ICogroupConfigService {
}
