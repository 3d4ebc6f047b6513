/*
 * Turns a string into lowercase, toneless pinyin with pinyin4j through one shared instance that
 * holds the output format. A few city names whose first characters have several readings are
 * matched as whole prefixes from a fixed table, and the remaining characters are converted one at
 * a time.
 */
package com.mz.zhaiyong.pub;

import java.util.HashMap;
import java.util.Map;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音(小写、不带声调)，用于城市列表的排序和搜索
 */
public class CharacterParser {

	private static CharacterParser instance = new CharacterParser();

	/**
	 * 多音字开头的城市名：取地名里的读音
	 */
	private static final Map<String, String> PLACES = new HashMap<String, String>();
	static {
		PLACES.put("重庆", "chongqing");
		PLACES.put("长沙", "changsha");
		PLACES.put("长春", "changchun");
		PLACES.put("长治", "changzhi");
		PLACES.put("厦门", "xiamen");
		PLACES.put("蚌埠", "bengbu");
		PLACES.put("六安", "luan");
	}

	/**
	 * Configured once in the constructor, with ü written as v, e.g. 绿 gives "lv".
	 */
	private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

	private CharacterParser() {
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	public static CharacterParser getInstance() {
		return instance;
	}

	/**
	 * 取拼音：汉字转成拼音，其它字符照原样保留
	 */
	public String getSelling(String chs) {
		StringBuilder sb = new StringBuilder();
		int i = 0;
		// chs must not be null. No key is a prefix of another, so HashMap order never changes
		// which entry matches; e.g. "重庆市" yields "chongqing", and conversion resumes at index 2.
		for (Map.Entry<String, String> e : PLACES.entrySet()) {
			if (chs.startsWith(e.getKey())) {
				sb.append(e.getValue());
				i = e.getKey().length();
				break;
			}
		}
		for (; i < chs.length(); i++) {
			char c = chs.charAt(i);
			String[] pinyin = null;
			try {
				pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				e.printStackTrace();
			}
			// Characters with no reading are kept as they are; for a character with several
			// readings only the first is used.
			if (pinyin != null && pinyin.length > 0) {
				sb.append(pinyin[0]);
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
