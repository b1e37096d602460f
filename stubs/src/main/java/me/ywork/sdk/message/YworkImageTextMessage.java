/*
 * Stand-in for the ywork SDK (not on Maven Central): only the members this project calls.
 */
package me.ywork.sdk.message;

import java.util.List;

public class YworkImageTextMessage extends YworkMessage {

	private List<YworkArticle> yworkArticles;

	public List<YworkArticle> getYworkArticles() {
		return yworkArticles;
	}

	public void setYworkArticles(List<YworkArticle> yworkArticles) {
		this.yworkArticles = yworkArticles;
	}
}
