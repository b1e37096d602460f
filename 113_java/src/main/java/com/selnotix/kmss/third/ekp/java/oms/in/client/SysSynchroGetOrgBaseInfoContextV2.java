package com.selnotix.kmss.third.ekp.java.oms.in.client;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Java class for the sysSynchroGetOrgBaseInfoContextV2 complex type: the request context of getElementsBaseInfoV2.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "sysSynchroGetOrgBaseInfoContextV2")
public class SysSynchroGetOrgBaseInfoContextV2 {

}
