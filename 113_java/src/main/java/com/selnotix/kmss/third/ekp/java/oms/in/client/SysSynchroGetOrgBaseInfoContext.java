package com.selnotix.kmss.third.ekp.java.oms.in.client;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Java class for the sysSynchroGetOrgBaseInfoContext complex type: the request context of getElementsBaseInfo.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "sysSynchroGetOrgBaseInfoContext")
public class SysSynchroGetOrgBaseInfoContext {

}
