/*
 * Checks that a number tag's explicit validators are written out unchanged, with required
 * appended.
 */
package com.selnotix.kmss.web.taglib.xform.pc;

import static org.junit.Assert.assertEquals;

import com.selnotix.kmss.web.taglib.xform.NumberTag;

import org.junit.Test;
import org.springframework.mock.web.MockPageContext;

public class NumberPcRenderTest {

	@Test
	public void explicitValidatorsAreWrittenWhole() throws Exception {
		NumberTag tag = new NumberTag();
		tag.setFormat("money");
		tag.setValidators("min(1) max(100)");
		tag.setRequired(true);
		// With validators given, the money format adds none of its own; only required is added
		// after them.
		assertEquals("min(1) max(100) required",
				new NumberPcRender(new MockPageContext(), tag).acquireValidate());
	}
}
