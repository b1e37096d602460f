/*
 * Orders CompareFile entries by target path ignoring case, by action code or by result code,
 * chosen by the type given to the constructor; an unknown type makes every pair compare equal.
 */
package com.selnotix.kmss.plugin.model;

import java.io.Serializable;
import java.util.Comparator;

/**
 * 待比较文件排序
 * 
 */
public class CompareFileSorter implements Comparator<CompareFile>, Serializable {

	private static final long serialVersionUID = -2949245500856344351L;

	public CompareFileSorter(int type) {
		this.type = type;
	}

	public static final int TYPE_PATH = 1;

	public static final int TYPE_ACTION = 2;

	public static final int TYPE_RESULT = 3;

	private int type;

	@Override
	public int compare(CompareFile o1, CompareFile o2) {
		switch (type) {
		case TYPE_PATH:
			return o1.getTargetPath().toLowerCase().compareTo(o2.getTargetPath().toLowerCase());
		case TYPE_ACTION:
			// Subtraction cannot overflow because the codes are small.
			return o1.getAction() - o2.getAction();
		case TYPE_RESULT:
			return o1.getResult() - o2.getResult();
		}
		return 0;
	}

}
