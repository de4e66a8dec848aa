/*
 * Creates or reuses, through FrappeApi calls, the chain of master records a test item needs
 * (brand, category and subcategory item groups, linkage code, item name, onboarding, item linkage
 * and UOM settings) and walks each through its approval workflow; further methods add price lists,
 * item prices and stock entries. Most create-or-reuse methods look the record up, save a payload
 * file when the lookup status is not 200, and in both cases copy the record's name from response
 * into the shared test context under a fixed key such as brand-name or lc-name. Later steps build
 * their lookup names and the item code from those keys, so the calls must run in the order
 * itemOnBoarding uses. Status checks go through CommonApiPage.verifyStatusCode after most saves
 * and workflow actions. The two stock entry steps pass the saved document between them in a static
 * field.
 */
package er.automation.engine.common.pages;

import com.fasterxml.jackson.databind.ObjectMapper;

import er.automation.engine.helpers.AutomationUtils;
import er.automation.engine.helpers.Constant;
import er.automation.engine.setup.Step;

import java.io.IOException;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Every method is static and keeps state only in the test context and the payload field, so
 * callers use them without an instance.
 */
public class ItemOnboarding extends Step {
    static Logger log = LogManager.getLogger(ItemOnboarding.class);
    /**
     * Serialized JSON of the last saved stock entry, written by saveStockEntry and read by
     * approveStockEntry. Being static, it is shared by all callers and holds only the most recent
     * save.
     */
    static String payload;

    /**
     * Expects dataTable row 0 to hold headers and row 1 values, with columns 0 to 3 fixed to
     * brand, item group category, item group subcategory and item name key. Every pair is first
     * copied into the test context. The records are then created or reused in dependency order,
     * and the item code is derived from their names.
     */
    public static void itemOnBoarding(List<List<String>> dataTable) throws IOException {

        List<String> headerList = dataTable.get(0);
        List<String> dataList = dataTable.get(1);

        // Iterates over the value row, so a header row shorter than it throws
        // IndexOutOfBoundsException, while extra headers are ignored. Values go in raw, unlike
        // createAndUpdateStockEntry, which resolves them through getTestData first.
        for (int i = 0; i < dataList.size(); i++)
            AutomationUtils.getTestContext().put(headerList.get(i), dataList.get(i));

        createBrand(headerList.get(0), dataList.get(0));
        createItemGroupCategory(headerList.get(1), dataList.get(1));
        createItemGroupSubCategory(headerList.get(2), dataList.get(2));
        // Must follow the three calls above, because the linkage code lookup name is built from
        // the brand-name, ic-name and isc-name they store.
        createAndApproveLinkageCode();
        createItemName(headerList.get(3), dataList.get(3));

        // Example: in-name Soap, MRP 10 and lc-name B-C-S give Soap@10-Case25Bag12-B-C-S. MRP is
        // read only from the test context, so it must be among the data table headers or already
        // be set.
        String itemCode = AutomationUtils.get("in-name") + "@" + AutomationUtils.get("MRP") + "-" +
                "Case25Bag12" + "-" + AutomationUtils.get("lc-name");

        log.info("itemCode - > " + itemCode);
        // createAndApproveItemOnBoarding overwrites this key with the server's item_code when the
        // Item already exists.
        AutomationUtils.getTestContext().put("item-code", itemCode);

        createAndApproveItemOnBoarding(itemCode);

    }


    /**
     * Uses the same two-row table layout as itemOnBoarding, but every value is a test data key
     * resolved through getTestData before it is stored under its header. The stock entry is then
     * saved and submitted, in that order, because the submit reuses the saved document.
     */
    public static void createAndUpdateStockEntry(List<List<String>> dataTable) throws IOException {
        List<String> headerList = dataTable.get(0);
        List<String> dataList = dataTable.get(1);


        for (int i = 0; i < dataList.size(); i++) {
            String testData = AutomationUtils.getTestData(dataList.get(i));
            AutomationUtils.getTestContext().put(headerList.get(i), testData);
        }
        saveStockEntry();
        approveStockEntry();
    }

    /**
     * headerName doubles as the doctype for the lookup, so the first header must be the doctype
     * name. A non-200 lookup is taken as not found and triggers a save; otherwise the existing
     * name is read. Either way, brand-name ends up holding the record name that the linkage code
     * lookup needs.
     */
    public static void createBrand(String headerName, String brandName) throws IOException {
        FrappeApi.clientGetApiByName(headerName, brandName);
        if (response.statusCode() != 200) {
            FrappeApi.saveDocsPostApi("/master-data/Brand/default-payload.json", "Save");
            CommonApiPage.verifyStatusCode(200);
            log.info("-------------------------------------------------------------------------------");
            log.info("New " + headerName + " created -> " + brandName + " : " + response.statusCode());
            // A save response lists records under docs, while a lookup returns one under message,
            // hence the two paths for the same key here and in the other steps.
            CommonApiPage.getResponseStringAttribute("docs[0].name", "brand-name");
        } else {
            log.info("-------------------------------------------------------------------------------");
            log.info(headerName + " is already available");
            CommonApiPage.getResponseStringAttribute("message.name", "brand-name");
        }
    }

    /**
     * Unlike createBrand, the doctype is fixed to Item Group and headerName appears only in logs;
     * the category name lands in ic-name.
     */
    public static void createItemGroupCategory(String headerName, String categoryName) throws IOException {
        FrappeApi.clientGetApiByName("Item Group", categoryName);
        if (response.statusCode() != 200) {
            FrappeApi.saveDocsPostApi("/master-data/Item Group/default-payload-category.json", "Save");
            CommonApiPage.verifyStatusCode(200);
            log.info("-------------------------------------------------------------------------------");
            log.info("New " + headerName + " created -> " + categoryName + " : " + response.statusCode());
            CommonApiPage.getResponseStringAttribute("docs[0].name", "ic-name");
        } else {
            log.info("-------------------------------------------------------------------------------");
            log.info(headerName + " is already available");
            CommonApiPage.getResponseStringAttribute("message.name", "ic-name");
        }
    }

    /**
     * Follows the category step but uses the subcategory payload file and stores the name in
     * isc-name. Since both steps look up Item Group, a subcategory with the same name as the
     * category is found as already present.
     */
    public static void createItemGroupSubCategory(String headerName, String subcategoryName) throws IOException {
        FrappeApi.clientGetApiByName("Item Group", subcategoryName);
        if (response.statusCode() != 200) {
            FrappeApi.saveDocsPostApi("/master-data/Item Group/default-payload-subcategory.json", "Save");
            CommonApiPage.verifyStatusCode(200);
            log.info("-------------------------------------------------------------------------------");
            log.info("New " + headerName + " created -> " + subcategoryName + " : " + response.statusCode());
            CommonApiPage.getResponseStringAttribute("docs[0].name", "isc-name");
        } else {
            log.info("-------------------------------------------------------------------------------");
            log.info(headerName + " is already available");
            CommonApiPage.getResponseStringAttribute("message.name", "isc-name");
        }
    }

    /**
     * Finds the linkage code whose name joins the stored brand, category and subcategory names
     * with hyphens; for example, B, C and S give B-C-S. A new one is saved, submitted and
     * approved. An existing one is advanced from its current state, and its name goes to lc-name
     * for the item code.
     */
    public static void createAndApproveLinkageCode() throws IOException {
        // Linkage code name is <brand>-<category>-<subcategory>
        FrappeApi.clientGetApiByName("Linkage Code", AutomationUtils.get("brand-name") + "-" + AutomationUtils.get("ic-name") + "-" + AutomationUtils.get("isc-name"));
        if (response.statusCode() != 200) {
            FrappeApi.saveDocsPostApi("/master-data/Linkage Code/default-payload.json", "Save");
            CommonApiPage.verifyStatusCode(200);
            log.info("-------------------------------------------------------------------------------");
            log.info("Linkage code created");
            CommonApiPage.getResponseStringAttribute("docs[0].name", "lc-name");
            FrappeApi.applyWorkflow("Linkage Code", AutomationUtils.get("lc-name").toString(), "Submit For Approval");
            CommonApiPage.verifyStatusCode(200);
            FrappeApi.applyWorkflow("Linkage Code", AutomationUtils.get("lc-name").toString(), "Approve");
            CommonApiPage.verifyStatusCode(200);
            log.info("Linkage code  approved");
        } else {
            log.info("-------------------------------------------------------------------------------");
            log.info("Linkage code already available");
            CommonApiPage.getResponseStringAttribute("message.name", "lc-name");
            // The state comparisons below are case-sensitive. Draft needs both submit and approve,
            // Pending Manager Approval needs only approve, and any other state is left unchanged.
            CommonApiPage.getResponseStringAttribute("message.workflow_state", "wf_state");
            if (AutomationUtils.get("wf_state").toString().equals("Draft")) {
                FrappeApi.applyWorkflow("Linkage Code", AutomationUtils.get("lc-name").toString(), "Submit For Approval");
                CommonApiPage.verifyStatusCode(200);
                FrappeApi.applyWorkflow("Linkage Code", AutomationUtils.get("lc-name").toString(), "Approve");
                CommonApiPage.verifyStatusCode(200);
            } else if (AutomationUtils.get("wf_state").toString().equals("Pending Manager Approval")) {
                FrappeApi.applyWorkflow("Linkage Code", AutomationUtils.get("lc-name").toString(), "Approve");
            }
        }
    }

    /**
     * itemNameKey is a test data key, not the name itself; the resolved name is stored as
     * item-name and looked up under the headerName doctype. Unlike the other steps, a newly saved
     * record also has its workflow state read, and it is submitted and approved only when it
     * starts in Draft.
     */
    public static void createItemName(String headerName, String itemNameKey) throws IOException {
        String itemName = AutomationUtils.getTestData(itemNameKey);
        AutomationUtils.getTestContext().put("item-name", itemName);
        FrappeApi.clientGetApiByName(headerName, itemName);
        if (response.statusCode() != 200) {
            FrappeApi.saveDocsPostApi("/master-data/Item Name/default-payload.json", "Save");
            CommonApiPage.verifyStatusCode(200);
            log.info("-------------------------------------------------------------------------------");
            log.info("New " + headerName + " created -> " + itemNameKey + " : " + response.statusCode());
            CommonApiPage.getResponseStringAttribute("docs[0].name", "in-name");
            CommonApiPage.getResponseStringAttribute("docs[0].workflow_state", "wf_state");
            if (AutomationUtils.get("wf_state").toString().equals("Draft")) {
                FrappeApi.applyWorkflow(headerName, AutomationUtils.get("in-name").toString(), "Submit For Approval");
                CommonApiPage.verifyStatusCode(200);
                FrappeApi.applyWorkflow(headerName, AutomationUtils.get("in-name").toString(), "Approve");
                CommonApiPage.verifyStatusCode(200);
                log.info("Item approved");
            }
        } else {
            log.info(headerName + " is already available");
            CommonApiPage.getResponseStringAttribute("message.name", "in-name");
            CommonApiPage.getResponseStringAttribute("message.workflow_state", "wf_state");
            if (AutomationUtils.get("wf_state").toString().equals("Draft")) {
                FrappeApi.applyWorkflow(headerName, AutomationUtils.get("in-name").toString(), "Submit For Approval");
                CommonApiPage.verifyStatusCode(200);
                FrappeApi.applyWorkflow(headerName, AutomationUtils.get("in-name").toString(), "Approve");
                CommonApiPage.verifyStatusCode(200);
            } else if (AutomationUtils.get("wf_state").toString().equals("Pending Manager Approval")) {
                FrappeApi.applyWorkflow(headerName, AutomationUtils.get("in-name").toString(), "Approve");

            }
        }
    }

    public static void createItemLinkage() throws IOException {
        // Item linkage name is "<item name> @<MRP> Linkage"
        FrappeApi.clientGetApiByName("Item Linkage", AutomationUtils.get("in-name") + " @" + AutomationUtils.get("MRP") + " Linkage");
        if (response.statusCode() != 200) {
            FrappeApi.saveDocsPostApi("/master-data/Item Linkage/default-payload.json", "Save");
            CommonApiPage.verifyStatusCode(200);
            log.info("-------------------------------------------------------------------------------");
            log.info("Item linkage created");
            CommonApiPage.getResponseStringAttribute("docs[0].name", "il-name");
        } else {
            log.info("-------------------------------------------------------------------------------");
            log.info("Item linkage already available");
            CommonApiPage.getResponseStringAttribute("message.name", "il-name");
        }
    }

    /**
     * Looks up the Item by the derived code. If it is absent, the onboarding document is saved,
     * submitted and approved, then the item linkage and UOM updates run, and the item is approved
     * through either the matrix path or the plain one. If it is present, the same linkage and UOM
     * steps run and the item is moved on according to its workflow state.
     */
    public static void createAndApproveItemOnBoarding(String itemCode) throws IOException {
        FrappeApi.clientGetApiByName("Item", itemCode);
        if (response.statusCode() != 200) {
            FrappeApi.saveDocsPostApi("/master-data/Item Onboarding/default-payload.json", "Save");
            CommonApiPage.verifyStatusCode(200);
            log.info("-------------------------------------------------------------------------------");
            CommonApiPage.getResponseStringAttribute("docs[0].name", "io-name");
            FrappeApi.applyWorkflow("Item Onboarding", AutomationUtils.get("io-name").toString(), "Submit For Approval");
            CommonApiPage.verifyStatusCode(200);
            FrappeApi.applyWorkflow("Item Onboarding", AutomationUtils.get("io-name").toString(), "Approve");
            CommonApiPage.verifyStatusCode(200);
            log.info("Item on-boarding approved");
            createItemLinkage();
            getAndUpdateUomDetails(itemCode);
            // Falls back to the plain approval when the MatrixIntegration flag is missing or not true
            Object matrixIntegration = AutomationUtils.get("MatrixIntegration");
            // The comparison ignores case, so TRUE or True also selects the matrix path.
            if (matrixIntegration != null && matrixIntegration.toString().equalsIgnoreCase("true")) {
                approveItemForMatrixIntegration(itemCode);
                log.info("Matrix integration is enable for item on boarding");
            } else {
                approveItem(itemCode);
            }
        } else {
            log.info("-------------------------------------------------------------------------------");
            CommonApiPage.getResponseStringAttribute("message.item_code", "item-code");
            createItemLinkage();
            getAndUpdateUomDetails(itemCode);
            // Draft takes submit and then approve, and Pending Finance Action takes only approve,
            // with the approve sent after logging in as the second automation user. Any other
            // state is only logged. These comparisons ignore case.
            if (response.jsonPath().getString("message.workflow_state").equalsIgnoreCase("Draft")) {
                FrappeApi.applyWorkflow("Item", itemCode, "Submit For Approval");
                FrappeApi.userLogin("automation.system.user2@company.example", "<PASSWORD>");
                FrappeApi.applyWorkflow("Item", itemCode, "Approve");
                log.info("Item onboarded from state : Draft -> Pending Finance Action -> Approve");
            } else if (response.jsonPath().getString("message.workflow_state").equalsIgnoreCase("Pending Finance Action")) {
                FrappeApi.userLogin("automation.system.user2@company.example", "<PASSWORD>");
                FrappeApi.applyWorkflow("Item", itemCode, "Approve");
                log.info("Item onboarded from state : Pending Finance Action -> Approve");
            } else {
                log.info("Item is already onboarded");
            }

        }
    }

    /**
     * Finds the Bag row of the item's UOM conversion details, links the item to il-name, and sets
     * mandatory_selling_uom to 1 on that Bag row. itemCode is spliced unescaped into the JSON
     * filter, so it must not contain double quotes.
     */
    public static void getAndUpdateUomDetails(String itemCode) throws IOException {
        FrappeApi.clientGetValueApiByFiltersAndFieldName("UOM Conversion Detail", "{\"parent\":\"" + itemCode + "\",\"uom\":\"Bag\"}", "name");
        CommonApiPage.verifyStatusCode(200);
        log.info("-------------------------------------------------------------------------------");
        log.info("Get UOM details of item");
        CommonApiPage.getResponseStringAttribute("message.name", "uomd-name");
        FrappeApi.clientSetValueApi("Item", itemCode, "item_linkage", AutomationUtils.get("il-name").toString());
        CommonApiPage.verifyStatusCode(200);
        FrappeApi.clientSetValueApi("UOM Conversion Detail", AutomationUtils.get("uomd-name").toString(), "mandatory_selling_uom", "1");
        CommonApiPage.verifyStatusCode(200);
        log.info("-------------------------------------------------------------------------------");
        log.info("Updated Uom details");
    }

    /**
     * preprod sends Finance Action and any other environment sends Auto Approve, compared ignoring
     * case. Both paths then log in as the second automation user and send Approve, with a status
     * check after each of the two transitions.
     */
    public static void approveItem(String itemCode) throws IOException {
        log.info("-------------------------------------------------------------------------------");
        if (Constant.TEST_ENV.equalsIgnoreCase("preprod")) {
            FrappeApi.applyWorkflow("Item", itemCode, "Finance Action");
        } else {
            FrappeApi.applyWorkflow("Item", itemCode, "Auto Approve");
            log.info("Item auto approved");
        }
        CommonApiPage.verifyStatusCode(200);
        FrappeApi.userLogin("automation.system.user2@company.example", "<PASSWORD>");
        FrappeApi.applyWorkflow("Item", itemCode, "Approve");
        CommonApiPage.verifyStatusCode(200);
        log.info("Item approved");
    }

    /**
     * Outside preprod, the item is sent for approval with the extra Case config change argument
     * and approved, then updated and approved in the matrix system. After a pause and a login as
     * the first automation user, it is read back, and its workflow_state must be Finance Approved.
     * In preprod, only Finance Action is applied.
     */
    public static void approveItemForMatrixIntegration(String itemCode) throws IOException {
        log.info("-------------------------------------------------------------------------------");
        if (Constant.TEST_ENV.equalsIgnoreCase("preprod")) {
            FrappeApi.applyWorkflow("Item", itemCode, "Finance Action");
        } else {
            FrappeApi.applyWorkflow("Item", itemCode, "Send for Approval", "Case config change");
            CommonApiPage.verifyStatusCode(200);
            log.info("Item send it for : Send for Approval");
            FrappeApi.applyWorkflow("Item", itemCode, "Approve");
            CommonApiPage.verifyStatusCode(200);
            log.info("Item send it for : Approval");
            updateAccountDetailsAndApproveItemInMatrix(itemCode);
            // The 10 second pause comes before the read-back state check; if interrupted, the
            // stack trace is printed and the check still runs.
            try {
                Thread.sleep(10000);
                log.info(" ============== > Waiting for 10 seconds");
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            FrappeApi.userLogin("automation.system.user@company.example", "<PASSWORD>");
            FrappeApi.clientGetApiBySingleFilter("Item", "name", itemCode);
            CommonApiPage.verifyStatusCode(200);
            log.info("Verified Finance Approved Item status in orderhub");
            CommonApiPage.verifyJsonResponseAttributeValue("message.workflow_state", "Finance Approved");

        }
        log.info("Item approved");
    }

    /**
     * Every call here passes matrix-base-url as its first argument, unlike the calls elsewhere in
     * this file, which omit it. After login it reads the item, finds its Item Default child row,
     * and sets the expense and income accounts on that row. It then reads the item again and posts
     * that full document with the Approve action.
     */
    public static void updateAccountDetailsAndApproveItemInMatrix(String itemCode) throws IOException {
        log.info("+++++++++++++++  Integrating Item in matrix  +++++++++++");
        //Login
        FrappeApi.userLogin("matrix-base-url","${matrix-username}", "${matrix-password}");
        log.info("Logged in with matrix user");
        // Waits 15 seconds after login before the first read; an interrupt only prints its stack
        // trace.
        try {
            Thread.sleep(15000);
            log.info(" ============== > Waiting for 10 seconds");
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        FrappeApi.clientGetApiBySingleFilter("matrix-base-url","Item", "name", itemCode);
        CommonApiPage.verifyStatusCode(200);

        FrappeApi.clientGetApiByFiltersAndParent("matrix-base-url","Item Default", "{\"parent\":\"" + itemCode + "\"}","Item");
        CommonApiPage.verifyStatusCode(200);
        // The child row name is stored under itemDefaultChildTableName, the same key named in the
        // ${itemDefaultChildTableName} arguments below.
        CommonApiPage.getResponseStringAttribute("message.name", "itemDefaultChildTableName");
        //Update Accounting Details
        FrappeApi.clientSetValueApi("matrix-base-url","Item Default", "${itemDefaultChildTableName}", "expense_account", "Stock Adjustment - NTEX");
        CommonApiPage.verifyStatusCode(200);
        log.info("expense account set successfully in matrix item");

        FrappeApi.clientSetValueApi("matrix-base-url","Item Default", "${itemDefaultChildTableName}", "income_account", "Stock Adjustment - NTEX");
        CommonApiPage.verifyStatusCode(200);
        log.info("income account set successfully in matrix item");
        // Reads the item again after both account updates, so the document sent for approval is
        // the current one rather than the one from the first read.
        FrappeApi.clientGetApiBySingleFilter("matrix-base-url","Item", "name", itemCode);
        CommonApiPage.verifyStatusCode(200);

        AutomationUtils.getTestContext().put("itemResponse", response.jsonPath().get("message"));
        // This local payload shadows the static field, so the stock entry payload is left
        // untouched. Jackson turns the stored message object into the JSON body.
        String payload = new ObjectMapper().writeValueAsString(AutomationUtils.get("itemResponse"));
        FrappeApi.workflowPostApi("matrix-base-url",payload, "Approve");
        CommonApiPage.verifyStatusCode(200);
        log.info("Item approved in matrix");
    }

    /**
     * Unlike most lookups, this one filters by name through clientGetApiByFilters; the name found
     * or created is stored as pl-name. priceListName is spliced unescaped into the JSON filter, so
     * it must not contain double quotes.
     */
    public static void createPriceList(String priceListName) throws IOException {
        FrappeApi.clientGetApiByFilters("Price List", "{\"name\":\"" + priceListName + "\"}");
        if (response.statusCode() != 200) {
            FrappeApi.saveDocsPostApi("/master-data/Price List/default-payload.json", "Save");
            CommonApiPage.verifyStatusCode(200);
            log.info("-------------------------------------------------------------------------------");
            log.info("Price list created");
            CommonApiPage.getResponseStringAttribute("docs[0].name", "pl-name");
        } else {
            log.info("-------------------------------------------------------------------------------");
            log.info("Price list already available");
            CommonApiPage.getResponseStringAttribute("message.name", "pl-name");
        }
    }

    /**
     * Looks up the price for one item, UOM and price list, stores the UOM and price list in the
     * test context, and derives price_list_rate from MRP by UOM. It saves only when the lookup did
     * not return 200, and stores the record's name and UOM in ip-name and ip-uom.
     */
    public static void createItemPrice(String itemCode, String UOM, String priceList) throws IOException {
        FrappeApi.clientGetApiByFilters("Item Price", "{\"item_code\":\"" + itemCode + "\",\"uom\":\"" + UOM + "\",\"price_list\":\"" + priceList + "\"}");

        AutomationUtils.getTestContext().put("item_price.uom", UOM);
        AutomationUtils.getTestContext().put("Price List.name", priceList);

        log.info("itemCode>>>>> " + itemCode);
        log.info("UOM>>>>> " + UOM);
        log.info("priceList >>>>>" + priceList);
        // MRP must be an integer string: Integer.parseInt throws NumberFormatException on values
        // such as 10.5, before any save.
        int mrp = Integer.parseInt(AutomationUtils.get("MRP").toString());
        log.info("mrp >>>>>" + mrp);
        // Matching ignores case. With MRP 10, Bag gives 120, Case gives 250 and Piece gives 10;
        // any other UOM leaves price_list_rate at whatever an earlier call stored.
        if (UOM.equalsIgnoreCase("Bag")) {
            int price_list_rate = 12 * mrp;
            log.info("12 * mrp --> " + price_list_rate);
            AutomationUtils.getTestContext().put("price_list_rate", price_list_rate);
        } else if (UOM.equalsIgnoreCase("Case")) {
            int price_list_rate = 25 * mrp;
            log.info("25 * mrp --> " + price_list_rate);
            AutomationUtils.getTestContext().put("price_list_rate", price_list_rate);
        } else if (UOM.equalsIgnoreCase("Piece")) {
            int price_list_rate = mrp;
            log.info(" mrp --> " + price_list_rate);
            AutomationUtils.getTestContext().put("price_list_rate", price_list_rate);
        }
        // This is still the status of the lookup at the top, since the lines in between only log
        // and store values.
        if (response.statusCode() != 200) {
            FrappeApi.saveDocsPostApi("/master-data/Item Price/default-payload.txt", "Save");
            CommonApiPage.verifyStatusCode(200);
            log.info("-------------------------------------------------------------------------------");
            log.info("Item price created");
            CommonApiPage.getResponseStringAttribute("docs[0].name", "ip-name");
            CommonApiPage.getResponseStringAttribute("docs[0].uom", "ip-uom");
        } else {
            log.info("-------------------------------------------------------------------------------");
            log.info("Item price already available");
            CommonApiPage.getResponseStringAttribute("message.name", "ip-name");
            CommonApiPage.getResponseStringAttribute("message.uom", "ip-uom");
        }
    }

    /**
     * Saves a stock entry from the payload file and stores its name in se-name. The returned
     * document, serialized by Jackson, is kept in the static payload field for approveStockEntry.
     */
    public static void saveStockEntry() throws IOException {
        FrappeApi.saveDocsPostApi("/master-data/Stock Entry/default-payload.txt", "Save");
        CommonApiPage.verifyStatusCode(200);
        log.info("-------------------------------------------------------------------------------");
        CommonApiPage.getResponseStringAttribute("docs[0].name", "se-name");
        AutomationUtils.getTestContext().put("stock-payload", response.jsonPath().get("docs[0]"));
        payload = new ObjectMapper().writeValueAsString(AutomationUtils.get("stock-payload"));
        log.info("Stock entry Saved");
    }

    /**
     * Must follow saveStockEntry: it sends the serialized saved document with the Submit action
     * instead of a payload file, and refreshes se-name from the submit response.
     */
    public static void approveStockEntry() throws IOException {
        FrappeApi.saveDocsPostApi(payload, "Submit");
        CommonApiPage.verifyStatusCode(200);
        log.info("-------------------------------------------------------------------------------");
        CommonApiPage.getResponseStringAttribute("docs[0].name", "se-name");
        log.info("Stock entry Approved");
    }

}
