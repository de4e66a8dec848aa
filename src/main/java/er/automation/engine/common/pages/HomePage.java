/*
 * Types into the desk search bar, then clicks the dropdown entry whose normalized text matches
 * exactly.
 */
package er.automation.engine.common.pages;

import er.automation.engine.setup.Step;

import org.openqa.selenium.By;

/**
 * The desk's home page and its search bar.
 */
public class HomePage extends Step {

	public static final By SEARCH_BAR = By.id("navbar-search");
	public static final String SEARCH_RESULT = "//ul[@role='listbox']//a[normalize-space()='%s']";

	public static void userSearchForDocType(String docType) {
		getUiActions().type(docType, SEARCH_BAR);
		// The suffix picks the entry kind; for example, 'Item' clicks the entry 'Item List'.
		getUiActions().clickByAttributeName(SEARCH_RESULT, docType + " List");
	}

	public static void userSearchForDashboard(String dashboard) {
		getUiActions().type(dashboard, SEARCH_BAR);
		getUiActions().clickByAttributeName(SEARCH_RESULT, dashboard + " Dashboard");
	}
}
