/*
 * Bundles an outcome string, the raw server response and an arbitrary payload, and defines three
 * enums that turn integer status codes into named results. Each enum's valueOf(int) scans its
 * constants and falls back to DEFAULT for any unlisted code.
 */
package com.belnerix.morneau.data;

public class ResultData {
	
	/**
	 * These message strings are public static but not final, so any code can reassign them.
	 */
	public static String ERROR_CONNECTING = "Error connecting to server";
	public static String ERROR_PARSING_RESPONSE = "Error parsing server response";
	public static String SUCCESSFUL = "Successful";
	public static String USERNAME_OR_PASSWORD_WRONG = "Username or password wrong";
	public static String PASSWORD_CHANGE_REQUIRED = "Password change required";
	public static String REGISTRATION_REQUIRED = "Registration required";
	public static String ERROR = "Error";

	/**
	 * Package-private fields, so classes in this package can read and write them without the
	 * accessors.
	 */
	String result;
	String rawResponse;
	Object data;

	
	public enum OrgSelectedResult {
		DEFAULT(-1),
		
		SUCCESSFUL(1),
		NOT_SERVICE_BY_SHEPELL_FGI(11);
		
		private int value;

		private OrgSelectedResult(int value) {
			this.value = value;
		}
		public int getValue() {
            return value;
        }
		
        /**
         * Overloads the enum's built-in valueOf(String); a linear scan over values() returns the
         * match, e.g. 1 gives SUCCESSFUL and 7 gives DEFAULT.
         */
        public static OrgSelectedResult valueOf(int value) {
            OrgSelectedResult[] valueEnums = OrgSelectedResult.values();
            for (OrgSelectedResult valueEnum : valueEnums) {
                if (valueEnum.getValue() == value) {
                    return valueEnum;
                }
            }
            return OrgSelectedResult.DEFAULT;
        }

	}
	
	public enum RegisterResult {
		DEFAULT(-1),
		
		SUCCESSFUL(1),
		REGISTERED_AND_VERIFIED(2),
		REGISTERED_AND_NOT_VERIFIED(3),
		INVALID_POST(4),
		FAILED(5),
		BAD_PASSWORD(6);
		
		private int value;

		private RegisterResult(int value) {
			this.value = value;
		}
		public int getValue() {
            return value;
        }
		
        /**
         * Codes 1 to 6 map one to one; 0 or 7 fall back to DEFAULT.
         */
        public static RegisterResult valueOf(int value) {
            RegisterResult[] valueEnums = RegisterResult.values();
            for (RegisterResult valueEnum : valueEnums) {
                if (valueEnum.getValue() == value) {
                    return valueEnum;
                }
            }
            return RegisterResult.DEFAULT;
        }

	}
	
	public enum LoginResult {
		DEFAULT(-1),
		
		SUCCESSFUL(1),
		USERNAME_PASSWORD_IS_NOT_VALID(2),
		CHANGE_PASSWORD(9),
		READ_DISCLAIMER(10),
		LOCKED(11),
		DISABLED(12);
		
		private int value;

		private LoginResult(int value) {
			this.value = value;
		}
		public int getValue() {
            return value;
        }
		
        /**
         * Codes 3 to 8 are not listed, so valueOf(5) returns DEFAULT while valueOf(9) returns
         * CHANGE_PASSWORD; -1 also maps to DEFAULT.
         */
        public static LoginResult valueOf(int value) {
            LoginResult[] valueEnums = LoginResult.values();
            for (LoginResult valueEnum : valueEnums) {
                if (valueEnum.getValue() == value) {
                    return valueEnum;
                }
            }
            return LoginResult.DEFAULT;
        }

	}
	
	public Object getData() {
		return data;
	}
	public void setData(Object data) {
		this.data = data;
	}
	public String getResult() {
		return result;
	}
	public void setResult(String result) {
		this.result = result;
	}
	public String getRawResponse() {
		return rawResponse;
	}
	public void setRawResponse(String rawResponse) {
		this.rawResponse = rawResponse;
	}

	
}
