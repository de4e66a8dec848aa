/*
 * Drives a sales and delivery back end through its HTTP method endpoints as test steps: each
 * public static method builds a query parameter map, a form parameter map and a header map, then
 * hands them to CommonApiMethod with an endpoint path from the constants at the top. Results land
 * in the shared response inherited from Step, and later methods such as getItemData,
 * getItemDataAsPerPrice and getStepDetails read that response and copy values into the test
 * context under fixed keys. Several flows depend on call order: salesPersonLogin captures
 * "sales-app-cookie" before the catalog and order calls use it, and a catalog call must precede
 * the item pickers.
 */
package er.automation.engine.common.pages;

import er.automation.engine.helpers.AutomationProperties;
import er.automation.engine.helpers.AutomationUtils;
import er.automation.engine.setup.Step;

import io.restassured.common.mapper.TypeRef;
import io.restassured.path.json.JsonPath;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Extends Step only to reach its shared response; every member is static, so all steps in a run
 * read and overwrite the same last response.
 */
public class WRunCommonApiPage extends Step {

	/**
	 * Shared by all steps in the class for item-selection trace messages.
	 */
	static Logger log = LogManager.getLogger(WRunCommonApiPage.class);

	/**
	 * Endpoint paths are relative and are joined by CommonApiMethod to the base URL named by the
	 * first argument of each call, usually "api-base-url".
	 */
	public static String FRAPPE_CREATE_INVOICE_API = "/api/method/withrun_erpnext.withrun_erpnext.page.station_operation.station_operation.make_invoices";
	public static String OUTLET_VERIFICATION = "/api/method/withrun_erpnext.withrun_erpnext.doctype.verification_log.verification_log.assign_outlet_verification";
	public static String FRAPPE_ASSIGN_INVOICE_API = "/api/method/withrun_erpnext.withrun_erpnext.page.station_operation.station_operation.assign_invoices";
	/**
	 * The {username} and {password} segments are path template variables, filled from the
	 * parameter map that salesPersonLogin builds with those same two keys.
	 */
	public static String USER_LOGIN_API = "/api/method/login?usr={username}&pwd={password}";
	public static String DELIVER_SALES_INVOICE_API = "/api/method/withrun_erpnext.api.delivery.create_delivery_checkpoint";
	public static String MODIFY_SALES_INVOICE_API = "/api/method/withrun_erpnext.api.sales_invoice.amend_invoice";
	public static String GET_CATALOG_V2_API = "/api/method/withrun_erpnext.shopping_cart.product.get_catalog_v2";
	public static String PLACE_ORDER_API = "/api/method/withrun_erpnext.shopping_cart.cart.new_place_order";
	public static String CASH_RECONCILIATION_API = "/api/method/withrun_erpnext.withrun_erpnext.doctype.cash_reconciliation_tool.cash_reconciliation_tool.submit_reconciliation";
	public static String CLASS_LEVEL_API = "/api/method/runserverobj";

	public static String CREATE_PAYMENT_ENTRY = "/api/method/withrun_erpnext.docevents.app_offline_sync.sync_data";

	/**
	 * Expects params[0] as the warehouse and params[1] as the sales orders value; fewer than two
	 * elements throws IndexOutOfBoundsException before any request is sent. Unlike most siblings
	 * it goes through getApiCall rather than getPostCall.
	 */
	public static void makeSalesInvoiceByApi(List<String> params) throws IOException {

		HashMap<String, String> parameterMap = new HashMap<>();
		HashMap<String, String> formParams = new HashMap<>();
		HashMap<String, String> headers = new HashMap<>();

		formParams.put("warehouse", params.get(0));
		formParams.put("sales_orders", params.get(1));

		headers.put("Accept", "application/json");
		// Production authenticates with a token header, and every other environment sends the
		// session cookie; the values are literal ${...} strings passed to the call layer as they
		// are.
		if(AutomationProperties.TEST_ENV.equalsIgnoreCase("production")){
			headers.put("Authorization", "${WITHRUN_API_TOKEN}");
		}else{
			headers.put("Cookie", "${cookie}");
		}

		CommonApiMethod.getApiCall("api-base-url", FRAPPE_CREATE_INVOICE_API, parameterMap, formParams, headers);

	}

	/**
	 * Expects three params: invoice names, the associate placed into both "da" and "va", and a
	 * filters value.
	 */
	public static void assignSalesInvoiceToDaByApi(List<String> params) throws IOException {

		HashMap<String, String> parameterMap = new HashMap<>();
		HashMap<String, String> formParams = new HashMap<>();
		HashMap<String, String> headers = new HashMap<>();

		formParams.put("names", params.get(0));
		formParams.put("da", params.get(1));
		// Reuses params[1], so "da" and "va" always carry the same value.
		formParams.put("va", params.get(1));
		formParams.put("filters", params.get(2));

		headers.put("Accept", "application/json");
		if(AutomationProperties.TEST_ENV.equalsIgnoreCase("production")){
			headers.put("Authorization", "${WITHRUN_API_TOKEN}");
		}else{
			headers.put("Cookie", "${cookie}");
		}

		CommonApiMethod.getPostCall("api-base-url", FRAPPE_ASSIGN_INVOICE_API, parameterMap, formParams, headers);

	}

	/**
	 * Sends a fixed form body and reads nothing from params, so the result is the same for any
	 * list, including an empty one.
	 */
	public static void assignOutletVerification(List<String> params) throws IOException {

		HashMap<String, String> parameterMap = new HashMap<>();
		HashMap<String, String> formParams = new HashMap<>();
		HashMap<String, String> headers = new HashMap<>();

		formParams.put("localities", "[\"AUTOMATION-WH-5-LOCALITY-4 - 411028\"]");
		formParams.put("exclude_not_verified", "1");
		formParams.put("exclude_no_beat_customer", "1");
		formParams.put("exclude_no_image_customer", "1");
		formParams.put("user", "da.automation@mail.example");

		headers.put("Accept", "application/json");
		headers.put("Cookie", "${cookie}");

		CommonApiMethod.getPostCall("api-base-url", OUTLET_VERIFICATION, parameterMap, formParams, headers);

	}

	/**
	 * Expects params as names, purpose and associate, in that order, and posts them to the same
	 * path constant as assignSalesInvoiceToDaByApi.
	 */
	public static void assignCollectionTaskToDaByApi(List<String> params) throws IOException {

		HashMap<String, String> parameterMap = new HashMap<>();
		HashMap<String, String> formParams = new HashMap<>();
		HashMap<String, String> headers = new HashMap<>();

		formParams.put("names", params.get(0));
		formParams.put("purpose", params.get(1));
		formParams.put("da", params.get(2));

		headers.put("Accept", "application/json");
		headers.put("Cookie", "${cookie}");

		CommonApiMethod.getPostCall("api-base-url", FRAPPE_ASSIGN_INVOICE_API, parameterMap, formParams, headers);

	}

	/**
	 * type selects the flag: a value containing "non" (for example "non-credit") gives "false" and
	 * also sends params[1] as payment data; exactly "credit" gives "true"; any other value sends
	 * an empty string. params[2] is always read, so a credit call still needs a three-element
	 * list, with a placeholder in slot 1.
	 */
	public static void deliverSalesInvoiceByApi(String type, List<String> params) throws IOException {

		String is_kredit_delivery = "";

		// The "non" test runs first, so "non-credit" never reaches the equals check even though it
		// ends in "credit".
		if (type.contains("non")) {
			is_kredit_delivery = "false";
		} else if (type.equals("credit")) {
			is_kredit_delivery = "true";
		}

		HashMap<String, String> parameterMap = new HashMap<>();
		HashMap<String, String> formParams = new HashMap<>();
		HashMap<String, String> headers = new HashMap<>();

		formParams.put("checkpoint_data", params.get(0));
		formParams.put("data_type", "DeliveryCheckpoint");

		formParams.put("is_kredit_delivery", is_kredit_delivery);

		if (type.contains("non")) {
			formParams.put("payment_data", params.get(1));
		}

		formParams.put("sales_invoice", params.get(2));

		headers.put("Accept", "application/json");
		headers.put("Cookie", "${cookie}");

		CommonApiMethod.getPostCall("api-base-url", DELIVER_SALES_INVOICE_API, parameterMap, formParams, headers);

	}

	/**
	 * Posts the amended invoice from params[0], then runs the partial-invoice checks, which is why
	 * this method also declares InterruptedException.
	 */
	public static void modifySalesInvoiceByApi(List<String> params) throws IOException, InterruptedException {

		HashMap<String, String> parameterMap = new HashMap<>();
		HashMap<String, String> formParams = new HashMap<>();
		HashMap<String, String> headers = new HashMap<>();

		formParams.put("new_invoice", params.get(0));

		headers.put("Accept", "application/json");
		headers.put("Cookie", "${cookie}");

		CommonApiMethod.getPostCall("api-base-url", MODIFY_SALES_INVOICE_API, parameterMap, formParams, headers);

		verifyPartialSalesInvoices();

	}

	/**
	 * The fixed five-second pause gives the server time to settle the amendment before the
	 * original invoice's statuses are checked.
	 */
	public static void verifyPartialSalesInvoices() throws IOException, InterruptedException {

		Thread.sleep(5000);
		DaAppCommonPage.verifySalesOrderInvoice("Paid", "Cancelled");

		// The first two lookups filter on ${SALES_ORDER_INVOICE_ID} while it still holds the
		// original invoice; they must run before the last lookup, which overwrites that key.
		FrappeApi.clientGetApiByFiltersWithRetrials("Sales Invoice",
				"{\"return_against\":\"${SALES_ORDER_INVOICE_ID}\"}");
		CommonApiPage.verifyStatusCode(200);
		CommonApiPage.getResponseStringAttribute("message.name", "Return_Sales_Invoice");

		FrappeApi.clientGetApiByFiltersWithRetrials("Sales Invoice",
				"{\"updated_against\":\"${SALES_ORDER_INVOICE_ID}\",\"shipping_status\":\"Partially Rejected\"}");
		CommonApiPage.verifyStatusCode(200);
		CommonApiPage.getResponseStringAttribute("message.name", "PARTIAL_SALES_ORDER_INVOICE_ID");

		FrappeApi.clientGetApiByFiltersWithRetrials("Sales Invoice",
				"{\"updated_against\":\"${SALES_ORDER_INVOICE_ID}\",\"shipping_status\":\"Out On Road\"}");
		CommonApiPage.verifyStatusCode(200);
		// From here on, steps that use ${SALES_ORDER_INVOICE_ID} see the new "Out On Road"
		// invoice; the same name is also kept under NEW_SALES_ORDER_INVOICE_ID, and its rounded
		// total under GRAND_TOTAL_AMOUNT.
		CommonApiPage.getResponseStringAttribute("message.name", "SALES_ORDER_INVOICE_ID");
		CommonApiPage.getResponseStringAttribute("message.name", "NEW_SALES_ORDER_INVOICE_ID");
		CommonApiPage.getResponseStringAttribute("message.rounded_total", "GRAND_TOTAL_AMOUNT");

	}

	/**
	 * Posts to the delivery checkpoint endpoint like deliverSalesInvoiceByApi, but without the
	 * credit flag or payment data, and takes the invoice from params[1] rather than params[2].
	 */
	public static void makeSalesInvoiceOorByApi(List<String> params) throws IOException {

		HashMap<String, String> parameterMap = new HashMap<>();
		HashMap<String, String> formParams = new HashMap<>();
		HashMap<String, String> headers = new HashMap<>();

		formParams.put("checkpoint_data", params.get(0));
		formParams.put("data_type", "DeliveryCheckpoint");
		formParams.put("sales_invoice", params.get(1));

		headers.put("Accept", "application/json");
		headers.put("Cookie", "${cookie}");

		CommonApiMethod.getPostCall("api-base-url", DELIVER_SALES_INVOICE_API, parameterMap, formParams, headers);

	}

	/**
	 * Outside production it first logs in with params[0] and params[1], which stores the
	 * "sales-app-cookie" used by the header below; params[2] is the territory and must be present
	 * in every environment.
	 */
	public static void getCatalogV2Api(List<String> params) throws IOException {

		if(!AutomationProperties.TEST_ENV.equalsIgnoreCase("production")){
			salesPersonLogin(params.get(0), params.get(1));
		}

		HashMap<String, String> parameterMap = new HashMap<>();
		HashMap<String, String> formParams = new HashMap<>();
		HashMap<String, String> headers = new HashMap<>();

		formParams.put("territory", params.get(2));

		headers.put("Accept", "application/json");
		if(AutomationProperties.TEST_ENV.equalsIgnoreCase("production")){
			headers.put("Authorization", "${WITHRUN_API_TOKEN}");
		}else{
			headers.put("Cookie", "${sales-app-cookie}");
		}

		CommonApiMethod.getPostCall("api-base-url", GET_CATALOG_V2_API, parameterMap, formParams, headers);

	}

	/**
	 * Reads the item map of a catalog response already held in response, so a catalog call has to
	 * come first. An empty map gives an empty key list, and the random pick then has no valid
	 * index.
	 */
	public static void getItemData() {

		Map<String, Object> itemMasterMap = response.body().jsonPath().getObject("message.item_master_map",
				new TypeRef<Map<String, Object>>() {
				});

		List<String> listOfItemCode = new ArrayList<>(itemMasterMap.keySet());

		// select a random item from list
		String itemCode = listOfItemCode.get(AutomationUtils.generateRandomNoByRange(0, listOfItemCode.size() - 1));
		CommonApiPage.getResponseStringAttribute("message.item_master_map." + itemCode + ".item_code", "item-code");

		String ic = response.body().jsonPath().get("message.item_master_map." + itemCode + ".item_code");

		// Makes at most ten attempts to move away from codes containing either automation marker;
		// if all ten land on marked items, the last one is used without further checks.
		for (int i = 0; i < 10; i++) {
			if (ic.contains("Psr-Automation-Test-Item") || ic.contains("Coin-Automation-Item")) {
				
				String nextItemCode = listOfItemCode
						.get(AutomationUtils.generateRandomNoByRange(0, listOfItemCode.size() - 1));
				CommonApiPage.getResponseStringAttribute(
						"message.item_master_map." + nextItemCode + ".item_code", "item-code");
				 itemCode = response.body().jsonPath().get("message.item_master_map." + nextItemCode + ".item_code");
				 ic = itemCode;
				 log.info(">>>>>>>>>>"+itemCode);
			}else {
				log.info("Final Item Code Found : "+itemCode);
				break;
			}
		}
		
		// Every attribute below is read from the same map entry, so all the stored fields describe
		// one item.
		CommonApiPage.getResponseStringAttribute("message.item_master_map." + itemCode + ".item_linkage",
				"item_linkage");

		CommonApiPage.getResponseStringAttribute("message.item_master_map." + itemCode + ".item_name", "item-name");
		CommonApiPage.getResponseStringAttribute("message.item_master_map." + itemCode + ".mrp", "rate");
		CommonApiPage.getResponseStringAttribute("message.item_master_map." + itemCode + ".brand", "brand");
		CommonApiPage.getResponseStringAttribute("message.item_master_map." + itemCode + ".item_group", "item-group");
		CommonApiPage.getResponseStringAttribute("message.item_master_map." + itemCode + ".item_sub_category",
				"item-sub-category");
		CommonApiPage.getResponseStringAttribute("message.item_master_map." + itemCode + ".er_item_type",
				"er-item-type");

		CommonApiPage.getResponseStringAttribute("message.item_master_map." + itemCode + ".item_code", "item-code");

		CommonApiPage.getResponseStringAttribute("message.item_master_map." + itemCode + ".gst_tax_rate", "gst");
		CommonApiPage.getResponseStringAttribute("message.item_master_map." + itemCode + ".cess_rate", "cess");
		CommonApiPage.getResponseStringAttribute("message.item_master_map." + itemCode + ".qty_cess", "qty_cess");

	}

	/**
	 * Scans the price list named by the "price_list" context value and picks the first item whose
	 * case rate is above rate. Example: rates [40.0, 55.0, 90.0] with rate 50 select index 1,
	 * store 55.0 as "rate" and pass on that item's cf.
	 */
	public static void getItemDataAsPerPrice(int rate) {

		Map<String, Object> priceMasterMap = response.body().jsonPath()
				.getObject("message.price_master.'" + AutomationUtils.get("price_list") + "'",
						new TypeRef<Map<String, Object>>() {
						});

		List<String> listOfItemCode = new ArrayList<>(priceMasterMap.keySet());

		List<Float> listOfRates = new ArrayList<>();
		List<Float> listOfCfs = new ArrayList<>();
		List<String> listOfRatedItemCode = new ArrayList<>();

		for (int i = 0; i < listOfItemCode.size(); i++) {

			String itemCode = listOfItemCode.get(i);

			// Keys containing a single quote are skipped, because each key is wrapped in single
			// quotes inside the GPath expressions below.
			if (!itemCode.contains("'")) {

				CommonApiPage.getResponseStringAttribute("message.price_master.'"
						+ AutomationUtils.get("price_list") + "'.'" + itemCode + "'.Case.r", "rate");
				CommonApiPage.getResponseStringAttribute("message.price_master.'"
						+ AutomationUtils.get("price_list") + "'.'" + itemCode + "'.Case.cf", "cf");

				// Reads back the values just stored under "rate" and "cf" and casts them to Float,
				// so both lists stay parallel with listOfRatedItemCode.
				listOfRates.add((Float) AutomationUtils.get("rate"));
				listOfCfs.add((Float) AutomationUtils.get("cf"));
				listOfRatedItemCode.add(itemCode);

			}

		}

		// indexOf returns the first position holding that value; no earlier position can hold it,
		// since an earlier equal rate would also have been above the threshold and found first.
		Optional<Integer> index = listOfRates.stream().filter(number -> number > rate).findFirst()
				.map(listOfRates::indexOf);
		// When no rate is above the threshold, idx stays 0, the first collected item is chosen,
		// and "rate" keeps whatever the last loop pass stored.
		int idx = 0;

		if (index.isPresent()) {
			log.info("Index of the number greater than " + rate + ": " + index.get());
			idx = index.get();

			AutomationUtils.getTestContext().put("rate", listOfRates.get(index.get()));

		} else {
			log.info("No number greater than " + rate + "found.");
		}

		String itemCode = listOfRatedItemCode.get(idx);
		// cf is rounded to the nearest integer before storage, so a case factor of 11.6 is kept as
		// 12.
		Integer cf = Math.round(listOfCfs.get(idx));
		AutomationUtils.getTestContext().put("cf", cf);

		CommonApiPage.getResponseStringAttribute("message.item_master_map.'" + itemCode + "'.item_code", "item-code");

		CommonApiPage.getResponseStringAttribute("message.item_master_map.'" + itemCode + "'.item_linkage",
				"item_linkage");

		CommonApiPage.getResponseStringAttribute("message.item_master_map.'" + itemCode + "'.item_name", "item-name");

		CommonApiPage.getResponseStringAttribute("message.item_master_map.'" + itemCode + "'.brand", "brand");
		CommonApiPage.getResponseStringAttribute("message.item_master_map.'" + itemCode + "'.item_group", "item-group");
		CommonApiPage.getResponseStringAttribute("message.item_master_map.'" + itemCode + "'.item_sub_category",
				"item-sub-category");
		CommonApiPage.getResponseStringAttribute("message.item_master_map.'" + itemCode + "'.er_item_type",
				"er-item-type");

		CommonApiPage.getResponseStringAttribute("message.item_master_map.'" + itemCode + "'.item_code", "item-code");

		CommonApiPage.getResponseStringAttribute("message.item_master_map.'" + itemCode + "'.gst_tax_rate", "gst");
		CommonApiPage.getResponseStringAttribute("message.item_master_map.'" + itemCode + "'.cess_rate", "cess");
		CommonApiPage.getResponseStringAttribute("message.item_master_map.'" + itemCode + "'.qty_cess", "qty_cess");

	}

	/**
	 * Stores a random quantity under "qty" for later steps before posting. params must hold five
	 * values: beat suffix, username, customer, warehouse and items, read as indexes 0, 1, 2, 3 and
	 * 4.
	 */
	public static void placeOrderByApi(List<String> params) throws IOException {

		Integer qty = AutomationUtils.generateRandomNoByRange(3, 15);
		AutomationUtils.getTestContext().put("qty", qty);

		HashMap<String, String> parameterMap = new HashMap<>();
		HashMap<String, String> formParams = new HashMap<>();
		HashMap<String, String> headers = new HashMap<>();

		// The beat id is the date placeholder followed by a hyphen and params[0].
		formParams.put("beat_id", "${DATE-mm-dd-yyyy}-" + params.get(0));
		// The Java escapes leave a literal backslash before each inner quote in the sent value.
		formParams.put("coords", "{\\\"latitude\\\":-4.448784,\\\"longitude\\\":-171.24832,\\\"accuracy\\\":10}");
		formParams.put("create_visit_log", "1");
		formParams.put("customer", params.get(2));
		formParams.put("data_type", "OrderCreation");
		formParams.put("f_selfie", "");
		formParams.put("items", params.get(4));
		formParams.put("order_punching_time", "${DATE TIME-yyyy-MM-dd HH:mm:ss}");
		formParams.put("submit_cart", "1");
		formParams.put("username", params.get(1));
		formParams.put("shipping_rule", "");
		formParams.put("reward_log_name", "");
		formParams.put("app_incentive_log", "[]");
		formParams.put("is_offline", "false");
		formParams.put("warehouse", params.get(3));
		formParams.put("is_local", "false");
		formParams.put("flexi_discount", "[]");

		headers.put("Accept", "application/json");
		if(AutomationProperties.TEST_ENV.equalsIgnoreCase("production")){
			headers.put("Authorization", "${WITHRUN_API_TOKEN}");
		}else{
			headers.put("Cookie", "${sales-app-cookie}");
		}

		CommonApiMethod.getPostCall("api-base-url", PLACE_ORDER_API, parameterMap, formParams, headers);

	}

	/**
	 * Expects associate, warehouse and invoices as params; the amount is fixed at "0" and the mode
	 * at "Cash".
	 */
	public static void createCashReconciliationByApi(List<String> params) throws IOException {

		HashMap<String, String> parameterMap = new HashMap<>();
		HashMap<String, String> formParams = new HashMap<>();
		HashMap<String, String> headers = new HashMap<>();

		formParams.put("associate", params.get(0));
		formParams.put("total_ld_amount", "0");
		formParams.put("mode_of_payment", "Cash");
		formParams.put("warehouse", params.get(1));
		formParams.put("invoices", params.get(2));

		headers.put("Accept", "application/json");
		headers.put("Cookie", "${cookie}");

		CommonApiMethod.getPostCall("api-base-url", CASH_RECONCILIATION_API, parameterMap, formParams, headers);

	}

	/**
	 * params are test-data keys, not values: each is looked up through getTestData and stored as
	 * "warehouse" and "customer" before the request is built.
	 */
	public static void createRemittanceByApi(List<String> params) throws IOException {

		AutomationUtils.getTestContext().put("warehouse", AutomationUtils.getTestData(params.get(0)));
		AutomationUtils.getTestContext().put("customer", AutomationUtils.getTestData(params.get(1)));

		HashMap<String, String> parameterMap = new HashMap<>();
		HashMap<String, String> formParams = new HashMap<>();
		HashMap<String, String> headers = new HashMap<>();

		// Builds a payload path from the environment name, for example "qa" gives
		// "/sanity-payload/qa-remittance-creation-tool.txt".
		formParams.put("docs", "/sanity-payload/" + AutomationProperties.TEST_ENV + "-remittance-creation-tool.txt");
		formParams.put("method", "create_remittance");

		headers.put("Accept", "application/json");
		headers.put("Cookie", "${cookie}");

		CommonApiMethod.getPostCall("api-base-url", CLASS_LEVEL_API, parameterMap, formParams, headers);

	}

	/**
	 * Fills the login path template, requires HTTP 200, and then saves a response header under
	 * "sales-app-cookie" for the sales app calls.
	 */
	public static void salesPersonLogin(String userName, String password) throws IOException {

		HashMap<String, String> parameterMap = new HashMap<>();
		parameterMap.put("username", userName);
		parameterMap.put("password", password);

		HashMap<String, String> headers = new HashMap<>();
		headers.put("Accept", "application/json");

		CommonApiMethod.getApiCall("api-base-url", USER_LOGIN_API, parameterMap, headers);

		CommonApiPage.verifyStatusCode(200);
		CommonApiPage.getLoginApiResponseHeader("sales-app-cookie");

	}

	/**
	 * The brand name is appended to a path that itself contains a space, and the call uses the
	 * "with-run" base key rather than "api-base-url".
	 */
	public static void deleteBrand(String brandName) throws IOException {


		HashMap<String, String> headerMap = new HashMap<>();
		HashMap<String, String> paramMap = new HashMap<>();

		headerMap.put("Cookie", "${cookie}");
		headerMap.put("Content-Type", "application/json");


		CommonApiMethod.deleteApiCall("with-run", "api/resource/Disable Brand/" + brandName, paramMap, headerMap);



	}

	/**
	 * Stores the first disabled brand's name as "so-name", then deletes every listed brand one at
	 * a time; an empty list sends no deletes.
	 */
	public static void getLocalityDetails() throws IOException {


		HashMap<String, String> headerMap = new HashMap<>();
		HashMap<String, String> paramMap = new HashMap<>();

		headerMap.put("Cookie", "${cookie}");
		headerMap.put("Content-Type", "application/json");


		CommonApiMethod.getApiCall("with-run", "get-locality-details", paramMap, headerMap);

		CommonApiPage.getResponseStringAttribute("data.disable_brand[0].name", "so-name");

		// The list is taken before the loop because each deleteBrand call replaces response.
		List<String> brandName = response.jsonPath().getList("data.disable_brand.name");

		for (String brand : brandName){
			deleteBrand(brand);
		}

	}

	/**
	 * The login call comes first, and only then are the locality details fetched and the disabled
	 * brands cleared.
	 */
	public static void disableBrand(String user_name, String password) throws IOException {

		ErApiPages.withRunLoginApi(user_name, password);
		getLocalityDetails();

	}

	/**
	 * Flattens the tags, metric and incentives arrays of the current response into the test
	 * context, keyed by each entry's tag, metric or event with its name as the value. A repeated
	 * key keeps the last entry's name.
	 */
	public static void getStepDetails(){

		Map<String, String> tagOptions = new HashMap<>();

		JsonPath jsonPath = response.jsonPath();
		List<String> tagList = jsonPath.getList("message.tags");

		// Each entry is read back by index from the same JsonPath, so every name stays paired with
		// its own key field.
		for(int i=0; i<tagList.size(); i++){
			String name = jsonPath.get("message.tags["+i+"].name");
			String tag = jsonPath.get("message.tags["+i+"].tag");
			AutomationUtils.getTestContext().put(tag, name);
			tagOptions.put(tag, name);
		}

		Map<String, String> metricOptions = new HashMap<>();

		List<String> metricList = jsonPath.getList("message.metric");

		for(int i=0; i<metricList.size(); i++){
			String name = jsonPath.get("message.metric["+i+"].name");
			String metric = jsonPath.get("message.metric["+i+"].metric");
			AutomationUtils.getTestContext().put(metric, name);
			metricOptions.put(metric, name);
		}

		Map<String, String> incentiveOptions = new HashMap<>();

		List<String> incentiveList = jsonPath.getList("message.incentives");

		for(int i=0; i<incentiveList.size(); i++){
			String name = jsonPath.get("message.incentives["+i+"].name");
			String event = jsonPath.get("message.incentives["+i+"].event");
			AutomationUtils.getTestContext().put(event, name);
			incentiveOptions.put(event, name);
		}

		// The three local maps only feed this console output; the values other steps use are the
		// ones put into the test context.
		System.out.println(tagOptions + "----1-----");
		System.out.println(metricOptions + "---2-----");
		System.out.println(incentiveOptions + "---3-----");

	}

	/**
	 * params[0] and params[1] go to a getPostCall overload that takes no form map, and no Accept
	 * header is set here.
	 */
	public static void createPaymentEntryByApi(List<String> params) throws IOException {

		HashMap<String, String> parameterMap = new HashMap<>();
		HashMap<String, String> headers = new HashMap<>();

		headers.put("Cookie", "${cookie}");
		headers.put("Content-Type", "application/json");

		CommonApiMethod.getPostCall("api-base-url", CREATE_PAYMENT_ENTRY, parameterMap, headers, params.get(0), params.get(1));

	}


	/**
	 * Does nothing unless TEST_ENV equals "doha", ignoring case; only then does it fetch the tool
	 * record and keep its creation and modified values.
	 */
	public static void remittancePayload() throws IOException {
		if(AutomationProperties.TEST_ENV.equalsIgnoreCase("doha")){
			FrappeApi.clientGetApiByFilters("Remittance Creation Tool", "");
			CommonApiPage.verifyStatusCode(200);
			CommonApiPage.getResponseStringAttribute("message.creation", "creation");
			CommonApiPage.getResponseStringAttribute("message.modified", "modified");
		}
	}

}
