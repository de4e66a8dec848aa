/*
 * Tests the mobile, Android and Flutter action wrappers on drivers that BaseStep starts. It checks
 * failure messages, waiting, taps by coordinates, typing, and a Chrome session on Android. Each
 * test starts its own driver, and the @After hook quits the Android driver when there is one. The
 * assertions read click counts that elements report through attributes.
 */
package er.automation.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import er.automation.engine.actions.AndroidActions;
import er.automation.engine.actions.FlutterActions;
import er.automation.engine.actions.MobileActions;
import er.automation.engine.helpers.AutomationProperties;
import er.automation.engine.setup.BaseStep;
import er.automation.engine.setup.Step;

import io.appium.java_client.AppiumBy;
import io.github.ashwith.flutter.FlutterFinder;

import java.io.IOException;
import java.time.Duration;
import java.util.Map;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.openqa.selenium.By;
import org.openqa.selenium.JavascriptExecutor;

public class MobileLibraryTest {

	@BeforeClass
	public static void startStandIns() throws IOException {
		StandIns.start();
	}

	@After
	public void quitDrivers() {
		// Runs after each test, including failed ones, and skips the quit when no Android actions
		// were set.
		if (Step.getAndroidActions() != null) {
			Step.getAndroidActions().androidDriver.quit();
		}
	}

	@Test
	public void aTextThatDoesNotMatchAndAPresentElementFailTheirChecks() throws IOException {
		new BaseStep().startMobileDriver();
		MobileActions mobile = Step.getMobileActions();
		AssertionError text = assertThrows(AssertionError.class,
				() -> mobile.verifyText(AppiumBy.id("welcome-text"), "Goodbye"));
		assertEquals("Text not matched expected:<[Goodbye]> but was:<[Welcome Runner]>", text.getMessage());
		AssertionError present = assertThrows(AssertionError.class,
				() -> mobile.verifyAbsenceOfElement("welcome-text"));
		assertEquals("WebElement should not be present on the page : ", present.getMessage());
	}

	@Test
	public void clickIfAvailableWaitsBetweenItsTriesAtAHiddenElement() throws IOException {
		new BaseStep().startMobileDriver();
		long start = System.currentTimeMillis();
		// error-banner is hidden, so the call has to wait through its three tries, taking at least
		// 3000 ms in total, and return without throwing.
		Step.getMobileActions().waitAndClickIfAvailable(AppiumBy.id("error-banner"), 3);
		assertTrue(System.currentTimeMillis() - start >= 3000);
	}

	@Test
	public void flutterActionsClickAndTypeOnFlutterElements() throws IOException {
		new BaseStep().startMobileDriver();
		FlutterActions flutter = Step.getFlutterActions();
		FlutterFinder finder = flutter.getFlutterFinder();
		// Clicks and typing through Flutter finders must land on the elements the Appium driver
		// reads below.
		flutter.click(finder.byText("Orders"));
		flutter.type(finder.byValueKey("search-box"), "bread");
		assertEquals("1", Step.getMobileActions().appiumDriver.findElement(AppiumBy.id("orders-tab")).getAttribute("clicks"));
		assertEquals("bread", Step.getMobileActions().appiumDriver.findElement(AppiumBy.id("search-box")).getText());
	}

	@Test
	public void coordinateTapsAndLongPressesHitTheElementThere() throws IOException {
		new BaseStep().startMobileDriver();
		// The tap counts as one click, and the mobile and Android long presses at the same point
		// count as two long clicks.
		Step.getMobileActions().clickByCoordinates(100, 1500);
		Step.getMobileActions().longPressByCoordinates(100, 1500, Duration.ofSeconds(1));
		Step.getAndroidActions().longPressByCoordinates(100, 1500, Duration.ofSeconds(1));
		assertEquals("1", Step.getMobileActions().appiumDriver.findElement(AppiumBy.id("orders-tab")).getAttribute("clicks"));
		assertEquals("2", Step.getMobileActions().appiumDriver.findElement(AppiumBy.id("orders-tab")).getAttribute("long-clicks"));
	}

	@Test
	public void androidActionsDriveNativeElements() throws Exception {
		new BaseStep().startMobileDriver();
		AndroidActions android = Step.getAndroidActions();
		android.type(AppiumBy.id("search-box"), "rice");
		android.click(AppiumBy.id("orders-tab"));
		android.getAndVerifyText(AppiumBy.id("search-box"), "rice");
		android.verifyTextByResourceId("rice", "search-box");
		assertEquals("1", android.androidDriver.findElement(AppiumBy.id("orders-tab")).getAttribute("clicks"));
	}

	@Test
	public void androidActionsDriveChromeOnAndroid() throws Exception {
		// The browser setting changes only while the driver starts. The finally block restores
		// chrome so later tests are not affected.
		AutomationProperties.DESKTOP_BROWSER = "android-chrome";
		try {
			new BaseStep().startWebDriver();
		} finally {
			AutomationProperties.DESKTOP_BROWSER = "chrome";
		}
		AndroidActions android = Step.getAndroidActions();
		// Switches to the web view context before web locators are used.
		android.switchToContext("CHROMIUM");
		android.getUrl("${desk-url}");
		android.setLocalStorage(Map.of("passlogin", "1"));
		android.type(By.id("login_email"), "${erp-user}");
		android.type(By.id("login_password"), "wrong");
		android.clickByJavaScript(By.xpath("//button[contains(text(),'Login')]"));
		android.getAndVerifyText(By.id("error"), "Invalid Login");
		// The value set through setLocalStorage is read back through JavaScript.
		assertEquals("1", ((JavascriptExecutor) android.androidDriver).executeScript("return localStorage.getItem('passlogin')"));
		// After the failed login, the URL read through UiActions' driver must end in /login.
		assertTrue(Step.getUiActions().driver.getCurrentUrl().endsWith("/login"));
	}
}
