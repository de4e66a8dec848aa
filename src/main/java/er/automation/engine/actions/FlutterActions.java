/*
 * Runs taps and text entry on Flutter widgets through the Appium Flutter finder. Each action first
 * calls waitForVisibility, which switches the driver to the Flutter context and waits up to 15 s
 * for the widget; any exception there fails the test. The driver comes from getMobileActions(),
 * cast to AndroidDriver for the Flutter script commands.
 */
package er.automation.engine.actions;

import er.automation.engine.helpers.AutomationUtils;
import er.automation.engine.setup.Step;

import io.appium.java_client.AppiumDriver;
import io.appium.java_client.android.AndroidDriver;
import io.github.ashwith.flutter.FlutterElement;
import io.github.ashwith.flutter.FlutterFinder;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.junit.Assert;

public class FlutterActions extends Step {
    static Logger log = LogManager.getLogger(FlutterActions.class);
    public AppiumDriver appiumDriver;
    public FlutterActions(AppiumDriver driver) {
        this.appiumDriver = driver;
    }

    public FlutterFinder getFlutterFinder(){
        return new FlutterFinder(getMobileActions().appiumDriver);
    }

    public void waitForVisibility(FlutterElement element){
        try{
            getMobileActions().verifyContextAndSwitchToFlutterContext();
            AndroidDriver driver = (AndroidDriver)  getMobileActions().appiumDriver;
            // The 15000 is a millisecond timeout passed with the flutter:waitFor command.
            driver.executeScript("flutter:waitFor",element,15000);
        }catch (Exception ex){
            log.info(ex.getMessage());
            Assert.fail();
        }
    }

    public void click(FlutterElement element){
        waitForVisibility(element);
        element.click();
    }

    public void type(FlutterElement element, String text){
        text = AutomationUtils.getTestData(text);
        waitForVisibility(element);
        // For dispatching keystrokes
        AndroidDriver driver = (AndroidDriver) getMobileActions().appiumDriver;
        driver.executeScript("flutter:setTextEntryEmulation", true);
        element.sendKeys(text);
    }
}
