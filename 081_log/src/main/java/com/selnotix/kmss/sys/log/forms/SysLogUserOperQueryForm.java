/*
 * Extends the user operation log form with search criteria: a creation-time range, a report-time
 * range, a list of user grades and an exclusive flag. The constructor removes the record identity
 * that the parent constructor assigns.
 */
package com.selnotix.kmss.sys.log.forms;

import java.util.Date;
import java.util.List;

/**
 * 用户操作日志查询 Form
 */
public class SysLogUserOperQueryForm extends SysLogUserOperForm {

	private static final long serialVersionUID = 1L;


	private Date createTimeBegin;
	private Date createTimeEnd;

	/**
	 * getter method
	 * @return the createTimeBegin
	 */
	public Date getCreateTimeBegin() {
		return createTimeBegin;
	}

	/**
	 * setter method
	 * @param createTimeBegin the createTimeBegin to set
	 */
	public void setCreateTimeBegin(Date createTimeBegin) {
		this.createTimeBegin = createTimeBegin;
	}
	/**
	 * getter method
	 * @return the createTimeEnd
	 */
	public Date getCreateTimeEnd() {
		return createTimeEnd;
	}

	/**
	 * setter method
	 * @param createTimeEnd the createTimeEnd to set
	 */
	public void setCreateTimeEnd(Date createTimeEnd) {
		this.createTimeEnd = createTimeEnd;
	}


    /**
     * 发起时间-开始时间
     */
    private Date reportTimeBegin;

    /**
     * 发起时间-结束时间
     */
    private Date reportTimeEnd;

    public Date getReportTimeBegin() {
        return reportTimeBegin;
    }

    public void setReportTimeBegin(Date reportTimeBegin) {
        this.reportTimeBegin = reportTimeBegin;
    }

    public Date getReportTimeEnd() {
        return reportTimeEnd;
    }

    public void setReportTimeEnd(Date reportTimeEnd) {
        this.reportTimeEnd = reportTimeEnd;
    }


    private List<Integer> userGrades;

    public List<Integer> getUserGrades() {
        return userGrades;
    }

    public void setUserGrades(List<Integer> userGrades) {
        this.userGrades = userGrades;
    }

    private Boolean exclusive;

	public Boolean getExclusive() {
		return exclusive;
	}

	public void setExclusive(Boolean exclusive) {
		this.exclusive = exclusive;
	}

	public SysLogUserOperQueryForm() {
        super();
        // Clears the ID and creation time that the parent constructor just set, so a new query
        // form carries neither. fdCreateDate, which the parent also set, keeps its millisecond
        // value.
        setFdId(null);
        setFdCreateTime(null);
    }
}
