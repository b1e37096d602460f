/*
 * Event fired before any join strategy runs. A listener that sets a non-null isComplete decides
 * the join instead of the strategy.
 */
package com.selnotix.kmss.sys.lbpm.engine.node.joinnode;

import com.selnotix.kmss.sys.lbpm.pvm.event.EngineEvent;

public class JoinStrategyEvent extends EngineEvent
{
    private final JoinFinder finder;

    /**
     * Null means undecided, and the strategy then decides.
     */
    private Boolean isComplete = null;

    public JoinStrategyEvent(JoinFinder finder)
    {
        super(false, false);
        this.finder = finder;
    }

    public JoinFinder getFinder()
    {
        return finder;
    }

    public Boolean getIsComplete()
    {
        return isComplete;
    }

    public void setIsComplete(Boolean isComplete)
    {
        this.isComplete = isComplete;
    }
    
}
