/*
 * Loads automation.properties once, when the class is first used, and exposes each setting as a
 * static field. A missing or unreadable file throws UncheckedIOException during static
 * initialization, which surfaces as ExceptionInInitializerError.
 */
package er.automation.engine.helpers;

import java.io.FileReader;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Properties;

/**
 * The engine's settings, read once from
 * src/test/resources/automation.properties.
 */
public class AutomationProperties {

	public static final String SETTINGS_FILE_PATH = "src/test/resources/automation.properties";

	/**
	 * This field must stay above the fields that read it, because static initializers run in text
	 * order. Moved below them, settings would still be null there, and getProperty would throw
	 * NullPointerException.
	 */
	private static final Properties settings = load();

	public static final String TEST_ENV = settings.getProperty("test.env");
	/**
	 * Defaults to chrome. The value android-chrome makes BaseStep start Chrome on an Appium device
	 * instead.
	 */
	public static String DESKTOP_BROWSER = settings.getProperty("desktop.browser", "chrome");
	public static final String CHROME_BINARY = settings.getProperty("chrome.binary");
	public static final String CHROMEDRIVER_PATH = settings.getProperty("chromedriver.path");
	/**
	 * Only the text true, in any case, gives true. A missing key also gives true.
	 */
	public static final boolean HEADLESS = Boolean.parseBoolean(settings.getProperty("headless", "true"));
	public static final String APPIUM_URL = settings.getProperty("appium.url");
	public static final String APP_PACKAGE = settings.getProperty("appium.app.package");
	public static final String APP_ACTIVITY = settings.getProperty("appium.app.activity");
	public static final String DEVICE_NAME = settings.getProperty("appium.device.name");

	private static Properties load() {
		Properties properties = new Properties();
		try (FileReader reader = new FileReader(SETTINGS_FILE_PATH)) {
			properties.load(reader);
		} catch (IOException e) {
			throw new UncheckedIOException("Settings file " + SETTINGS_FILE_PATH + " can not be read", e);
		}
		return properties;
	}
}
