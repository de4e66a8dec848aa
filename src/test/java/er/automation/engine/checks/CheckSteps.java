/*
 * Cucumber steps used only by tests: they log in to the ERP through its API, seed and check values
 * in the shared test context, and assert on API responses, ERP documents, web page elements and
 * the mobile session. Each ERP check first calls FrappeApi, then verifies the status code, then
 * reads the JSON, and it must keep that order because the checks read the response of the
 * preceding call. In last_call the response field inherited from Step is read directly.
 */
package er.automation.engine.checks;

import er.automation.engine.common.pages.CommonApiPage;
import er.automation.engine.common.pages.FrappeApi;
import er.automation.engine.helpers.AutomationUtils;
import er.automation.engine.helpers.Constant;
import er.automation.engine.setup.Step;

import io.appium.java_client.AppiumBy;
import io.cucumber.java.en.Given;
import io.cucumber.java.en.Then;

import java.io.File;
import java.io.IOException;

import org.junit.Assert;
import org.openqa.selenium.remote.RemoteWebDriver;

/**
 * Test-only steps: set up the session and read back what a job did.
 */
public class CheckSteps extends Step {

	/**
	 * The leading word is not used; only the user and password are passed on.
	 */
	@Given("{word} logs in to the ERP by api as {string} with password {string}")
	public void logs_in_by_api(String word, String user, String password) throws IOException {
		FrappeApi.userLogin(user, password);
	}

	@Given("the session holds {string} = {string}")
	public void session_holds(String key, String value) {
		AutomationUtils.getTestContext().put(key, value);
	}

	@Then("the session value {string} should match {string}")
	public void session_value_matches(String key, String regex) {
		// String.valueOf turns a null value into the text "null", so matches still runs. matches
		// needs the whole value to fit: "PUR-ORD-\\d+" fits "PUR-ORD-0001", but "PUR" does not.
		String value = String.valueOf(AutomationUtils.get(key));
		Assert.assertTrue(key + " = " + value + " does not match " + regex, value.matches(regex));
	}

	@Then("the response value {string} should be {string}")
	public void response_value(String jsonPath, String expected) {
		CommonApiPage.verifyJsonResponseAttributeValue(jsonPath, expected);
	}

	@Then("the ERP document {string} {string} should have {string} = {string}")
	public void erp_document(String doctype, String name, String field, String expected) throws IOException {
		FrappeApi.clientGetApiByName(doctype, name);
		CommonApiPage.verifyStatusCode(200);
		// The field is read under message, so a field of "status" checks message.status.
		CommonApiPage.verifyJsonResponseAttributeValue("message." + field, expected);
	}

	@Then("the last {string} call should have {string} containing {string}")
	public void last_call(String method, String field, String expected) throws IOException {
		// This fetches the Withrun Call records whose method field equals the given method.
		FrappeApi.clientGetApiBySingleFilter("Withrun Call", "method", method);
		CommonApiPage.verifyStatusCode(200);
		String value = response.jsonPath().getString("message." + field);
		Assert.assertTrue(field + " = " + value + " does not contain " + expected, value.contains(expected));
	}

	@Then("the page element {string} should not be displayed")
	public void page_element_not_displayed(String locator) {
		// findElements gives an empty list when nothing matches, so an absent element passes just
		// as a hidden one does.
		Assert.assertTrue(getUiActions().driver.findElements(AutomationUtils.getLocator(locator)).stream()
				.noneMatch(element -> element.isDisplayed()));
	}

	@Then("the mobile element {string} should have {string} = {string}")
	public void mobile_element(String resourceId, String attribute, String expected) {
		// The element is found by resource id, and the attribute text must equal the expected
		// value exactly.
		Assert.assertEquals(expected,
				getMobileActions().appiumDriver.findElement(AppiumBy.id(resourceId)).getAttribute(attribute));
	}

	@Then("screenshots of the mobile session should be written")
	public void screenshots_written() {
		// Screenshots are looked for in a folder named after the Appium session id under
		// UI_SCREEN_SHOT_PATH. File.list returns null when that folder does not exist, and the
		// check treats that like an empty folder.
		String[] files = new File(Constant.UI_SCREEN_SHOT_PATH
				+ ((RemoteWebDriver) getMobileActions().appiumDriver).getSessionId()).list();
		Assert.assertTrue("No screenshot written", files != null && files.length > 0);
	}
}
