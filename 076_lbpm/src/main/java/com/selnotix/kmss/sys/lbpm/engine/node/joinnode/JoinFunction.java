/*
 * Static helpers that join-condition scripts call to inspect branches. The current JoinFinder is
 * read from a thread-local, so it must be set on the same thread before the script runs; when it
 * is unset, every public getter returns false or 0. All counts are returned as double.
 */
package com.selnotix.kmss.sys.lbpm.engine.node.joinnode;

import com.selnotix.kmss.sys.lbpm.engine.builder.LineTransition;
import com.selnotix.kmss.sys.lbpm.engine.builder.NodeDefinition;
import com.selnotix.kmss.sys.lbpm.pvm.execution.Execution;
import com.selnotix.kmss.util.StringUtil;

import java.util.Iterator;
import java.util.List;

/**
 * 如果分支归并节点存在条件脚本, 则此类将提供脚本中使用的参数
 */
public class JoinFunction {

	/**
	 * One finder per thread; this class only reads it and never sets or clears it.
	 */
	public static final ThreadLocal<JoinFinder> finderLocal = new ThreadLocal<JoinFinder>();

	/**
	 * 指定的并发分支流是否已经结束
	 * // ${child.nodeName1#1L}.isEndedBranch('line3.zb330')
	 * 
	 */
	public static boolean isEndedBranch(String name) {
		JoinFinder finder = finderLocal.get();
		if (finder == null) {
			return false;
		}
		// 已经结束分支
		Iterator<Execution> iter = finder.getArrivedExecutions().iterator();
		while (iter.hasNext()) {
			Execution execution = iter.next();
			String eName = execution.getFdName();
			if (eName.equals(name)) { // 终点节点名称比较(如:line3.zb330)
				return true;
			} else if (eName.contains("L")) { // 分支名称包含L
				NodeDefinition splitNode = finder.getSplitNode();
				if (splitNode == null) {
					continue;
				}
				List<LineTransition> lineTransitions = splitNode.getOutgoingTransitions();
                for (LineTransition lineTransition : lineTransitions) {
                    // Unnamed lines are skipped; for example, line "L1" named "zb25" gives
                    // "L1.zb25", and if it ends at node "N2" named "p2", an arrived execution
                    // named "L1.zb25" makes isEndedBranch("N2.p2") return true.
                    if (StringUtil.isNotNull(lineTransition.getName())) {// 有名字的
                        // 组装如:line1.zb100形式， eg:begin->p1:92.zb22 w_0.p1
                        // l1.zb25_0.p2_0
                        String eColName = lineTransition.getId() + "." + lineTransition.getName();
                        if (eColName.equals(eName)) {
                            NodeDefinition endNode = lineTransition.getDestination();
                            String ename = endNode.getId() + "." + endNode.getName();
                            if (ename.equals(name)) {
                                return true;
                            }
                        }
                    }
                }
			}
		}
		return false;
	}

	/**
	 * 已经完成的运行分支数
	 */
	public static double getEndedBranchSize() {
		JoinFinder finder = finderLocal.get();
		if (finder == null) {
			return 0f;
		}
		// The int count is widened to double.
		return finder.getArrivedExecutions().size();
	}

	/**
	 * 实际运行分支数
	 * 初始流程分支数+被撤销动态增加分支数
	 * 已完成分支数+当前运行分支
	 */
	public static double getStartedBranchSize() {
		JoinFinder finder = finderLocal.get();
		if (finder == null) {
			return 0f;
		}
		// A stored count always wins; -1 means none is stored, and then pending plus arrived is
		// used, so 2 still to arrive and 1 arrived gives 3.
		int size = getStartedBranchSize(finder);
		if(size!=-1){
			return size;
		}
		return getActiveSize(finder)
				+ finder.getArrivedExecutions().size();
	}

	/**
	 * 设置的运行分支数
	 */
	private static int getStartedBranchSize(JoinFinder finder) {
		// With no split node the finder's required visit count is returned directly, so the
		// pending-plus-arrived fallback applies only when a split node exists but has no stored
		// count.
		NodeDefinition lastSplitNode = finder.getSplitNode();
		if (lastSplitNode != null) {
			String key = lastSplitNode.getId() + "#" + "startedBranchSize";
			String size = finder.getContext().getProcessParameters().getInstanceParamValue(finder.getContext().getProcessInstance(), key);
			// Integer.valueOf throws NumberFormatException if the stored text is not an integer.
			return StringUtil.isNull(size)?-1:Integer.valueOf(size);
		} else {
			//获取默认实际分支数
			return finder.getEnoughVisitCount();
		}
	}

	/**
	 * 将要到达的分支数
	 */
	private static int getActiveSize(JoinFinder finder) {
		return finder.getToArriveExecutions().size();
	}

	/**
	 * 仍然活动运行分支数
	 */
	public static double getActiveBranchSize() {
		JoinFinder finder = finderLocal.get();
		if (finder == null) {
			return 0f;
		}
		// Counts only branches still to arrive; arrived branches are counted by getEndedBranchSize
		// instead.
		return getActiveSize(finder);
	}

}
