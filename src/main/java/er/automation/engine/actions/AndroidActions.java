/*
 * Wraps an AndroidDriver with the step-level actions a test scenario uses: waiting for elements,
 * tapping, typing, reading and asserting text, scrolling, and saving screenshots. Lookups go
 * through two FluentWait helpers that poll every 2 seconds for up to 16 seconds. Most actions pass
 * their input through AutomationUtils.getTestData before using it. Many interactions end with
 * takeScreenShot, which files images under a folder named by the driver session id. Several
 * methods reach the driver through helpers inherited from Step rather than through the field set
 * in the constructor.
 */
package er.automation.engine.actions;

import er.automation.engine.helpers.AutomationUtils;
import er.automation.engine.helpers.Constant;
import er.automation.engine.setup.Step;

import io.appium.java_client.AppiumBy;
import io.appium.java_client.android.AndroidDriver;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.List;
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
import org.openqa.selenium.WebElement;
import org.openqa.selenium.interactions.Pause;
import org.openqa.selenium.interactions.PointerInput;
import org.openqa.selenium.interactions.Sequence;
import org.openqa.selenium.support.ui.ExpectedConditions;
import org.openqa.selenium.support.ui.FluentWait;

public class AndroidActions extends Step{
    static Logger log = LogManager.getLogger(AndroidActions.class);
    /**
     * Together with DEFAULT_POLLING_TIME, a wait checks about every 2 s until 16 s pass, roughly
     * eight polls before a TimeoutException.
     */
    static final long DEFAULT_FW = 16;  // Default Fluent Wait Time in Seconds
    static final long DEFAULT_POLLING_TIME = 2; // Default Polling Time in Seconds
    /**
     * Driver used directly by the waits, local storage writes, navigation and screenshots; it is
     * set once in the constructor.
     */
    public AndroidDriver androidDriver;

    public AndroidActions(AndroidDriver driver) {
        this.androidDriver = driver;
    }

    /**
     * Returns the first element matching the locator once it exists, whether or not it is shown.
     * NoSuchElementException is ignored between polls, and FluentWait.until throws
     * TimeoutException after 16 s.
     */
    public WebElement waitForPresenceOfElementLocated(By by){
        FluentWait<AndroidDriver> fw = new FluentWait<AndroidDriver>(androidDriver)
                .withTimeout(Duration.ofSeconds(DEFAULT_FW))
                .pollingEvery(Duration.ofSeconds(DEFAULT_POLLING_TIME))
                .ignoring(NoSuchElementException.class);
        return fw.until(ExpectedConditions.presenceOfElementLocated(by));
    }

    /**
     * Same polling as the presence wait, but the element must also be displayed before it is
     * returned.
     */
    public WebElement waitForVisibilityOfElementLocated(By by){
        FluentWait<AndroidDriver> fw = new FluentWait<AndroidDriver>(androidDriver)
                .withTimeout(Duration.ofSeconds(DEFAULT_FW))
                .pollingEvery(Duration.ofSeconds(DEFAULT_POLLING_TIME))
                .ignoring(NoSuchElementException.class);
        return fw.until(ExpectedConditions.visibilityOfElementLocated(by));
    }

    /**
     * Builds one W3C touch sequence: move instantly to viewport point (x, y), press, hold for the
     * given duration, then release. For example, x=200, y=400 with Duration.ofSeconds(2) holds a
     * press at that screen point for two seconds.
     */
    public void longPressByCoordinates(int x, int y, Duration duration) {
        PointerInput finger = new PointerInput(PointerInput.Kind.TOUCH, "finger");

        Sequence clickPosition = new Sequence(finger, 1);
        clickPosition
            .addAction(finger.createPointerMove(Duration.ZERO, PointerInput.Origin.viewport(), x, y))
            .addAction(finger.createPointerDown(PointerInput.MouseButton.LEFT.asArg()))
            .addAction(new Pause(finger, duration))
            .addAction(finger.createPointerUp(PointerInput.MouseButton.LEFT.asArg()));

        // Dispatched through the driver returned by getAndroidActions() rather than through this
        // instance's field.
        getAndroidActions().androidDriver.perform(List.of(clickPosition));
    }

    /**
     * Blocks the calling thread. An interrupt cuts the sleep short and is only logged, so the
     * caller goes on as if the full time had passed.
     */
    public void waitForSeconds(long seconds){
        try {
            Thread.sleep(TimeUnit.SECONDS.toMillis(seconds));
        } catch (InterruptedException e) {
            log.info(e.getMessage());
        }
    }

    /**
     * Writes each map entry into the page's localStorage with one script call per entry, which
     * needs a context where localStorage exists. An empty map makes no calls.
     */
    public void setLocalStorage(Map<String,String> localStorage){
        JavascriptExecutor js = this.androidDriver;
        for (Map.Entry<String, String> entry : localStorage.entrySet()) {
            js.executeScript("localStorage.setItem(arguments[0],arguments[1])", entry.getKey(), entry.getValue());
        }
    }
    
    public void getUrl(String url) {
    	// The argument is resolved through AutomationUtils.getTestData before navigation, so the
    	// URL actually loaded is whatever that lookup returns.
    	url = AutomationUtils.getTestData(url);
		androidDriver.get(url);
	}
    /**
     * Waits for visibility, taps, then screenshots the resulting screen. If the wait times out,
     * neither the click nor the screenshot happens.
     */
    public void click(By by) throws Exception {
    	WebElement we = waitForVisibilityOfElementLocated(by);
        we.click();
        takeScreenShot();
    }

    /**
     * Unlike type(String, By), this overload waits for visibility and types without clearing the
     * field first.
     */
    public void type(By by, String text) throws Exception {
    	WebElement we = waitForVisibilityOfElementLocated(by);
        text = AutomationUtils.getTestData(text);
        we.sendKeys(text);
        takeScreenShot();
    }
    /**
     * Resolves the expected value, reads the element's text once with no retry, and fails the test
     * on a mismatch; verifyText is the polling form.
     */
    public void getAndVerifyText(By by, String expectedText){
    	expectedText = AutomationUtils.getTestData(expectedText);
    	WebElement we = waitForVisibilityOfElementLocated(by);
    	String actualText = we.getText();
    	log.info("Actual Text : "+we.getText());
    	Assert.assertEquals("Text not matched", expectedText, actualText);
    }
    
    /**
     * Clicks through a JavaScript element click with no wait, so the element must already exist;
     * findElement throws NoSuchElementException otherwise.
     */
    public void clickByJavaScript(By by) {
        WebElement element = getAndroidActions().androidDriver.findElement(by);
        JavascriptExecutor executor = getAndroidActions().androidDriver;
        executor.executeScript("arguments[0].click();", element);
    }

    /**
     * Switches the driver context, then pauses a fixed 2 s before returning. An interrupt during
     * the pause only prints its stack trace.
     */
    public void switchToContext(String context){
        getAndroidActions().androidDriver.context(context);
        try {
            Thread.sleep(2000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Matches any element whose resource-id contains the resolved value, so a short fragment can
     * match and the first match is clicked.
     */
    public void clicksByResourceId(String resourceId){
        resourceId = AutomationUtils.getTestData(resourceId);
        WebElement we = waitForPresenceOfElementLocated(By.xpath("//*[contains(@resource-id, '"+resourceId+"')]"));
        we.click();
        takeScreenShot();
    }

    /**
     * Matches on the name attribute containing the resolved text and clicks the first match,
     * waiting only for presence, not visibility.
     */
    public void clicksByText(String text){
        text = AutomationUtils.getTestData(text);
        WebElement we = waitForPresenceOfElementLocated(By.xpath("//*[contains(@name, '"+text+"')]"));
        we.click();
        takeScreenShot();
    }

    /**
     * Clears the field before typing, so the field ends up holding the resolved text rather than
     * having it appended.
     */
    public void type(String text, By by) {
        text = AutomationUtils.getTestData(text);
        WebElement we = waitForPresenceOfElementLocated(by);
        we.clear();
        we.sendKeys(text);
        takeScreenShot();
    }

    /**
     * Only the text is resolved through getTestData; resourceId is used as given in a contains()
     * match.
     */
    public void typeByResourceId(String text, String resourceId) {
        text = AutomationUtils.getTestData(text);
        WebElement we = waitForPresenceOfElementLocated(By.xpath("//*[contains(@resource-id, '"+resourceId+"')]"));
        we.clear();
        we.sendKeys(text);
        takeScreenShot();
    }

    /**
     * The same resolved text serves as both the locator (name contains text) and the value typed
     * into the matched field.
     */
    public void typeByText(String text) {
        text = AutomationUtils.getTestData(text);
        WebElement we = waitForPresenceOfElementLocated(By.xpath("//*[contains(@name, '"+text+"')]"));
        we.clear();
        we.sendKeys(text);
        takeScreenShot();
    }

    /**
     * Stores the element's text in the shared test context under the key sessionId, then returns a
     * second read of the text.
     */
    public String getText(By by, String sessionId){
        WebElement we = waitForPresenceOfElementLocated(by);
        takeScreenShot();
        AutomationUtils.getTestContext().put(sessionId, we.getText());
        return we.getText();
    }

    public String getTextByResourceId(String sessionId, String resourceId){
        // Unlike the click and type helpers, this lookup needs an exact resource-id match.
        WebElement we = waitForPresenceOfElementLocated(AppiumBy.xpath("//*[@resource-id='"+resourceId+"']"));
        takeScreenShot();
        AutomationUtils.getTestContext().put(sessionId, we.getText());
        return we.getText();
    }

    public void verifyText(By by, String expectedText){
        WebElement we;
        String actualText = null;
        // The counter steps by two, so i takes 0, 2 and 4. That gives at most three reads, with a
        // 1 s pause after each failed one on top of each wait's own polling.
        for(int i=0; i<5; i++, i++) {
            we = waitForPresenceOfElementLocated(by);
            expectedText = AutomationUtils.getTestData(expectedText);
            actualText = we.getText();
            if (actualText.equals(expectedText)) break;
            getMobileActions().waitForSeconds(1);
        }
        // Compares against the last text read. The screenshot below is taken only when the
        // assertion passes, since a failure throws AssertionError.
        Assert.assertEquals("Text not matched", expectedText, actualText);
        takeScreenShot();
    }

    /**
     * Same three-attempt loop as verifyText, keyed by an exact resource-id match.
     */
    public void verifyTextByResourceId(String expectedText, String resourceId){
        WebElement we;
        String actualText = null;
        for(int i=0; i<5; i++, i++) {
            we = waitForPresenceOfElementLocated(AppiumBy.xpath("//*[@resource-id='"+resourceId+"']"));
            expectedText = AutomationUtils.getTestData(expectedText);
            actualText = we.getText();
            if (actualText.equals(expectedText)) break;
            getMobileActions().waitForSeconds(1);
        }
        Assert.assertEquals("Text not matched", expectedText, actualText);
        takeScreenShot();
    }

    /**
     * Copies the driver's temporary screenshot to UI_SCREEN_SHOT_PATH/<session id>/<epoch
     * millis>.png.
     */
    public void takeScreenShot(){
        String folderName = this.androidDriver.getSessionId().toString();
        File SrcFile = this.androidDriver.getScreenshotAs(OutputType.FILE);
        File DestFile = new File(Constant.UI_SCREEN_SHOT_PATH+folderName+"/"+System.currentTimeMillis()+".png");
        try {
            // Commons-io copyFile creates missing parent folders. A copy failure is printed, not
            // thrown, so the step still goes on.
            FileUtils.copyFile(SrcFile, DestFile);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Like takeScreenShot, but filed under the scenario name with a -FailedPage suffix instead of
     * the session id.
     */
    public void failedPageScreenShot(String scenarioName){
        File SrcFile = this.androidDriver.getScreenshotAs(OutputType.FILE);
        File DestFile = new File(Constant.UI_SCREEN_SHOT_PATH+scenarioName+"/"+System.currentTimeMillis()+"-FailedPage.png");
        try {
            FileUtils.copyFile(SrcFile, DestFile);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The UiScrollable selector scrolls the first scrollable container until an element with
     * exactly this text is in view. The found element is discarded, so only the scroll matters.
     */
    public void scrollToElementByText(String text){
        text = AutomationUtils.getTestData(text);
        getMobileActions().appiumDriver.findElement(AppiumBy.androidUIAutomator("new UiScrollable(new UiSelector().scrollable(true))" +
            ".scrollIntoView(text(\""+text+"\"));"));
    }

    /**
     * Only calls findElement on the driver from getMobileActions() and discards the result; the
     * lookup throws if nothing matches.
     */
    public void scrollToElementView(By by){
        getMobileActions().appiumDriver.findElement(by);
    }

    public void scrollToElementViewByResourceId(String resourceId){
        getMobileActions().appiumDriver.findElement(AppiumBy.xpath("//*[@resource-id='"+resourceId+"']"));
    }

    /**
     * Waits until the element is displayed, then asserts that it is enabled.
     */
    public void verifyVisibilityOfWebElement(By locator) {
        WebElement element = getMobileActions().waitForVisibilityOfElementLocated(locator);
        Assert.assertTrue("WebElement should be visible : " + locator.toString(), element.isEnabled());
    }

    public void verifyVisibilityOfWebElement(String resourceId) {
        WebElement element = getMobileActions().waitForVisibilityOfElementLocated(AppiumBy.xpath("//*[@resource-id='"+resourceId+"']"));
        Assert.assertTrue("WebElement should be visible : " , element.isEnabled());
    }

    /**
     * Needs the element shown first, then asserts isEnabled() is false, so a hidden element fails
     * by timeout rather than by the assertion.
     */
    public void verifyDisabilityOfElement(By locator) {
        WebElement element = getMobileActions().waitForVisibilityOfElementLocated(locator);
        Assert.assertFalse("WebElement should be disable : " + locator.toString(), element.isEnabled());
    }

    public void verifyDisabilityOfElement(String resourceId) {
        WebElement element = getMobileActions().waitForVisibilityOfElementLocated(AppiumBy.xpath("//*[@resource-id='"+resourceId+"']"));
        Assert.assertFalse("WebElement should be disable : " , element.isEnabled());
    }

    /**
     * Runs a presence wait and then an isDisplayed check, so an element that exists but is hidden
     * fails through Assert.fail.
     */
    public void verifyPresenceOfElement(By locator){
        WebElement we = waitForPresenceOfElementLocated(locator);
        if(!we.isDisplayed()) Assert.fail("Element in not present " + locator.toString());
    }

    public void verifyPresenceOfElement(String resourceId){
        WebElement we = waitForPresenceOfElementLocated(AppiumBy.xpath("//*[@resource-id='"+resourceId+"']"));
        if(!we.isDisplayed()) Assert.fail("Element in not present ");
    }

    /**
     * Waits a fixed 2 s, then does a single lookup with no polling. NoSuchElementException counts
     * as absent, and an element that exists but is hidden also passes.
     */
    public void verifyAbsenceOfElement(By locator){
        getMobileActions().waitForSeconds(2);
        try{
            WebElement we = getMobileActions().appiumDriver.findElement(locator);
            if (we.isDisplayed()) Assert.fail ("WebElement should not be present on the page : " + locator.toString());
        }catch (NoSuchElementException ex){
            log.info("Element is not present");
        }

    }

    /**
     * Resource-id form of the check above, using an exact id match.
     */
    public void verifyAbsenceOfElement(String resourceId){
        getMobileActions().waitForSeconds(2);
        try{
            WebElement we = getMobileActions().appiumDriver.findElement(AppiumBy.xpath("//*[@resource-id='"+resourceId+"']"));
            if (we.isDisplayed()) Assert.fail ("WebElement should not be present on the page : ");
        }catch (NoSuchElementException ex){
            log.info("Element is not present");
        }

    }
}
