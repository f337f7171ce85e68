package fendevel.util;

import java.security.SecureRandom;

public class StringUtil {
	private static final String RANDOM_CHARACTERS =
			"ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

	private static final SecureRandom random = new SecureRandom();

	/**
	 * "hogeNo" gives "HogeNo".
	 */
	public static String toCapital(String s) {
		return s.substring(0, 1).toUpperCase() + s.substring(1);
	}

	/**
	 * "HogeNo" gives "hogeNo".
	 */
	public static String toUnCapital(String s) {
		return s.substring(0, 1).toLowerCase() + s.substring(1);
	}

	/**
	 * Fills the placeholders {0}, {1}, ... with the values in order, e.g. ("{0}は{1}文字以内", "名前", "20")
	 * gives "名前は20文字以内".
	 */
	public static String replace(String message, String... values) {
		for (int i = 0; i < values.length; i++) {
			message = message.replace(new StringBuilder("{").append(i).append("}").toString(), values[i]);
		}
		return message;
	}

	/**
	 * Random letters and digits.
	 */
	public static String createRandomString(int length) {
		StringBuilder sb = new StringBuilder(length);
		for (int i = 0; i < length; i++) {
			sb.append(RANDOM_CHARACTERS.charAt(random.nextInt(RANDOM_CHARACTERS.length())));
		}
		return sb.toString();
	}
}
