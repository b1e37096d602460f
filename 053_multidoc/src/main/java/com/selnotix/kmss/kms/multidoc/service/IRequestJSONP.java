/*
 * Empty interface that declares no methods.
 */
package com.selnotix.kmss.kms.multidoc.service;

public interface IRequestJSONP {
}
