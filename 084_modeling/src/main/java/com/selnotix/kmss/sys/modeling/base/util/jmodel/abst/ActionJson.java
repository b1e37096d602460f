package com.selnotix.kmss.sys.modeling.base.util.jmodel.abst;

public abstract class ActionJson implements Cloneable {
}
