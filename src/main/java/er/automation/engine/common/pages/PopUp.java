/*
 * Holds the locator of the close button inside an element whose class contains download-app.
 */
package er.automation.engine.common.pages;

import org.openqa.selenium.By;

public class PopUp {

	public static final By DOWNLOAD_APP_CLOSE_BUTTON = By
			.xpath("//div[contains(@class,'download-app')]//button[contains(@class,'close')]");
}
