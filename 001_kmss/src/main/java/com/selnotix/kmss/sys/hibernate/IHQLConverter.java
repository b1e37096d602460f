/*
 * Decides whether a jsqlparser column refers back to its own table, using the table and
 * association maps.
 */
package com.selnotix.kmss.sys.hibernate;

import java.util.Map;

import net.sf.jsqlparser.schema.Column;
import net.sf.jsqlparser.schema.Table;

public interface IHQLConverter {

    /*
     * 是自关联的，返回true
     */
    boolean isSelfAssociation(Map<String, Table> tableMap, Map<String, String> associationMap, Column column);
}
