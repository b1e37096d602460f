package com.selnotix.kmss.util.poi;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.util.CellRangeAddress;

/**
 * Merges a region of a sheet; a region of a single cell is left alone, since it cannot be
 * merged.
 */
public class SheetAddMergedRegionUtils {

	public static int addMergedRegion(Sheet sheet, CellRangeAddress region) {
		if (region.getNumberOfCells() < 2) {
			return -1;
		}
		return sheet.addMergedRegion(region);
	}
}
