/*
 * Drives the desk Purchase Order form. It reads the status or workflow_state field, reloading the
 * page until the shown text matches; it opens the Actions menu to run one of its entries; and it
 * closes the modal that is shown.
 */
package er.automation.engine.common.pages;

import er.automation.engine.helpers.AutomationUtils;
import er.automation.engine.setup.Step;

import org.junit.Assert;
import org.openqa.selenium.By;

/**
 * The desk's Purchase Order form.
 */
public class PurchaseOrderPage extends Step {

	public static final By STATUS = By.xpath("//*[@data-fieldname='status']");
	public static final By WORKFLOW_STATE = By.xpath("//*[@data-fieldname='workflow_state']");
	public static final By ACTIONS_BUTTON = By.xpath("//button[normalize-space()='Actions']");
	public static final String ACTION_ITEM = "//a[contains(@class,'dropdown-item') and normalize-space()='%s']";
	/**
	 * Matches the close button of whichever modal currently has the show class.
	 */
	public static final By WARNING_POPUP_CLOSE_BUTTON = By
			.xpath("//div[contains(@class,'modal') and contains(@class,'show')]//button[contains(@class,'btn-modal-close')]");

	public static void verifyPoStatus(String status) throws InterruptedException {
		reloadAndVerifyStatus(STATUS, status);
	}

	public static void verifyWorkFlowState(String workflowState) throws InterruptedException {
		reloadAndVerifyStatus(WORKFLOW_STATE, workflowState);
	}

	/**
	 * Reloads the page until the element shows the expected text, five times at
	 * the most.
	 */
	public static void reloadAndVerifyStatus(By by, String expectedValue) throws InterruptedException {
		expectedValue = AutomationUtils.getTestData(expectedValue);
		String actualValue = null;
		// There are up to five rounds of refresh and read, with one second of sleep after each
		// unmatched read, plus up to 16 seconds per read if the field is not visible. After the
		// loop, actualValue holds the last read, and the assertion reports it.
		for (int i = 0; i < 5; i++) {
			reloadPage();
			actualValue = getUiActions().getText(by);
			if (actualValue.equals(expectedValue)) {
				break;
			}
			Thread.sleep(1000);
		}
		Assert.assertEquals("Status not matched", expectedValue, actualValue);
	}

	public static void reloadPage() throws InterruptedException {
		getUiActions().refresh();
	}

	public static void userPerformAction(String actionName) {
		// The Actions dropdown must be open before its item can be found. The item is matched by
		// its whole normalized text.
		getUiActions().click(ACTIONS_BUTTON);
		getUiActions().clickByAttributeName(ACTION_ITEM, actionName);
	}

	public static void closeWarningPopUp() {
		getUiActions().click(WARNING_POPUP_CLOSE_BUTTON);
	}
}
