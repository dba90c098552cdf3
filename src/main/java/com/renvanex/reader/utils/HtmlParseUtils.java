/*
 * Uses Jsoup to pull the src attribute of the first source element inside the first video element
 * of an HTML string.
 */
package com.renvanex.reader.utils;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class HtmlParseUtils {

	public static String parseVideoFromHtmlString(String html) {
		if(html == null) {
			return null;
		}
		ELog.d("HtmlParseHelper orignal html:" + html);
		String result = null;
		Elements videoElements = Jsoup.parse(html).getElementsByTag("video");
		if(videoElements.size() > 0) {
			Element videoElement = videoElements.get(0);
			Elements sourceElements = videoElement.getElementsByTag("source");
			if(sourceElements.size() > 0) {
				Element sourceElement = sourceElements.get(0);
				result = sourceElement.attr("src");
				ELog.d("HtmlParseHelper/result:" + result);
			}
		}
		// Null when the input is null or when no video element containing a source is found.
		return result;
	}
}
