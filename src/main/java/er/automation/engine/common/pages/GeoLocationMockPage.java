/*
 * Holds one step that sends Emulation.setGeolocationOverride to the web driver kept in Step.
 */
package er.automation.engine.common.pages;

import er.automation.engine.setup.Step;

import java.util.Map;

import org.openqa.selenium.chromium.ChromiumDriver;

/**
 * Overrides the browser's geolocation through Chrome's DevTools.
 */
public class GeoLocationMockPage extends Step {

	/**
	 * Each string must parse as a double, or NumberFormatException ends the step. The
	 * AndroidDriver that BaseStep builds for android-chrome is not a ChromiumDriver, so the cast
	 * fails with it.
	 */
	public static void mockGeoLocation(String latitude, String longitude, String accuracy) {
		((ChromiumDriver) getUiActions().driver).executeCdpCommand("Emulation.setGeolocationOverride",
				Map.of("latitude", Double.parseDouble(latitude), "longitude", Double.parseDouble(longitude),
						"accuracy", Double.parseDouble(accuracy)));
	}
}
