/*
 * Shared constants for index schemas: numeric codes for store, index and term-vector options,
 * reserved field names, field type names and a default index and type name.
 */
package com.selnotix.kmss.third.ftsearch.schema;

public interface IndexSchemaConstant {
    /**
     * Interface fields are implicitly static and final, so none of these values can be reassigned.
     */
    public static short STORE_NO = 0;

    public static short STORE_YES = 1;

    /**
     * The defaults reuse existing codes: storing defaults to 0 (no) and indexing to 1 (analyzed).
     */
    public static short STORE_DEFAULT = STORE_NO;

    public static short INDEX_NO = 0;

    public static short INDEX_ANALYZED = 1;

    public static short INDEX_NOT_ANALYZED = 2;

    public static short INDEX_NOT_ANALYZED_NO_NORMS = 3;

    public static short INDEX_ANALYZED_NO_NORMS = 4;

    public static short INDEX_DEFAULT = INDEX_ANALYZED;

    /**
     * Term-vector codes run from 0 to 4 in rising detail, ending with both positions and offsets.
     */
    public static short TERM_VECTOR_NO = 0;

    public static short TERM_VECTOR_YES = 1;

    public static short TERM_VECTOR_WITH_POSITIONS = 2;

    public static short TERM_VECTOR_WITH_OFFSETS = 3;

    public static short TERM_VECTOR_WITH_POSITIONS_OFFSETS = 4;

    /**
     * Reserved field names begin with an underscore.
     */
    public static String FieldName_Content = "_content";
    
    public static String FieldName_Hightlight = "_highlight";
    
    public static String FieldName_TotalHits = "_totalhits";
    
    public static String Extend_Symbol = "$";
    
    /**
     * Type names are lower-case strings compared as given.
     */
    public static String STRING = "string";

    public static String INTEGER = "integer";

    public static String FLOAT = "float";

    public static String DOUBLE = "double";

    public static String BYTE = "byte";

    public static String SHORT = "short";

    public static String LONG = "long";

    public static String DATE = "date";

    public static String BOOLEAN = "boolean";
    
    public static String BINARY = "binary";
    
    public static String LIST = "list";
    
    public static String OBJECT = "object";
    
    public static String INDEX = "yutong";
    
    public static String TYPE = "document";
}
