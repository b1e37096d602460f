package com.selnotix.kmss.test;

/**
 * Test code only: the category (JUnit's {@code @Category}) of a test class that sets what the program reads only when
 * it starts, so it starts the program in a test JVM of its own (pom.xml); the other classes share one started program
 * per test JVM.
 */
public interface OwnProgram {
}
