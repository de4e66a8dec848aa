/*
 * Wraps one WebDriver for step code. Element actions first wait, up to 16 seconds with a poll each
 * second, for the element to be visible or clickable, and text arguments go through
 * AutomationUtils.getTestData. Navigating, typing and clicking each save a screenshot into a
 * folder named by the session id. BaseStep creates one per web scenario and keeps it in Step,
 * where getUiActions hands it out. The screenshot code casts the driver to RemoteWebDriver and
 * TakesScreenshot, so the driver must be both.
 */
package er.automation.engine.actions;

import er.automation.engine.helpers.AutomationUtils;
import er.automation.engine.helpers.Constant;
import er.automation.engine.setup.Step;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.junit.Assert;
import org.openqa.selenium.By;
import org.openqa.selenium.JavascriptExecutor;
import org.openqa.selenium.NoSuchElementException;
import org.openqa.selenium.OutputType;
import org.openqa.selenium.TakesScreenshot;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.remote.RemoteWebDriver;
import org.openqa.selenium.support.ui.ExpectedConditions;
import org.openqa.selenium.support.ui.FluentWait;
import org.openqa.selenium.support.ui.Select;

public class UiActions extends Step {
	static Logger log = LogManager.getLogger(UiActions.class);
	static final long DEFAULT_FW = 16;
	static final long DEFAULT_POLLING_TIME = 1;
	public WebDriver driver;

	public UiActions(WebDriver driver) {
		this.driver = driver;
	}

	public WebElement waitForVisibilityOfElementLocated(By by) {
		FluentWait<WebDriver> fw = new FluentWait<>(driver).withTimeout(Duration.ofSeconds(DEFAULT_FW))
				.pollingEvery(Duration.ofSeconds(DEFAULT_POLLING_TIME)).ignoring(NoSuchElementException.class);
		// A missing element is retried rather than failing at once. After the 16 seconds, until
		// throws TimeoutException and the step fails.
		return fw.until(ExpectedConditions.visibilityOfElementLocated(by));
	}

	public void getUrl(String url) {
		url = AutomationUtils.getTestData(url);
		driver.get(url);
		takeScreenShot();
	}

	public void setLocalStorage(Map<String, String> localStorage) {
		JavascriptExecutor js = (JavascriptExecutor) driver;
		for (Map.Entry<String, String> entry : localStorage.entrySet()) {
			// Storage belongs to the origin of the page open at this moment, so load a page of
			// that origin first.
			js.executeScript("localStorage.setItem(arguments[0],arguments[1])", entry.getKey(), entry.getValue());
		}
	}

	public void refresh() {
		driver.navigate().refresh();
	}

	public void type(String text, By by) {
		text = AutomationUtils.getTestData(text);
		WebElement we = waitForVisibilityOfElementLocated(by);
		// Clearing first makes the text replace the field's content instead of being appended to
		// it.
		we.clear();
		we.sendKeys(text);
		takeScreenShot();
	}

	public void click(By by) {
		WebElement we = new FluentWait<>(driver).withTimeout(Duration.ofSeconds(DEFAULT_FW))
				.pollingEvery(Duration.ofSeconds(DEFAULT_POLLING_TIME)).ignoring(NoSuchElementException.class)
				.until(ExpectedConditions.elementToBeClickable(by));
		we.click();
		takeScreenShot();
	}

	public void clickByAttributeName(String xpathFormat, String value) {
		// The resolved value fills the %s. For example, 'Item List' in HomePage.SEARCH_RESULT
		// gives //ul[@role='listbox']//a[normalize-space()='Item List'].
		click(By.xpath(String.format(xpathFormat, AutomationUtils.getTestData(value))));
	}

	public void selectByVisibleText(By by, String text) {
		new Select(waitForVisibilityOfElementLocated(by)).selectByVisibleText(AutomationUtils.getTestData(text));
	}

	public String getText(By by) {
		return waitForVisibilityOfElementLocated(by).getText();
	}

	public void verifyPresenceOfElement(By by) {
		WebElement we = waitForVisibilityOfElementLocated(by);
		// The wait above already demands visibility, so a missing element fails there. This check
		// fires only if the element hides again in between.
		if (!we.isDisplayed()) {
			Assert.fail("Element in not present " + by.toString());
		}
	}

	public void clickIfAvailable(By by) {
		clickIfAvailable(by, 3, 1);
	}

	/**
	 * Clicks an optional element, such as a popup's close button, when it shows
	 * within the given number of tries, waiting the given seconds between them.
	 */
	public void clickIfAvailable(By by, int count, int seconds) {
		for (int i = 0; i < count; i++) {
			try {
				// There is no wait here. A missing element throws and is logged at debug, and a
				// hidden one falls through to the sleep. After the last try the method returns
				// without failing.
				WebElement we = driver.findElement(by);
				if (we.isDisplayed()) {
					we.click();
					takeScreenShot();
					return;
				}
			} catch (Exception e) {
				log.debug(by + " not available");
			}
			waitForSeconds(seconds);
		}
	}

	public void waitForSeconds(long seconds) {
		try {
			// An interrupt only cuts the sleep short and is logged; the thread's interrupt flag
			// stays cleared.
			Thread.sleep(TimeUnit.SECONDS.toMillis(seconds));
		} catch (InterruptedException e) {
			log.info(e.getMessage());
		}
	}

	public void takeScreenShot() {
		String folderName = ((RemoteWebDriver) driver).getSessionId().toString();
		saveScreenShot(new File(Constant.UI_SCREEN_SHOT_PATH + folderName + "/" + System.currentTimeMillis() + ".png"));
	}

	public void failedPageScreenShot(String scenarioName) {
		// The folder is keyed by scenario name rather than session id, so this file lands outside
		// the folder that tearDown attaches.
		saveScreenShot(new File(
				Constant.UI_SCREEN_SHOT_PATH + scenarioName + "/" + System.currentTimeMillis() + "-FailedPage.png"));
	}

	private void saveScreenShot(File destFile) {
		File srcFile = ((TakesScreenshot) driver).getScreenshotAs(OutputType.FILE);
		try {
			// A failed copy is only printed, so a screenshot problem never fails a step.
			FileUtils.copyFile(srcFile, destFile);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
