/*
 * Stand-in for the ywork SDK (not on Maven Central): only the members this project calls.
 */
package me.ywork.sdk.message;

public enum YworkMessageType {
	Text, Image, ImageText
}
