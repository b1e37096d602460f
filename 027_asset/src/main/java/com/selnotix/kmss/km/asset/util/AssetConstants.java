/*
 * Holds the status codes of an asset apply task as strings, compared against the task's stored
 * fdStatus.
 */
package com.selnotix.kmss.km.asset.util;

public interface AssetConstants {
	public static enum ApplyTaskStatusEnums {
		unstarted("1"),// 未开始
		starting("2"),// 进行中
		started("3");// 已完成
		private String value;

		private ApplyTaskStatusEnums(String value) {
			this.value = value;
		}

		public String value() {
			return this.value;
		}
	}
}
