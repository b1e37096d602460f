package com.selnotix.kmss.sys.modeling.base.treeview.json;

public class TreeStructureNode {
}
