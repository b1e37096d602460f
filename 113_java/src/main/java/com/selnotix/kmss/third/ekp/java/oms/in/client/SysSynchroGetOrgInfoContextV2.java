package com.selnotix.kmss.third.ekp.java.oms.in.client;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Java class for the sysSynchroGetOrgInfoContextV2 complex type: the request context of getUpdatedElementsV2.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "sysSynchroGetOrgInfoContextV2")
public class SysSynchroGetOrgInfoContextV2 {

}
