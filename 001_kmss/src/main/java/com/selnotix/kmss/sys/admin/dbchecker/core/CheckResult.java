/*
 * One finding from a schema check, carrying a severity level, a module name, a table, a message,
 * an optional repair and a priority. Each result is identified by a generated fdId, and equality
 * and hashing use that id alone, so two results with identical content but different ids stay
 * distinct in sets and maps.
 */
package com.selnotix.kmss.sys.admin.dbchecker.core;

import com.selnotix.kmss.util.IDGenerator;

import java.io.Serializable;

public class CheckResult implements Serializable {
	private String fdId;
    public String getFdId() {
		return fdId;
	}

	public void setFdId(String fdId) {
		this.fdId = fdId;
	}

	public CheckResult() {
		// Every new result gets a fresh id here, so equals separates results even when all their
		// other fields match.
		this.fdId = IDGenerator.generateID();
	}

    /**
     * A result counts as INFO until a checker sets another level.
     */
    private LevelType fdLevelType = LevelType.INFO;

    private String fdModuleName;

    private String fdTable;

    private String fdResult;

    private ResultRepair resultRepair;

    private Integer fdPriority;

    public LevelType getFdLevelType() {
        return fdLevelType;
    }

    public void setFdLevelType(LevelType fdLevelType) {
        this.fdLevelType = fdLevelType;
    }

    public String getFdModuleName() {
        return fdModuleName;
    }

    public void setFdModuleName(String fdModuleName) {
        this.fdModuleName = fdModuleName;
    }

    public String getFdTable() {
        return fdTable;
    }

    public void setFdTable(String fdTable) {
        this.fdTable = fdTable;
    }

    public String getFdResult() {
        return fdResult;
    }

    public void setFdResult(String fdResult) {
        this.fdResult = fdResult;
    }

    public ResultRepair getResultRepair() {
        return resultRepair;
    }

    public void setResultRepair(ResultRepair resultRepair) {
        this.resultRepair = resultRepair;
    }

    public Integer getFdPriority() {
        return fdPriority;
    }

    public void setFdPriority(Integer fdPriority) {
        this.fdPriority = fdPriority;
    }

    /**
     * The hash depends only on fdId, matching equals; calling setFdId on a result already held in
     * a HashSet or HashMap would leave it filed under its old hash.
     */
    @Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((fdId == null) ? 0 : fdId.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		CheckResult other = (CheckResult) obj;
		if (fdId == null) {
			if (other.fdId != null)
				return false;
		} else if (!fdId.equals(other.fdId))
			return false;
		return true;
	}
}
