/*
 * Orders city entries by sort letter, so single letters A to Z come first in alphabetical order
 * and everything else follows.
 */
package com.mz.zhaiyong.pub;

import com.mz.zhaiyong.bean.GroupMemberBean;

import java.util.Comparator;

/**
 * 按拼音首字母排序城市：A-Z在前，其它(如“定位所在城市”、“#”)排在Z之后
 */
public class PinyinComparator implements Comparator<GroupMemberBean> {

	@Override
	public int compare(GroupMemberBean o1, GroupMemberBean o2) {
		boolean letter1 = isLetter(o1.getSortLetters());
		boolean letter2 = isLetter(o2.getSortLetters());
		if (letter1 && letter2) {
			return o1.getSortLetters().compareTo(o2.getSortLetters());
		}
		if (letter1) {
			return -1;
		}
		if (letter2) {
			return 1;
		}
		return 0;
	}

	private boolean isLetter(String s) {
		// Only a single uppercase letter counts, so "a" or "AB" sort with the others; two
		// non-letters compare equal and keep their order under a stable sort.
		return s.length() == 1 && s.charAt(0) >= 'A' && s.charAt(0) <= 'Z';
	}
}
