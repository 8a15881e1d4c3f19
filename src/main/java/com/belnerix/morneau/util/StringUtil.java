package com.belnerix.morneau.util;

public class StringUtil {

	/**
	 * Determines if the String passed in is null or empty
	 * @param value
	 * @return true if the value is null or blank
	 */
	public static boolean isNullorEmpty(String value) {
		boolean isEmpty = false;
		// trim the value and check if its length is 0 or null
		if (value == null || value.trim().equals("")) {
			isEmpty = true;
		}
		return isEmpty;
	}
	
	/**
	 * Parses out the domain name from the provided string
	 * @param url
	 * @return the domain name
	 * */
	public static String parseDomain(String url) {

		// A null url throws NullPointerException.
		String lowerCaseUrl = url.toLowerCase();

		int startPos = 0;

		// remove the protocol
		if (lowerCaseUrl.indexOf("https://") >= 0) {

			startPos = 8;

		} else if (lowerCaseUrl.indexOf("http://") >= 0) {

			startPos = 7;
		}

		int endPost = lowerCaseUrl.indexOf('/', startPos);

		// if the url has a port number remove that
		if ((endPost == -1 || lowerCaseUrl.indexOf(':', startPos) < endPost)
				&& lowerCaseUrl.indexOf(':', startPos) != -1) {

			endPost = lowerCaseUrl.indexOf(':', startPos);
		}

		if (endPost == -1) {

			return lowerCaseUrl.substring(startPos);

		} else {

			return lowerCaseUrl.substring(startPos, endPost);
		}
	}

}
