/*
 * Wraps an Appium driver with step-level mobile actions for tests: waiting for elements, clicking,
 * typing, tapping by coordinates, reading and asserting text, scrolling and saving screenshots.
 * Most element actions first switch an Android driver out of the FLUTTER context, then wait for
 * visibility with a polling FluentWait, then act and save a screenshot. Text arguments usually
 * pass through AutomationUtils.getTestData before use, and values read from the screen can be
 * stored in the shared test context under a caller-given key. Many methods act through the
 * instance returned by getMobileActions() rather than through this instance's own driver.
 */
package er.automation.engine.actions;

import er.automation.engine.helpers.AutomationUtils;
import er.automation.engine.helpers.Constant;
import er.automation.engine.setup.Step;

import io.appium.java_client.AppiumBy;
import io.appium.java_client.AppiumDriver;
import io.appium.java_client.android.AndroidDriver;
import io.appium.java_client.ios.IOSDriver;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.junit.Assert;
import org.openqa.selenium.By;
import org.openqa.selenium.NoSuchElementException;
import org.openqa.selenium.OutputType;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.interactions.Pause;
import org.openqa.selenium.interactions.PointerInput;
import org.openqa.selenium.interactions.Sequence;
import org.openqa.selenium.support.ui.ExpectedConditions;
import org.openqa.selenium.support.ui.FluentWait;

public class MobileActions extends Step {
    static Logger log = LogManager.getLogger(MobileActions.class);
    /**
     * Wait timeout in seconds; with the two-second polling interval a locator is checked about
     * eight times before the wait gives up.
     */
    static final long DEFAULT_FW = 16;
    static final long DEFAULT_POLLING_TIME = 2;
    public AppiumDriver appiumDriver;

    public MobileActions(AppiumDriver appiumDriver) {
        this.appiumDriver = appiumDriver;
    }

    /**
     * Only checks that the element is in the page source, so it may return an element that is
     * off-screen or hidden. Timeout exceptions from until propagate unchanged.
     */
    public WebElement waitForPresenceOfElementLocated(By by) {
        verifyContextAndSwitchToNativeContext();
        FluentWait<AppiumDriver> fw = new FluentWait<>(appiumDriver)
                .withTimeout(Duration.ofSeconds(DEFAULT_FW))
                .pollingEvery(Duration.ofSeconds(DEFAULT_POLLING_TIME))
                .ignoring(NoSuchElementException.class);
        return fw.until(ExpectedConditions.presenceOfElementLocated(by));
    }

    public WebElement waitForVisibilityOfElementLocated(By locator) {
        verifyContextAndSwitchToNativeContext();
        FluentWait<AppiumDriver> fw = new FluentWait<>(appiumDriver)
                .withTimeout(Duration.ofSeconds(DEFAULT_FW))
                .pollingEvery(Duration.ofSeconds(DEFAULT_POLLING_TIME))
                .ignoring(NoSuchElementException.class);
        // Any failure, including the timeout, is logged and rethrown as a RuntimeException
        // carrying only the original message text.
        try {
            return fw.until(ExpectedConditions.visibilityOfElementLocated(locator));
        } catch (Exception e) {
            log.info(e.getMessage());
            throw new RuntimeException(e.getMessage());
        }
    }

    /**
     * Acts only on Android drivers; iOS drivers are left in their current context. Requires a
     * non-null current context, otherwise requireNonNull throws NullPointerException.
     */
    public void verifyContextAndSwitchToFlutterContext() {
        if (appiumDriver instanceof AndroidDriver) {
            AndroidDriver driver = (AndroidDriver) getMobileActions().appiumDriver;
            // The context name is compared ignoring case, so "native_app" also triggers the
            // switch.
            if (Objects.requireNonNull(driver.getContext()).equalsIgnoreCase("NATIVE_APP")) {
                switchToFlutterContext();
            }
        }
    }

    /**
     * Called at the start of most element lookups so that the native locators used here resolve.
     * On Android it switches only when the current context is FLUTTER; on other drivers it does
     * nothing.
     */
    public void verifyContextAndSwitchToNativeContext() {
        if (appiumDriver instanceof AndroidDriver) {
            AndroidDriver driver = (AndroidDriver) getMobileActions().appiumDriver;
            if (Objects.requireNonNull(driver.getContext()).equalsIgnoreCase("FLUTTER")) {
                switchToNativeContext();
            }
        }
    }

    /**
     * Handles Android and iOS drivers separately; any other driver type is left unchanged.
     */
    public void switchToNativeContext() {
        if (appiumDriver instanceof AndroidDriver) {
            AndroidDriver driver = ((AndroidDriver) getMobileActions().appiumDriver);
            driver.context("NATIVE_APP");
        } else if (appiumDriver instanceof IOSDriver) {
            IOSDriver driver = ((IOSDriver) getMobileActions().appiumDriver);
            driver.context("NATIVE_APP");
        }
    }

    public void switchToFlutterContext() {
        if (appiumDriver instanceof AndroidDriver) {
            AndroidDriver driver = ((AndroidDriver) getMobileActions().appiumDriver);
            driver.context("FLUTTER");
        } else if (appiumDriver instanceof IOSDriver) {
            IOSDriver driver = ((IOSDriver) getMobileActions().appiumDriver);
            driver.context("FLUTTER");
        }
    }

    /**
     * Optional click: makes up to 10 attempts with 200 ms between them, about 2 seconds plus
     * lookup time. If the element never shows, it returns silently without failing the step.
     */
    public void clickIfAvailable(By by) {
        verifyContextAndSwitchToNativeContext();
        for (int i = 0; i < 10; i++) {
            try {
                if (getMobileActions().appiumDriver.findElement(by).isDisplayed()) {
                    WebElement we = getMobileActions().appiumDriver.findElement(by);
                    // Unlike click, the screenshot is taken before the click, so it shows the
                    // screen the element was on.
                    takeScreenShot();
                    we.click();
                    return;
                }
                MobileActions.getMobileActions().waitForMilliSeconds(200);
            } catch (Exception e) {
                MobileActions.getMobileActions().waitForMilliSeconds(200);
            }

        }
    }

    /**
     * Builds a W3C touch action: move to viewport point (x, y) instantly, press, hold for the
     * given duration, then release. For example, (100, 200) with Duration.ofSeconds(2) holds at
     * that point for two seconds.
     */
    public void longPressByCoordinates(int x, int y, Duration duration) {
        verifyContextAndSwitchToNativeContext();
        PointerInput finger = new PointerInput(PointerInput.Kind.TOUCH, "finger");
        Sequence clickPosition = new Sequence(finger, 1);
        clickPosition.addAction(finger.createPointerMove(Duration.ZERO,
                        PointerInput.Origin.viewport(), x, y))
                .addAction(finger.createPointerDown(PointerInput.MouseButton.LEFT.asArg()))
                .addAction(new Pause(finger, duration))
                .addAction(finger.createPointerUp(PointerInput.MouseButton.LEFT.asArg()));
        getMobileActions().appiumDriver.perform(List.of(clickPosition));
    }

    /**
     * Same touch sequence as longPressByCoordinates but without a pause, giving a tap at viewport
     * coordinates.
     */
    public void clickByCoordinates(int x, int y) {
        verifyContextAndSwitchToNativeContext();
        PointerInput finger = new PointerInput(PointerInput.Kind.TOUCH, "finger");
        Sequence clickPosition = new Sequence(finger, 1);
        clickPosition.addAction(finger.createPointerMove(Duration.ZERO,
                        PointerInput.Origin.viewport(), x, y))
                .addAction(finger.createPointerDown(PointerInput.MouseButton.LEFT.asArg()))
                .addAction(finger.createPointerUp(PointerInput.MouseButton.LEFT.asArg()));
        getMobileActions().appiumDriver.perform(List.of(clickPosition));
    }

    /**
     * An interruption ends the sleep early and is only logged; the caller continues.
     */
    public void waitForSeconds(long seconds) {
        try {
            Thread.sleep(TimeUnit.SECONDS.toMillis(seconds));
        } catch (InterruptedException e) {
            log.info(e.getMessage());
        }
    }

    public void waitForMilliSeconds(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            log.info(e.getMessage());
        }
    }

    public void click(By by) {
        WebElement we = waitForVisibilityOfElementLocated(by);
        we.click();
        takeScreenShot();
    }

    /**
     * The text is resolved through getTestData first, and the field is cleared before typing so
     * the result replaces any existing value.
     */
    public void type(String text, By by) {
        text = AutomationUtils.getTestData(text);
        WebElement we = waitForVisibilityOfElementLocated(by);
        we.clear();
        we.sendKeys(text);
        takeScreenShot();
    }

    public void clicksByResourceId(String resourceId) {
        resourceId = AutomationUtils.getTestData(resourceId);
        // Matches any element whose resource-id contains the value, so a short id can hit the
        // first of several elements. The value is placed inside a single-quoted XPath literal, so
        // an apostrophe in it would end the literal early.
        WebElement we = waitForVisibilityOfElementLocated(By.xpath("//*[contains(@resource-id, '" + resourceId + "')]"));
        we.click();
        takeScreenShot();
    }

    public void clicksByText(String text) {
        text = AutomationUtils.getTestData(text);
        // Locates by a partial match on the name attribute.
        WebElement we = waitForVisibilityOfElementLocated(By.xpath("//*[contains(@name, '" + text + "')]"));
        we.click();
        takeScreenShot();
    }

    /**
     * Like clickIfAvailable but with a caller-chosen number of attempts, one second apart, and a
     * screenshot after the click. No context switch is made first. If count is zero or less,
     * nothing is tried.
     */
    public void waitAndClickIfAvailable(By by, int count) {
        for (int i = 0; i < count; i++) {
            try {
                if (getMobileActions().appiumDriver.findElement(by).isDisplayed()) {
                    WebElement we = getMobileActions().appiumDriver.findElement(by);
                    we.click();
                    takeScreenShot();
                    return;
                }
                MobileActions.getMobileActions().waitForSeconds(1);
            } catch (Exception e) {
                MobileActions.getMobileActions().waitForSeconds(1);
            }
        }
    }

    /**
     * Only the typed text goes through getTestData; the resource id is used as given.
     */
    public void typeByResourceId(String text, String resourceId) {
        text = AutomationUtils.getTestData(text);
        WebElement we = waitForVisibilityOfElementLocated(By.xpath("//*[contains(@resource-id, '" + resourceId + "')]"));
        we.clear();
        we.sendKeys(text);
        takeScreenShot();
    }

    /**
     * The same resolved text both locates the field by its name attribute and is typed into it.
     */
    public void typeByText(String text) {
        text = AutomationUtils.getTestData(text);
        WebElement we = waitForVisibilityOfElementLocated(By.xpath("//*[contains(@name, '" + text + "')]"));
        we.clear();
        we.sendKeys(text);
        takeScreenShot();
    }

    /**
     * Stores the element text in the test context under the sessionId key, then returns it. The
     * text is read twice, once for the store and once for the return value.
     */
    public String getText(By by, String sessionId) {
        WebElement we = waitForVisibilityOfElementLocated(by);
        takeScreenShot();
        AutomationUtils.getTestContext().put(sessionId, we.getText());
        return we.getText();
    }

    public String getTextByResourceId(String sessionId, String resourceId) {
        // Exact resource-id match, unlike the contains match used by clicksByResourceId.
        WebElement we = waitForVisibilityOfElementLocated(AppiumBy.xpath("//*[@resource-id='" + resourceId + "']"));
        takeScreenShot();
        AutomationUtils.getTestContext().put(sessionId, we.getText());
        return we.getText();
    }

    public void verifyText(By by, String expectedText) {
        String actualText = null;
        // The counter rises by two each pass (0, 2, 4), so there are at most three comparisons,
        // with a one-second wait after each mismatch, including the last.
        for (int i = 0; i < 5; i++, i++) {
            WebElement we = waitForVisibilityOfElementLocated(by);
            // Expected text is resolved inside the loop, so each pass compares against the value
            // getTestData returns for the current expectedText.
            expectedText = AutomationUtils.getTestData(expectedText);
            actualText = we.getText();
            if (actualText.equals(expectedText))
                break;
            getMobileActions().waitForSeconds(1);
        }
        // On a mismatch the assertion throws, so the following screenshot is taken only when the
        // texts match.
        Assert.assertEquals("Text not matched", expectedText, actualText);
        takeScreenShot();
    }

    public void verifyTextByResourceId(String expectedText, String resourceId) {
        String actualText = null;
        // Same three-attempt schedule as verifyText, with an exact resource-id match.
        for (int i = 0; i < 5; i++, i++) {
            WebElement we = waitForVisibilityOfElementLocated(AppiumBy.xpath("//*[@resource-id='" + resourceId + "']"));
            expectedText = AutomationUtils.getTestData(expectedText);
            actualText = we.getText();
            if (actualText.equals(expectedText))
                break;
            getMobileActions().waitForSeconds(1);
        }
        Assert.assertEquals("Text not matched", expectedText, actualText);
        takeScreenShot();
    }

    /**
     * Screenshots for one session go into a folder named after the driver session id, each named
     * by the current epoch milliseconds. Two shots in the same millisecond share a name, and the
     * later copy overwrites the earlier one.
     */
    public void takeScreenShot() {
        String folderName = appiumDriver.getSessionId().toString();
        File SrcFile = appiumDriver.getScreenshotAs(OutputType.FILE);
        File DestFile = new File(Constant.UI_SCREEN_SHOT_PATH + folderName + "/" + System.currentTimeMillis() + ".png");

        try {
            // FileUtils.copyFile creates missing parent folders. A copy failure is printed and
            // does not fail the step.
            FileUtils.copyFile(SrcFile, DestFile);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Files go into a folder named after the scenario, and the "-FailedPage" suffix tells them
     * apart from step screenshots.
     */
    public void failedPageScreenShot(String scenarioName) {
        File SrcFile = appiumDriver.getScreenshotAs(OutputType.FILE);
        File DestFile = new File(Constant.UI_SCREEN_SHOT_PATH + scenarioName + "/" + System.currentTimeMillis() + "-FailedPage.png");

        try {
            FileUtils.copyFile(SrcFile, DestFile);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void scrollToElementByText(String text) {
        text = AutomationUtils.getTestData(text);
        // Uses an Android UiAutomator locator that scrolls the first scrollable container until an
        // element with exactly this text is in view. The found element is discarded, and
        // NoSuchElementException propagates if no match appears.
        MobileActions.getMobileActions().appiumDriver.findElement(AppiumBy.androidUIAutomator("new UiScrollable(new UiSelector().scrollable(true))" + ".scrollIntoView(text(\"" + text + "\"));"));
    }

    /**
     * Makes a single findElement and discards the result, failing only when the element cannot be
     * found. No context switch or wait is made.
     */
    public void scrollToElementView(By by) {
        getMobileActions().appiumDriver.findElement(by);
    }

    public void scrollToElementViewByResourceId(String resourceId) {
        getMobileActions().appiumDriver.findElement(AppiumBy.xpath("//*[@resource-id='" + resourceId + "']"));
    }

    public void verifyVisibilityOfWebElement(By by) {
        // The wait already ensures visibility; the assertion itself checks isEnabled.
        WebElement we = MobileActions.getMobileActions().waitForVisibilityOfElementLocated(by);
        Assert.assertTrue("WebElement should be visible : " + by.toString(), we.isEnabled());
    }

    public void verifyVisibilityOfWebElement(String resourceId) {
        WebElement we = MobileActions.getMobileActions().waitForVisibilityOfElementLocated(AppiumBy.xpath("//*[@resource-id='" + resourceId + "']"));
        Assert.assertTrue("WebElement should be visible : ", we.isEnabled());
    }

    /**
     * The element must still become visible within the wait; only then is it asserted to be not
     * enabled.
     */
    public void verifyDisabilityOfElement(By by) {
        WebElement we = MobileActions.getMobileActions().waitForVisibilityOfElementLocated(by);
        Assert.assertFalse("WebElement should be disable : " + by.toString(), we.isEnabled());
    }

    public void verifyDisabilityOfElement(String resourceId) {
        WebElement we = MobileActions.getMobileActions().waitForVisibilityOfElementLocated(AppiumBy.xpath("//*[@resource-id='" + resourceId + "']"));
        Assert.assertFalse("WebElement should be disable : ", we.isEnabled());
    }

    public void verifyPresenceOfElement(By by) {
        // On timeout the wait throws a RuntimeException before the isDisplayed check is reached.
        WebElement we = waitForVisibilityOfElementLocated(by);
        if (!we.isDisplayed()) {
            Assert.fail("Element in not present " + by.toString());
        }
    }

    public void verifyPresenceOfElement(String resourceId) {
        WebElement we = waitForVisibilityOfElementLocated(AppiumBy.xpath("//*[@resource-id='" + resourceId + "']"));
        if (!we.isDisplayed()) {
            Assert.fail("Element in not present ");
        }
    }

    /**
     * After a fixed two-second pause, one lookup is made. The check passes when the element is
     * missing or present but not displayed. Exceptions other than NoSuchElementException
     * propagate.
     */
    public void verifyAbsenceOfElement(By by) {
        getMobileActions().waitForSeconds(2);
        try {
            WebElement we = getMobileActions().appiumDriver.findElement(by);
            if (we.isDisplayed()) {
                Assert.fail("WebElement should not be present on the page : " + by.toString());
            }
        } catch (NoSuchElementException e) {
            log.info("Element is not present");
        }
    }

    /**
     * Same as the By variant, using an exact resource-id match.
     */
    public void verifyAbsenceOfElement(String resourceId) {
        getMobileActions().waitForSeconds(2);
        try {
            WebElement we = getMobileActions().appiumDriver.findElement(AppiumBy.xpath("//*[@resource-id='" + resourceId + "']"));
            if (we.isDisplayed()) {
                Assert.fail("WebElement should not be present on the page : ");
            }
        } catch (NoSuchElementException e) {
            log.info("Element is not present");
        }
    }

}
