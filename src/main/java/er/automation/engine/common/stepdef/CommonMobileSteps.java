/*
 * Binds Cucumber step sentences about a mobile app to the mobile actions object that the inherited
 * Step supplies, so each method only turns step arguments into one call. Most steps come in pairs:
 * one form turns a quoted locator name into a By through AutomationUtils.getMobileLocator, the
 * other passes a resourceId or text straight to a matching action. The leading {word} captures the
 * actor in the sentence, such as user, and only fills the wording. The last two steps write a
 * mobileflag value to the temporary properties file, and closing the app also quits the Appium
 * driver held by the mobile actions.
 */
package er.automation.engine.common.stepdef;

import er.automation.engine.helpers.AutomationUtils;
import er.automation.engine.helpers.Constant;
import er.automation.engine.setup.Step;

import io.cucumber.java.en.When;

import java.io.IOException;

import org.openqa.selenium.By;

public class CommonMobileSteps extends Step {

	@When("{word} clicks on {string} mobile element")
	public void click_on_button(String word, String locator) throws Exception {
		// The quoted argument is a locator name, not a selector; AutomationUtils.getMobileLocator
		// maps it to the By that click needs.
		By by = AutomationUtils.getMobileLocator(locator);
		getMobileActions().click(by);
	}
	
	@When("{word} clicks on {string} mobile element by resourceId {string}")
	public void clicks_on_by_resourceId(String word, String fieldName,String resourceId) throws IOException {
		// The quoted field name only labels the step in the feature file; the element is found by
		// resourceId alone.
		getMobileActions().clicksByResourceId(resourceId);
	}
	
	@When("{word} clicks on {string} mobile element by text {string}")
	public void clicks_on_by_text(String word, String fieldName,String text) throws IOException {
		getMobileActions().clicksByText(text);
	}
	
	@When("{word} types {string} on mobile element {string}")
	public void types_on_text_box(String word, String text, String locator) {
		By by = AutomationUtils.getMobileLocator(locator);
		getMobileActions().type(text, by);
	}
	
	 @When("{word} types {string} on {string} mobile element by resourceId {string}")
	  public void types_on_text_box_by_resourceId(String word, String text, String fieldName,String  resourceId) {
	   getMobileActions().typeByResourceId(text, resourceId);
	  }
	  
	  @When("{word} types {string} on {string} mobile element by text {string}")
	  public void types_on_text_box_by_text(String word, String text, String fieldName,String textValue) {
	   getMobileActions().type(text, By.xpath("//*[contains(@name, '" + textValue + "')]"));
	  }
	  
	  @When("{word} get mobile element {string} text value and store into session {string}")
		public void get_text_and_store_into_session(String word, String locator, String sessionId ) {
		  
			By by = AutomationUtils.getMobileLocator(locator);
			// The session key is passed along so the text read from the element can be stored
			// under that name for later steps.
			getMobileActions().getText(by, sessionId);
		}
	  
	  @When("{word} get mobile element {string} text value and store into session {string} by resourceId {string}")
	  public void get_text_and_store_into_session_by_resourceId(String word, String fieldName,String sessionId, String resourceId) {
	   getMobileActions().getTextByResourceId( sessionId,  resourceId);
	  }
	
	@When("{word} verifies {string} mobile element text value should be {string}")
	public void verify_text(String word, String locator, String expectedValue) {
		
		By by = AutomationUtils.getMobileLocator(locator);
		
		getMobileActions().verifyText(by, expectedValue);
	}
	
	@When("{word} verifies {string} mobile element text value should be {string} by resourceId {string}")
	public void verify_text_by_resourceId(String word, String fieldName, String expectedValue,String resourceId) {
		getMobileActions().verifyTextByResourceId(expectedValue, resourceId);
	}
	
	@When("{word} clicks on {string} mobile element if available")
	public void click_on_link_if_available(String word, String locator) {
		By by = AutomationUtils.getMobileLocator(locator);
		// Goes through waitAndClickIfAvailable with a limit of 10 instead of click, so what
		// happens when the element never shows up is decided in that method.
		getMobileActions().waitAndClickIfAvailable(by,10);
	}
	
	@When("{word} scroll app till text {string}")
	public void scroll_to_element_by_text(String word, String text) {
		// Scrolls by visible text directly, with no locator lookup.
		getMobileActions().scrollToElementByText(text);
	}
	
	
	@When("{word} scroll to {string} mobile element")
	public void scroll_to_element(String word, String locator) {
		By by = AutomationUtils.getMobileLocator(locator);
		getMobileActions().scrollToElementView(by);
	}
	
	@When("{word} scroll to {string} mobile element by resourceId {string}")
	public void scroll_to_element_by_resourceId(String word,String fieldName, String resourceId) {
		getMobileActions().scrollToElementViewByResourceId(resourceId);
	}
	
	@When("{word} verifies {string} mobile element should be enable")
	public void visibility_of_button(String word, String locator) {
		By by = AutomationUtils.getMobileLocator(locator);
		// The should be enable wording is checked with verifyVisibilityOfWebElement; this uses its
		// By overload, and the resourceId form below uses its String overload.
		getMobileActions().verifyVisibilityOfWebElement(by);
	}
	
	@When("{word} verifies {string} mobile element should be enable by resourceId {string}")
	public void visibility_of_button_by_resourceId(String word, String fieldName, String resourceId) {
		getMobileActions().verifyVisibilityOfWebElement(resourceId);
	}
	
	@When("{word} verifies {string} mobile element should be disable")
	public void disability_button(String word, String locator) {
		By by = AutomationUtils.getMobileLocator(locator);
		getMobileActions().verifyDisabilityOfElement(by);
	}
	
	@When("{word} verifies {string} mobile element should be disable by resourceId {string}")
	public void disability_button_by_resourceId(String word, String fieldName, String resourceId) {
		getMobileActions().verifyDisabilityOfElement(resourceId);
	}
	
	@When("{word} verifies {string} mobile element should be present")
	public void verifies_element_should_be_present_on_the_page(String word, String locator) {
		By by = AutomationUtils.getMobileLocator(locator);
		getMobileActions().verifyPresenceOfElement(by);
	}
	
	@When("{word} verifies {string} mobile element should be present by resourceId {string}")
	public void verifies_element_should_be_present_on_the_page_by_resourceId(String word, String fieldName, String resourceId) {
		getMobileActions().verifyPresenceOfElement(resourceId);
	}
	
	@When("{word} verifies {string} mobile element should not be present")
	public void verifies_element_should_not_be_present_on_the_page(String word, String locator) {
		By by = AutomationUtils.getMobileLocator(locator);
		getMobileActions().verifyAbsenceOfElement(by);
	}
	
	@When("{word} verifies {string} mobile element should not be present by resourceId {string}")
	public void verifies_element_should_not_be_present_on_the_page_by_resourceId(String word,String fieldName, String resourceId) {
		getMobileActions().verifyAbsenceOfElement(resourceId);
	}
	
	@When("do not close app")
	public void do_not_close_app() throws IOException {
		// Only writes true under mobileflag in the temporary properties file; this step does not
		// touch the driver.
		AutomationUtils.writeDataToPropertyFile("mobileflag","true",Constant.TEMP_PROPERTIES_PATH);		
	}
	
	@When("close app")
	public void close_app() throws IOException {
		// The flag is written as false before quit, so it is recorded even if quitting the driver
		// throws.
		AutomationUtils.writeDataToPropertyFile("mobileflag","false",Constant.TEMP_PROPERTIES_PATH);	
		// Reads appiumDriver as a field of the mobile actions object; once quit, that driver
		// session cannot serve later mobile steps.
		getMobileActions().appiumDriver.quit();
	}
}
