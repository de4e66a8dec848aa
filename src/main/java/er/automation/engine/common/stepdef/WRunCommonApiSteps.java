/*
 * Cucumber steps for sales invoices, DA assignments, catalog and item data, orders, cash
 * reconciliation, remittance and payment entries, each carried out by one static call on
 * WRunCommonApiPage. Most steps take the feature file's data table as a List<String> and pass it
 * straight through. Unlike the other step classes it does not extend Step and has no fields, so it
 * keeps no state between steps.
 */
package er.automation.engine.common.stepdef;

import er.automation.engine.common.pages.WRunCommonApiPage;

import io.cucumber.java.en.Given;

import java.io.IOException;
import java.util.List;

public class WRunCommonApiSteps {

	/*
	 * Create sales invoice
	 */
	@Given("{word} creates sales invoice by api for below data")
	public void createsSinvByApi(String word, List<String> list) throws IOException {
		WRunCommonApiPage.makeSalesInvoiceByApi(list);
	}

	/*
	 * Assign Sinv to da
	 */
	@Given("{word} assigns sales invoice to DA")
	public void assignSinvToDaByApi(String word, List<String> list) throws IOException {
		WRunCommonApiPage.assignSalesInvoiceToDaByApi(list);
	}

	/*
	 * Assign DA for Outlet Verification
	 */
	@Given("{word} assigns DA for outlet verification")
	public void assignDaForOutletVerification(String word, List<String> list) throws IOException {
		WRunCommonApiPage.assignOutletVerification(list);
	}

	/*
	 * Assign Collection task to DA
	 */
	@Given("{word} assigns collection task to DA")
	public void assignCollectionTaskByApi(String word, List<String> list) throws IOException {
		WRunCommonApiPage.assignCollectionTaskToDaByApi(list);
	}

	/*
	 * Deliver the invoice
	 */

	@Given("{word} delivers the {word} Sales Invoice by api")
	public void deliver_invoice_by_api(String word, String type, List<String> list) throws IOException {
		// The second {word} token becomes type, so a step such as delivers the full Sales Invoice
		// by api passes full; which values are accepted is decided in deliverSalesInvoiceByApi.
		WRunCommonApiPage.deliverSalesInvoiceByApi(type, list);

	}

	/*
	 * Modify the Invoice
	 */
	@Given("{word} modifies the Sales Invoice by api")
	public void modify_invoice_by_api(String word, List<String> list) throws IOException, InterruptedException {
		WRunCommonApiPage.modifySalesInvoiceByApi(list);
	}

	/*
	 * make invoice out of Range
	 */
	@Given("{word} makes Sales Invoice OOR by api")
	public void make_invoice_oor_by_api(String word, List<String> list) throws IOException {
		WRunCommonApiPage.makeSalesInvoiceOorByApi(list);

	}

	/*
	 * call get catalog api
	 */

	@Given("{word} hit get_catalog api")
	public void get_catalog_v2_api(String word, List<String> list) throws IOException {
		// The table rows are handed over as the parameters for the get_catalog call.
		WRunCommonApiPage.getCatalogV2Api(list);
	}

	/*
	 * get item data
	 */

	@Given("{word} get item data")
	public void get_item_data(String word) throws IOException {
		// Has no data table; the step sentence carries only the actor word.
		WRunCommonApiPage.getItemData();
	}
		
    /*
	 * get item data as per given price
	 */
	 @Given("{word} get item of price > {int}")
	 public void get_item_data_as_per_the_price(String word, int rate) throws IOException {
		 // {int} turns the number after > into rate, e.g. get item of price > 500 passes 500.
		 WRunCommonApiPage.getItemDataAsPerPrice(rate);
	   }
	
	 /*
	 * place order
	 */
	@Given("{word} places order for below data by api")
	public void place_order_by_api(String word, List<String> list) throws IOException {
		// The order details come only from the data table under the step.
		WRunCommonApiPage.placeOrderByApi(list);
	}
	
	@Given("{word} creates cash reconciliation for below data")
	public void create_cash_reconciliation_by_api(String word, List<String> list) throws IOException {
		// Cash reconciliation, remittance and payment entry steps each pass their table to the
		// matching create method.
		WRunCommonApiPage.createCashReconciliationByApi(list);
	}
	
	@Given("{word} creates remittance for below data")
	public void create_remittance_by_api(String word, List<String> list) throws IOException {
		WRunCommonApiPage.createRemittanceByApi(list);
	}
	
	@Given("{word} create payment entry")
	public void create_payment_entry(String word, List<String> list) throws IOException {
		WRunCommonApiPage.createPaymentEntryByApi(list);
	}
	@Given("{word} gets remittance payload")
	public void remittance_payload(String word) throws IOException {
		// Unlike createRemittanceByApi it takes no table, so it only triggers remittancePayload.
		WRunCommonApiPage.remittancePayload();
	}
	
}
