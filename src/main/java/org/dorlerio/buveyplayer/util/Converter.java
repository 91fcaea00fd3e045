package org.dorlerio.buveyplayer.util;

import java.util.ArrayList;
import java.util.List;

public class Converter {

	/**
	 * Splits the typed text into its words on white space, dropping empty pieces, so
	 * "  rock   2012 " gives [rock, 2012]. With distinct set, a word typed twice is kept once.
	 */
	public static List<String> filterToWord(CharSequence content, boolean distinct) {
		List<String> list = new ArrayList<String>();
		for (String word : content.toString().trim().split("\\s+")) {
			if (word.length() > 0 && !(distinct && list.contains(word))) {
				list.add(word);
			}
		}
		return list;
	}
}
