package er.automation.engine.common.pages;

import er.automation.engine.setup.Step;

import java.util.List;

import org.openqa.selenium.By;

/**
 * The desk's Purchase Order list, with its ID search and filters.
 */
public class PurchaseOrderListPage extends Step {

	public static final By ID_SEARCH_BOX = By.xpath("//input[@data-fieldname='name']");
	public static final String PO_LINK = "//a[contains(@class,'list-row') and normalize-space()='%s']";
	public static final By FILTER_BUTTON = By.xpath("//button[contains(@class,'filter-button')]");
	public static final By FILTER_FIELD = By.xpath("//select[contains(@class,'filter-field')]");
	public static final By FILTER_VALUE = By.xpath("//input[contains(@class,'filter-value')]");
	public static final By APPLY_FILTER_BUTTON = By.xpath("//button[normalize-space()='Apply Filters']");

	public static void userSearchForPo(String po) {
		getUiActions().type(po, ID_SEARCH_BOX);
		getUiActions().clickByAttributeName(PO_LINK, po);
	}

	/**
	 * Each row of the list is a field's label and the value to filter on.
	 */
	public static void applyFilter(List<List<String>> filterList) {
		for (List<String> filter : filterList) {
			getUiActions().click(FILTER_BUTTON);
			getUiActions().selectByVisibleText(FILTER_FIELD, filter.get(0));
			getUiActions().type(filter.get(1), FILTER_VALUE);
			getUiActions().click(APPLY_FILTER_BUTTON);
		}
	}
}
