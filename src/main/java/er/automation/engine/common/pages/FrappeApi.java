/*
 * Wraps Frappe endpoints: each method picks an endpoint constant, builds query or form fields, and
 * sends them through CommonApiMethod. Authenticated calls carry the placeholder ${cookie}, which
 * is resolved at send time to whatever userLogin last stored. So userLogin must run before any
 * authenticated call, and a later login replaces the session for all calls after it. applyWorkflow
 * and the retry read act on Step.response right after their own request.
 */
package er.automation.engine.common.pages;

import com.fasterxml.jackson.databind.ObjectMapper;

import er.automation.engine.setup.Step;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Frappe's REST API, on "api-base-url" unless another base URL key is given,
 * with the session cookie ${cookie} that userLogin stores.
 */
public class FrappeApi extends Step {

	/**
	 * This is a key into the env test-data file, not a URL.
	 */
	static final String BASE_URL = "api-base-url";
	static final String CLIENT_GET_API = "/api/method/frappe.client.get";
	static final String CLIENT_GET_VALUE_API = "/api/method/frappe.client.get_value";
	static final String CLIENT_SET_VALUE_API = "/api/method/frappe.client.set_value";
	static final String SAVE_DOCS_API = "/api/method/frappe.desk.form.save.savedocs";
	static final String APPLY_WORKFLOW_API = "/api/method/frappe.model.workflow.apply_workflow";
	static final String LOGIN_API = "/api/method/login";

	/**
	 * A new map is built on each call, so callers may add entries to it.
	 */
	static HashMap<String, String> guestHeaders() {
		HashMap<String, String> headers = new HashMap<>();
		headers.put("Accept", "application/json");
		return headers;
	}

	/**
	 * The cookie stays a placeholder here and is resolved on each request, for example to the
	 * "sid=..." value that userLogin stores.
	 */
	static HashMap<String, String> headers() {
		HashMap<String, String> headers = guestHeaders();
		headers.put("Cookie", "${cookie}");
		return headers;
	}

	/**
	 * frappe.client.get takes its fields from the query string, and the query values are resolved
	 * before sending.
	 */
	private static void clientGet(String baseUrl, Map<String, String> query) throws IOException {
		CommonApiMethod.getApiCall(baseUrl, CLIENT_GET_API, new HashMap<>(), query, headers());
	}

	public static void clientGetApiByName(String doctype, String name) throws IOException {
		clientGet(BASE_URL, Map.of("doctype", doctype, "name", name));
	}

	/**
	 * Empty filters read a Single doctype.
	 */
	public static void clientGetApiByFilters(String doctype, String filters) throws IOException {
		// ("System Settings", "") asks for a doctype and name both set to "System Settings". A
		// non-empty filters JSON is sent as given.
		clientGet(BASE_URL, filters.isEmpty() ? Map.of("doctype", doctype, "name", doctype)
				: Map.of("doctype", doctype, "filters", filters));
	}

	public static void clientGetApiByFiltersWithRetrials(String doctype, String filters)
			throws IOException, InterruptedException {
		// Makes up to five tries with a 2000 ms pause after each failed one, so it waits about 10
		// s at most. After five answers that are not 200 it returns without error, leaving the
		// last response in place.
		for (int i = 0; i < 5; i++) {
			clientGetApiByFilters(doctype, filters);
			if (response.statusCode() == 200) {
				return;
			}
			Thread.sleep(2000);
		}
	}

	public static void clientGetApiBySingleFilter(String doctype, String field, String value) throws IOException {
		clientGetApiBySingleFilter(BASE_URL, doctype, field, value);
	}

	public static void clientGetApiBySingleFilter(String baseUrl, String doctype, String field, String value)
			throws IOException {
		// Jackson turns the single pair ("customer_group", "Retail") into
		// {"customer_group":"Retail"}. The JSON string is then resolved, so a value of "${group}"
		// is still filled in.
		clientGet(baseUrl, Map.of("doctype", doctype, "filters", new ObjectMapper().writeValueAsString(Map.of(field, value))));
	}

	public static void clientGetApiByFiltersAndParent(String baseUrl, String doctype, String filters, String parent)
			throws IOException {
		clientGet(baseUrl, Map.of("doctype", doctype, "filters", filters, "parent", parent));
	}

	public static void clientGetValueApiByFiltersAndFieldName(String doctype, String filters, String fieldName)
			throws IOException {
		CommonApiMethod.getApiCall(BASE_URL, CLIENT_GET_VALUE_API, new HashMap<>(),
				Map.of("doctype", doctype, "filters", filters, "fieldname", fieldName), headers());
	}

	public static void clientSetValueApi(String doctype, String name, String field, String value) throws IOException {
		clientSetValueApi(BASE_URL, doctype, name, field, value);
	}

	public static void clientSetValueApi(String baseUrl, String doctype, String name, String field, String value)
			throws IOException {
		// set_value is a form POST, with the field name and its new value sent as separate fields.
		CommonApiMethod.getPostCall(baseUrl, CLIENT_SET_VALUE_API, new HashMap<>(),
				Map.of("doctype", doctype, "name", name, "fieldname", field, "value", value), headers());
	}

	/**
	 * Saves or submits a document: the payload is a classpath payload file or the
	 * document's JSON.
	 */
	public static void saveDocsPostApi(String payload, String action) throws IOException {
		// If the payload starts with "/" and names a classpath file, that file's content is sent
		// in place of the path.
		CommonApiMethod.getPostCall(BASE_URL, SAVE_DOCS_API, new HashMap<>(), Map.of("doc", payload, "action", action),
				headers());
	}

	public static void applyWorkflow(String doctype, String name, String action) throws IOException {
		// A null comment leaves the comment field out of the form.
		applyWorkflow(doctype, name, action, null);
	}

	/**
	 * Applies a workflow action on the document as it is now stored.
	 */
	public static void applyWorkflow(String doctype, String name, String action, String comment) throws IOException {
		// The document is read first so the workflow acts on its stored state. A failed read stops
		// here at the status check.
		clientGetApiByName(doctype, name);
		CommonApiPage.verifyStatusCode(200);
		// message holds the document, and Jackson turns the parsed map back into JSON for the doc
		// field.
		workflowPostApi(BASE_URL, new ObjectMapper().writeValueAsString(response.jsonPath().get("message")), action,
				comment);
	}

	public static void workflowPostApi(String baseUrl, String doc, String action) throws IOException {
		workflowPostApi(baseUrl, doc, action, null);
	}

	private static void workflowPostApi(String baseUrl, String doc, String action, String comment) throws IOException {
		// The fields are copied into a HashMap because Map.of maps are immutable and a comment may
		// still be added.
		Map<String, String> formParams = new HashMap<>(Map.of("doc", doc, "action", action));
		if (comment != null) {
			formParams.put("comment", comment);
		}
		CommonApiMethod.getPostCall(baseUrl, APPLY_WORKFLOW_API, new HashMap<>(), formParams, headers());
	}

	public static void userLogin(String user, String password) throws IOException {
		userLogin(BASE_URL, user, password);
	}

	/**
	 * Logs in and stores the session cookie as "cookie".
	 */
	public static void userLogin(String baseUrl, String user, String password) throws IOException {
		// Guest headers are used because no session cookie exists yet.
		CommonApiMethod.getPostCall(baseUrl, LOGIN_API, new HashMap<>(), Map.of("usr", user, "pwd", password),
				guestHeaders());
		CommonApiPage.verifyStatusCode(200);
		// The stored value is "sid=" followed by the sid cookie, which later headers() calls
		// resolve into the Cookie header.
		CommonApiPage.getLoginApiResponseHeader("cookie");
	}
}
