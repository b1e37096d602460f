/*
 * Property subclass for import that adds no members.
 */
package com.selnotix.kmss.sys.transport.model;

public class SysTransportImportProperty extends Property {
}
