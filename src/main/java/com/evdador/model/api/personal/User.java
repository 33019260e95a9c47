/*
 * Gson builds one user from JSON by setting each public field from the key named in its
 * annotation. There are no methods, so callers read the fields directly. Whether a field can be
 * null depends on its type: boxed fields stay null when their key is absent, while primitive
 * fields keep 0 or false.
 */
package com.evdador.model.api.personal;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of a user record. Dates stay unparsed strings.
 */
public class User {

	@SerializedName("ApplicationName")
	public String applicationName;
	
	@SerializedName("BirthDate")
	public String birthDate;
	
	@SerializedName("CardId")
	public String cardId;
	
	@SerializedName("City")
	public String city;
	
	@SerializedName("Comment")
	public String comment;
	
	@SerializedName("CountryId")
	public String countryId;
	
	@SerializedName("CreationDate")
	public String creationDate;
	
	@SerializedName("Email")
	public String email;
	
	/**
	 * Both attempt counts are boxed Integer, so a missing key leaves null rather than 0, and
	 * unboxing them would then throw.
	 */
	@SerializedName("FailedPasswordAnswerAttemptCount")
	public Integer failedPasswordAnswerAttemptCount;
	
	@SerializedName("FailedPasswordAnswerAttemptWindowStart")
	public String failedPasswordAnswerAttemptWindowStart;
	
	@SerializedName("FailedPasswordAttemptCount")
	public Integer failedPasswordAttemptCount;
	
	@SerializedName("FailedPasswordAttemptWindowStart")
	public String failedPasswordAttemptWindowStart;
	
	@SerializedName("FirstName")
	public String firstName;
	
	@SerializedName("GymChainCode")
	public String gymChainCode;
	
	/**
	 * GymID is numeric, while GymChainCode and GymMembershipNo stay strings.
	 */
	@SerializedName("GymID")
	public Integer gymId;
	
	@SerializedName("GymMembershipNo")
	public String gymMembershipNumber;
	
	@SerializedName("HasAcceptedAgreement")
	public Boolean hasAcceptedAgreement;
	
	/**
	 * Height and Weight are boxed Double and may be null when the key is absent.
	 */
	@SerializedName("Height")
	public Double height;
	
	/**
	 * This field is a primitive int, so an absent Id reads as 0 and cannot be told apart from a
	 * real 0.
	 */
	@SerializedName("Id")
	public int id;
	
	/**
	 * The JSON key is "Active", not "IsActive". The field is a primitive, so a missing key leaves
	 * it false.
	 */
	@SerializedName("Active")
	public boolean isActive;
	
	@SerializedName("IsApproved")
	public Boolean isApproved;
	
	@SerializedName("IsLockedOut")
	public Boolean isLockedOut;
	
	@SerializedName("IsOnLine")
	public Boolean isOnline;
	
	@SerializedName("LastActivityDate")
	public String lastActivityDate;
	
	@SerializedName("LastLockedOutDate")
	public String lastLockedOutDate;
	
	@SerializedName("LastLoginDate")
	public String lastLoginDate;
	
	@SerializedName("LastName")
	public String lastName;
	
	@SerializedName("LastPasswordChange")
	public String lastPasswordChange;
	
	/**
	 * The dot is part of one literal top-level key name; it is not read as a nested path.
	 */
	@SerializedName("odata.metadata")
	public String metadata;

	@SerializedName("Role")
	public String role;
	
	@SerializedName("Sex")
	public String sex;
	
	/**
	 * This is a primitive boolean, so a missing ReceiveNewsletter key reads as false.
	 */
	@SerializedName("ReceiveNewsletter")
	public boolean shouldReceiveNewsletter;

	@SerializedName("PasswordAnswer")
	public String passwordAnswer;
	
	@SerializedName("PasswordQuestion")
	public String passwordQuestion;
	
	@SerializedName("PasswordMd5")
	public String passwordMD5;
	
	/**
	 * UserID is a string and is kept separately from the integer Id field.
	 */
	@SerializedName("UserID")
	public String userId;
	
	@SerializedName("UserName")
	public String userName;
	
	@SerializedName("Weight")
	public Double weight;

}
