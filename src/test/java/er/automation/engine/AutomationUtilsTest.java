/*
 * Exercises AutomationUtils as the page classes use it. It covers ${...} resolution from the env
 * file, a test context whose entries another thread does not see, and generated keyword values. It
 * also covers locator lookup from the web elements file, property files, grouping of
 * executed-scenario report lines, and small string and collection helpers. Keys put into the test
 * context stay there for later tests on the same thread.
 */
package er.automation.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import er.automation.engine.helpers.AutomationUtils;

import io.appium.java_client.AppiumBy;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.openqa.selenium.By;

public class AutomationUtilsTest {

	@Test
	public void testDataComesFromTheEnvFileThenTheSessionThenKeywords() throws InterruptedException {
		// Env-file keys resolve inside longer text; only the ${...} part is replaced.
		assertEquals("http://127.0.0.1:18080/app", AutomationUtils.getTestData("${api-base-url}/app"));
		AutomationUtils.getTestContext().put("order-id", "SO-7");
		// A put from another thread must not change this thread's value, so "order-id" still
		// resolves to SO-7 afterwards.
		Thread otherScenario = new Thread(() -> AutomationUtils.getTestContext().put("order-id", "SO-8"));
		otherScenario.start();
		otherScenario.join();
		assertEquals("order SO-7", AutomationUtils.getTestData("order ${order-id}"));
		// Keyword values are generated on each call, so they are matched by pattern, not by exact
		// value.
		assertTrue(AutomationUtils.getTestData("${CURRENT_TIME}").matches("\\d{2}:\\d{2}:\\d{2}\\.\\d+"));
		assertTrue(AutomationUtils.getTestData("${RANDOM_STRING_5}").matches("[a-zA-Z]{5}"));
		assertTrue(AutomationUtils.getTestData("${UPPER_CASE_ALPHANUMERIC_STRING_4}").matches("[A-Z0-9]{4}"));
		// NUMBER-3-5 yields an integer from 3 to 5 inclusive.
		int number = Integer.parseInt(AutomationUtils.getTestData("${NUMBER-3-5}"));
		assertTrue(number >= 3 && number <= 5);
		Calendar calendar = Calendar.getInstance();
		// FUTURE_DATE_2 is today plus two days in the given format. The calendar then moves back
		// five days, to today minus three, for PAST_DATE_3.
		calendar.add(Calendar.DAY_OF_MONTH, 2);
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime()),
				AutomationUtils.getTestData("${FUTURE_DATE_2 yyyy-MM-dd}"));
		calendar.add(Calendar.DAY_OF_MONTH, -5);
		assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(calendar.getTime()),
				AutomationUtils.getTestData("${PAST_DATE_3 dd/MM/yyyy}"));
		assertEquals(new SimpleDateFormat("yyyy").format(new Date()), AutomationUtils.getTestData("${DATE-yyyy}"));
	}

	@Test
	public void aKeyFoundNowhereFailsWithItsName() {
		// An unknown key fails with NullPointerException, and its message starts with the ${...}
		// text as written.
		NullPointerException error = assertThrows(NullPointerException.class,
				() -> AutomationUtils.getTestData("${no-such-key}"));
		assertTrue(error.getMessage().startsWith("${no-such-key} value not available"));
	}

	@Test
	public void locatorsComeFromTheWebElementsFile() throws IOException {
		assertEquals(By.xpath("//h1[contains(@class,'title-text')]"), AutomationUtils.getLocator("${page-title}"));
		assertEquals(AppiumBy.androidUIAutomator("new UiSelector().text(\"Welcome Runner\")"),
				AutomationUtils.getMobileLocator("${welcome-text}"));
		// replaceLocatorPlaceHolder fills the %s of the stored locator, while getLocatorValue
		// returns it unfilled.
		assertEquals("//span[@data-fieldname=status]", AutomationUtils.replaceLocatorPlaceHolder("${field-value}", "status"));
		assertEquals("//span[@data-fieldname=%s]", AutomationUtils.getLocatorValue("${field-value}"));
		NullPointerException missing = assertThrows(NullPointerException.class,
				() -> AutomationUtils.getLocator("${no-such-locator}"));
		assertTrue(missing.getMessage().contains("WebElement no-such-locator is not found"));
		// A locator entry with no type fails with AssertionError rather than NullPointerException.
		AssertionError badType = assertThrows(AssertionError.class, () -> AutomationUtils.getMobileLocator("${broken-locator}"));
		assertTrue(badType.getMessage().contains("is missing for broken-locator"));
	}

	@Test
	public void propertyFilesAreWrittenReadAndMapped() throws IOException {
		File file = File.createTempFile("automation", ".properties");
		// The file is deleted so that the first write has to create it.
		file.delete();
		AutomationUtils.writeDataToPropertyFile("mobileflag", "true", file.getPath());
		AutomationUtils.writeDataToPropertyFile("env", "doha", file.getPath());
		assertEquals("true", AutomationUtils.getPropertyValue(file.getPath(), "mobileflag"));
		assertEquals("doha", AutomationUtils.getTempPropertyValue(file.getPath(), "env"));
		assertEquals(Map.of("mobileflag", "true", "env", "doha"), AutomationUtils.convertPropertiesToHashMap(file.getPath()));
		// Reading a property file that does not exist raises IOException.
		assertThrows(IOException.class, () -> AutomationUtils.getPropertyValue(file.getPath() + ".missing", "env"));
	}

	@Test
	public void executedScenariosAreGroupedByFeature() throws IOException {
		// Each line holds a feature, a run of colons, the scenario, a run of equals signs and the
		// status.
		List<String> lines = List.of("Login:::::::Valid login=============PASSED",
				"Login:::::::Locked user=============FAILED", "Orders:::::::Place order=============PASSED");
		File file = File.createTempFile("executed", ".txt");
		Files.write(file.toPath(), lines);
		Map<String, Map<String, String>> all = Map.of("Login", Map.of("Valid login", "PASSED", "Locked user", "FAILED"),
				"Orders", Map.of("Place order", "PASSED"));
		assertEquals(all, AutomationUtils.getExecutedScenarioDetails(lines));
		assertEquals(all, AutomationUtils.getExecutedScenarioDetails(file.getPath()));
		// The failed view keeps every feature, and a feature with no failures maps to an empty
		// map.
		assertEquals(Map.of("Login", Map.of("Locked user", "FAILED"), "Orders", Map.of()),
				AutomationUtils.getFailedExecutedScenarioDetails(lines));
	}

	@Test
	public void keysNumbersAndCollectionsAreExtractedAndReplaced() {
		assertEquals("ABC-123", AutomationUtils.getTCKeyFromScenarioName("ABC-123 Valid login"));
		// With no leading key the result is "". extractIntFromString gives "-1" when the text has
		// no digits.
		assertEquals("", AutomationUtils.getTCKeyFromScenarioName("Valid login"));
		assertEquals("42", AutomationUtils.extractIntFromString("Order 42"));
		assertEquals("-1", AutomationUtils.extractIntFromString("none"));
		assertTrue(AutomationUtils.isNumeric("-1.5"));
		assertFalse(AutomationUtils.isNumeric("1a"));
		// null counts as not numeric and does not throw.
		assertFalse(AutomationUtils.isNumeric(null));
		AutomationUtils.getTestContext().put("user", "runner1");
		assertEquals(Map.of("name", "runner1"), AutomationUtils.replaceMapData(Map.of("name", "${user}")));
		assertEquals(List.of("runner1", "x"), AutomationUtils.replaceListData(List.of("${user}", "x")));
		// The first row holds the key and the second the value to resolve. The resolved value is
		// stored under "copy".
		List<List<String>> table = new ArrayList<>(List.of(List.of("copy"), List.of("${user}")));
		AutomationUtils.replaceDataTablePlaceHolders(table);
		assertEquals("runner1", AutomationUtils.get("copy"));
	}
}
