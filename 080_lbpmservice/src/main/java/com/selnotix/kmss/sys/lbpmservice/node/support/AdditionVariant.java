package com.selnotix.kmss.sys.lbpmservice.node.support;

/**
 * An addition (countersign) variant held by a manual node definition (AbstractManualNode.variants).
 * The node only keeps the list; nothing reads members of an entry.
 */
public class AdditionVariant {
}
