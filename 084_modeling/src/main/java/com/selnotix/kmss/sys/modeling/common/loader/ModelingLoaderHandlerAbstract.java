/*
 * Empty abstract base extended by the modeling loader handlers in this package.
 */
package com.selnotix.kmss.sys.modeling.common.loader;

public abstract class ModelingLoaderHandlerAbstract {
}
