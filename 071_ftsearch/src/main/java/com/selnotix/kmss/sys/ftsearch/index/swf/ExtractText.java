/*
 * Serves as the tag handler a Flash parser calls while reading a movie. Font tags store code
 * tables, text tags return a TextCollector recording glyph runs, edit fields add their initial
 * text, and action and button tags return an ActionCollector recording strings and URLs. Glyphs
 * are decoded only in getText, so a font defined after its text still resolves; read the getters
 * after parsing ends.
 */
package com.selnotix.kmss.sys.ftsearch.index.swf;

import com.anotherbigidea.flash.interfaces.SWFActions;
import com.anotherbigidea.flash.interfaces.SWFTagTypes;
import com.anotherbigidea.flash.interfaces.SWFText;
import com.anotherbigidea.flash.interfaces.SWFVectors;
import com.anotherbigidea.flash.structs.AlphaColor;
import com.anotherbigidea.flash.structs.Color;
import com.anotherbigidea.flash.structs.Matrix;
import com.anotherbigidea.flash.structs.Rect;
import com.anotherbigidea.flash.writers.SWFActionsImpl;
import com.anotherbigidea.flash.writers.SWFTagTypesImpl;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * Collects the readable text of a Flash movie while a TagParser reads it: static text (glyphs
 * turned back into characters through the fonts' code tables), the initial text of edit fields,
 * strings pushed by ActionScript, and the URLs the movie opens.
 */
public class ExtractText extends SWFTagTypesImpl {

	/** font id -> character code of each glyph */
	private final Map<Integer, int[]> fontCodes = new HashMap<Integer, int[]>();

	/** static text runs: font id and glyph indices, in reading order */
	private final List<Object[]> runs = new ArrayList<Object[]>();

	private final StringBuilder fieldText = new StringBuilder();

	/**
	 * Shared by every ActionCollector, so strings from all scripts, buttons and init actions run
	 * together.
	 */
	private final StringBuilder actionText = new StringBuilder();

	private final Set<String> urls = new LinkedHashSet<String>();

	public ExtractText() {
		super(null);
	}

	/** The movie's static text and edit field text. */
	public String getText() {
		StringBuilder sb = new StringBuilder();
		for (Object[] run : runs) {
			// run[0] is a boxed Integer and matches the map's keys by value; a font with no code
			// table gives null and the run adds only its space.
			int[] codes = fontCodes.get(run[0]);
			for (int glyph : (int[]) run[1]) {
				// Glyph indices outside the table are dropped: with a three-entry table, glyph 5
				// adds nothing.
				if (codes != null && glyph >= 0 && glyph < codes.length) {
					sb.append((char) codes[glyph]);
				}
			}
			// A space after each run keeps adjacent runs from joining into one word; the final
			// trim removes the last one.
			sb.append(' ');
		}
		sb.append(fieldText);
		return sb.toString().trim();
	}

	/** Strings used by the movie's scripts. */
	public String getActionText() {
		return actionText.toString().trim();
	}

	public String[] getUrls() {
		return urls.toArray(new String[urls.size()]);
	}

	@Override
	public void tagDefineFontInfo(int fontId, String fontName, int flags,
			int[] codes) throws IOException {
		fontCodes.put(fontId, codes);
	}

	@Override
	public void tagDefineFontInfo2(int fontId, String fontName, int flags,
			int[] codes, int languageCode) throws IOException {
		fontCodes.put(fontId, codes);
	}

	@Override
	public SWFVectors tagDefineFont2(int id, int flags, String name,
			int numGlyphs, int ascent, int descent, int leading, int[] codes,
			int[] advances, Rect[] bounds, int[] kernCodes1, int[] kernCodes2,
			int[] kernAdjustments) throws IOException {
		// Only the code table is kept; no receiver is returned for the glyph outlines.
		fontCodes.put(id, codes);
		return null;
	}

	@Override
	public SWFText tagDefineText(int id, Rect bounds, Matrix matrix)
			throws IOException {
		// A new collector per text tag; all of them append to the shared runs list, so runs stay
		// in movie order.
		return new TextCollector();
	}

	@Override
	public SWFText tagDefineText2(int id, Rect bounds, Matrix matrix)
			throws IOException {
		return new TextCollector();
	}

	@Override
	public void tagDefineTextField(int fieldId, String fieldName,
			String initialText, Rect boundary, int flags, AlphaColor textColor,
			int alignment, int fontId, int fontSize, int charLimit,
			int leftMargin, int rightMargin, int indentation, int lineSpacing)
			throws IOException {
		if (initialText != null && initialText.length() > 0) {
			fieldText.append(initialText).append(' ');
		}
	}

	@Override
	public SWFTagTypes tagDefineSprite(int id) throws IOException {
		// Returning this sends the tags inside a sprite into the same collections as top-level
		// tags.
		return this;
	}

	@Override
	public SWFActions tagDoAction() throws IOException {
		return new ActionCollector();
	}

	@Override
	public SWFActions tagDoInitAction(int spriteId) throws IOException {
		return new ActionCollector();
	}

	@Override
	public SWFActions tagDefineButton(int id, Vector buttonRecords)
			throws IOException {
		return new ActionCollector();
	}

	@Override
	public SWFActions tagDefineButton2(int id, boolean trackAsMenu,
			Vector buttonRecord2s) throws IOException {
		return new ActionCollector();
	}

	private class TextCollector implements SWFText {
		/**
		 * Stays -1 until a font record arrives; runs read before one look up no table.
		 */
		private int font = -1;

		public void font(int fontId, int textHeight) {
			font = fontId;
		}

		public void color(Color color) {
		}

		public void setX(int x) {
		}

		public void setY(int y) {
		}

		public void text(int[] glyphIndices, int[] glyphAdvances) {
			runs.add(new Object[] { Integer.valueOf(font), glyphIndices });
		}

		public void done() {
		}
	}

	private class ActionCollector extends SWFActionsImpl {
		@Override
		public void push(String value) throws IOException {
			// Null, empty and whitespace-only strings are skipped.
			if (value != null && value.trim().length() > 0) {
				actionText.append(value).append(' ');
			}
		}

		@Override
		public void lookupTable(String[] values) throws IOException {
			for (String v : values) {
				push(v);
			}
		}

		@Override
		public void getURL(String url, String target) throws IOException {
			if (url != null && url.length() > 0) {
				urls.add(url);
			}
		}
	}
}
