package com.selnotix.kmss.sys.log.util.ua;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Browsers told apart by the user agent. The top-level browsers (the custom ones of the browser
 * compatibility setting) are tried first, then the built-in ones in their order: the agents of
 * Edge and Opera also name Chrome, and Chrome's names Safari.
 */
public class Browser {

	private static final Log logger = LogFactory.getLog(Browser.class);

	private static final String VERSION = "(\\d+(?:\\.\\d+)*)";

	public static final Browser EDGE = new Browser("Microsoft Edge",
			"edg(?:e|a|ios)?/" + VERSION, "edg/", "edge/", "edga/", "edgios/");

	public static final Browser OPERA = new Browser("Opera",
			"(?:opr/|version/|opera[ /])" + VERSION, "opr/", "opera");

	/**
	 * IE 11 no longer says MSIE, only Trident and rv:11.0.
	 */
	public static final Browser IE = new Browser("Internet Explorer",
			"(?:msie |rv:)(\\d+(?:\\.\\d+)?)", "msie ", "trident/");

	public static final Browser FIREFOX = new Browser("Firefox",
			"firefox/" + VERSION, "firefox/");

	public static final Browser CHROME = new Browser("Chrome",
			"(?:chrome|crios)/" + VERSION, "chrome/", "crios/");

	public static final Browser SAFARI = new Browser("Safari",
			"version/" + VERSION, "safari/");

	public static final Browser UNKNOWN = new Browser("Unknown", null);

	private static final List<Browser> BUILT_IN = Collections
			.unmodifiableList(java.util.Arrays.asList(EDGE, OPERA, IE, FIREFOX,
					CHROME, SAFARI));

	private static volatile List<Browser> topLevelBrowsers = Collections
			.emptyList();

	private final String name;

	/**
	 * Lower-case words of which one must be in the agent.
	 */
	private final String[] aliases;

	private final VersionFetcher versionFetcher;

	private Browser(String name, String versionPattern, String... aliases) {
		this.name = name;
		this.aliases = aliases;
		this.versionFetcher = versionPattern == null ? null
				: new PatternVersionFetcher(versionPattern);
	}

	public String getName() {
		return name;
	}

	/**
	 * Replaces the top-level browsers by the custom ones of the setting: entries separated by
	 * ";", each a URL-encoded JSON object whose "name" the agent must hold (in any case). A blank
	 * setting leaves none; an entry that cannot be read is skipped.
	 */
	public static void resetTopLevelBrowsers(String customBrowser) {
		List<Browser> browsers = new ArrayList<Browser>();
		if (customBrowser != null && customBrowser.trim().length() > 0) {
			for (String entry : customBrowser.split(";")) {
				if (entry.trim().length() == 0) {
					continue;
				}
				try {
					String name = JSONObject
							.fromObject(URLDecoder.decode(entry, "UTF-8"))
							.getString("name");
					if (name != null && name.trim().length() > 0) {
						String word = name.trim().toLowerCase();
						browsers.add(new Browser(name.trim(),
								Pattern.quote(word) + "[/ ]" + VERSION, word));
					}
				} catch (Exception e) {
					logger.warn("Custom browser ignored: " + entry, e);
				}
			}
		}
		topLevelBrowsers = Collections.unmodifiableList(browsers);
	}

	/**
	 * The first browser, top-level ones first, whose words the lower-case agent holds; UNKNOWN
	 * when none does.
	 */
	static Browser parse(String agent) {
		Browser browser = find(topLevelBrowsers, agent);
		if (browser == null) {
			browser = find(BUILT_IN, agent);
		}
		return browser == null ? UNKNOWN : browser;
	}

	private static Browser find(List<Browser> browsers, String agent) {
		for (Browser browser : browsers) {
			for (String alias : browser.aliases) {
				if (agent.contains(alias)) {
					return browser;
				}
			}
		}
		return null;
	}

	/**
	 * The version the lower-case agent gives for this browser, or null.
	 */
	Version getVersion(String agent) {
		return versionFetcher == null ? null : versionFetcher.version(agent);
	}

	private static class PatternVersionFetcher implements VersionFetcher {

		private final Pattern pattern;

		PatternVersionFetcher(String regex) {
			this.pattern = Pattern.compile(regex);
		}

		@Override
		public Version version(String pWordsAfterUA) {
			Matcher m = pattern.matcher(pWordsAfterUA);
			return m.find() ? new Version(m.group(1)) : null;
		}
	}
}
