/*
 * Splits a string into rows of at most rowLength width units, counting each character in U+4E00 to
 * U+9FA5 as 2 and any other as 1, and wraps each row in head and end markers. The constructor does
 * all the work: getContentRows feeds each character to setChar, which fills cArray, tracks the row
 * width in num, appends each finished row to content and counts it in rowSize.
 */
package com.selnotix.kmss.km.collaborate.utils;

/**
 * 行列化处理类
 * 
 */

public class RowUtil {

	/**
	 * 行最大长度（汉字计为2）
	 */
	private int rowLength;

	/**
	 * 当前行已用长度
	 */
	private int num;

	/**
	 * 存储字符
	 */
	private char cArray[];

	/**
	 * Index of the next free slot in cArray for the current row; it resets to 0 whenever a row is
	 * flushed.
	 */
	private int cArrayLength = 0;

	/**
	 * Collects every marked row; destory sets it to null, after which getContent returns null.
	 */
	private StringBuffer content = new StringBuffer();

	/**
	 * 分割标记头
	 */
	private String splitHeadFlag;

	/**
	 * 分割标记尾
	 */
	private String splitEndFlag;

	/** 总共有多少行 **/
	private int rowSize = 0;

	/**
	 * 
	 * @param uuString
	 *            字符串
	 * @param rowLength
	 *            每行最大长度（汉字计为2）
	 * @param splitHeadFlag
	 *            分割标记头
	 * @param splitEndFlag
	 *            分割标记尾
	 */
	public RowUtil(String uuString, int rowLength, String splitHeadFlag,
			String splitEndFlag) {
		this.rowLength = rowLength;
		this.num = 0;
		// Each character adds at least 1 to num, so rowLength slots hold a full row; a rowLength
		// of 0 makes the first write fail.
		this.cArray = new char[this.rowLength];
		this.splitHeadFlag = splitHeadFlag;
		this.splitEndFlag = splitEndFlag;
		getContentRows(uuString);
	}

	/**
	 * 默认分号为头和尾的标记
	 * 
	 * @param uuString
	 *            字符串
	 * @param rowLength
	 *            每行最大长度（汉字计为2）
	 */
	public RowUtil(String uuString, int rowLength) {
		this(uuString, rowLength, ";", ";");
	}

	/**
	 * 默认splitFlag为头和尾的标记
	 * 
	 * @param uuString
	 *            字符串
	 * @param rowLength
	 *            每行最大长度（汉字计为2）
	 * @param splitFlag
	 *            splitFlag为头和尾的标记
	 */
	public RowUtil(String uuString, int rowLength, String splitFlag) {
		this(uuString, rowLength, splitFlag, splitFlag);
	}

	/**
	 * 获取已经处理后的数据
	 * 
	 * @return 处理后的数据
	 */
	public StringBuffer getContent() {
		return content;
	}

	/**
	 * 获取行数
	 * 
	 */
	public int getRowSize() {
		return rowSize;
	}

	/**
	 * 把单个字符存入行中
	 * 
	 * @param c
	 *            字符
	 * @param end
	 *            结束标记
	 */
	private void setChar(char c, int end) {
		try {
			Character cObject = new Character(c);
			if (this.cArray[this.cArrayLength] != 0) {
				this.cArrayLength = this.cArrayLength + 1;
				this.cArray[this.cArrayLength] = c;

				if (cObject.toString().matches("[\u4E00-\u9FA5]")) {
					this.num = this.num + 2;
				} else {
					this.num = this.num + 1;
				}
				this.cArrayLength = this.cArrayLength + 1;
			} else {
				this.cArray[this.cArrayLength] = c;
				if (cObject.toString().matches("[\u4E00-\u9FA5]")) {
					this.num = this.num + 2;
				} else {
					this.num = this.num + 1;
				}
				this.cArrayLength = this.cArrayLength + 1;
			}
			// A row is flushed when its width reaches rowLength or its character count equals end.
			// With rowLength 4 and input a, b, then a CJK character, the widths run 1, 2, 4, and 4
			// > 3 flushes a three-character row.
			if (this.num > this.rowLength - 1 || this.cArrayLength == end) {
				content.append(this.splitHeadFlag);
				// 去掉数组中未填充的空字符
				content.append(String.valueOf(this.cArray).replaceAll("[\0]",
						""));
				content.append(this.splitEndFlag);
				this.num = 0;
				this.cArrayLength = 0;
				cArray = new char[this.rowLength];
				this.rowSize++;
			}
		} catch (ArrayIndexOutOfBoundsException e) {
			// An index overflow in the row buffer is rethrown as a new exception carrying this
			// fixed message.
			throw new ArrayIndexOutOfBoundsException("数组下标不能大于0小于等于10");
		}
	}

	/**
	 * 销毁变量
	 * 
	 */
	public void destory() {
		this.cArray = null;
		this.content = null;
	}

	/**
	 * 获取内容的行
	 * 
	 * @param uuString
	 *            字符串
	 */
	private void getContentRows(String uuString) {
		char uuCharArray[] = uuString.toCharArray();
		// end is the total input length, which setChar compares with the per-row character count;
		// the last partly filled row is written after the loop.
		for (char c : uuString.toCharArray()) {
			this.setChar(c, uuCharArray.length);
		}
		// 输出最后未满的一行
		if (this.cArrayLength > 0) {
			content.append(this.splitHeadFlag);
			content.append(String.valueOf(this.cArray).replaceAll("[\0]",
					""));
			content.append(this.splitEndFlag);
			this.num = 0;
			this.cArrayLength = 0;
			cArray = new char[this.rowLength];
			this.rowSize++;
		}

	}

	/**
	 * Demo with a width of 38 and paragraph tags; the resulting string is built and then
	 * discarded.
	 */
	public static void main(String[] args) {
		String uuString = "\u4e001\u4e8c2\u4e093\u56db4\u4e945";
		RowUtil rowUtil = new RowUtil(uuString, 38, "<p>", "</p>");
		rowUtil.getContent().toString();
	}
}
