package com.SoldeBex.Tools;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.util.ArrayList;
import java.util.Locale;

/**
 * String helpers: tokenizers, number formatting, name checks and clean-up.
 */
public class Tools_Strings {

	public static String getString(double aValue, int aDecimals) {
		return String.format(Locale.US, "%." + Math.max(0, aDecimals) + "f", aValue);
	}

	public static String runTimeMessage(int aSeconds) {
		return String.format(Locale.US, "%d:%02d:%02d", aSeconds / 3600, (aSeconds / 60) % 60, aSeconds % 60);
	}

	public static String confirmSuffix(String aName, String aSuffix) {
		if (aName == null || aSuffix == null || aName.toLowerCase().endsWith(aSuffix.toLowerCase()))
			return aName;
		return aName + aSuffix;
	}

	public static boolean startsWithIgnoreCase(String aText, String aPrefix) {
		if (aText == null || aPrefix == null)
			return false;
		return aText.regionMatches(true, 0, aPrefix, 0, aPrefix.length());
	}

	public static boolean startsWithNumber(String aText) {
		return aText != null && !aText.isEmpty() && Character.isDigit(aText.charAt(0));
	}

	public static boolean containsDoubleChar(String aText, char aChar) {
		return aText != null && aText.indexOf("" + aChar + aChar) >= 0;
	}

	/** True when the text holds only letters and digits (and underscores, spaces where allowed). */
	public static boolean isAlphaNumeric(String aText, boolean aUnderscore, boolean aSpace) {
		if (aText == null || aText.isEmpty())
			return false;
		for (char c : aText.toCharArray()) {
			if (Character.isLetterOrDigit(c) || (aUnderscore && c == '_') || (aSpace && c == ' '))
				continue;
			return false;
		}
		return true;
	}

	public static String removeSpace(String aText) {
		if (aText == null)
			return null;
		return aText.replaceAll("\\s", "");
	}

	public static String removeCrap(String aText) {
		return removeCrap(aText, false);
	}

	/** Keeps letters, digits and underscores; other characters are dropped or, if asked, replaced by underscores. */
	public static String removeCrap(String aText, boolean aUnderscore) {
		if (aText == null)
			return null;
		StringBuilder sb = new StringBuilder();
		for (char c : aText.toCharArray()) {
			if (Character.isLetterOrDigit(c) || c == '_')
				sb.append(c);
			else if (aUnderscore)
				sb.append('_');
		}
		return sb.toString();
	}

	/** Drops quotes and other special characters, keeping what a number or a plain name holds. */
	public static String removeMostSpecialChars(String aText) {
		if (aText == null)
			return null;
		StringBuilder sb = new StringBuilder();
		for (char c : aText.toCharArray())
			if (Character.isLetterOrDigit(c) || " ._-+:/".indexOf(c) >= 0)
				sb.append(c);
		return sb.toString();
	}

	/** Splits on white space and commas. */
	public static ArrayList<String> tokenizer(String aText) {
		return split(aText, "[\\s,]+", false);
	}

	public static ArrayList<String> tokenizer_space(String aText, boolean aKeepEmpty) {
		return split(aText, aKeepEmpty ? "\\s" : "\\s+", aKeepEmpty);
	}

	public static ArrayList<String> tokenizer_comma(String aText, boolean aKeepEmpty) {
		return split(aText, ",", aKeepEmpty);
	}

	/** Splits on the given character, trimming each field and keeping empty fields; quoted fields may hold the character. */
	public static ArrayList<String> tokenizer_improved(String aText, char aSeparator) {
		ArrayList<String> tokens = new ArrayList<String>();
		try {
			if (aText == null)
				return tokens;
			StringBuilder sb = new StringBuilder();
			boolean quoted = false;
			for (char c : aText.toCharArray()) {
				if (c == '"')
					quoted = !quoted;
				else if (c == aSeparator && !quoted) {
					tokens.add(sb.toString().trim());
					sb.setLength(0);
				} else
					sb.append(c);
			}
			tokens.add(sb.toString().trim());
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		return tokens;
	}

	private static ArrayList<String> split(String aText, String aRegex, boolean aKeepEmpty) {
		ArrayList<String> tokens = new ArrayList<String>();
		if (aText == null)
			return tokens;
		for (String s : aText.trim().split(aRegex, -1)) {
			s = s.trim();
			if (aKeepEmpty || !s.isEmpty())
				tokens.add(s);
		}
		return tokens;
	}
}
