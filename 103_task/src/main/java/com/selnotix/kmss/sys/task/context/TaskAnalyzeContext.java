package com.selnotix.kmss.sys.task.context;

import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.task.model.SysTaskApprove;
import com.selnotix.kmss.sys.task.model.SysTaskMain;

import java.util.HashMap;

/**
 * Accumulates task statistics for one person, one task per process call; counters only grow,
 * through process or the setters.
 */
public class TaskAnalyzeContext {

	// 人员
	private SysOrgElement hbmOrgElement;

	// 总任务数
	private int taskCount=0;

	// 评价分数
	private int taskEvaluateScore=0;

	/**
	 * @return the taskEvaluateScore
	 */
	public int getTaskEvaluateScore() {
		// Never changed by process; only the setter fills it.
		return taskEvaluateScore;
	}

	/**
	 * @param taskEvaluateScore the taskEvaluateScore to set
	 */
	public void setTaskEvaluateScore(int taskEvaluateScore) {
		this.taskEvaluateScore = taskEvaluateScore;
	}

	// 按时完成
	private int taskComplementTrueCount=0;

	// 非按时完成
	private int taskComplementFalseCount=0;

	// 超时完成数
	private int taskComplementOverTime=0;

	// 评价数
	private int taskEvaluateCount=0;

	/**
	 * @return the taskEvaluateCount
	 */
	public int getTaskEvaluateCount() {
		return taskEvaluateCount;
	}

	/**
	 * @param taskEvaluateCount the taskEvaluateCount to set
	 */
	public void setTaskEvaluateCount(int taskEvaluateCount) {
		this.taskEvaluateCount = taskEvaluateCount;
	}

	// key=评价人ID value=评价数；key为"dpKey"时value为未评价的任务数
	private HashMap evaluateMap = new HashMap();

	/**
	 * Counts the given task at once, so this context starts with taskCount 1.
	 */
	public TaskAnalyzeContext(SysTaskMain sysTaskMain, String mode) {
		this.process(sysTaskMain);

	}

	/**
	 * Leaves every counter at 0 and the map empty until process is called.
	 */
	public TaskAnalyzeContext() {

	}

	/**
	 * @return the hbmOrgElement
	 */
	public SysOrgElement getHbmOrgElement() {
		return hbmOrgElement;
	}

	/**
	 * @param hbmOrgElement
	 *            the hbmOrgElement to set
	 */
	public void setHbmOrgElement(SysOrgElement hbmOrgElement) {
		this.hbmOrgElement = hbmOrgElement;
	}

	/**
	 * @return the taskCount
	 */
	public int getTaskCount() {
		return taskCount;
	}

	/**
	 * @param taskCount
	 *            the taskCount to set
	 */
	public void setTaskCount(int taskCount) {
		this.taskCount = taskCount;
	}

	/**
	 * @return the taskComplementTrueCount
	 */
	public int getTaskComplementTrueCount() {
		return taskComplementTrueCount;
	}

	/**
	 * @param taskComplementTrueCount
	 *            the taskComplementTrueCount to set
	 */
	public void setTaskComplementTrueCount(int taskComplementTrueCount) {
		this.taskComplementTrueCount = taskComplementTrueCount;
	}

	/**
	 * @return the taskComplementFalseCount
	 */
	public int getTaskComplementFalseCount() {
		return taskComplementFalseCount;
	}

	/**
	 * @param taskComplementFalseCount
	 *            the taskComplementFalseCount to set
	 */
	public void setTaskComplementFalseCount(int taskComplementFalseCount) {
		this.taskComplementFalseCount = taskComplementFalseCount;
	}

	/**
	 * @return the taskComplementOverTime
	 */
	public int getTaskComplementOverTime() {
		return taskComplementOverTime;
	}

	/**
	 * @param taskComplementOverTime
	 *            the taskComplementOverTime to set
	 */
	public void setTaskComplementOverTime(int taskComplementOverTime) {
		this.taskComplementOverTime = taskComplementOverTime;
	}

	/**
	 * @return the evaluateMap
	 */
	public HashMap getEvaluateMap() {
		// Hands out the live map, so a caller's changes carry into later process calls.
		return evaluateMap;
	}

	/**
	 * @param evaluateMap
	 *            the evaluateMap to set
	 */
	public void setEvaluateMap(HashMap evaluateMap) {
		this.evaluateMap = evaluateMap;
	}

	// 累加
	// *************************************************************************************************

	/**
	 * 总数累加
	 */
	private void addTaskCount(int count) {

		// Each process call adds exactly 1 here and 1 to either the on-time or the not-on-time
		// count, so for a fresh context the two always sum to taskCount.
		taskCount = taskCount + count;

	}

	/**
	 * 总数累加 完成(按时)
	 */
	private void addTaskComplementTrueCount(int count) {

		taskComplementTrueCount = taskComplementTrueCount + count;

	}

	/**
	 * 总数累加 未完成(没按时)
	 */
	private void addTaskComplementFalseCount(int count) {

		taskComplementFalseCount = taskComplementFalseCount + count;

	}

	/**
	 * 总数累加 超时数
	 */
	private void addTaskComplementOverTime(int count) {

		// Counted apart from on-time status: a task with status 6, progress 100 and fdPastDue 1
		// counts both as on-time and as overtime.
		taskComplementOverTime = taskComplementOverTime + count;

	}

	/**
	 * 总数累加 评价数
	 */
	private void addTaskEvaluateCount(int count) {

		taskEvaluateCount = taskEvaluateCount + count;

	}

	// 累加结束
	// ***************************************************************************************************

	// 开始分析。（一次只分析一个任务）

	/**
	 * 分析过程
	 * 
	 * @param sysTaskMain
	 */
	public void process(SysTaskMain sysTaskMain) {
		// 个人总任务
		this.addTaskCount(1);

		// 状态为3，或状态为6且进度为100，算是按时完成
		if (sysTaskMain.getFdStatus().equals("3")
				|| (sysTaskMain.getFdStatus().equals("6") && "100"
						.equals(sysTaskMain.getFdProgress()))) {
			// 按时完成
			this.addTaskComplementTrueCount(1);
		} else {
			// 非按时完成
			this.addTaskComplementFalseCount(1);
		}

		// 进度为100并且已过期，算是超时完成的任务
		if ("100".equals(sysTaskMain.getFdProgress())
				&& "1".equals(sysTaskMain.getFdPastDue())) {
			// 超时完成
			this.addTaskComplementOverTime(1);

		}

		// 评价数
		if (sysTaskMain.getSysTaskEvaluate() != null) {

			// 评价人key
			SysTaskApprove sysTaskApprove = sysTaskMain.getSysTaskEvaluate()
					.getSysTaskApprove();
			sysTaskApprove.getFdApprove();

			// 判断评价人是否存在
			if (evaluateMap.containsKey(sysTaskApprove.getFdId())) {
				// 评价数+1
				int temp = (Integer) evaluateMap.get(sysTaskApprove.getFdId());
				// Values must be Integer; anything else put in through setEvaluateMap fails this
				// cast. Example: tasks evaluated by A, A and none give {A:2, dpKey:1},
				// taskEvaluateCount 2, taskCount 3.
				temp = temp + 1;

				// 评价数 累加
				this.addTaskEvaluateCount(1);

				// 将评价数 重新加入
				evaluateMap.put(sysTaskApprove.getFdId(), temp);

			} else {
				// 设为1
				evaluateMap.put(sysTaskApprove.getFdId(), 1);
				// Evaluated tasks always add 1 here, so for a fresh context taskEvaluateCount
				// equals the sum of the per-evaluator values.
				this.addTaskEvaluateCount(1);
			}
		} else {
			// 这个任务没有被评价

			// key
			String keyString = "dpKey";

			// 判断是否已存在
			if (evaluateMap.containsKey(keyString)) {
				// 未评价数+1
				int temp = (Integer) evaluateMap.get(keyString);
				// dpKey shares the map with evaluator IDs, so an evaluator whose ID equals dpKey
				// would be merged with the unevaluated count.
				temp = temp + 1;
				// 将未评价数 重新加入
				evaluateMap.put(keyString, temp);

			} else {
				// 设为1
				evaluateMap.put(keyString, 1);
			}
		}

	}

}
