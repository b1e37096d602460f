/*
 * Bounded stack of strings that keeps a shared HashSet in step, dropping the oldest entry from
 * both when it is full.
 */
package com.selnotix.kmss.sys.ftsearch.index.swf;

import java.util.HashSet;
import java.util.Stack;

class SmallStack extends Stack {
    private int maxSize;
    private HashSet strings = null;

    public SmallStack (int maxSize, HashSet strings) {
        this.maxSize = maxSize;
        this.strings = strings;
    }

    @Override
	public Object push (Object o) {
        // The size is checked before the push, so with maxSize 3 the stack can reach four entries.
        if (size () > maxSize) {
            String val = (String) remove (0);
            strings.remove (val);
        }

        return super.push (o);
    }

	@Override
	public Object pop () {
        if (size () == 0) return null;

        return super.pop();
    }


}
