/*
 * Keeps the values a user last entered in a form and stores them as one serialized object in a
 * local file through LocalPersistence. getInstance and save each open a DatabaseAdapter, read
 * GeneralData and apply the same gate: if GeneralData is missing or reports the cache disabled,
 * and SessionStore reports a logged-in user, nothing is read from or written to the file.
 * Otherwise getInstance deserializes the file and save overwrites it with this object. delete
 * removes the file without checking the gate. Both gated methods close the adapter in a finally
 * block, so it is released on every return path.
 */
package com.belnerix.morneau.data;

import android.content.Context;

import com.belnerix.morneau.database.DatabaseAdapter;
import com.belnerix.morneau.util.LocalPersistence;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * This class is used to cache the data recently entered by the user.
 */

public class UserCache implements Serializable {
    private String location;
    private String firstName;
    private String lastName;
    private Date dob;
    private String requestorType;
    private String requestType;
    private String selectedGender;
    private String selectedPreferredLanguage;
    private String email;
    private String preferredMethodContact;
    /**
     * Writing the cache serializes every element of these lists, so each element must be
     * Serializable; the two inner classes below implement it.
     */
    private List<PhoneIndividuals> phones;
    private List<AdditionalIndividuals> individuals;
    private boolean receivePromotionEmail;
    private String company;
    private String branch;
    /**
     * Static, so it is never written into the serialized object; every cache reads and writes this
     * single file name.
     */
    private static String filename = "ucc";


    /**
     * Private, so callers obtain instances only through getInstance, either freshly built or read
     * back from the file.
     */
    private UserCache() {
    }

    /**
     * The method is synchronized on the class, so concurrent getInstance and delete calls run one
     * at a time; save locks the instance instead. A new DatabaseAdapter is created on each call.
     */
    public synchronized static UserCache getInstance(Context context) {
        DatabaseAdapter db = new DatabaseAdapter(context);

        try {
            db.open();

            //if there is no general data or the cache is disabled, and the user
            //is logged in, return an empty user cache
            GeneralData data = db.fetchGeneralData();
            // SessionStore.isLoggedIn checks only the in-memory token, so if getToken has not yet
            // loaded a saved token, the user counts as logged out here and the file is read.
            // Example: data null and token "abc" gives an empty cache; data null and token null
            // falls through to the file.
            if ((data == null || data.isCacheDisabled()) && SessionStore.getInstance().isLoggedIn()) {
                UserCache cache = new UserCache();
                return cache;
            } else {
                // The stored object is cast back to UserCache; a missing or unreadable file is
                // treated as absent when the result is null.
                UserCache cache = (UserCache) LocalPersistence.readObjectFromFile(context, filename);
                if (cache == null) {
                    cache = new UserCache();
                }
                return cache;
            }
        } finally {
            // Runs after either return above, so the adapter is closed even when the file read
            // throws.
            db.close();
        }
    }

    public synchronized static void delete(Context context) {
        LocalPersistence.deleteFile(context, filename);
    }


    public synchronized void save(Context context) {
        DatabaseAdapter db = new DatabaseAdapter(context);

        try {
            db.open();

            //if there is no general data or the cache is disabled, and the user
            //is logged in, don't save the user cache
            GeneralData data = db.fetchGeneralData();
            // Same gate as in getInstance, so a cache that is never read is also never written.
            if ((data == null || data.isCacheDisabled()) && SessionStore.getInstance().isLoggedIn()) {
                return;
            }
            // Writes the whole object, including both lists, replacing any earlier file.
            LocalPersistence.witeObjectToFile(context, this, filename);

        } finally {
            db.close();
        }


    }


    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public Date getDob() {
        return dob;
    }

    public void setDob(Date dob) {
        this.dob = dob;
    }

    public String getRequestorType() {
        return requestorType;
    }

    public void setRequestorType(String requestorType) {
        this.requestorType = requestorType;
    }

    public String getRequestType() {
        return requestType;
    }

    public void setRequestType(String requestType) {
        this.requestType = requestType;
    }

    public String getSelectedGender() {
        return selectedGender;
    }

    public void setSelectedGender(String selectedGender) {
        this.selectedGender = selectedGender;
    }

    public String getSelectedPreferredLanguage() {
        return selectedPreferredLanguage;
    }

    public void setSelectedPreferredLanguage(String selectedPreferredLanguage) {
        this.selectedPreferredLanguage = selectedPreferredLanguage;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPreferredMethodContact() {
        return preferredMethodContact;
    }

    public void setPreferredMethodContact(String preferredMethodContact) {
        this.preferredMethodContact = preferredMethodContact;
    }

    public List<PhoneIndividuals> getPhones() {
        return phones;
    }

    public void setPhones(List<PhoneIndividuals> phones) {
        this.phones = phones;
    }

    public List<AdditionalIndividuals> getIndividuals() {
        return individuals;
    }

    public void setIndividuals(List<AdditionalIndividuals> individuals) {
        this.individuals = individuals;
    }

    public boolean isReceivePromotionEmail() {
        return receivePromotionEmail;
    }

    public void setReceivePromotionEmail(boolean receivePromotionEmail) {
        this.receivePromotionEmail = receivePromotionEmail;
    }

    public String getBranch() {
        return branch;
    }

    public void setBranch(String branch) {
        this.branch = branch;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    /**
     * Non-static inner class, so instances need an enclosing UserCache, for example cache.new
     * PhoneIndividuals(number, type, true), and serializing one also serializes that enclosing
     * cache.
     */
    public class PhoneIndividuals implements Serializable {
        private String phoneNumber;
        private String phoneType;
        private boolean leaveMsg;

        public PhoneIndividuals() {
        }

        public PhoneIndividuals(String phoneNumber, String phoneType, boolean leaveMsg) {
            this.phoneNumber = phoneNumber;
            this.phoneType = phoneType;
            this.leaveMsg = leaveMsg;
        }

        public String getPhoneNumber() {
            return phoneNumber;
        }

        public void setPhoneNumber(String phoneNumber) {
            this.phoneNumber = phoneNumber;
        }

        public String getPhoneType() {
            return phoneType;
        }

        public void setPhoneType(String phoneType) {
            this.phoneType = phoneType;
        }

        public boolean isLeaveMsg() {
            return leaveMsg;
        }

        public void setLeaveMsg(boolean leaveMsg) {
            this.leaveMsg = leaveMsg;
        }
    }

    /**
     * Also a non-static inner class; build it from an existing cache with cache.new
     * AdditionalIndividuals(...).
     */
    public class AdditionalIndividuals implements Serializable {
        private String firstName;
        private String lastName;
        private String dependentType;
        private Date dob;

        public AdditionalIndividuals() {
        }

        public AdditionalIndividuals(String firstName, String lastName, String dependentType, Date dob) {
            this.firstName = firstName;
            this.lastName = lastName;
            this.dependentType = dependentType;
            this.dob = dob;
        }

        public String getFirstName() {
            return firstName;
        }

        public void setFirstName(String firstName) {
            this.firstName = firstName;
        }

        public String getLastName() {
            return lastName;
        }

        public void setLastName(String lastName) {
            this.lastName = lastName;
        }

        public String getDependentType() {
            return dependentType;
        }

        public void setDependentType(String dependentType) {
            this.dependentType = dependentType;
        }

        public Date getDob() {
            return dob;
        }

        public void setDob(Date dob) {
            this.dob = dob;
        }
    }
}
