/*
 * Collects the data for an online access request in one process-wide object, holding lists of
 * SelectItem alongside single string values, contact details, phones and additional individuals.
 * All code that uses getInstance sees and changes the same fields, and getInstanceNew discards
 * them by swapping in a fresh object. The two inner classes are non-static, so each phone or
 * individual entry holds a reference to the OnlineAccessUser that created it. Apart from the
 * lazily created phone list, the class only stores what callers set.
 */
package com.belnerix.morneau.data;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class OnlineAccessUser {

	/**
	 * Created eagerly when the class loads, and getInstanceNew only ever replaces it with another
	 * new object, so getInstance never returns null.
	 */
	private static OnlineAccessUser instance = new OnlineAccessUser();
	private String selectedIssue;
    /**
     * Both flags start false on a new or reset instance.
     */
    private boolean ecFlow;
    private boolean openCase;
	/**
	 * Zero until setOrganizationId runs.
	 */
	private int OrganizationId;
	private List<SelectItem> RequestTypeList;
	private List<SelectItem> RequestorTypeList;
	
	private String location;
	private String firstName;
	private String lastName;
	private List<SelectItem> gender;
	/**
	 * The Date is stored and returned as given, so a caller that later changes that Date object
	 * changes what this field holds.
	 */
	private Date dob;
	
	private String requestorType;	
	private String requestType;
	private String selectedGender;
	private List<SelectItem> preferredLanguage;
	private String selectedPreferredLanguage;
	private String email;
	private List<SelectItem> phoneType;
	
	private String preferredMethodContact;
	private List<SelectItem> preferredContactMethod;

	/**
	 * Starts null; addIndividuals creates it on first use, but getPhones returns null until then
	 * or until setPhones is called.
	 */
	private List<PhoneIndividuals> phones;
	private List<SelectItem> branchList;
	private String branch;
    private String selectedSolution;
	
	private boolean receivePromotionEmail;
	private List<AdditionalIndividuals> individuals;
	private List<SelectItem> relationTypes;
	
	/**
	 * Non-static inner class: creating one outside an OnlineAccessUser method needs an instance,
	 * as in user.new AdditionalIndividuals().
	 */
	public class AdditionalIndividuals{
		private String firstName;
		private String lastName;
		private String dependentType;
		private Date dob;
		/**
		 * Leaves all four fields null.
		 */
		public AdditionalIndividuals(){
			
		}
		public AdditionalIndividuals(String firstName, String lastName, String dependentType, Date dob){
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
	public class PhoneIndividuals{
		private String phoneNumber;
		private String phoneType;
		private boolean leaveMsg;
		/**
		 * Has no no-argument constructor, so all three values must be supplied up front; setters
		 * can change them later.
		 */
		public PhoneIndividuals(String phoneNumber, String phoneType, boolean leaveMsg){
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
	 * The private constructor keeps creation inside the two static accessors.
	 */
	private OnlineAccessUser(){}
	public static OnlineAccessUser getInstance(){
		
		return instance;
	}
	
	/**
	 * Replaces the shared instance, so references obtained earlier from getInstance keep pointing
	 * at the old object and its data.
	 */
	public static OnlineAccessUser getInstanceNew(){
		instance = new OnlineAccessUser(); 
		return instance;
	}

    public boolean isOpenCase() {
        return openCase;
    }

    public void setOpenCase(boolean openCase) {
        this.openCase = openCase;
    }

    public String getSelectedIssue() {
		return selectedIssue;
	}
	public void setSelectedIssue(String selectedIssue) {
		this.selectedIssue = selectedIssue;
	}

    public boolean isEcFlow() {
        return ecFlow;
    }

    public void setEcFlow(boolean ecFlow) {
        this.ecFlow = ecFlow;
    }

    public List<SelectItem> getBranchList() {
		return branchList;
	}
	public void setBranchList(List<SelectItem> branchList) {
		this.branchList = branchList;
	}
	public List<SelectItem> getRelationTypes() {
		return relationTypes;
	}
	public void setRelationTypes(List<SelectItem> relationTypes) {
		this.relationTypes = relationTypes;
	}
	
	public List<SelectItem> getRequestTypeList() {
		return RequestTypeList;
	}
	public void setRequestTypeList(List<SelectItem> requestTypeList) {
		this.RequestTypeList = requestTypeList;
	}
	public List<SelectItem> getRequestorTypeList() {
		return RequestorTypeList;
	}
	public void setRequestorTypeList(List<SelectItem> requestorTypeList) {
		this.RequestorTypeList = requestorTypeList;
	}
	public List<SelectItem> getGender() {
		return gender;
	}
	public void setGender(List<SelectItem> gender) {
		this.gender = gender;
	}
	public List<SelectItem> getPreferredLanguage() {
		return preferredLanguage;
	}
	public void setPreferredLanguage(List<SelectItem> preferredLanguage) {
		this.preferredLanguage = preferredLanguage;
	}
	public List<SelectItem> getPhoneType() {
		return phoneType;
	}
	public void setPhoneType(List<SelectItem> phoneType) {
		this.phoneType = phoneType;
	}
	public List<SelectItem> getPreferredContactMethod() {
		return preferredContactMethod;
	}
	public void setPreferredContactMethod(List<SelectItem> preferredContactMethod) {
		this.preferredContactMethod = preferredContactMethod;
	}
	public int getOrganizationId() {
		return OrganizationId;
	}
	public void setOrganizationId(int organizationId) {
		OrganizationId = organizationId;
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
	/**
	 * Replaces the phone list outright; later addIndividuals calls append to the list passed here,
	 * so it must accept add, and passing null brings back lazy creation.
	 */
	public void setPhones(List<PhoneIndividuals> phones) {
		this.phones = phones;
	}
	public boolean isReceivePromotionEmail() {
		return receivePromotionEmail;
	}
	public void setReceivePromotionEmail(boolean receivePromotionEmail) {
		this.receivePromotionEmail = receivePromotionEmail;
	}
	/**
	 * Returns the stored list itself, so changes made through it are seen by every user of the
	 * shared instance.
	 */
	public List<AdditionalIndividuals> getIndividuals() {
		return individuals;
	}
	public void setIndividuals(List<AdditionalIndividuals> individuals) {
		this.individuals = individuals;
	}
	/**
	 * Appends a PhoneIndividuals entry to phones, creating an ArrayList on the first call; entries
	 * keep insertion order and duplicates are kept.
	 */
	public void addIndividuals(String phoneNumber, String phoneType, boolean leaveMsg) {
		if(phones == null){
			phones = new ArrayList<OnlineAccessUser.PhoneIndividuals>();
		}
		phones.add(new PhoneIndividuals(phoneNumber, phoneType, leaveMsg));		
	}
	public String getBranch() {
		return branch;
	}
	public void setBranch(String branch) {
		this.branch = branch;
	}

    public String getSelectedSolution() {
        return selectedSolution;
    }

    public void setSelectedSolution(String selectedSolution) {
        this.selectedSolution = selectedSolution;
    }
}
