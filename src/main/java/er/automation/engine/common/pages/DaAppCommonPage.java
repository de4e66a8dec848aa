/*
 * Holds a desk locator and a check that fetches a Sales Invoice by name through FrappeApi and
 * asserts that its status is one of those given.
 */
package er.automation.engine.common.pages;

import er.automation.engine.setup.Step;

import java.io.IOException;
import java.util.Arrays;

import org.junit.Assert;
import org.openqa.selenium.By;

public class DaAppCommonPage extends Step {

	public static final By NEW_VERSION_UPDATE_POPUP_CLOSE_BUTTON = By
			.xpath("//*[@id='new-version-popup']//paper-button[normalize-space()='Close']");

	/**
	 * Checks that the sales order's invoice ${SALES_ORDER_INVOICE_ID} stands in
	 * one of the expected statuses.
	 */
	public static void verifySalesOrderInvoice(String... expectedStatuses) throws IOException {
		FrappeApi.clientGetApiByName("Sales Invoice", "${SALES_ORDER_INVOICE_ID}");
		CommonApiPage.verifyStatusCode(200);
		// The status is read from Step.response after the call above has been checked as 200. A
		// missing status is null, which matches no given status, so the assertion fails.
		String status = response.jsonPath().getString("message.status");
		Assert.assertTrue("Sales invoice status " + status + " is not one of " + Arrays.asList(expectedStatuses),
				Arrays.asList(expectedStatuses).contains(status));
	}
}
