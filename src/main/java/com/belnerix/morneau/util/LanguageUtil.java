package com.belnerix.morneau.util;

import java.util.Locale;

/**
 * Maps the device default locale to upper-case codes. The tasks lower-case them before sending.
 */
public class LanguageUtil {

	/**
	 * Finds the language code of the device locale: FR for French,
	 * ES for Spanish, otherwise EN
	 * 
	 * @return the language code
	 */
	public static String getLanguage() {

		String currentLanguage = "EN";

		Locale deviceLocale = Locale.getDefault();

		if (deviceLocale != null) {
			// French matches by identity with the Locale constants, by display name "français", or
			// by ISO3 code "fra". The ISO3 check also covers French locales not shown in French.
			if ((deviceLocale.getDisplayLanguage() != null && (Locale.FRANCE == deviceLocale
					|| Locale.FRENCH == deviceLocale
					|| Locale.CANADA_FRENCH == deviceLocale)
					|| (deviceLocale.getDisplayLanguage().equalsIgnoreCase("français") || deviceLocale
							.getISO3Language().equalsIgnoreCase("fra")))) {
				currentLanguage = "FR";
			} else if (deviceLocale.getDisplayLanguage() != null
					&& (deviceLocale.getDisplayLanguage().equalsIgnoreCase(
							"español") || deviceLocale.getISO3Language()
							.equalsIgnoreCase("spa"))) {
				currentLanguage = "ES";
			}
		}

		deviceLocale.getDisplayLanguage();

		return currentLanguage;
	}

	/**
	 * Finds the language code of the device locale: FR for French,
	 * otherwise EN
	 * 
	 * @return the language code
	 */
	public static String getLanguageENorFR() {

		String currentLanguage = "EN";

		Locale deviceLocale = Locale.getDefault();

		if (deviceLocale != null) {
			// Same French test as getLanguage with no Spanish branch, so Spanish devices get EN.
			if ((deviceLocale.getDisplayLanguage() != null && (Locale.FRANCE == deviceLocale
					|| Locale.FRENCH == deviceLocale || Locale.CANADA_FRENCH == deviceLocale))
					|| (deviceLocale.getDisplayLanguage().equalsIgnoreCase("français")
							|| deviceLocale.getISO3Language()
									.equalsIgnoreCase("fra"))) {
				currentLanguage = "FR";
			}
		}

		deviceLocale.getDisplayLanguage();

		return currentLanguage;
	}

}
