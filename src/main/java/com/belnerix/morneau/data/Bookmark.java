/*
 * Keeps per-category bookmark lists in the app's private shared preferences, each list stored as
 * one string under the category name with entries joined by a vertical bar. Only the three
 * category constants are accepted; any other category makes reads return null or false and writes
 * do nothing. Saving checks containsKey first so an entry is stored once, and both save and remove
 * start a logging task after writing.
 */
package com.belnerix.morneau.data;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.belnerix.morneau.task.LoggingTask;
import com.belnerix.morneau.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class Bookmark {
	/**
	 * StringTokenizer skips empty tokens, so a stored string such as "a||b" reads back as two
	 * entries.
	 */
	private static final String BOOKMARK_DELIMITER = "|";

	public static String BOOKMARK_CATEGORY_WORK = "work";
	public static String BOOKMARK_CATEGORY_LIFE = "life";
	public static String BOOKMARK_CATEGORY_HEALTH = "health";

	/**
	 * Returns null both for an unknown category and when nothing or an empty string is stored;
	 * otherwise entries come back in stored order, e.g. "a|b" gives [a, b].
	 */
	public static List<String> getBookMarks(Context activity, String category) {
		List<String> result = null;
		String key = null;

		// Matching is case-insensitive, but the caller's own spelling becomes the preference key,
		// so "Work" and "work" read different entries.
		if (BOOKMARK_CATEGORY_HEALTH.equalsIgnoreCase(category)
				|| BOOKMARK_CATEGORY_LIFE.equalsIgnoreCase(category)
				|| BOOKMARK_CATEGORY_WORK.equalsIgnoreCase(category)) {
			key = category;
		} else {
			return null;
		}

		SharedPreferences settings = activity.getSharedPreferences(
				"MyEAPGeneralUserData", Context.MODE_PRIVATE);
		String bookmarks = settings.getString(key, null);
		if (!StringUtil.isNullorEmpty(bookmarks)) {
			result = new ArrayList<String>();
			StringTokenizer st = new StringTokenizer(bookmarks,
					BOOKMARK_DELIMITER);
			while (st.hasMoreTokens()) {
				String token = st.nextToken();
				result.add(token);
			}
		}
		return result;
	}

	public static boolean containsKey(Activity activity, String category,
			String bookmark) {
		boolean found = false;
		String key = null;
		if (BOOKMARK_CATEGORY_HEALTH.equalsIgnoreCase(category)
				|| BOOKMARK_CATEGORY_LIFE.equalsIgnoreCase(category)
				|| BOOKMARK_CATEGORY_WORK.equalsIgnoreCase(category)) {
			key = category;
		} else {
			return false;
		}

		SharedPreferences settings = activity.getSharedPreferences(
				"MyEAPGeneralUserData", Context.MODE_PRIVATE);
		String bookmarks = settings.getString(key, null);
		if (!StringUtil.isNullorEmpty(bookmarks)) {
			StringTokenizer st = new StringTokenizer(bookmarks,
					BOOKMARK_DELIMITER);
			while (st.hasMoreTokens()) {
				// Comparison ignores case, so "Item" counts as already present when "item" is
				// stored.
				if (st.nextToken().equalsIgnoreCase(bookmark)) {
					found = true;
					break;
				}
			}
		}
		return found;
	}

	public static void saveBookmark(Activity activity, String category,
			String bookmark) {
		String key = null;
		if (BOOKMARK_CATEGORY_HEALTH.equalsIgnoreCase(category)
				|| BOOKMARK_CATEGORY_LIFE.equalsIgnoreCase(category)
				|| BOOKMARK_CATEGORY_WORK.equalsIgnoreCase(category)) {
			key = category;
		} else {
			return;
		}

		if (!containsKey(activity, category, bookmark)) {
			SharedPreferences settings = activity.getSharedPreferences(
					"MyEAPGeneralUserData", Context.MODE_PRIVATE);

			String bookmarks = settings.getString(key, null);

			// Adds the delimiter only when something is already stored: saving "c" onto "a|b"
			// gives "a|b|c", onto nothing gives "c".
			if (!StringUtil.isNullorEmpty(bookmarks)) {
				bookmarks += BOOKMARK_DELIMITER;
			}
			if (bookmarks == null)
				bookmarks = "";
			bookmarks += bookmark;

			SharedPreferences.Editor editor = settings.edit();
			editor.putString(key, bookmarks);
			editor.commit();

			LoggingTask logger = new LoggingTask();
			logger.execute("AddFavourite ", "ArticleView",
                    LoggingTask.LOGGING_URL);
		}

	}

	public static void removeBookmark(Activity activity, String category,
			String bookmark) {
		String key = null;
		if (BOOKMARK_CATEGORY_HEALTH.equalsIgnoreCase(category)
				|| BOOKMARK_CATEGORY_LIFE.equalsIgnoreCase(category)
				|| BOOKMARK_CATEGORY_WORK.equalsIgnoreCase(category)) {
			key = category;
		} else {
			return;
		}

		SharedPreferences settings = activity.getSharedPreferences(
				"MyEAPGeneralUserData", Context.MODE_PRIVATE);

		String bookmarks = settings.getString(key, null);

		if (!StringUtil.isNullorEmpty(bookmarks)) {
			List<String> results = new ArrayList<String>();
			StringTokenizer st = new StringTokenizer(bookmarks,
					BOOKMARK_DELIMITER);
			while (st.hasMoreTokens()) {
				String token = st.nextToken();
				// Drops every entry equal to the bookmark ignoring case; removing "B" from "a|b|c"
				// leaves "a|c". The string is rewritten and logged even when nothing matched, and
				// removing the last entry stores an empty string, which getBookMarks reports as
				// null.
				if (!token.equalsIgnoreCase(bookmark)) {
					results.add(token);
				}
			}

			bookmarks = "";
			for (int i = 0; i < results.size(); i++) {
				if (i > 0) {
					bookmarks += BOOKMARK_DELIMITER;
				}
				bookmarks += results.get(i);
			}

			SharedPreferences.Editor editor = settings.edit();
			editor.putString(key, bookmarks);
			editor.commit();
			LoggingTask logger = new LoggingTask();
			logger.execute("RemoveFavourite", "ArticleView",
                    LoggingTask.LOGGING_URL);

		}

	}
}
