/*
 * Holds one shared, eagerly created instance with two country-keyed tables of phone number
 * strings, one of dialing numbers and one of numbers listed as blocked, plus a public array of
 * country names. The array and the tables are kept separately: every name in countries has a
 * dialing entry, but the dialing table also has keys the array lacks (Belarus, Costa Rica, Latvia,
 * Macau, Slovenia, United Kingdom), so anything driven by the array never reaches those. Both
 * tables are handed out and replaced directly through getters and setters, so any change is seen
 * by every user of the instance.
 */
package com.belnerix.morneau;

import java.util.Hashtable;

/**
 * Singleton class which has all phone numbers for all countries
 */
public class GlobalPhoneNumbers {

    /**
     * Built when the class initializes, so both tables are filled before getInstance can return
     * it.
     */
    private static final GlobalPhoneNumbers instance = new GlobalPhoneNumbers();

    /**
     * Public and mutable, and not derived from the tables; a name added here needs a matching key
     * in countriesPhoneNumber, or a lookup by that name returns null.
     */
    public static String countries[] = new String[]{"Argentina", "Australia", "Austria", "Bahamas", "Barbados", "Belgium",
            "Brazil", "Canada", "Chile", "China", "Colombia", "Czech Republic", "Denmark",
            "Egypt", "Finland", "France", "Germany", "Greece", "Hong Kong", "Hungary",
            "India", "Indonesia", "Ireland", "Irish Republic", "Israel", "Italy", "Japan",
            "Luxembourg", "Malaysia", "Mexico", "Netherlands", "New Zealand", "Norway",
            "Panama", "Philippines", "Poland", "Portugal", "Romania", "Russia", "Saudi Arabia",
            "Singapore", "Slovakia", "South Africa", "South Korea", "Spain", "Sweden", "Switzerland",
            "Taiwan", "Thailand", "Trinidad & Tobago", "Turkey", "UK (BT & Mercury)", "United Arab Emirates", "United States",
            "Uruguay", "US Virgin Island", "Venezuela"};


    /**
     * Returns the same instance on every call; no lazy creation or locking is needed because it is
     * built during class initialization.
     */
    public static GlobalPhoneNumbers getInstance() {
        return instance;
    }

    /**
     * Raw Hashtable mapping a country name to its dialing number string; Hashtable rejects null
     * keys and values, so a put with null throws NullPointerException.
     */
    private Hashtable countriesPhoneNumber = new Hashtable();
    /**
     * Uses the same country-name keys as the dialing table and is filled in the constructor.
     */
    private Hashtable blockedNumbers;

    private GlobalPhoneNumbers() {
        // Many countries share the same number string, e.g. Argentina, Austria and Belgium, so a
        // search by value matches several keys.
        countriesPhoneNumber.put("Argentina", "00-800-5550-0100");
        countriesPhoneNumber.put("Australia", "0011-800-5550-0100");
        countriesPhoneNumber.put("Austria", "00-800-5550-0100");
        countriesPhoneNumber.put("Bahamas", "1-866-555-0101");
        countriesPhoneNumber.put("Barbados", "1-800-555-0102");
        countriesPhoneNumber.put("Belarus", "810-800-5550-0103");
        countriesPhoneNumber.put("Belgium", "00-800-5550-0100");
        countriesPhoneNumber.put("Brazil", "0-800-555-0104");
        countriesPhoneNumber.put("Canada", "1-888-555-0105");
        countriesPhoneNumber.put("Chile", "123-0555-106");
        countriesPhoneNumber.put("China", "00-800-5550-0100");
        countriesPhoneNumber.put("Colombia", "00-800-5550-0100");
        countriesPhoneNumber.put("Costa Rica", "00-500-5550-0107");
        countriesPhoneNumber.put("Czech Republic", "800-555-108");
        countriesPhoneNumber.put("Denmark", "00-800-5550-0100");
        countriesPhoneNumber.put("Egypt", "0-800-555-0109");
        countriesPhoneNumber.put("Finland", "990-800-5550-0100");
        countriesPhoneNumber.put("France", "00-800-5550-0100");
        countriesPhoneNumber.put("Germany", "00-800-5550-0100");
        countriesPhoneNumber.put("Greece", "00-800-161-5550-0110");
        countriesPhoneNumber.put("Hong Kong", "001-800-5550-0100");
        countriesPhoneNumber.put("Hungary", "06-800-55511");
        countriesPhoneNumber.put("India", "000-800-100-5512");
        countriesPhoneNumber.put("Indonesia", "001-803-555-0113");
        countriesPhoneNumber.put("Ireland", "00-800-5550-0100");
        countriesPhoneNumber.put("Irish Republic", "00-800-5550-0100");
        countriesPhoneNumber.put("Israel", "1-80-555-0114");
        countriesPhoneNumber.put("Italy", "800-555-115");
        countriesPhoneNumber.put("Japan", "001-010-800-5550-0100");
        countriesPhoneNumber.put("Latvia", "00-800-5550-0116");
        countriesPhoneNumber.put("Luxembourg", "00-800-5550-0100");
        countriesPhoneNumber.put("Macau", "00-800-5550-0116");
        countriesPhoneNumber.put("Malaysia", "1-800-55-0117");
        countriesPhoneNumber.put("Mexico", "00-1-800-555-0118");
        countriesPhoneNumber.put("Netherlands", "00-800-5550-0100");
        countriesPhoneNumber.put("New Zealand", "0800-555-119");
        countriesPhoneNumber.put("Norway", "00-80-55-01-20");
        countriesPhoneNumber.put("Panama", "00-800-555-0121");
        countriesPhoneNumber.put("Philippines", "00-800-5550-0100");
        countriesPhoneNumber.put("Poland", "00-800-5550-0100");
        countriesPhoneNumber.put("Portugal", "00-800-5550-0100");
        countriesPhoneNumber.put("Romania", "0-800-555-122");
        countriesPhoneNumber.put("Russia", "810-800-555-01-23");
        countriesPhoneNumber.put("Saudi Arabia", "800-555-0124");
        countriesPhoneNumber.put("Singapore", "001-800-5550-0100");
        countriesPhoneNumber.put("Slovakia", "0-800-555-125");
        countriesPhoneNumber.put("Slovenia", "00-800-5550-0116");
        countriesPhoneNumber.put("South Africa", "00-800-5550-0100");
        countriesPhoneNumber.put("South Korea", "001-800-5550-0100");
        countriesPhoneNumber.put("Spain", "00-800-5550-0100");
        countriesPhoneNumber.put("Sweden", "00-800-5550-0100");
        countriesPhoneNumber.put("Switzerland", "00-800-5550-0100");
        countriesPhoneNumber.put("Taiwan", "00-800-5550-0100");
        countriesPhoneNumber.put("Thailand", "001-800-5550-0100");
        countriesPhoneNumber.put("Trinidad & Tobago", "1-800-555-0126");
        countriesPhoneNumber.put("Turkey", "00-800-555-012-700");
        countriesPhoneNumber.put("UK (BT & Mercury)", "00-800-5550-0100");
        countriesPhoneNumber.put("United Arab Emirates", "800-555-0128");
        countriesPhoneNumber.put("United Kingdom", "00-800-5550-0100");
        countriesPhoneNumber.put("United States", "1-888-555-0105");
        countriesPhoneNumber.put("Uruguay", "00-800-5550-0100");
        countriesPhoneNumber.put("US Virgin Island", "1-855-555-0129");
        countriesPhoneNumber.put("Venezuela", "0-800-555-0130");

        // Numbers which cannot be dialed

        blockedNumbers = new Hashtable();
        // Every key here is also a dialing table key, but four of them (Belarus, Latvia, Macau,
        // Slovenia) are not in countries. Because values repeat across countries, checking
        // blockedNumbers by value rather than by key would also match countries that are not
        // listed here, e.g. Austria's dialing number equals Argentina's blocked value.
        blockedNumbers.put("Argentina", "00-800-5550-0100");
        blockedNumbers.put("Belarus", "810-800-5550-0103");
        blockedNumbers.put("Brazil", "0-800-555-0104");
        blockedNumbers.put("Chile", "123-0555-106");
        blockedNumbers.put("China", "00-800-5550-0100");
        blockedNumbers.put("Colombia", "00-800-5550-0100");
        blockedNumbers.put("Egypt", "0-800-555-0109");
        blockedNumbers.put("Finland", "990-800-5550-0100");
        blockedNumbers.put("Greece", "00-800-161-5550-0110");
        blockedNumbers.put("Indonesia", "001-803-555-0113");
        blockedNumbers.put("Israel", "1-80-555-0114");
        blockedNumbers.put("Italy", "800-555-115");
        blockedNumbers.put("Latvia", "00-800-5550-0116");
        blockedNumbers.put("Luxembourg", "00-800-5550-0100");
        blockedNumbers.put("Macau", "00-800-5550-0116");
        blockedNumbers.put("Mexico", "00-1-800-555-0118");
        // Unlike the other entries, Norway's blocked value differs from its dialing table value,
        // so a check that compares the dialed number with this value does not match Norway's
        // dialing entry, while a check by country key does.
        blockedNumbers.put("Norway", "800-55131");
        blockedNumbers.put("Philippines", "00-800-5550-0100");
        blockedNumbers.put("Romania", "0-800-555-122");
        blockedNumbers.put("Saudi Arabia", "800-555-0124");
        blockedNumbers.put("Singapore", "001-800-5550-0100");
        blockedNumbers.put("Slovakia", "0-800-555-125");
        blockedNumbers.put("Slovenia", "00-800-5550-0116");
        blockedNumbers.put("Spain", "00-800-5550-0100");
        blockedNumbers.put("Switzerland", "00-800-5550-0100");
        blockedNumbers.put("Taiwan", "00-800-5550-0100");
        blockedNumbers.put("Trinidad & Tobago", "1-800-555-0126");
        blockedNumbers.put("Turkey", "00-800-555-012-700");
        blockedNumbers.put("Venezuela", "0-800-555-0130");

    }

    /**
     * Returns the live table, so changes by a caller affect every other user of the singleton.
     */
    public Hashtable getCountriesPhoneNumber() {
        return countriesPhoneNumber;
    }

    /**
     * Replaces the table for all users; after a null argument the getter returns null.
     */
    public void setCountriesPhoneNumber(Hashtable countriesPhoneNumber) {
        this.countriesPhoneNumber = countriesPhoneNumber;
    }

    /**
     * Also returns the live table rather than a copy.
     */
    public Hashtable getBlockedNumbers() {
        return blockedNumbers;
    }

    public void setBlockedNumbers(Hashtable blockedNumbers) {
        this.blockedNumbers = blockedNumbers;
    }
}
