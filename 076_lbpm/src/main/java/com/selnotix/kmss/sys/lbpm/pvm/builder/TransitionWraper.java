/*
 * Mutable holder for a transition's id, source and destination, plus an optional condition. Only
 * the condition can be changed after construction.
 */
package com.selnotix.kmss.sys.lbpm.pvm.builder;

public class TransitionWraper implements Transition
{
    private String id;

    private Activity source;

    private Activity destination;

    /**
     * Stays null unless setTransitionCondition is called.
     */
    private TransitionCondition transitionCondition;

    /**
     * Delegates for the endpoints, then sets the id.
     */
    public TransitionWraper(String id, Activity source, Activity destination) {
        this(source, destination);
        this.id = id;
    }

    public TransitionWraper(Activity source, Activity destination) {
        this.source = source;
        this.destination = destination;
    }

    /**
     * Leaves both the source and the id null.
     */
    public TransitionWraper(Activity destination) {
        this(null, destination);
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public Activity getSource() {
        return source;
    }

    @Override
    public Activity getDestination() {
        return destination;
    }

    @Override
    public TransitionCondition getTransitionCondition() {
        return this.transitionCondition;
    }

    public void setTransitionCondition(TransitionCondition transitionCondition) {
        this.transitionCondition = transitionCondition;
    }
}
