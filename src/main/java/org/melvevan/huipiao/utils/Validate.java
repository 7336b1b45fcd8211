/*
 * Static format checks for form input; each is false for null and otherwise needs the whole string
 * to match, so "10000000000x" fails isMobile.
 */
package org.melvevan.huipiao.utils;

import java.util.regex.Pattern;

/**
 * Input checks for the account forms.
 */
public class Validate {
	/** A mainland mobile number: 11 digits starting with 1. */
	public static boolean isMobile(String s) {
		return s != null && Pattern.matches("1\\d{10}", s);
	}

	/** Digits only, at least one. */
	public static boolean isNumber(String s) {
		return s != null && Pattern.matches("\\d+", s);
	}

	/** An e-mail address: name@domain.tld */
	public static boolean isEmail(String s) {
		return s != null && Pattern.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+", s);
	}
}
