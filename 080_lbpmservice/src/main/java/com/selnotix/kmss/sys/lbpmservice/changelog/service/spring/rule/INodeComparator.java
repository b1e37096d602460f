/*
 * Compares a new node against an old one and returns text; note that the new node comes first.
 */
package com.selnotix.kmss.sys.lbpmservice.changelog.service.spring.rule;

import org.w3c.dom.Node;

public interface INodeComparator extends ILbpmTemplateChangeLogConstant{
	String compare(Node newNodeEle,Node oldNodeEle);
}
