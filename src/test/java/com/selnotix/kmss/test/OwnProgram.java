package com.selnotix.kmss.test;

/**
 * Test code only: the category (JUnit's {@code @Category}) of a test class that runs in a test JVM of its own
 * (pom.xml): it sets what the program reads only when it starts, leaves the program in a state the next class cannot
 * work in, or builds a session factory of its own. The other classes share one started program per test JVM.
 */
public interface OwnProgram {
}
