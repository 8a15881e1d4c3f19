/*
 * Keeps the registration answers as plain fields, each with a setter that stores its argument
 * unchecked and, for most, a getter that returns it. Being Serializable, one object can carry
 * every answer given so far from one screen to the next. A field that was never set reads as null
 * for a String, 0 for an int or long and false for a boolean. The exceptions are the three fields
 * that start as empty strings.
 */
package com.belnerix.morneau.data;

import java.io.Serializable;

/**
 * The answers of the e-counselling form registration (ECounsellingRegistrationStep1..6), handed
 * from step to step. Drop-down answers are the chosen positions; the birth date is in ms.
 * Questions 4, 6 and 7 of step 6 have no field on the form and are sent empty.
 */
public class Registration implements Serializable {
    /**
     * Every field is a String, int, long or boolean, so serializing works as it stands. A field of
     * a type that is not Serializable would make writing the object throw
     * NotSerializableException.
     */
    private String companyName;
    private String url;
    private String ecDate;
    private String login;
    /**
     * password and passwordAgain are stored side by side, and this class never compares them. The
     * same holds for emailAddress and emailAddressAgain below.
     */
    private String password;
    private String passwordAgain;
    /**
     * Being an int, this reads as 0 until setSecretQuestion runs, and an unset value looks the
     * same as a stored 0.
     */
    private int secretQuestion;
    private String answer;
    private String emailAddress;
    private String emailAddressAgain;
    private String caseId;
    private String clientId;
    private String firstName;
    private String lastName;
    private String divison;
    private String phoneBus;
    /**
     * Each phone number has its own discreet-message flag right after it. The flags start false
     * and are set apart from the numbers, so a flag can be true for a number that is null.
     */
    private boolean discreetMsgBus;
    private String phoneHome;
    private boolean discreetMsgHome;
    private String phoneMobile;
    private boolean discreetMsgMobile;
    /**
     * The home address is held as five separate Strings, from street to country, each null until
     * its setter runs; none is derived from another.
     */
    private String homeStreet;
    private String homeCity;
    private String homeProvince;
    private String homePostal;
    private String homeCountry;
    /**
     * The emergency contact's name and telephone are two independent Strings, and either may be
     * set without the other.
     */
    private String emergencyContactName;
    private String emergencyContactTelephone;
    /**
     * followUpMethod, gender, clientCategory, workStatus and yearsService are ints as well, so
     * each starts at 0 and an unset answer cannot be told apart from a stored 0.
     */
    private int followUpMethod;
    private int gender;
    private int clientCategory;
    /**
     * Being a long, an unset birth date reads as 0, which as a time is the epoch itself rather
     * than no date.
     */
    private long birthDate;
    private int workStatus;
    private int yearsService;
    private String occupation;
    private String location;
    private boolean immediateRiskHarm;
    private boolean concernedAlcoholDrugs;
    /**
     * Stays false until setNotifyEmail(true) is called.
     */
    private boolean notifyEmail;
    private String firstResponse;
    private String waysAddressYourIssue;
    private String lifeChanged;
    /**
     * whyFeelingDown is kept apart from this flag: setting the flag to false leaves any text
     * already stored in whyFeelingDown untouched, so clearing that answer takes two calls.
     */
    private boolean lastTwoWeeksFeelingDown;
    private String whyFeelingDown;
    /**
     * Starts as the empty string and has no setter, so getInterestsPleasures returns an empty
     * string, never null, for every instance.
     */
    private String interestsPleasures = "";
    /**
     * As with the feeling-down pair, setting experienceViolence to false does not clear
     * elaborateViolence.
     */
    private boolean experienceViolence;
    private String elaborateViolence;
    /**
     * professionalHelpReceived and personalHistory below also start as empty strings and, having
     * no setters, keep that value for the object's whole life.
     */
    private String professionalHelpReceived = "";
    private String personalHistory = "";

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Stores the address exactly as given; nothing here checks or normalizes it.
     */
    public void setUrl(String url) {
        this.url = url;
    }

    public void setEcDate(String ecDate) {
        this.ecDate = ecDate;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    /**
     * Returns the password in plain text, exactly as setPassword stored it.
     */
    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPasswordAgain() {
        return passwordAgain;
    }

    public void setPasswordAgain(String passwordAgain) {
        this.passwordAgain = passwordAgain;
    }

    public int getSecretQuestion() {
        return secretQuestion;
    }

    public void setSecretQuestion(int secretQuestion) {
        this.secretQuestion = secretQuestion;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public String getEmailAddressAgain() {
        return emailAddressAgain;
    }

    public void setEmailAddressAgain(String emailAddressAgain) {
        this.emailAddressAgain = emailAddressAgain;
    }

    public String getCaseId() {
        return caseId;
    }

    public void setCaseId(String caseId) {
        this.caseId = caseId;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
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

    public String getDivison() {
        return divison;
    }

    public void setDivison(String divison) {
        this.divison = divison;
    }

    public String getPhoneBus() {
        return phoneBus;
    }

    public void setPhoneBus(String phoneBus) {
        this.phoneBus = phoneBus;
    }

    public boolean isDiscreetMsgBus() {
        return discreetMsgBus;
    }

    public void setDiscreetMsgBus(boolean discreetMsgBus) {
        this.discreetMsgBus = discreetMsgBus;
    }

    public String getPhoneHome() {
        return phoneHome;
    }

    public void setPhoneHome(String phoneHome) {
        this.phoneHome = phoneHome;
    }

    public boolean isDiscreetMsgHome() {
        return discreetMsgHome;
    }

    public void setDiscreetMsgHome(boolean discreetMsgHome) {
        this.discreetMsgHome = discreetMsgHome;
    }

    public String getPhoneMobile() {
        return phoneMobile;
    }

    public void setPhoneMobile(String phoneMobile) {
        this.phoneMobile = phoneMobile;
    }

    public boolean isDiscreetMsgMobile() {
        return discreetMsgMobile;
    }

    public void setDiscreetMsgMobile(boolean discreetMsgMobile) {
        this.discreetMsgMobile = discreetMsgMobile;
    }

    public String getHomeStreet() {
        return homeStreet;
    }

    public void setHomeStreet(String homeStreet) {
        this.homeStreet = homeStreet;
    }

    public String getHomeCity() {
        return homeCity;
    }

    public void setHomeCity(String homeCity) {
        this.homeCity = homeCity;
    }

    public String getHomeProvince() {
        return homeProvince;
    }

    public void setHomeProvince(String homeProvince) {
        this.homeProvince = homeProvince;
    }

    public String getHomePostal() {
        return homePostal;
    }

    public void setHomePostal(String homePostal) {
        this.homePostal = homePostal;
    }

    public String getHomeCountry() {
        return homeCountry;
    }

    public void setHomeCountry(String homeCountry) {
        this.homeCountry = homeCountry;
    }

    public String getEmergencyContactName() {
        return emergencyContactName;
    }

    public void setEmergencyContactName(String emergencyContactName) {
        this.emergencyContactName = emergencyContactName;
    }

    public String getEmergencyContactTelephone() {
        return emergencyContactTelephone;
    }

    public void setEmergencyContactTelephone(String emergencyContactTelephone) {
        this.emergencyContactTelephone = emergencyContactTelephone;
    }

    public int getFollowUpMethod() {
        return followUpMethod;
    }

    public void setFollowUpMethod(int followUpMethod) {
        this.followUpMethod = followUpMethod;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public int getClientCategory() {
        return clientCategory;
    }

    public void setClientCategory(int clientCategory) {
        this.clientCategory = clientCategory;
    }

    public long getBirthDate() {
        return birthDate;
    }

    /**
     * Takes any long without a range check. A time before the epoch is stored as a negative count;
     * for example, one day earlier is -86400000, which is 24 x 60 x 60 x 1000.
     */
    public void setBirthDate(long birthDate) {
        this.birthDate = birthDate;
    }

    public int getWorkStatus() {
        return workStatus;
    }

    public void setWorkStatus(int workStatus) {
        this.workStatus = workStatus;
    }

    public int getYearsService() {
        return yearsService;
    }

    public void setYearsService(int yearsService) {
        this.yearsService = yearsService;
    }

    public String getOccupation() {
        return occupation;
    }

    public void setOccupation(String occupation) {
        this.occupation = occupation;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setImmediateRiskHarm(boolean immediateRiskHarm) {
        this.immediateRiskHarm = immediateRiskHarm;
    }

    public void setConcernedAlcoholDrugs(boolean concernedAlcoholDrugs) {
        this.concernedAlcoholDrugs = concernedAlcoholDrugs;
    }

    public boolean isNotifyEmail() {
        return notifyEmail;
    }

    public void setNotifyEmail(boolean notifyEmail) {
        this.notifyEmail = notifyEmail;
    }

    public String getFirstResponse() {
        return firstResponse;
    }

    public void setFirstResponse(String firstResponse) {
        this.firstResponse = firstResponse;
    }

    public String getWaysAddressYourIssue() {
        return waysAddressYourIssue;
    }

    public void setWaysAddressYourIssue(String waysAddressYourIssue) {
        this.waysAddressYourIssue = waysAddressYourIssue;
    }

    public String getLifeChanged() {
        return lifeChanged;
    }

    public void setLifeChanged(String lifeChanged) {
        this.lifeChanged = lifeChanged;
    }

    public boolean isLastTwoWeeksFeelingDown() {
        return lastTwoWeeksFeelingDown;
    }

    public void setLastTwoWeeksFeelingDown(boolean lastTwoWeeksFeelingDown) {
        this.lastTwoWeeksFeelingDown = lastTwoWeeksFeelingDown;
    }

    public String getWhyFeelingDown() {
        return whyFeelingDown;
    }

    public void setWhyFeelingDown(String whyFeelingDown) {
        this.whyFeelingDown = whyFeelingDown;
    }

    /**
     * Never null, because the field starts as the empty string and has no setter.
     */
    public String getInterestsPleasures() {
        return interestsPleasures;
    }

    public boolean isExperienceViolence() {
        return experienceViolence;
    }

    public void setExperienceViolence(boolean experienceViolence) {
        this.experienceViolence = experienceViolence;
    }

    /**
     * This getter may return text even when isExperienceViolence is false, since the two fields
     * are set separately.
     */
    public String getElaborateViolence() {
        return elaborateViolence;
    }

    public void setElaborateViolence(String elaborateViolence) {
        this.elaborateViolence = elaborateViolence;
    }

    public String getProfessionalHelpReceived() {
        return professionalHelpReceived;
    }

    public String getPersonalHistory() {
        return personalHistory;
    }
}
