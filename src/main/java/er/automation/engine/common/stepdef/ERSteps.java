/*
 * Cucumber step definitions for the ER web app and its backend API, each handing its arguments to
 * a static method on a page or API class. UI steps cover login, searching doc types, dashboards
 * and purchase orders, list filters, the actions dropdown, and reloading a page to check a status
 * or workflow state. The sales order API steps build JSON filter strings around the OrderId value
 * read through AutomationUtils.get, so an earlier step must have stored OrderId; each of them then
 * expects status 200. Data tables from the feature file arrive as List<String> or
 * List<List<String>> and are passed straight to the page methods.
 */
package er.automation.engine.common.stepdef;

import er.automation.engine.common.pages.CommonApiPage;
import er.automation.engine.common.pages.ErApiPages;
import er.automation.engine.common.pages.FrappeApi;
import er.automation.engine.common.pages.HomePage;
import er.automation.engine.common.pages.LoginPage;
import er.automation.engine.common.pages.PurchaseOrderListPage;
import er.automation.engine.common.pages.PurchaseOrderPage;
import er.automation.engine.helpers.AutomationUtils;
import er.automation.engine.setup.Step;

import io.cucumber.java.en.Given;
import io.cucumber.java.en.When;

import java.io.IOException;
import java.util.List;

import org.openqa.selenium.By;

public class ERSteps extends Step {

  /**
   * This step for the login to the er app with the valid credentials.
   *
   */
  @Given("{word} logged in to {string} with valid credentials")
  public void user_logged_in(String word, String url, List<String> list) {
    // The data table under the step arrives as list and goes to LoginPage.login together with the
    // url.
    LoginPage.login(url, list);
  }

  /**
   * This step re-loads the page and verify the po status.
   *
   * @throws InterruptedException
   */

  @When("{word} reload page and verify {string} status value should be {string}")
  public void verifyPoStatus(String word, String type, String status) throws InterruptedException {
    // The quoted type only fills the sentence; PurchaseOrderPage.verifyPoStatus receives just the
    // expected status.
    PurchaseOrderPage.verifyPoStatus(status);
  }

  /**
   * This step re-loads the page and verify the po workflow state.
   *
   * @throws InterruptedException
   */

  @When("{word} reload page and verify {string} workflowState should be {string}")
  public void verifyPoWorkflowState(String word, String type, String workflowState)
      throws InterruptedException {
    PurchaseOrderPage.verifyWorkFlowState(workflowState);

  }

  /**
   * This step re-loads the page and verify the status.
   *
   * @throws InterruptedException
   */
  @When("{word} reload with-run page and verifies {string} text value should be {string}")
  public void reload_and_verify_status(String word, String locator, String expectedValue)
      throws InterruptedException {
    // Uses AutomationUtils.getLocator rather than getMobileLocator to turn the quoted name into a
    // By for the page check.
    By by = AutomationUtils.getLocator(locator);

    PurchaseOrderPage.reloadAndVerifyStatus(by, expectedValue);
  }
  
  
	/**
     * This steps will reload the page
     * @throws InterruptedException 
     */	
	@When("{word} reload with-run page")
	public void reload_page(String word) throws InterruptedException {
		PurchaseOrderPage.reloadPage();
	}
	

  /**
   * This step helps to search specific Doc Type against search input.
   *
   */
  @Given("{word} search for {string} docType")
  public void user_search_for_docType(String word, String docType) {
    HomePage.userSearchForDocType(docType);
  }

  /**
   * This step helps to search the specific dashboard from the home-page.
   *
   */
  @Given("{word} search for {string} dashboard")
  public void user_search_for_dashboard(String word, String dashboard) {
    HomePage.userSearchForDashboard(dashboard);
  }

  /**
   * This step helps to search the specific po using list view search.
   *
   */
  @Given("{word} search for purchase order {string}")
  public void user_search_for_purchase_order(String word, String po) {

    // The quoted purchase order id is typed into the list view search by PurchaseOrderListPage.
    PurchaseOrderListPage.userSearchForPo(po);
  }

  /**
   * This step helps to performs specific action using actions dropdown.
   *
   */

  @Given("{word} select {string} action from dropdown list")
  public void user_select_action_from_dropdown_list(String word, String actionName) {

    PurchaseOrderPage.userPerformAction(actionName);
  }

  /**
   * This step helps to apply filter for searching record.
   *
   * @throws InterruptedException
   */
  @Given("{word} apply filter to search {string}")
  public void user_apply_filter_to_search_purchase_order(String word, String filterName,
      List<List<String>> filterList) throws InterruptedException {
    // Each inner list is one row of the filter table; filterName only labels the step.
    PurchaseOrderListPage.applyFilter(filterList);
  }

  @When("{word} close warning popup")
  public void close_warning_popup(String word) {
    // Takes no arguments beyond the actor word; the popup is handled entirely by
    // PurchaseOrderPage.
    PurchaseOrderPage.closeWarningPopUp();
  }

  @Given("{word} logged in to home runner with below credentials")
  public void user_logged_in_to_home_runner_with_valid_credentials(String word, List<String> list)
      throws Exception {

    // Unlike the earlier login step there is no url; the credential table alone drives the home
    // runner login.
    LoginPage.homeRunnerLogin(list);
  }

  @Given("{word} cancel sales order {string}")
  public void cancel_sales_order(String user, String salesOrderId) throws IOException {
    // Cancels using the id given in the step, not the stored OrderId.
    ErApiPages.cancelSalesOrder(salesOrderId);
  }

  @Given("{word} get sales order invoice details")
  public void get_sales_order_invoice(String user) throws IOException {
    // Asks the Sales Invoice doctype for the name field of the invoice raised against the stored
    // order, e.g. OrderId SO-0001 gives the filter {"against_sales_order":"SO-0001"}.
    FrappeApi.clientGetValueApiByFiltersAndFieldName("Sales Invoice",
        "{\"against_sales_order\":\"" + AutomationUtils.get("OrderId") + "\"}", "name");
    // Expects status 200 from the call just made before the step can pass.
    CommonApiPage.verifyStatusCode(200);
  }

  @Given("{word} get sales order details")
  public void get_sales_order_details(String user) throws IOException {
    FrappeApi.clientGetApiByFilters("Sales Order",
        "{\"name\":\"" + AutomationUtils.get("OrderId") + "\"}");
    CommonApiPage.verifyStatusCode(200);
  }

  @Given("{word} get sales order quotation details")
  public void get_sales_order_quotation_details(String user) throws IOException {
    // First of two calls: fetches prevdoc_docname from the Sales Order Item whose parent is the
    // stored OrderId.
    FrappeApi.clientGetValueApiByFiltersAndFieldName("Sales Order Item",
        "{\"parent\":\"" + AutomationUtils.get("OrderId") + "\"}", "prevdoc_docname");
    CommonApiPage.verifyStatusCode(200);
    // Reads the id from the response field inherited from Step, so this relies on that field
    // holding the Sales Order Item reply checked just above.
    String quotationId = response.jsonPath().getString("message.prevdoc_docname");
    // Second call: fetches the Quotation with that name, e.g. an id of QTN-0001 gives the filter
    // {"name":"QTN-0001"}, then checks for 200 again.
    FrappeApi.clientGetApiByFilters("Quotation", "{\"name\":\"" + quotationId + "\"}");
    CommonApiPage.verifyStatusCode(200);
  }

  @Given("{word} close and open project")
  public void project_closure_and_open_request(String word, List<String> list) throws IOException {
    // The close-and-open, close, closure-status and open steps each hand the step's data table to
    // the ErApiPages method of the same purpose.
    ErApiPages.closeAndOpenProject(list);
  }

  @Given("{word} close project")
  public void project_closure_request(String word, List<String> list) throws IOException {
    ErApiPages.closeProject(list);
  }

  @Given("{word} update project closure status")
  public void user_update_project_closure_status(String word, List<String> list)
      throws IOException {
    ErApiPages.updateProjectClosureStatus(list);
  }

  @Given("{word} open project")
  public void open_project_request(String word, List<String> list) throws IOException {
    ErApiPages.openProject(list);
  }

  @Given("{word} get cas otp for mobile_no {string}")
  public void get_cas_otp(String word, String mobileNo) throws IOException {
    // The mobile number comes from the step text; retrieving the OTP is left to
    // ErApiPages.getCasOtp.
    ErApiPages.getCasOtp(mobileNo);
  }

  @Given("{word} login to the sales app by valid mobile number {string}")
  public void login_to_sales_app(String word, String mobileNumber) throws IOException {
    // Sales app and delivery app logins differ only in the LoginPage method called with the same
    // kind of mobile number.
    LoginPage.salesOtpLogin(mobileNumber);
  }

  @Given("{word} login to the delivery app by valid mobile number {string}")
  public void login_to_delivery_app(String word, String mobileNumber) throws IOException {

    LoginPage.daAppOtpLogin(mobileNumber);
  }


  @Given("{word} get {string} customer details by api")
  public void get_sales_customer_details(String word, String customerName) throws IOException {
    ErApiPages.getCustomerDetailsByApi(customerName);
  }
}
