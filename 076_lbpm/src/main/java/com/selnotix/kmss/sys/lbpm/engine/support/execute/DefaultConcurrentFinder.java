/*
 * Finds the concurrent scope (a split node and the join node that closes it) that a given node
 * lies in, by walking the process definition. It first walks incoming transitions backward from
 * the destination to collect split and join nodes on a path to the start. Then, for each outer
 * split, it walks outgoing transitions forward and builds a tree of SplitNodeHolder objects, one
 * per nested split, each counting arrivals at the joins its branches reach. Branches that leave a
 * nested split for an outer join are merged into the outer holder, and a scope is closed when one
 * join remains and it has been reached once per incoming transition. The holder whose scope
 * contains the destination is returned with executions from the ExecutionFinder attached; node
 * classification relies on type sets filled in afterContextLoaded.
 */
package com.selnotix.kmss.sys.lbpm.engine.support.execute;

import com.selnotix.kmss.framework.spring.core.ContextLoadedListener;
import com.selnotix.kmss.sys.lbpm.engine.builder.LineTransition;
import com.selnotix.kmss.sys.lbpm.engine.builder.NodeDefinition;
import com.selnotix.kmss.sys.lbpm.engine.exception.ConcurrentNotClosedException;
import com.selnotix.kmss.sys.lbpm.engine.exception.IllegalCallException;
import com.selnotix.kmss.sys.lbpm.engine.manager.node.INodeDesc;
import com.selnotix.kmss.sys.lbpm.engine.manager.node.NodeType;
import com.selnotix.kmss.sys.lbpm.engine.manager.node.NodeTypeManager;
import com.selnotix.kmss.sys.lbpm.engine.service.ConcurrentFinder;
import com.selnotix.kmss.sys.lbpm.engine.service.ConcurrentScope;
import com.selnotix.kmss.sys.lbpm.engine.service.ExecutionFinder;
import com.selnotix.kmss.sys.lbpm.engine.service.JoinHolder;
import com.selnotix.kmss.sys.lbpm.pvm.builder.Activity;
import com.selnotix.kmss.sys.lbpm.pvm.builder.Task;
import com.selnotix.kmss.sys.lbpm.pvm.execution.Execution;
import com.selnotix.kmss.sys.lbpm.pvm.execution.ExecutionWraper;
import com.selnotix.kmss.sys.lbpm.pvm.execution.TaskExecutionHolder;
import com.selnotix.kmss.sys.lbpmservice.node.group.AbstractGroupNode;
import com.selnotix.kmss.sys.lbpmservice.node.group.GroupEndNode;
import com.selnotix.kmss.sys.lbpmservice.node.group.GroupStartNode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

/**
 * 根据流程中的某一节点查找其所在的并发域
 * 
 * 原理：从并发分支节点正向遍历流程，找到每个并发域
 */
public class DefaultConcurrentFinder implements ConcurrentFinder,
        ContextLoadedListener {

    // 以并发分支节点为起点的并发域
    private class SplitNodeHolder implements TaskExecutionHolder,
            ConcurrentScope {

        /**
         * The split node that opens this scope; getSplitNode returns the fact holder's split
         * instead once this holder is merged.
         */
        private final NodeDefinition splitNode;

        /**
         * Node being searched for; every holder in one search, including children, shares the same
         * value.
         */
        private final NodeDefinition destination;

        /**
         * Optional second node used by cross-scope searches; null in the searches that take no
         * source.
         */
        private final NodeDefinition source;

        /**
         * Number of parallel paths the closing join must still receive. It starts as the split's
         * outgoing count, grows by n-1 when a nested split with n branches is merged in, and
         * shrinks by k-1 when k paths meet at an internal join.
         */
        private int splitTotal = 0;

        /**
         * Holder of the enclosing split; null for the top scope, which makes complete() false
         * there, and cleared in resolveCrossConcurrentScope to cut the scope chain.
         */
        private SplitNodeHolder parent = null;

        /**
         * Nested split holders in creation order; searched depth-first by findScopeContainDest and
         * mergeFromChilden.
         */
        private List<SplitNodeHolder> children;

        /**
         * Candidate closing joins reached by this scope's branches; only the fact holder's list is
         * used, and the scope is closed when exactly one remains and it is fully visited.
         */
        private List<JoinNodeHolder> joinNodes;

        /**
         * Joins where some branches met before the closing join; kept so getJoinHolder can still
         * resolve them.
         */
        private List<JoinNodeHolder> internalJoins;

        /**
         * True once this holder's join lists were moved into an ancestor; getFactHolder then skips
         * it, so a merged holder acts as a view of that ancestor.
         */
        private boolean merge;

        /**
         * Set when the destination was walked while this holder was current; createChildHolder
         * clears it again when the destination is itself a nested split, so the flag stays on the
         * innermost scope.
         */
        private boolean containsDestNode = false;

        /**
         * Same rule as containsDestNode, applied to the source node.
         */
        private boolean containsSourceNode = false;

        /**
         * Nodes with more than one incoming or outgoing transition already walked under this
         * holder; a second arrival at one stops the walk, so shared paths and loops are not walked
         * twice.
         */
        private List<NodeDefinition> visited;

        // 当前分支扫描中首次到达的合并节点
        private JoinNodeHolder currentJoinHolder = null;

        // 通往目标节点的分支上的执行
        private Execution branchToDest = null;

        /**
         * Execution on the outer branch that led to this split (the parent's onScanning at
         * creation), or, for the top scope, the execution found on the split itself; its id is
         * this scope's execution id.
         */
        private Execution branchToSplit = null;

        /**
         * First execution found along the branch now being walked; reset to null after each
         * top-level branch so the next branch finds its own.
         */
        private Execution onScanning;

        /**
         * Guards startScanning so that only the first findJoinNode call over this holder's split
         * transitions does the per-branch bookkeeping.
         */
        private boolean scanning = false;

        /**
         * Starts unmerged with empty lists; a split that is itself the destination or source marks
         * this scope at once.
         */
        private SplitNodeHolder(NodeDefinition splitNode,
                NodeDefinition destination, NodeDefinition source) {
            super();

            children = new ArrayList<SplitNodeHolder>();
            joinNodes = new ArrayList<JoinNodeHolder>();
            internalJoins = new ArrayList<JoinNodeHolder>();
            merge = false;
            visited = new ArrayList<NodeDefinition>();
            this.splitNode = splitNode;
            this.destination = destination;
            this.source = source;
            splitTotal = splitNode.getOutgoingTransitions()
                    .size();
            containsDestNode = splitNode.equals(destination);
            containsSourceNode = splitNode.equals(source);
        }

        /**
         * A scope counts as complete only when it is nested, so the top scope's walk stops at its
         * own closing join instead of continuing past it.
         */
        public boolean complete() {
            return getFactHolder().parent == null ? false
                    : isConcurrentScope();
        }

        /**
         * Reads the fact holder's list, so a merged holder answers for the ancestor that absorbed
         * it.
         */
        public boolean isConcurrentScope() {
            if (getJoinNodes().size() != 1) {
                return false;
            }
            if (getJoinNodes().get(0)
                    .isEnoughVisited()) {
                return true;
            }
            return false;
        }

        /**
         * A new join first tries to fold this holder into an ancestor that already knows the join,
         * then to fold descendants that know it into this holder. Only when neither changed
         * anything is a fresh JoinNodeHolder added, starting at one visit.
         */
        public void appendJoinNode(NodeDefinition joinNode) {
            boolean changeParent = this.mergeToParentSet(joinNode);
            boolean changeFrom = this.megerFromChilden(joinNode);
            if (changeParent == false && changeFrom == false) {
                getJoinNodes()
                        .add(new JoinNodeHolder(joinNode, this));
            }
        }

        /**
         * Finding the join under an ancestor means this split's branches do not close on their own
         * but run on to an outer join, so every holder from here up to that ancestor is merged
         * into it.
         */
        private boolean mergeToParentSet(NodeDefinition joinNode) {
            SplitNodeHolder parentHolder = this.findParent(joinNode);
            if (parentHolder != null) {
                mergeFromChild(this, parentHolder);
                return true;
            }
            return false;
        }

        /**
         * Keeps overwriting the match while climbing, so the topmost unmerged ancestor that holds
         * the join wins over nearer ones.
         */
        private SplitNodeHolder findParent(NodeDefinition joinNode) {
            SplitNodeHolder find = null;
            SplitNodeHolder parentHolder = this.parent;
            while (parentHolder != null) {
                if (!parentHolder.merge) {
                    JoinNodeHolder join = parentHolder.findJoinHolder(joinNode);
                    if (join != null) {
                        find = parentHolder;
                    }
                }
                parentHolder = parentHolder.parent;
            }
            return find;
        }

        /**
         * Follows the chain of merged holders up to the first unmerged one, which owns the
         * combined join lists and split count; for a child merged into its parent this returns the
         * parent.
         */
        private SplitNodeHolder getFactHolder() {
            return this.merge ? this.parent.getFactHolder() : this;
        }

        /**
         * Detects a merge by comparing the join-list size before and after, so merging a
         * descendant that brings no joins of its own counts as no change.
         */
        private boolean megerFromChilden(NodeDefinition joinNode) {
            int oldCount = this.getJoinNodes().size();
            this.mergeFromChilden(this, joinNode, false);
            if (this.getJoinNodes().size() != oldCount) {
                return true;
            }
            return false;
        }

        /**
         * Walks descendants depth-first, children before their parent, and merges any unmerged
         * descendant that already tracks the join, together with its chain of parents, into this
         * holder. The top call passes includeSelf false so this holder is never merged into
         * itself.
         */
        private void mergeFromChilden(SplitNodeHolder child,
                NodeDefinition joinNode, boolean includeSelf) {
            Iterator<SplitNodeHolder> iterator = child.children.iterator();
            while (iterator.hasNext()) {
                SplitNodeHolder holder = iterator.next();
                this.mergeFromChilden(holder, joinNode, true);
            }
            if (includeSelf) {
                if (!child.merge) {
                    JoinNodeHolder join = child.findJoinHolder(joinNode);
                    if (join != null) {
                        mergeFromChild(child, this);
                    }
                }
            }
        }

        /**
         * Moves the lists of each holder from child up to, but not including, dest and marks it
         * merged; dest must lie on child's parent chain.
         */
        private void mergeFromChild(SplitNodeHolder child, SplitNodeHolder dest) {
            SplitNodeHolder parentHolder = child;
            while (parentHolder != dest) {
                mergeJoinNodes(dest, parentHolder);
                parentHolder.merge = true;
                parentHolder = parentHolder.parent;
            }
        }

        /**
         * Holders already merged are skipped because their lists were emptied. Split count
         * example: an outer scope with 2 branches taking in a nested split of 3 gives 2 + 3 - 1 =
         * 4, because the branch that led to the nested split is replaced by its 3 branches.
         */
        private void mergeJoinNodes(SplitNodeHolder dest,
                SplitNodeHolder source) {
            if (source.merge) {
                return;
            }
            SplitNodeHolder destToUse = dest.getFactHolder();
            destToUse.joinNodes.addAll(source.joinNodes);
            destToUse.internalJoins.addAll(source.internalJoins);
            destToUse.splitTotal += source.splitTotal - 1;
            source.joinNodes.clear();
            source.internalJoins.clear();
        }

        private List<JoinNodeHolder> getJoinNodes() {
            return this.getFactHolder().joinNodes;
        }

        /**
         * Searches only the fact holder's candidate joins, not internal joins; null when the node
         * has not yet been reached as a candidate.
         */
        public JoinNodeHolder findJoinHolder(NodeDefinition joinNode) {
            return findJoinHolder(joinNode, this.getJoinNodes());
        }

        private JoinNodeHolder findJoinHolder(NodeDefinition joinNode,
                List<JoinNodeHolder> nodes) {
            Iterator<JoinNodeHolder> iterator = nodes.iterator();
            while (iterator.hasNext()) {
                JoinNodeHolder joinNodeToUse = iterator.next();
                if (joinNodeToUse.contains(joinNode)) {
                    return joinNodeToUse;
                }
            }
            return null;
        }

        /**
         * Counts the visit and records the current branch's execution. effectVisited rises only
         * for the first join reached on the current branch, so one branch reaching a join by two
         * inner paths counts once. A full join with fewer meeting branches than the scope has is
         * internal: 3 paths with 2 meeting at a 2-input join leaves 3 - (2 - 1) = 2, the join
         * moves to internalJoins, and false tells the walk to go on past it.
         */
        public boolean updateJoinVisited(JoinNodeHolder find) {
            find.addVisitedCount(this);
            if (currentJoinHolder == null) {
                find.effectVisited++;
                currentJoinHolder = find;
            }
            SplitNodeHolder holder = getFactHolder();
            if (find.isEnoughVisited()
                    && holder.splitTotal != find.getEnoughVisitCount()) {
                holder.splitTotal -= (find.getEnoughVisitCount() - 1);
                holder.joinNodes.remove(find);
                holder.internalJoins.add(find);
                return false;
            }
            return true;
        }

        /**
         * Only called for nodes with several incoming or outgoing transitions, or for split nodes'
         * neighbours as decided in findJoinNode.
         */
        public void addVisitNode(NodeDefinition node) {
            visited.add(node);
        }

        public boolean haveVisited(NodeDefinition node) {
            return visited.contains(node);
        }

        /**
         * Once set, the flag stays set, so later nodes cannot clear it.
         */
        public void checkDestNode(NodeDefinition node) {
            if (!containsDestNode) {
                containsDestNode = node.equals(destination);
            }
        }

        public void checkSourceNode(NodeDefinition node) {
            if (!containsSourceNode) {
                containsSourceNode = node.equals(source);
            }
        }

        /**
         * Returns true only on the first call for this holder.
         */
        public boolean startScanning() {
            if (!this.scanning) {
                this.scanning = true;
                return true;
            }
            return false;
        }

        /**
         * The new child inherits destination and source and links back for merging; its
         * branchToSplit is the execution on the parent branch being walked.
         */
        public SplitNodeHolder createChildHolder(NodeDefinition node) {
            SplitNodeHolder child = new SplitNodeHolder(node, destination,
                    source);
            child.parent = this;
            this.children.add(child);
            child.branchToSplit = this.onScanning;
            if (node.equals(destination)) {
                containsDestNode = false;
            }
            if (node.equals(source)) {
                containsSourceNode = false;
            }
            return child;
        }

        /**
         * Uses the fact holder's execution, so a merged holder reports the scope it was folded
         * into.
         */
        @Override
        public String getExecutionId() {
            Execution execution = getFactHolder().branchToSplit;
            return execution == null ? null : execution.getFdId();
        }

        @Override
        public TaskExecutionHolder getFdParent() {
            return this.getParentHolder();
        }

        /**
         * Returns the unmerged holder above this scope, or null at the top or after
         * resolveCrossConcurrentScope cut the chain.
         */
        private SplitNodeHolder getParentHolder() {
            SplitNodeHolder holder = this.getFactHolder().parent;
            return holder == null ? null : holder.getFactHolder();
        }

        @Override
        public Activity getRelatedActivity() {
            return this.getSplitNode();
        }

        @Override
        public Task getTask() {
            return null;
        }

        /**
         * Fixed state label for a scope holder; DestinationNodeHolder reports "active" instead.
         */
        @Override
        public String getFdState() {
            return "concurrent";
        }

        @Override
        public NodeDefinition getSplitNode() {
            return this.getFactHolder().splitNode;
        }

        /**
         * Null while the scope is not closed.
         */
        @Override
        public NodeDefinition getJoinNode() {
            return isConcurrentScope()
                    ? getJoinNodes().get(0).joinNode
                    : null;
        }

        /**
         * Only nodes of a join type are resolved: the closing join is checked first, then internal
         * joins, and a join in neither gives null.
         */
        @Override
        public JoinNodeHolder getJoinHolder(NodeDefinition node) {
            if (!DefaultConcurrentFinder.this.isJoinNode(node)) {
                return null;
            }
            if (node.equals(this.getJoinNode())) {
                return getJoinNodes().get(0);
            }
            return this.findJoinHolder(node, this.getFactHolder().internalJoins);
        }

        @Override
        public ConcurrentScope getParentScope() {
            return this.getParentHolder();
        }
    }

    /**
     * Tracks one join node within a scope: how many times the walk reached it, from how many
     * distinct branches, and which executions are already at it or still on the way.
     */
    private class JoinNodeHolder implements JoinHolder {

        private final NodeDefinition joinNode;

        /**
         * Holder that first reached the join; its fact holder is reported as the join's scope.
         */
        private SplitNodeHolder holder;

        /**
         * Raw count of arrivals over all paths, starting at 1 for the arrival that created the
         * holder; compared with the join's incoming transition count.
         */
        private int visitedCount = 1;

        /**
         * Executions whose current activity is this join, matching both id and type; a set, so
         * repeated arrivals of one execution count once.
         */
        private Collection<Execution> arrived = new HashSet<Execution>();

        /**
         * Executions on branches leading here that currently sit elsewhere.
         */
        private Collection<Execution> toArrive = new HashSet<Execution>();

        /**
         * Arrivals from distinct branches only; exposed as the enough-visit count.
         */
        private int effectVisited = 1;

        /**
         * Records the creating branch's execution at once, so the first arrival is not missed.
         */
        private JoinNodeHolder(NodeDefinition joinNode, SplitNodeHolder holder) {
            super();
            this.joinNode = joinNode;
            this.holder = holder;
            this.updateRelatedExecution(holder);
        }

        @Override
        public int getEnoughVisitCount() {
            return effectVisited;
        }

        @Override
        public Collection<Execution> getArrivedExecutions() {
            return arrived;
        }

        @Override
        public Collection<Execution> getToArriveExecutions() {
            return toArrive;
        }

        @Override
        public ConcurrentScope getConcurrentScope() {
            return this.holder.getFactHolder();
        }

        public void addVisitedCount(SplitNodeHolder holder) {
            visitedCount++;
            this.updateRelatedExecution(holder);
        }

        /**
         * Nothing is recorded when no execution was found on the branch; an execution with the
         * join's id but another type goes to toArrive.
         */
        private void updateRelatedExecution(SplitNodeHolder holder) {
            Execution scan = holder.onScanning;
            if (scan != null) {
                if (scan.getFdActivityId().equals(this.joinNode.getId())) {
                    if (scan.getFdActivityType()
                            .equals(this.joinNode.getType())) {
                        this.arrived.add(scan);
                    } else {
                        this.toArrive.add(scan);
                    }
                } else {
                    this.toArrive.add(scan);
                }
            }
        }

        /**
         * Full when the raw visit count equals the join's incoming transitions; a join with 3
         * incoming lines is full on the third arrival.
         */
        public boolean isEnoughVisited() {
            if (visitedCount == this.joinNode.getIncomingTransitions()
                    .size()) {
                return true;
            }
            return false;
        }

        public boolean contains(NodeDefinition node) {
            return this.joinNode.equals(node);
        }
    }

    /**
     * Filled by findConcurrentTypes; empty until afterContextLoaded runs, so until then no node
     * counts as a split, join or end.
     */
    private List<NodeType> splitTypeSet = new ArrayList<NodeType>();

    private List<NodeType> joinTypeSet = new ArrayList<NodeType>();

    private List<NodeType> endTypeSet = new ArrayList<NodeType>();

    /**
     * End nodes lie in no scope. The stack holds split and join nodes found walking back from the
     * destination, outermost on top; each split is scanned from the outside inward, and when its
     * scope lacks the destination the search jumps past that scope's join to the next split.
     */
    @Override
    public TaskExecutionHolder getConcurrentHolder(NodeDefinition destination,
            ExecutionFinder executionFinder) throws ConcurrentNotClosedException {
        if (isEndNode(destination)) {
            return null;
        }
        Stack<NodeDefinition> concurrentNodes = traceConcurrentNodeFrom(destination);
        if (concurrentNodes.empty()) {
            return null;
        }
        NodeDefinition splitNode = concurrentNodes.pop();
        while (splitNode != null) {
            SplitNodeHolder holder = this.findConcurrentScope(splitNode, destination,
                    executionFinder);
            if (holder.containsDestNode) {
                return getFactHolder(holder, destination);
            }
            splitNode = traceNextConcurrentNode(holder, concurrentNodes);
        }
        return null;
    }
    
    /**
     * Same search as the two-argument form, but the source is tracked through the walk too, and
     * join-node executions are taken only when they carry a transition.
     */
    @Override
    public TaskExecutionHolder getConcurrentHolder(
            ExecutionFinder executionFinder, NodeDefinition destination,
            NodeDefinition source) throws ConcurrentNotClosedException {
        if (isEndNode(destination)) {
            return null;
        }
        Stack<NodeDefinition> concurrentNodes = traceConcurrentNodeFrom(destination);
        if (concurrentNodes.empty()) {
            return null;
        }
        NodeDefinition splitNode = concurrentNodes.pop();
        while (splitNode != null) {
            SplitNodeHolder holder = this.findConcurrentScope(splitNode, destination,
                    source, executionFinder);
            if (holder.containsDestNode) {
                return getFactHolder(holder, destination);
            }
            splitNode = traceNextConcurrentNode(holder, concurrentNodes);
        }
        return null;
    }

    /**
     * Scans only the given scope and its nested scopes; null when the destination lies outside it.
     */
    @Override
    public TaskExecutionHolder getConcurrentHolder(NodeDefinition splitNode,
            NodeDefinition destination, ExecutionFinder executionFinder)
            throws ConcurrentNotClosedException {
        this.checkSplitParam(splitNode);
        SplitNodeHolder holder = this.findConcurrentScope(splitNode, destination,
                executionFinder);
        if (holder.containsDestNode) {
            return getFactHolder(holder, destination);
        }
        return null;
    }

    private void checkSplitParam(NodeDefinition node) {
        if (!isSplitNode(node)) {
            throw new IllegalCallException(
                    "the argument of split node is not concurrent start node types");
        }
    }

    /**
     * A destination that is the split itself is represented by the scope; any other node gets a
     * wrapper that reports the branch execution leading to it.
     */
    private TaskExecutionHolder getFactHolder(SplitNodeHolder scopeContainsDest,
            NodeDefinition dest) {
        if (scopeContainsDest.splitNode.equals(dest)) {
            return scopeContainsDest;
        }
        return new DestinationNodeHolder(scopeContainsDest);
    }

    /**
     * Unlike getConcurrentHolder, returns the scope itself rather than a wrapper.
     */
    @Override
    public ConcurrentScope getConcurrentScope(NodeDefinition splitNode,
            NodeDefinition destination, ExecutionFinder executionFinder)
            throws ConcurrentNotClosedException {
        this.checkSplitParam(splitNode);
        SplitNodeHolder holder = this.findConcurrentScope(splitNode, destination,
                executionFinder);
        return holder.containsDestNode ? holder : null;
    }

    /**
     * End nodes are rejected with an exception here instead of giving null.
     */
    @Override
    public ConcurrentScope getCrossConcurrentScope(NodeDefinition destination,
            NodeDefinition source, ExecutionFinder executionFinder)
            throws ConcurrentNotClosedException {
        if (isEndNode(destination)) {
            throw new IllegalCallException(
                    "the argument of destination node is end node type，"
                            + "In this case, must be not in any kind of concurrent range");
        }
        Stack<NodeDefinition> concurrentNodes = traceConcurrentNodeFrom(destination);
        if (concurrentNodes.empty()) {
            return null;
        }
        NodeDefinition splitNode = concurrentNodes.pop();
        while (splitNode != null) {
            SplitNodeHolder holder = this.findConcurrentScope(splitNode, destination,
                    source, executionFinder);
            if (holder.containsDestNode) {
                return this.resolveCrossConcurrentScope(holder);
            }
            splitNode = traceNextConcurrentNode(holder, concurrentNodes);
        }
        return null;
    }

    /**
     * Climbs from the scope holding the destination through enclosing scopes, marking a level as
     * holding the source when one of its direct children does. If the destination's own scope
     * holds the source, null is returned; otherwise the scope just below the common one is
     * detached from its parent, so the returned scope's parent chain stops there. With no common
     * scope the holder is returned unchanged.
     */
    private ConcurrentScope resolveCrossConcurrentScope(
            SplitNodeHolder holder) {
        SplitNodeHolder prevHolder = null;
        SplitNodeHolder holderToUse = holder;
        while (holderToUse != null) {
            Iterator<SplitNodeHolder> iterator = holderToUse.children.iterator();
            while (iterator.hasNext()) {
                SplitNodeHolder child = iterator.next();
                if (child.containsSourceNode) {
                    holderToUse.containsSourceNode = true;
                    break;
                }
            }
            if (holderToUse.containsSourceNode) {
                if (prevHolder == null) {
                    return null;
                }
                prevHolder.parent = null;
                return holder;
            }
            prevHolder = holderToUse;
            holderToUse = holderToUse.getParentHolder();
        }
        return holder;
    }

    /**
     * Split and join nodes are pushed in walk order, so the one nearest the start ends on top.
     */
    private Stack<NodeDefinition> traceConcurrentNodeFrom(
            NodeDefinition destination) {
        Stack<NodeDefinition> concurrentNodes = new Stack<NodeDefinition>();
        List<NodeDefinition> haveVisited = new ArrayList<NodeDefinition>();
        this.traceConcurrentNodeFrom(destination, concurrentNodes,
                haveVisited);
        return concurrentNodes;
    }

    /**
     * Depth-first backward walk along incoming transitions; it returns true once a node without
     * incoming transitions is reached, which stops the sibling loop at every level. Only nodes
     * with several incoming lines are recorded as visited, which is enough to break cycles through
     * merging nodes.
     */
    private boolean traceConcurrentNodeFrom(NodeDefinition node,
            Stack<NodeDefinition> concurrentNodes,
            List<NodeDefinition> haveVisited) {
        if (haveVisited.contains(node)) {
            return false;
        }
        if (this.isSplitNode(node) || this.isJoinNode(node)) {
            concurrentNodes.push(node);
        }
        List<LineTransition> transitions = node.getIncomingTransitions();
        // For a group start node the walk continues from the lines into its group node.
        if (node instanceof GroupStartNode) {
            transitions = ((GroupStartNode) node).getGroupNode().getIncomingTransitions();
        }
        if (transitions == null) {
            return true;
        }
        if (transitions.size() > 1) {
            haveVisited.add(node);
        }
        Iterator<LineTransition> iterator = transitions.iterator();
        while (iterator.hasNext()) {
            LineTransition transition = iterator.next();
            NodeDefinition source = transition.getSource();
            if (source != null && this.traceConcurrentNodeFrom(source,
                    concurrentNodes, haveVisited)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Discards stack entries up to and including this scope's first candidate join, compared by
     * identity, and returns the entry after it, the next concurrent node toward the destination;
     * null when the stack runs out.
     */
    private NodeDefinition traceNextConcurrentNode(
            SplitNodeHolder holder, Stack<NodeDefinition> concurrentNodes) {
        NodeDefinition joinNode = holder.getJoinNodes().get(0).joinNode;
        while (!concurrentNodes.empty()) {
            NodeDefinition node = concurrentNodes.pop();
            if (node == joinNode) {
                return concurrentNodes.empty() ? null
                        : concurrentNodes.pop();
            }
        }
        return null;
    }

    private SplitNodeHolder findConcurrentScope(NodeDefinition topSplit,
            NodeDefinition destination,
            ExecutionFinder executionFinder) {
        return this.findConcurrentScope(topSplit, destination, null,
                executionFinder);
    }

    /**
     * Builds the scope tree from the top split, then returns the closed scope holding the
     * destination, or the top scope when none holds it; findScopeContainDest throws if a scope it
     * checks is not closed.
     */
    private SplitNodeHolder findConcurrentScope(NodeDefinition topSplit,
            NodeDefinition destination,
            NodeDefinition source, ExecutionFinder executionFinder) {
        SplitNodeHolder scope = new SplitNodeHolder(topSplit, destination,
                source);
        scope.branchToSplit = executionFinder.findExecutionOnNode(topSplit);
        findJoinNode(topSplit.getOutgoingTransitions(), scope, executionFinder);
        SplitNodeHolder find = findScopeContainDest(scope);
        return find == null ? scope : find;
    }

    /**
     * Handles one node on a branch walk: tracks destination, source and the branch execution,
     * counts join arrivals, and decides whether to stop here or go on along the outgoing lines,
     * possibly under the parent or a new child holder.
     */
    private void findJoinNode(NodeDefinition node, SplitNodeHolder holder, ExecutionFinder executionFinder) {
        holder.checkDestNode(node);
        holder.checkSourceNode(node);
        boolean scopeComplete = false;
        // Only the first execution found along a branch is kept. At join nodes one is taken when
        // the destination is a join, or in source searches when the execution has a transition;
        // other searches take none there.
        if (holder.onScanning == null) {
            if (this.isJoinNode(node)) {
                if (this.isJoinNode(holder.destination)) {
                    holder.onScanning = executionFinder.findExecutionOnNode(node);
                } else if (holder.source != null) {
                    ExecutionWraper joinNodeExecution = (ExecutionWraper) executionFinder.findExecutionOnNode(node);
                    // 仅采用带有流转线的合并节点执行
                    if (joinNodeExecution != null
                            && joinNodeExecution.getTransition() != null) {
                        holder.onScanning = joinNodeExecution;
                    }
                }
            } else {
                holder.onScanning = executionFinder.findExecutionOnNode(node);
            }
        }
        // Three cases for a known join: an internal join is walked past; a completed nested scope
        // is walked past under its parent; otherwise the walk stops here and a later branch will
        // arrive.
        JoinNodeHolder find = holder.findJoinHolder(node);
        if (find != null) {
            if (!holder.updateJoinVisited(find)) {
                ;
            } else if ((scopeComplete = holder.complete())) {
                ;
            } else {
                return;
            }
        } else if (this.isJoinNode(node)) {
            holder.appendJoinNode(node);
            holder.currentJoinHolder = holder.findJoinHolder(node);
            if ((scopeComplete = holder.complete())) {
                ;
            } else {
                return;
            }
        } else if (holder.haveVisited(node)) {
            return;
        }

        List<LineTransition> transitions = node.getOutgoingTransitions();
        // Leaving a group end continues from the lines out of its group node.
        if (node instanceof GroupEndNode) {
            transitions = ((GroupEndNode) node).getGroupNode().getOutgoingTransitions();
        }
        if (transitions == null) {
            return;
        }

        // A completed scope hands the rest of the walk to its parent. A split opens a child holder
        // under the current holder, whose branches are then walked as that child's own scan;
        // branching and merging nodes are marked visited.
        SplitNodeHolder holderToUse = scopeComplete ? holder.parent : holder;
        if (this.isSplitNode(node)) {
            holderToUse = holder.createChildHolder(node);
        } else if (transitions.size() > 1) {
            holder.addVisitNode(node);
        } else if (node.getIncomingTransitions() != null
                && node.getIncomingTransitions().size() > 1) {
            holder.addVisitNode(node);
        }
        findJoinNode(transitions, holderToUse, executionFinder);
    }

    /**
     * On the first call for a holder each transition is one branch: after walking it, the
     * current-join marker and onScanning are reset, and the execution of the first branch that
     * held the destination is kept as branchToDest. Group nodes are entered at their initial node,
     * and group end nodes are replaced by their group node.
     */
    private void findJoinNode(List<LineTransition> transitions,
            SplitNodeHolder holder, ExecutionFinder executionFinder) {
        boolean scanning = holder.startScanning();
        Iterator<LineTransition> iterator = transitions.iterator();
        while (iterator.hasNext()) {
            LineTransition transition = iterator.next();
            Object destination = transition.getDestination();
            if (destination != null) {
                if (destination instanceof AbstractGroupNode) {
                    destination = ((AbstractGroupNode) destination).getInitial();
                }
                if (destination instanceof GroupEndNode) {
                    destination = ((GroupEndNode) destination).getGroupNode();
                }
                findJoinNode((NodeDefinition) destination, holder, executionFinder);
                if (scanning) {
                    if (holder.currentJoinHolder != null) {
                        holder.currentJoinHolder = null;
                    }
                    if (holder.containsDestNode && holder.branchToDest == null) {
                        holder.branchToDest = holder.onScanning;
                    }
                    holder.onScanning = null;
                }
            }
        }
    }

    /**
     * Checks closure on the fact holder of every scope visited, so an unclosed nested scope met
     * before the destination raises the exception. The destination flag and branch execution are
     * copied to the fact holder, which is what is returned. Children are searched depth-first;
     * null if none holds the destination.
     */
    private SplitNodeHolder findScopeContainDest(SplitNodeHolder scope) {
        SplitNodeHolder holder = scope.getFactHolder();
        if (!holder.isConcurrentScope()) {
            throw new ConcurrentNotClosedException(
                    "this holder is not closed scope");
        }
        if (scope.containsDestNode) {
            holder.containsDestNode = true;
            holder.branchToDest = scope.branchToDest;
            return holder;
        }
        Iterator<SplitNodeHolder> iterator = scope.children.iterator();
        while (iterator.hasNext()) {
            SplitNodeHolder child = iterator.next();
            SplitNodeHolder find = this.findScopeContainDest(child);
            if (find != null) {
                return find;
            }
        }
        return null;
    }

    @Override
    public boolean isSplitNode(NodeDefinition node) {
        return this.match(node, splitTypeSet);
    }

    @Override
    public boolean isJoinNode(NodeDefinition node) {
        return this.match(node, joinTypeSet);
    }

    public boolean isEndNode(NodeDefinition node) {
        return this.match(node, endTypeSet);
    }

    /**
     * A type is a join when its task description has the join mark, a split when it runs
     * automatically as a concurrent branch and is not a join, and an end when it has the end mark;
     * types without a description type are skipped, and each type lands in at most one set.
     */
    private void findConcurrentTypes() {
        NodeTypeManager typeManager = NodeTypeManager.getInstance();
        for (NodeType type : typeManager.getTypeList()) {
            if (type.getNodeDescType() == null) {
                continue;
            }
            INodeDesc desc = type.getNodeDescType().getTaskDesc();
            if (isJoinDesc(desc)) {
                joinTypeSet.add(type);
            } else if (isSplitDesc(desc)) {
                splitTypeSet.add(type);
            } else if (isEndDesc(desc)) {
                endTypeSet.add(type);
            }
        }
    }

    private boolean isJoinDesc(INodeDesc desc) {
        return "joinNodeDesc".equals(desc.getUniqueMark());
    }

    private boolean isSplitDesc(INodeDesc desc) {
        if (desc.isAutomaticRun() && desc.isBranch() && desc.isConcurrent()
                && !isJoinDesc(desc)) {
            return true;
        }
        return false;
    }

    private boolean isEndDesc(INodeDesc desc) {
        return "endNodeDesc".equals(desc.getUniqueMark());
    }

    /**
     * Matches by assignable class, so subclasses of a type's definition class match too; a null
     * node never matches.
     */
    private boolean match(NodeDefinition node, List<NodeType> types) {
        if (node != null) {
            Class<? extends NodeDefinition> clazz = node.getClass();
            Iterator<NodeType> iterator = types.iterator();
            while (iterator.hasNext()) {
                NodeType type = iterator.next();
                if (type.getDefClass().isAssignableFrom(clazz)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Fills the type sets, which every search depends on to classify nodes.
     */
    @Override
    public void afterContextLoaded() {
        this.findConcurrentTypes();
    }

    /**
     * Represents the destination as an active task execution inside its scope: the execution id
     * comes from the branch that reached the destination, and the parent is the scope.
     */
    private class DestinationNodeHolder implements TaskExecutionHolder {

        private SplitNodeHolder splitHolder;

        private DestinationNodeHolder(
                SplitNodeHolder splitHolder) {
            super();
            this.splitHolder = splitHolder;
        }

        @Override
        public String getExecutionId() {
            Execution execution = this.splitHolder.branchToDest;
            return execution == null ? null : execution.getFdId();
        }

        @Override
        public TaskExecutionHolder getFdParent() {
            return this.splitHolder.getFactHolder();
        }

        @Override
        public String getFdState() {
            return "active";
        }

        @Override
        public Activity getRelatedActivity() {
            return this.splitHolder.destination;
        }

        @Override
        public Task getTask() {
            return null;
        }

    }
}
