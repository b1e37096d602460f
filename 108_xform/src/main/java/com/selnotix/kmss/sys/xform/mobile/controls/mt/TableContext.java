/*
 * Holds the cells of one table row while it is being read and turns them, at each tr end, into
 * rows suited to a narrow mobile layout. Callers add finished cells to the list from getCells and
 * then call trEnd, which drops empty rows, pairs ordinary cells two per row, and puts single cells
 * and cells spanning several rows on rows of their own. Finished rows accumulate in rows across
 * the whole table, and the template reads them together with tbClassName.
 */
package com.selnotix.kmss.sys.xform.mobile.controls.mt;

import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 移动表格上下文
 */
public class TableContext {
	/**
	 * rowSpan and collSpan start at 1, so a td without span attributes counts as a plain single
	 * cell.
	 */
	public static class Cell {
		private int rowSpan = 1;
		private int collSpan = 1;
		private String html;
		private boolean multiControl = false;

		public String getColumns() {
			return columns;
		}

		public void setColumns(String columns) {
			this.columns = columns;
		}

		public String getRows() {
			return rows;
		}

		public void setRows(String rows) {
			this.rows = rows;
		}

		private List<Integer> column = new ArrayList<Integer>();
		private List<Integer> row = new ArrayList<Integer>();

		private String columns;
		private String rows;

		private List<TableContext.Cell> member = new ArrayList<TableContext.Cell>();

		public List<Integer> getColumn() {
			return column;
		}

		public void setColumn(List<Integer> column) {
			this.column = column;
		}

		public List<Integer> getRow() {
			return row;
		}

		public void setRow(List<Integer> row) {
			this.row = row;
		}

		public List<TableContext.Cell> getMember() {
			return member;
		}

		public void setMember(List<TableContext.Cell> member) {
			this.member = member;
		}

		public boolean isMultiControl() {
			return multiControl;
		}

		public void setMultiControl(boolean multiControl) {
			this.multiControl = multiControl;
		}

		/**
		 * A cell whose html was never set counts as empty, as does one whose html
		 * StringUtil.isNull treats as empty.
		 */
		public boolean isEmpty() {
			return StringUtil.isNull(html);
		}

		public int getRowSpan() {
			return rowSpan;
		}

		public void setRowSpan(int rowSpan) {
			this.rowSpan = rowSpan;
		}

		public int getCollSpan() {
			return collSpan;
		}

		public void setCollSpan(int collSpan) {
			this.collSpan = collSpan;
		}

		public String getHtml() {
			return html;
		}

		public void setHtml(String html) {
			this.html = html;
		}

		// 转换为行单元格
		private boolean rowCell = false;

		public boolean isRowCell() {
			return rowCell;
		}

		public void setRowCell(boolean rowCell) {
			this.rowCell = rowCell;
		}

		// 存在补全单元格，如果没有，需要加上
		private boolean paddingCell = true;

		public boolean isPaddingCell() {
			return paddingCell;
		}

		public void setPaddingCell(boolean paddingCell) {
			this.paddingCell = paddingCell;
		}
	}

	/**
	 * Pending cells of the current tr; trEnd clears this list on every call.
	 */
	private final List<Cell> cells = new ArrayList<Cell>();

	/**
	 * Finished rows for the whole table; trEnd only ever appends.
	 */
	private final List<List<Cell>> rows = new ArrayList<List<Cell>>();

	public List<Cell> getCells() {
		return cells;
	}

	/**
	 * 表格是行布局
	 */
	public List<List<Cell>> getRows() {
		return rows;
	}

	// class的样式前缀
	private String tbClassName;

	/**
	 * 是否所有的单元格都是空
	 * 
	 * @return
	 */
	private boolean isAllEmptyCell() {
		for (Cell cell : cells) {
			if (!cell.isEmpty()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 一行数据
	 */
	public void trEnd() {
		// 忽略空行
		if (cells.isEmpty() || isAllEmptyCell()) {
			cells.clear();
			return;
		}
		List<Cell> row = new ArrayList<Cell>();
		int rowSize = rows.size();
		// A row with a single cell becomes one row cell, whatever its span.
		if (cells.size() == 1) {
			Cell cell = cells.get(0);
			cell.setRowCell(true);
			cell.setRows(String.valueOf(rowSize));
			row.add(cell);
			rows.add(row);
			cells.clear();
			return;
		}
		int count = 0; // 行内计数
		int empty = 0; // 行内已放置的空单元格数量
		Iterator<Cell> it = cells.iterator();
		while (it.hasNext()) {
			rowSize = rows.size();

			Cell cell = it.next();
			// Each cell records how many rows were finished when it was reached, as its row index.
			cell.setRows(String.valueOf(rowSize));
			count++;
			if (cell.isEmpty()) {
				empty++;
			}
			// 遇到rowSpan，需要保证单元格的独立性，所以需要另开一行放置
			if (cell.getRowSpan() > 1 && !row.isEmpty()) {
				// 独自占位的形式
				if (row.size() == 1) {
					// A lone cell already waiting is closed off as its own row cell before the
					// spanning cell starts a new row.
					row.get(0).setRowCell(true);
				}
				rows.add(row);
				row = new ArrayList<Cell>();
				// 把当前的cell放到新行当中
				row.add(cell);
			} else {
				row.add(cell);
			}
			// Example with cells A, B (rowspan 2), C: A waits, B pushes [A] out, then [B] is added
			// alone, and C later becomes [C].
			if (cell.getRowSpan() > 1) { // 跨行的单元格直接成为行单元格
				cell.setRowCell(true);
				rows.add(row);
				row = new ArrayList<Cell>();
				count = 0;
				empty = 0;
				continue;
			}
			// Example with A, B, C all non-empty: [A,B] is added here and C is handled by the
			// last-cell check below, giving [[A,B],[C]].
			if (count == 2) { // 每两个单元格组成一行
				if (empty < 2) { // 如果为两个空框，不需要保存
					rows.add(row);
				}
				row = new ArrayList<Cell>();
				count = 0;
				empty = 0;
			}
			// 如果只剩一个了，并且不为空，则置为独自占行的行单元格
			if (count == 1 && !it.hasNext() && !cell.isEmpty()) {
				// A last odd cell that is empty is not added, so it disappears from the output.
				cell.setRowCell(true);
				rows.add(row);
			}
		}
		// Clearing here keeps cells from one tr out of the next.
		cells.clear();
	}


	public String getTbClassName() {
		return tbClassName;
	}

	public void setTbClassName(String tbClassName) {
		this.tbClassName = tbClassName;
	}

}
