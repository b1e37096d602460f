/*
 * Property subclass for export that adds no members.
 */
package com.selnotix.kmss.sys.transport.model;

public class SysTransportExportProperty extends Property {
}
