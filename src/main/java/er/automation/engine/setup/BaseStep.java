/*
 * Starts and ends drivers around Cucumber scenarios, keeping the action objects in Step's static
 * fields, which the whole JVM shares. After each web or mobile scenario it saves a failure
 * screenshot when needed, attaches the session's screenshot folder, and quits the driver unless a
 * mobile run asks to keep the app. It then logs the collected curls and empties the list.
 */
package er.automation.engine.setup;

import er.automation.engine.actions.AndroidActions;
import er.automation.engine.actions.FlutterActions;
import er.automation.engine.actions.MobileActions;
import er.automation.engine.actions.UiActions;
import er.automation.engine.helpers.AutomationProperties;
import er.automation.engine.helpers.AutomationUtils;
import er.automation.engine.helpers.Constant;

import io.appium.java_client.android.AndroidDriver;
import io.appium.java_client.android.options.UiAutomator2Options;
import io.cucumber.java.After;
import io.cucumber.java.Before;
import io.cucumber.java.Scenario;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.openqa.selenium.chrome.ChromeDriver;
import org.openqa.selenium.chrome.ChromeDriverService;
import org.openqa.selenium.chrome.ChromeOptions;
import org.openqa.selenium.remote.RemoteWebDriver;

/**
 * Cucumber hooks: a scenario tagged @web gets a Chrome driver in UiActions, one
 * tagged @mobile an AndroidDriver on the Appium URL in MobileActions,
 * FlutterActions and AndroidActions; other scenarios start no driver.
 */
public class BaseStep extends Step {

	/**
	 * tearDown writes these entries to the scenario log, one per line, and clears the list for the
	 * next scenario.
	 */
	public static List<String> curls = new ArrayList<>();
	/**
	 * tearDown replaces this with the sorted file names of the ending session's screenshot folder.
	 */
	public static List<String> screenShotFile = new ArrayList<>();

	@Before("@web")
	public void startWebDriver() throws MalformedURLException {
		// For android-chrome, one AndroidDriver backs both AndroidActions and UiActions, and the
		// desktop Chrome options below are skipped.
		if (AutomationProperties.DESKTOP_BROWSER.equalsIgnoreCase("android-chrome")) {
			UiAutomator2Options options = new UiAutomator2Options().setDeviceName(AutomationProperties.DEVICE_NAME);
			options.setCapability("browserName", "chrome");
			AndroidDriver driver = new AndroidDriver(new URL(AutomationProperties.APPIUM_URL), options);
			androidActions = new AndroidActions(driver);
			uiActions = new UiActions(driver);
			return;
		}
		ChromeOptions options = new ChromeOptions();
		options.setBinary(AutomationProperties.CHROME_BINARY);
		if (AutomationProperties.HEADLESS) {
			options.addArguments("--headless=new");
		}
		options.addArguments("--no-sandbox", "--disable-gpu", "--disable-dev-shm-usage",
				"--disable-background-networking", "--disable-component-update", "--disable-sync", "--no-first-run");
		// The chromedriver binary comes from chromedriver.path rather than from a lookup.
		ChromeDriverService service = new ChromeDriverService.Builder()
				.usingDriverExecutable(new File(AutomationProperties.CHROMEDRIVER_PATH)).build();
		uiActions = new UiActions(new ChromeDriver(service, options));
	}

	@Before("@mobile")
	public void startMobileDriver() throws MalformedURLException {
		// An AndroidDriver whose session is still open, because tearDown kept the app, is reused,
		// and so are the three action objects from the earlier scenario.
		if (mobileActions != null && ((RemoteWebDriver) mobileActions.appiumDriver).getSessionId() != null) {
			return;
		}
		UiAutomator2Options options = new UiAutomator2Options().setDeviceName(AutomationProperties.DEVICE_NAME)
				.setAppPackage(AutomationProperties.APP_PACKAGE).setAppActivity(AutomationProperties.APP_ACTIVITY);
		AndroidDriver driver = new AndroidDriver(new URL(AutomationProperties.APPIUM_URL), options);
		mobileActions = new MobileActions(driver);
		flutterActions = new FlutterActions(driver);
		androidActions = new AndroidActions(driver);
	}

	@After
	public void tearDown(Scenario scenario) {
		// A scenario tagged both @web and @mobile counts as web, so only the web driver is
		// screenshotted and quit.
		boolean web = scenario.getSourceTagNames().contains("@web") && uiActions != null;
		boolean mobile = scenario.getSourceTagNames().contains("@mobile") && mobileActions != null;
		RemoteWebDriver driver = (RemoteWebDriver) (web ? uiActions.driver : mobile ? mobileActions.appiumDriver : null);
		// A null session id means the driver has already quit, so it is left alone.
		if (driver != null && driver.getSessionId() != null) {
			if (scenario.isFailed()) {
				if (web) {
					uiActions.failedPageScreenShot(scenario.getName());
				} else {
					mobileActions.failedPageScreenShot(scenario.getName());
				}
			}
			String folder = Constant.UI_SCREEN_SHOT_PATH + driver.getSessionId();
			String[] files = new File(folder).list();
			// list() gives null when the folder does not exist, for example when nothing was
			// captured, hence the empty list. Natural string order puts the millisecond names in
			// time order as long as they have the same number of digits.
			screenShotFile = files == null ? new ArrayList<>() : new ArrayList<>(List.of(files));
			screenShotFile.sort(null);
			AutomationUtils.attachRpScreenShot(folder);
			// Web drivers always quit. A mobile driver stays open when the temp property
			// mobileflag is true, and startMobileDriver then reuses it.
			if (web || !keepApp()) {
				driver.quit();
			}
		}
		// This runs even when no driver was started, so curls from API-only scenarios are logged
		// too.
		if (!curls.isEmpty()) {
			scenario.log(String.join("\n", curls));
			curls.clear();
		}
	}

	private static boolean keepApp() {
		try {
			// Any exception, such as a missing temp file, counts as false, so the app is closed.
			return AutomationUtils.getTempPropertyValue(Constant.TEMP_PROPERTIES_PATH, "mobileflag").equals("true");
		} catch (Exception e) {
			return false;
		}
	}
}
