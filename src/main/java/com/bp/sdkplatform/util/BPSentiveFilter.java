/*
 * Lazily created singleton that loads a word list from BPDBUtil once and compiles it as one
 * regular expression. filterSentiveWords replaces every whole match with a single "*", so with the
 * pattern "ab|cd" the text "abxcd" becomes "*x*".
 */
package com.bp.sdkplatform.util;

import com.bp.sdkplatform.db.BPDBUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 脏字过滤器，将脏字替换成*
 *
 */
public class BPSentiveFilter {

	private BPDBUtil dbUtil = null;

	private static BPSentiveFilter sentiveFilter = null;

	private static Pattern pattern = null;

	private BPSentiveFilter() {

		dbUtil = BPDBUtil.getInstance();
		String sentiveWords = dbUtil.getSentiveContent();
		if (sentiveWords != null) {
			// 加载词库到内存
			initPatternDynamic(sentiveWords);
		}

	}

	public static BPSentiveFilter getInstance() {
		if (sentiveFilter == null) {
			sentiveFilter = new BPSentiveFilter();
		}
		return sentiveFilter;
	}

	/**
	 * 以动态模式构造正则模式
	 */
	private void initPatternDynamic(String words) {

		// The pattern is static and compiled only once, so a later instance never reloads the word
		// list.
		if (pattern == null) {

			pattern = Pattern.compile(words);
		}

	}

	/**
	 * 过滤词
	 * 
	 * @param str
	 * @return
	 */
	public String filterSentiveWords(String str) {

		Matcher matcher = null;

		String temp=str;
		try {
			if (pattern != null) {
				matcher = pattern.matcher(temp

				);
				// If this throws, the input is returned unchanged.
				temp = matcher.replaceAll("*");

			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return temp;
	}
}
