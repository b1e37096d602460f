package com.selnotix.kmss.third.ekp.java.oms.in.client;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Java class for the sysSynchroGetOrgInfoTokenContext complex type: the request context of getUpdatedElementsByToken.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "sysSynchroGetOrgInfoTokenContext")
public class SysSynchroGetOrgInfoTokenContext {

}
