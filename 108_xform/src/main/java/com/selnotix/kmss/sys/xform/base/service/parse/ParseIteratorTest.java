/*
 * Checks ParseIterator on one small document: a root iterator yields its tags in order and then
 * stops, a child iterator built from an element runs from its begin node to the matching close
 * tag, and the outer iterator resumes after it on the shared lexer.
 */
package com.selnotix.kmss.sys.xform.base.service.parse;

import junit.framework.TestCase;

import org.htmlparser.lexer.Lexer;

public class ParseIteratorTest extends TestCase {

    String html = "<html><body>html my user<br><input type='text'></body></html>";

    public void testIterator() throws Exception {
        Lexer lexer = new Lexer(html);
        ParseIterator it = new ParseIterator(lexer);
        ParseElement elem=null;

        // Repeated hasNext calls reuse the buffered node and consume nothing.
        assertTrue(it.hasNext());
        assertTrue(it.hasNext());        
        elem=it.nextTagNode();
        assertEquals("<HTML>", elem.toUpperCase());
        
        assertTrue(it.hasNext());
        elem=it.nextTagNode(); 
        assertEquals("<BODY>", elem.toUpperCase());
        
        assertTrue(it.hasNext());
        elem=it.nextTagNode();
        // The text run between BODY and BR is skipped by nextTagNode.
        assertEquals("<BR>", elem.toUpperCase());
        
        assertTrue(it.hasNext());
        elem=it.nextTagNode();
        assertEquals("<INPUT TYPE='TEXT'>", elem.toUpperCase());
        
        assertTrue(it.hasNext());
        elem=it.nextTagNode();
        assertEquals("</BODY>", elem.toUpperCase());
        
        assertTrue(it.hasNext());
        elem=it.nextTagNode();
        assertEquals("</HTML>", elem.toUpperCase());
        
        assertFalse(it.hasNext());
    }

    public void testSkip() throws Exception {
        Lexer lexer = new Lexer(html);
        ParseIterator it = new ParseIterator(lexer);
        ParseIterator oit=it;
        //<HTML>
        it.nextNode();
        ParseElement elem=it.nextNode();//<BODY>
        it=elem.newParseIterator();
        assertTrue(it.nextNode().isBegin());
        // Draining the BODY iterator stops at </BODY>, the node that brought its level to zero.
        elem=it.moveToEnd();
        assertEquals("</BODY>", elem.toUpperCase());
        assertTrue(elem.isEnd());
        assertFalse(it.hasNext());
        
        // The outer iterator continues with the node after the drained range.
        assertTrue(oit.hasNext());
        elem=oit.nextNode();
        assertEquals("</HTML>", elem.toUpperCase());        
        assertFalse(oit.hasNext());
    }
    
    public void testElementNewIter() throws Exception {
        System.out.println("-------------------testElementNewIter-----------------------");
        Lexer lexer = new Lexer(html);
        ParseIterator it = new ParseIterator(lexer);
        it.nextNode();
        ParseElement elem=it.nextNode();
        it=elem.newParseIterator();
        // Stacks further iterators on the same lexer, each begun on the element returned by the
        // previous one.
        elem=it.nextNode().newParseIterator().nextNode();
        elem=elem.newParseIterator().nextNode();
        ParseIterator last=elem.getIterator();
        elem=last.nextTagNode();
        assertEquals("<BR>", elem.toUpperCase());
        elem=last.moveToEnd();
        assertFalse(last.hasNext());
        // The outer BODY iterator is finished as well, because its listener saw the </body> read
        // through the innermost iterator.
        assertFalse(it.hasNext());
       
    }
}
