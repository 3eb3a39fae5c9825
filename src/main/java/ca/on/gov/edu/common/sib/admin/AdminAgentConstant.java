package ca.on.gov.edu.common.sib.admin;

public class AdminAgentConstant {
	/**
	 * refresh parameter 
	 * */
	public static final String ACTION_TYPE_REFRESH = "Refresh";

	/**
	 * report related information 
	 * */
	public static final String ACTION_TYPE_REPORT = "Report";
}
