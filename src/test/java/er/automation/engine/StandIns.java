package er.automation.engine;

import er.automation.engine.helpers.AutomationProperties;
import er.automation.engine.helpers.AutomationUtils;

import java.io.IOException;
import java.net.URI;

import stubs.AppiumStub;
import stubs.ErpStub;

/**
 * Starts the stand-ins of stubs/ once for the test run, at the ports of the
 * settings and the env test-data file.
 */
public class StandIns {

	public static ErpStub erp;

	public static synchronized void start() throws IOException {
		// Synchronized plus the null check means several test classes calling start still launch
		// the stubs only once.
		if (erp == null) {
			// Ports are taken from the configured URLs.
			erp = ErpStub.start(URI.create(AutomationUtils.getEnvTestData("api-base-url")).getPort());
			AppiumStub.start(URI.create(AutomationProperties.APPIUM_URL).getPort());
		}
	}
}
