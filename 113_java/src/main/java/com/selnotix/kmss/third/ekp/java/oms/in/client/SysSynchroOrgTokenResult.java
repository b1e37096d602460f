package com.selnotix.kmss.third.ekp.java.oms.in.client;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Java class for the sysSynchroOrgTokenResult complex type: the result of getUpdatedElementsByToken.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "sysSynchroOrgTokenResult")
public class SysSynchroOrgTokenResult {

}
