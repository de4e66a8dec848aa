/*
 * Business steps on ERP documents built on FrappeApi and CommonApiMethod. Every method that sends
 * a request, except withRunLoginApi, then checks for a 200 status on the shared response, and the
 * read steps copy fields into the test context. Project status changes send one request per
 * project and stop at the first answer that is not 200.
 */
package er.automation.engine.common.pages;

import er.automation.engine.setup.Step;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ErApiPages extends Step {

	public static String CANCEL_DOC_API = "/api/method/frappe.client.cancel";
	/**
	 * {mobile_no} is a path token that CommonApiMethod fills from the params map; it is not a
	 * ${...} test-data key.
	 */
	public static String CAS_OTP_API = "/api/method/cas.api.get_otp?mobile_no={mobile_no}";

	public static void cancelSalesOrder(String salesOrderId) throws IOException {
		// doctype and name go out as form fields. salesOrderId is resolved, so it may be given as
		// "${sales-order}".
		CommonApiMethod.getPostCall(FrappeApi.BASE_URL, CANCEL_DOC_API, new HashMap<>(),
				Map.of("doctype", "Sales Order", "name", salesOrderId), FrappeApi.headers());
		CommonApiPage.verifyStatusCode(200);
	}

	/**
	 * Closes the projects of the list and opens them again.
	 */
	public static void closeAndOpenProject(List<String> projects) throws IOException {
		// Every project in the list is closed before any of them is reopened.
		closeProject(projects);
		openProject(projects);
	}

	public static void closeProject(List<String> projects) throws IOException {
		setProjectStatus(projects, "Closed");
	}

	public static void openProject(List<String> projects) throws IOException {
		setProjectStatus(projects, "Open");
	}

	/**
	 * The list holds the project and its new closure status.
	 */
	public static void updateProjectClosureStatus(List<String> list) throws IOException {
		// Index 0 is the project name and index 1 the closure_status value. A list shorter than
		// two throws IndexOutOfBoundsException.
		FrappeApi.clientSetValueApi("Project", list.get(0), "closure_status", list.get(1));
		CommonApiPage.verifyStatusCode(200);
	}

	private static void setProjectStatus(List<String> projects, String status) throws IOException {
		for (String project : projects) {
			FrappeApi.clientSetValueApi("Project", project, "status", status);
			// The status is checked after each project, so a failure on the second project leaves
			// the first one already changed.
			CommonApiPage.verifyStatusCode(200);
		}
	}

	/**
	 * Reads the OTP that CAS issued for the mobile number and stores it as "otp".
	 */
	public static void getCasOtp(String mobileNo) throws IOException {
		// Guest headers are used, so no session cookie is sent.
		CommonApiMethod.getApiCall(FrappeApi.BASE_URL, CAS_OTP_API, new HashMap<>(Map.of("mobile_no", mobileNo)),
				FrappeApi.guestHeaders());
		CommonApiPage.verifyStatusCode(200);
		// The value at message.otp is stored under "otp" with the type it has in the JSON.
		CommonApiPage.getResponseStringAttribute("message.otp", "otp");
	}

	public static void getCustomerDetailsByApi(String customerName) throws IOException {
		FrappeApi.clientGetApiByName("Customer", customerName);
		CommonApiPage.verifyStatusCode(200);
		CommonApiPage.getResponseStringAttribute("message.name", "customer");
		CommonApiPage.getResponseStringAttribute("message.customer_group", "customer-group");
		CommonApiPage.getResponseStringAttribute("message.territory", "territory");
	}

	public static void withRunLoginApi(String userName, String password) throws IOException {
		// "with-run" is the env key for the base URL, so this login goes to that host and replaces
		// the stored "cookie".
		FrappeApi.userLogin("with-run", userName, password);
	}
}
