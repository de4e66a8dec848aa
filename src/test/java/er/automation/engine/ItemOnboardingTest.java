/*
 * Drives item onboarding and related ERP steps, then reads the stored records back through
 * StandIns.erp to check workflow states, links and child rows. StandIns.start() runs once for the
 * class, and a login runs before every test so ${cookie} holds a fresh session. Several checks
 * read test-context keys that the steps store, such as item-code, ip-name and se-name.
 */
package er.automation.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import er.automation.engine.common.pages.FrappeApi;
import er.automation.engine.common.pages.ItemOnboarding;
import er.automation.engine.common.pages.WRunCommonApiPage;
import er.automation.engine.helpers.AutomationUtils;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class ItemOnboardingTest {

	static final ObjectMapper JSON = new ObjectMapper();
	/**
	 * The expected code the steps should derive from the table below: item name and MRP joined by
	 * "@", then the case/bag sizes, brand, category and subcategory.
	 */
	static final String ITEM_CODE = "Crisp Chips 50g@20-Case25Bag12-Crisp-Snacks Test-Chips";

	@BeforeClass
	public static void startStandIns() throws IOException {
		StandIns.start();
	}

	@Before
	public void login() throws IOException {
		// Each test starts with a new session stored as "cookie".
		FrappeApi.userLogin("${erp-user}", "${erp-password}");
	}

	@Test
	public void itemOnBoardingApprovesAndLinksTheItemThenFindsItAgain() throws IOException {
		// A header row of field labels followed by one data row.
		List<List<String>> table = List.of(List.of("Brand", "Item Category", "Item Sub Category", "Item Name", "MRP"),
				List.of("Crisp", "Snacks Test", "Chips", "Crisp Chips 50g", "20"));
		ItemOnboarding.itemOnBoarding(table);
		ObjectNode item = StandIns.erp.get("Item", ITEM_CODE);
		assertEquals("Approved", item.path("workflow_state").asText());
		assertEquals("Crisp Chips 50g @20 Linkage", item.path("item_linkage").asText());
		assertEquals("Approved", StandIns.erp.get("Linkage Code", "Crisp-Snacks Test-Chips").path("workflow_state").asText());
		assertEquals("1", StandIns.erp.find("UOM Conversion Detail",
				JSON.createObjectNode().put("parent", ITEM_CODE).put("uom", "Bag")).path("mandatory_selling_uom").asText());

		// Rows are counted before a second run with the same table. Equal counts afterwards show
		// that the rerun added no Item Onboarding or Item Linkage rows.
		int onboardings = StandIns.erp.table("Item Onboarding").size();
		int linkages = StandIns.erp.table("Item Linkage").size();
		// Logs in again so the rerun starts with a fresh session.
		login();
		ItemOnboarding.itemOnBoarding(table);
		assertEquals(onboardings, StandIns.erp.table("Item Onboarding").size());
		assertEquals(linkages, StandIns.erp.table("Item Linkage").size());
		// After the rerun, item-code still names the existing item.
		assertEquals(ITEM_CODE, AutomationUtils.get("item-code"));

		// price_list is stored before the price steps run.
		AutomationUtils.getTestContext().put("price_list", "Test Selling");
		ItemOnboarding.createPriceList("Test Selling");
		ItemOnboarding.createItemPrice(ITEM_CODE, "Bag", "Test Selling");
		ObjectNode price = StandIns.erp.get("Item Price", AutomationUtils.get("ip-name").toString());
		assertEquals("240", price.path("price_list_rate").asText());
		assertEquals("Test Selling", StandIns.erp.get("Price List", "Test Selling").path("price_list_name").asText());
	}

	/**
	 * Sets MatrixIntegration for one onboarding run only. The finally block removes it even when
	 * onboarding fails, so later tests on the thread do not see the flag.
	 */
	static void itemOnBoardingWithMatrixIntegration(String flag, String brand, String itemName, String mrp) throws IOException {
		AutomationUtils.getTestContext().put("MatrixIntegration", flag);
		try {
			ItemOnboarding.itemOnBoarding(List.of(List.of("Brand", "Item Category", "Item Sub Category", "Item Name", "MRP"),
					List.of(brand, "Snacks Test", "Chips", itemName, mrp)));
		} finally {
			AutomationUtils.remove("MatrixIntegration");
		}
	}

	@Test
	public void itemOnBoardingWithMatrixIntegrationFinanceApprovesTheItemAndSetsItsAccounts() throws IOException {
		itemOnBoardingWithMatrixIntegration("true", "Zest", "Zest Chips 40g", "15");
		String itemCode = "Zest Chips 40g@15-Case25Bag12-Zest-Snacks Test-Chips";
		// With the flag set to "true" the item ends at Finance Approved. Its Item Default row gets
		// the stock adjustment account for both the expense and income accounts.
		assertEquals("Finance Approved", StandIns.erp.get("Item", itemCode).path("workflow_state").asText());
		ObjectNode itemDefault = StandIns.erp.find("Item Default", JSON.createObjectNode().put("parent", itemCode));
		assertEquals("Stock Adjustment - NTEX", itemDefault.path("expense_account").asText());
		assertEquals("Stock Adjustment - NTEX", itemDefault.path("income_account").asText());
	}

	@Test
	public void itemOnBoardingWithMatrixIntegrationFalseApprovesTheItemPlainly() throws IOException {
		// With "false" the item gets the plain Approved state.
		itemOnBoardingWithMatrixIntegration("false", "Mild", "Mild Chips 30g", "10");
		assertEquals("Approved", StandIns.erp.get("Item", "Mild Chips 30g@10-Case25Bag12-Mild-Snacks Test-Chips")
				.path("workflow_state").asText());
	}

	@Test
	public void createAndUpdateStockEntrySubmitsIt() throws IOException {
		// A header row of Stock Entry fields followed by one row of values.
		ItemOnboarding.createAndUpdateStockEntry(List.of(List.of("stock_entry_type", "item_code", "qty", "t_warehouse"),
				List.of("Material Receipt", "ITEM1001", "5", "Stores - ER")));
		String name = AutomationUtils.get("se-name").toString();
		// docstatus 1 is Frappe's submitted state.
		assertEquals(1, StandIns.erp.get("Stock Entry", name).path("docstatus").asInt());
		// The detail row points back to the entry through its parent field.
		assertEquals(name, StandIns.erp.find("Stock Entry Detail",
				JSON.createObjectNode().put("item_code", "ITEM1001")).path("parent").asText());
	}

	@Test
	public void disableBrandDeletesTheLocalitysDisabledBrands() throws IOException {
		// Rows must exist first so that their deletion can be seen.
		assertTrue(StandIns.erp.table("Disable Brand").size() > 0);
		WRunCommonApiPage.disableBrand("${erp-user}", "${erp-password}");
		assertTrue(StandIns.erp.table("Disable Brand").isEmpty());
	}

	@Test
	public void getStepDetailsStoresTagsMetricsAndIncentives() throws IOException {
		// The step document is fetched first, leaving it in Step.response for getStepDetails.
		FrappeApi.clientGetApiByName("Incentive Step", "STEP-0001");
		WRunCommonApiPage.getStepDetails();
		assertEquals("TAG-0001", AutomationUtils.get("Beat Visit"));
		assertEquals("MET-0001", AutomationUtils.get("Order Value"));
		assertEquals("INC-0001", AutomationUtils.get("Order Placed"));
	}
}
