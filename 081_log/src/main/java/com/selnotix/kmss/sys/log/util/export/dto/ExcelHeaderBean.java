package com.selnotix.kmss.sys.log.util.export.dto;

/**
 * One column of an exported sheet: its title and width (in 1/256 of a character; 0 keeps the
 * sheet's default width).
 */
public class ExcelHeaderBean {

	private String name;

	private int width;

	public ExcelHeaderBean(String name) {
		this(name, 0);
	}

	public ExcelHeaderBean(String name, int width) {
		this.name = name;
		this.width = width;
	}

	public String getName() {
		return name;
	}

	public int getWidth() {
		return width;
	}
}
