/*
 * Key/value property entry that inherits everything from SectionEntry unchanged.
 */
package com.selnotix.kmss.kms.wiki.webservice;

public class PropertyEntry extends SectionEntry{

}
