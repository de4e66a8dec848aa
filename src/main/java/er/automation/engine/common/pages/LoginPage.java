/*
 * Drives login flows for browser and mobile tests. It holds element locators for several login
 * screens and static methods that fill those screens in through the UI and mobile action helpers
 * reached from Step. login resolves test-data placeholders in the URL and credentials and saves
 * the credentials in the test context. It then sets local storage or a mocked location for some
 * hosts and picks which form to fill by URL substring. The two OTP methods request a code, call
 * ErApiPages.getCasOtp, and only then type the code as the ${otp} placeholder, so that call must
 * come first.
 */
package er.automation.engine.common.pages;

import er.automation.engine.helpers.AutomationProperties;
import er.automation.engine.helpers.AutomationUtils;
import er.automation.engine.setup.Step;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.openqa.selenium.By;

public class LoginPage extends Step {



	/**
	 * Each locator joins two XPaths with |, so one constant matches forms whose fields use either
	 * id.
	 */
	public static final By USERNAME_TEXT_BOX = By.xpath("//*[@id='login_email'] | //*[@id='email']");
	public static final By PASSWORD_TEXT_BOX = By.xpath("//*[@id='login_password'] | //*[@id='password']");
	public static final By SUBMIT_BUTTON = By
			.xpath("//button[contains(text(),'Login')] | //button[contains(text(),'Sign in')]");
	public static final By PP_LOGIN_LINK = By.xpath("(//li[@class='btn-login-area']/a)[2]");
	public static final By SIGN_IN_LABLE = By.xpath("//span[text()='Sign In']");

	// CALI app
	public static final By CALI_LIVE_SERVER_BUTTON = By.xpath("//button[text()='Live Server']");

	public static final By CALI_PASSWORD_LOGIN_LINK = By.xpath("//button[text()='Password Login']");

	public static final By CALI_USERNAME_TEXT_BOX = By.xpath("//input[@id='email']");

	public static final By CALI_PASSWORD_TEXT_BOX = By.xpath("//input[@id='password']");

	public static final By CALI_LOGIN_BUTTON = By.xpath("//button[text()='Login']");

	public static final By HOME_RUNNER_LOGO = By.xpath("//*[@resource-id='iconImg']");

	/**
	 * These are absolute Android hierarchy paths, and the username and password paths differ only
	 * in the final ViewGroup index, [1] versus [2], so any layout change above the fields breaks
	 * both.
	 */
	public static final By USER_NAME_TEXT_BOX = By
			.xpath("/hierarchy/android.widget.FrameLayout/android.widget.LinearLayout/android.widget.FrameLayout/android.widget.LinearLayout/android.widget.FrameLayout/android.widget.FrameLayout/android.view.ViewGroup/android.view.ViewGroup/android.view.ViewGroup[2]/android.view.ViewGroup/android.view.ViewGroup/android.view.ViewGroup/android.view.ViewGroup/android.view.ViewGroup/android.view.ViewGroup[1]/android.widget.EditText");

	public static final By PASSWORD_NAME_TEXT_BOX = By
			.xpath("/hierarchy/android.widget.FrameLayout/android.widget.LinearLayout/android.widget.FrameLayout/android.widget.LinearLayout/android.widget.FrameLayout/android.widget.FrameLayout/android.view.ViewGroup/android.view.ViewGroup/android.view.ViewGroup[2]/android.view.ViewGroup/android.view.ViewGroup/android.view.ViewGroup/android.view.ViewGroup/android.view.ViewGroup/android.view.ViewGroup[2]/android.widget.EditText");

	public static final By LOGIN_BUTTON = By.xpath("//*[@resource-id='login']");

	// Sales app
	public static final By MOBILE_NUMBER_TEXT_BOX = By.xpath("//input[@inputmode='numeric']");
	/**
	 * These are format strings, not By locators: %s takes the visible text, as in
	 * clickByAttributeName(LOGIN_PAGE_BUTTON, "Get OTP").
	 */
	public static final String LOGIN_PAGE_BUTTON = "//button[text()='%s']";

	public static final String LOGIN_PAGE_LABEL = "//label[text()='%s']";

	public static final By LOGIN_OTP_TEXT_BOX = By.xpath("//input[@data-testid='elem-0']");
	
	// DA app
	public static final By DA_MOBILE_NUMBER_TEXT_BOX = By.xpath("//input[@name='mobile']");
	public static final By DA_GENERATE_OTP_BUTTON = By.xpath("//paper-button[normalize-space()='Generate OTP']");
	public static final By DA_OTP_TEXT_BOX = By.xpath("//input[@name='otp']");
	public static final By DA_VERIFY_OTP_BUTTON = By.xpath("//paper-button[normalize-space()='Verify']");
	
	/**
	 * The login list must hold the username at index 0 and the password at index 1; a shorter list
	 * throws IndexOutOfBoundsException.
	 */
	public static void login(String url, List<String> login) {
		String userName = login.get(0);
		userName = AutomationUtils.getTestData(userName);
		String password = login.get(1);
		password = AutomationUtils.getTestData(password);

		// The resolved credentials go into the test context under "uname" and "pwd" for later
		// steps to read.
		AutomationUtils.getTestContext().put("uname", userName);
		AutomationUtils.getTestContext().put("pwd", password);
		// The URL is resolved before the substring checks below so that a placeholder URL can
		// still match a host.
		url = AutomationUtils.getTestData(url);
		if (url.contains("field.shop.example") || url.contains("store.shop.example") || url.contains("buy.shop.example")
				|| url.contains("sales.shop.example")) {
			// Usernames in this list skip the location mock.
			List<String> seList = new ArrayList<String>();
			seList.add("tester4@example.com");
			seList.add("tester5@example.com");
			seList.add("tester6@example.com");

			// The mock is also skipped when DESKTOP_BROWSER equals android-chrome, ignoring case.
			if (!AutomationProperties.DESKTOP_BROWSER.equalsIgnoreCase("android-chrome")
					&& !seList.contains(userName)) {
				GeoLocationMockPage.mockGeoLocation("18.5068726", "73.9299712", "19.318");
			}
			// The page is loaded before local storage is written. These hosts then fall into the
			// else branch, which loads the URL again with the passlogin flag already stored.
			getUiActions().getUrl(url);
			Map<String, String> values = new HashMap<String, String>();
			values.put("passlogin", "1");
			getUiActions().setLocalStorage(values);
		}

		// The refresh after setting userlogin reloads the page with that flag present before the
		// form is filled.
		if (url.contains("retailer.lend.example")) {
			getUiActions().getUrl(url);
			Map<String, String> values = new HashMap<String, String>();
			values.put("userlogin", "1");
			getUiActions().setLocalStorage(values);
			getUiActions().refresh();
			getUiActions().type(userName, CALI_USERNAME_TEXT_BOX);
			getUiActions().type(password, CALI_PASSWORD_TEXT_BOX);
			getUiActions().click(CALI_LOGIN_BUTTON);
		} else {
			getUiActions().getUrl(url);
			// A pp-portal URL also contains the portal substring, so it clicks the login link and
			// then checks for the Sign In label.
			if (url.contains("pp-portal.shop.example"))
				getUiActions().click(PP_LOGIN_LINK);
			if (url.contains("portal.shop.example"))
				getUiActions().verifyPresenceOfElement(SIGN_IN_LABLE);
			// The URL is read after any redirect. If it landed on a cas page of the admin host,
			// the admin login page is opened directly.
			String currentUrl = getUiActions().driver.getCurrentUrl();
			if(currentUrl.contains("cas") && currentUrl.contains("admin.lend.example")) {
				getUiActions().driver.get("https://admin.lend.example/administrator#login");	
			}
			getUiActions().clickIfAvailable(PopUp.DOWNLOAD_APP_CLOSE_BUTTON,2,2);
			getUiActions().type(userName, USERNAME_TEXT_BOX);
			getUiActions().type(password, PASSWORD_TEXT_BOX);
			getUiActions().click(SUBMIT_BUTTON);
		}
	}

	/**
	 * The credentials are typed exactly as given, without the getTestData resolution that login
	 * applies.
	 */
	public static void homeRunnerLogin(List<String> login) throws Exception {
		getMobileActions().waitForPresenceOfElementLocated(HOME_RUNNER_LOGO);
		
		// The logo is tapped at most 12 times while it is displayed. If findElement throws, for
		// example once the logo is gone, the exception is swallowed and the form is filled anyway.
		try {
			for (int i = 0; i < 12; i++) {
				if (getMobileActions().appiumDriver.findElement(HOME_RUNNER_LOGO).isDisplayed()) {
					getMobileActions().click(HOME_RUNNER_LOGO);
				} else {
					getMobileActions().waitForSeconds(1);
					break;
				}
			}
		} catch (Exception e) {
			// logo no longer present; continue with the login form
		}
      
		getMobileActions().type(login.get(0), USER_NAME_TEXT_BOX);

		getMobileActions().type(login.get(1), PASSWORD_NAME_TEXT_BOX);

		getMobileActions().click(LOGIN_BUTTON);

		// The method waits two seconds after submitting, before returning to the caller.
		getMobileActions().waitForSeconds(2);
	}

	public static void salesOtpLogin(String mobileNumber) throws IOException {
		getUiActions().getUrl("${SALES_BASE_URL}");
		// The page is refreshed right after loading, before the code waits for the mobile number
		// field.
		getUiActions().refresh();
		getUiActions().waitForVisibilityOfElementLocated(MOBILE_NUMBER_TEXT_BOX);
		getUiActions().type(mobileNumber, MOBILE_NUMBER_TEXT_BOX);
		getUiActions().clickByAttributeName(LOGIN_PAGE_BUTTON, "Get OTP");
		ErApiPages.getCasOtp(mobileNumber);
		getUiActions().type("${otp}", LOGIN_OTP_TEXT_BOX);
		getUiActions().clickByAttributeName(LOGIN_PAGE_BUTTON, "Verify & Continue");
	}
	
	public static void daAppOtpLogin(String mobileNumber) throws IOException {
		getUiActions().getUrl("${DA_BASE_URL}");
		getUiActions().waitForVisibilityOfElementLocated(DA_MOBILE_NUMBER_TEXT_BOX);
		getUiActions().type(mobileNumber, DA_MOBILE_NUMBER_TEXT_BOX);
		getUiActions().click(DA_GENERATE_OTP_BUTTON);	
		ErApiPages.getCasOtp(mobileNumber);
		getUiActions().type("${otp}", DA_OTP_TEXT_BOX);
		getUiActions().click(DA_VERIFY_OTP_BUTTON);
		// The close is attempted twice in a row, so a second update popup that shows after the
		// first is also dismissed.
		getUiActions().clickIfAvailable(DaAppCommonPage.NEW_VERSION_UPDATE_POPUP_CLOSE_BUTTON);
		getUiActions().clickIfAvailable(DaAppCommonPage.NEW_VERSION_UPDATE_POPUP_CLOSE_BUTTON);

	}
}
