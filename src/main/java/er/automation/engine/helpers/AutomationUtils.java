/*
 * Static helpers for a test framework built around a per-thread key-value store of test data, used
 * to resolve ${...} placeholders in step text, locators, maps, lists and data tables. getTestData
 * is the main entry point. replaceTestDataVariable first swaps each plain placeholder for a value
 * from the environment properties file or, failing that, from the thread's store.
 * replaceKeywordData then expands keyword placeholders such as dates, random strings and random
 * numbers. getLocator and getMobileLocator look a placeholder up in the web-elements properties
 * file, split the type-value entry, resolve placeholders inside the value and build a Selenium or
 * Appium By. The remaining helpers read and write property files, generate dates and random
 * values, parse executed-scenario lines into per-feature maps and attach screenshots to
 * ReportPortal.
 */
package er.automation.engine.helpers;

import com.epam.reportportal.service.ReportPortal;
import com.github.dzieciou.testing.curl.CurlHandler;
import com.github.dzieciou.testing.curl.Options;
import com.github.dzieciou.testing.curl.Platform;

import er.automation.engine.setup.BaseStep;

import io.appium.java_client.AppiumBy;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.RandomStringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.junit.Assert;
import org.openqa.selenium.By;

/**
 * Instances only hold one thread's test data; apart from put and testData, every member is static
 * and reaches that data through getTestContext.
 */
public class AutomationUtils {
	static Logger log = LogManager.getLogger(AutomationUtils.class);

	/**
	 * withInitial creates a fresh instance the first time a thread calls get, so parallel test
	 * threads each see their own testData.
	 */
	public static ThreadLocal<AutomationUtils> thread = ThreadLocal.withInitial(AutomationUtils::new);
	/**
	 * Keys are plain names without the ${} wrapper, and readers call toString on the stored
	 * objects.
	 */
	public HashMap<String, Object> testData = new HashMap<>();

	// To add the key value pair to the current thread's test data
	public void put(String key, Object value) {
		// A repeated key overwrites the earlier value.
		testData.put(key, value);

	}

	/**
	 * This method is used to get the test context of the current thread
	 * 
	 * @return AutomationUtils
	 * 
	 */
	public static AutomationUtils getTestContext() {
		return thread.get();
	}

	/**
	 * This method is used to get testdata using key
	 * 
	 * @return Object
	 * @Param Key - Key of the test Data
	 */
	public static Object get(String key) {
		// Returns null when the key was never stored for this thread.
		return getTestContext().testData.get(key);
	}

	/**
	 * This method is used to remove the Key from HashMap
	 * 
	 * @return Object
	 * @Param Key - key of the test data
	 */
	public static Object remove(String key) {
		return getTestContext().testData.remove(key);
	}

	/**
	 * This method is used create cURL command options it related to target platform
	 * and update the cURL command by removing and adding parameters.
	 * 
	 * @return Options
	 * 
	 */

	public static Options createOptions() {
		// Curl text is laid out for Unix shells over several lines; every logged command drops the
		// Host and User-Agent headers and has the insecure and compressed flags turned off.
		return Options.builder().targetPlatform(Platform.UNIX).printMultiliner()
				.updateCurl(curl -> curl.removeHeader("Host").removeHeader("User-Agent").setInsecure(false)
						.setCompressed(false))

				.build();
	}

	/**
	 * This method is used to capture cURL request/response by adding cURL command
	 * to list.
	 * 
	 * @return List<CurlHandler>
	 * 
	 */
	public static List<CurlHandler> handler() {
		// Each curl command the logging library produces is appended to the shared BaseStep.curls
		// collection; the returned list is immutable.
		CurlHandler handler = (curl, options) -> BaseStep.curls.add(curl);

		return List.of(handler);
	}

	/**
	 * This method is used to read the property value from the property file
	 * 
	 * @param fileName
	 * @throws IOException
	 * @Param: Key - property key
	 * @Return: String
	 */
	@SuppressWarnings("unused")
	public static String getPropertyValue(String fileName, String key) throws IOException {
		// A missing key makes p.get return null, so toString throws a NullPointerException that is
		// not caught here and reaches the caller; getLocator relies on this to report an unknown
		// element. Any IOException, from opening or reading, is rethrown with a File not found
		// message.
		FileReader reader;
		String value;
		try {
			reader = new FileReader(fileName);
			Properties p = new Properties();
			p.load(reader);
			reader.close();
			value = p.get(key).toString();

		} catch (IOException e) {
			throw new IOException("File not found  " + fileName);
		}

		return value;
	}

	/**
	 * Same lookup as getPropertyValue, except that an IOException from opening or loading
	 * propagates unchanged; a missing key still ends in a NullPointerException.
	 */
	public static String getTempPropertyValue(String fileName, String key) throws IOException {
		FileReader reader = new FileReader(fileName);
		Properties p = new Properties();
		p.load(reader);
		reader.close();
		return p.get(key).toString();
	}

	/**
	 * 
	 * @param key
	 * @param value
	 * @param fileName
	 * @throws IOException
	 * @return none
	 * 
	 */
	public static void writeDataToPropertyFile(String key, String value, String fileName) throws IOException {
		// Loads the whole file, sets one key and writes every property back, so other keys survive
		// but the order and comments in the file are not kept; store also writes fileName as a
		// header comment, followed by a timestamp line.
		Properties configProperties = new Properties();
		File propertyFile = new File(fileName);
		// A missing file is first created empty so that the load below has something to read.
		if (!propertyFile.exists()) {
			boolean created = propertyFile.createNewFile();
			log.debug("File created : " + created);

		}
		FileInputStream fileIn = new FileInputStream(propertyFile);

		configProperties.load(fileIn);
		fileIn.close();
		configProperties.setProperty(key, value);
		FileOutputStream fileOut = new FileOutputStream(propertyFile);

		configProperties.store(fileOut, fileName);

		fileOut.close();

	}

	/**
	 * This method is used to replace the place holder value
	 * 
	 * @param value
	 * @param placeHolder
	 * @return value
	 */
	public static String replacePlaceHolderSessionData(String value, String placeHolder) {

		// The non-greedy group stops at the first closing brace, so text like ${a} and ${b} yields
		// two matches rather than one.
		Pattern p = Pattern.compile("\\$\\{(.*?)\\}");
		Matcher m = p.matcher(value);
		while (m.find()) {
			// Only the occurrence naming placeHolder is handled, and String.replace swaps every
			// identical occurrence at once. The matcher keeps scanning the original text, so later
			// duplicates find nothing left to replace.
			if (m.group().equals("${" + placeHolder + "}")) {
				try {
					// If the thread has no value for the key, data is null and toString throws;
					// the catch turns that into a message naming the environment file and session.
					Object data = AutomationUtils.get(placeHolder);
					value = value.replace(m.group(), data.toString());

				} catch (NullPointerException e) {
					throw new NullPointerException(
							"${" + placeHolder + "} value not available in " + Constant.ENV_PROPERTIES_FILE_PATH + " file or session");
				}

			}

		}
		return value;

	}

	/**
	 * This method is used to get the locator By xpath, link text, partial link
	 * text, class Name, id, css selector, tag name, name
	 * 
	 * @param key
	 * @return locator
	 */
	public static By getLocator(String key) {

		String locator = null;
		String locatorType = null;
		String locatorValue = null;

		// Only the first placeholder of key is used. A key with none leaves locatorType null, and
		// the assertNotNull below then fails the test.
		List<String> placeHolderList = getPlaceHolderList(key);
		if (placeHolderList.size() > 0) {
			try {
				locator = AutomationUtils.getPropertyValue(
						"src/test/resources/webElements/web-elements.properties",
						placeHolderList.get(0));
			} catch (IOException e) {

				e.printStackTrace();
				throw new RuntimeException(e);
			} catch (NullPointerException e) {
				throw new NullPointerException("WebElement " + placeHolderList.get(0)
						+ " is not found in src/test/resources/webElements/web-elements.properties");
			}
			String value[];
			try {
				assert locator != null;
				// split drops trailing empty strings, so an entry like xpath- or one without any
				// dash has fewer than two parts and value[1] throws, which is rethrown with a
				// syntax message; value[1] is read only to prove that a second part exists.
				value = locator.split("-");
				log.debug(value[0]);
				log.debug(value[1]);
			} catch (ArrayIndexOutOfBoundsException e) {
				throw new ArrayIndexOutOfBoundsException("WebElement " + placeHolderList.get(0)
						+ " syntax is invalid webElement type or value is missing in web-element.properties");
			}
			locatorType = value[0];
			if (locatorType.isEmpty()) {
				Assert.fail(placeHolderList.get(0) + " webElement type is null or empty");
			}

			// The type is matched case-insensitively, so XPATH passes here, and getLocatorType
			// lower-cases it as well.
			if (Stream.of("xpath", "linkText", "partialLinkText", "className", "cssSelector", "id", "tagName", "name")
					.noneMatch(locatorType::equalsIgnoreCase)) {
				Assert.fail(
						"Locator type [xpath|linkText|partialLinkText|partialLinkText|cssSelector|id|tagName|name] is missing for "
								+ placeHolderList.get(0) + " webElement  : " + value[1]);

			}

			// everything after the first '-' is the locator value
			locatorValue = locator.substring(value[0].length() + 1);
			// Example: the entry xpath-//div[@data-x='1'] splits into three parts at each dash,
			// yet the substring taken after the type keeps //div[@data-x='1'] intact.
			if (locatorValue.isEmpty()) {
				Assert.fail(placeHolderList.get(0) + " webElement value is null or empty");
			}

			// The locator value may itself hold placeholders, either keywords or session keys, and
			// these are resolved before the By is built.
			locatorValue = AutomationUtils.getTestData(locatorValue);
		}

		log.debug("locator value : " + locatorValue);
		Assert.assertNotNull("Locator type should not be empty ot null", locatorType);

		return getLocatorType(locatorType, locatorValue);
	}

	/**
	 * Lower-cases type before matching, so any capitalisation of the eight supported names works.
	 * An unrecognised type returns null rather than failing, and a null type throws
	 * NullPointerException at toLowerCase.
	 */
	public static By getLocatorType(String type, String value) {

		By by = null;

		switch (type.toLowerCase()) {
		case "xpath":
			by = By.xpath(value);
			break;
		case "linktext":
			by = By.linkText(value);
			break;
		case "partiallinktext":
			by = By.partialLinkText(value);
			break;
		case "classname":
			by = By.className(value);
			break;
		case "id":
			by = By.id(value);

			break;
		case "cssselector":
			by = By.cssSelector(value);
			break;
		case "name":
			by = By.name(value);
			break;
		case "tagname":
			by = By.tagName(value);
			break;

		}
		return by;
	}

	/**
	 * This method is used to get the locator By accessibilityId,
	 * androidUIAutomator, link text, partial link text, class Name, id, css
	 * selector, tag name, name, Xpath
	 * 
	 * @param key
	 * @return locator
	 */
	public static By getMobileLocator(String key) {

		String locator = null;
		String locatorType = null;
		String locatorValue = null;

		// Parsing matches getLocator, with two extra Appium types allowed. key must contain a
		// placeholder; without one, locatorType stays null when it is passed to
		// getMobileLocatorType.
		List<String> placeHolderList = getPlaceHolderList(key);
		if (placeHolderList.size() > 0) {
			try {
				locator = AutomationUtils.getPropertyValue(
						"src/test/resources/webElements/web-elements.properties",
						placeHolderList.get(0));
			} catch (IOException e) {

				e.printStackTrace();
				throw new RuntimeException(e);
			} catch (NullPointerException e) {
				throw new NullPointerException("WebElement " + placeHolderList.get(0)
						+ " is not found in src/test/resources/webElements/web-elements.properties");
			}
			String value[];
			try {
				assert locator != null;
				value = locator.split("-");
				log.debug(value[0]);
				log.debug(value[1]);
			} catch (ArrayIndexOutOfBoundsException e) {
				throw new ArrayIndexOutOfBoundsException("WebElement " + placeHolderList.get(0)
						+ " syntax is invalid webElement type or value is missing in web-element.properties");
			}
			locatorType = value[0];
			if (locatorType.isEmpty()) {
				Assert.fail(placeHolderList.get(0) + " webElement type is null or empty");
			}

			if (Stream.of("xpath", "linkText", "partialLinkText", "className", "cssSelector", "id", "tagName", "name",
					"accessibilityId", "androidUIAutomator").noneMatch(locatorType::equalsIgnoreCase)) {
				Assert.fail(
						"Locator type [xpath|linkText|partialLinkText|partialLinkText|cssSelector|id|tagName|name|accessibilityId|androidUIAutomator] is missing for "
								+ placeHolderList.get(0) + " webElement  : " + value[1]);

			}

			// everything after the first '-' is the locator value
			locatorValue = locator.substring(value[0].length() + 1);
			if (locatorValue.isEmpty()) {
				Assert.fail(placeHolderList.get(0) + " webElement value is null or empty");
			}

			locatorValue = AutomationUtils.getTestData(locatorValue);
		}

		log.debug("locator value : " + locatorValue);
		return getMobileLocatorType(locatorType, locatorValue);
	}

	/**
	 * Mirrors getLocatorType using AppiumBy factories and adds accessibilityId and
	 * androidUIAutomator; unknown types give null.
	 */
	public static By getMobileLocatorType(String type, String value) {

		By by = null;

		switch (type.toLowerCase()) {
		case "xpath":
			by = AppiumBy.xpath(value);
			break;
		case "linktext":
			by = AppiumBy.linkText(value);
			break;
		case "partiallinktext":
			by = AppiumBy.partialLinkText(value);
			break;
		case "classname":
			by = AppiumBy.className(value);
			break;
		case "id":
			by = AppiumBy.id(value);

			break;
		case "cssselector":
			by = AppiumBy.cssSelector(value);
			break;
		case "name":
			by = AppiumBy.name(value);
			break;
		case "tagname":
			by = AppiumBy.tagName(value);
			break;
		case "accessibilityid":
			by = AppiumBy.accessibilityId(value);
			break;

			case "androiduiautomator":
				by = AppiumBy.androidUIAutomator(value);
				break;

		}
		return by;
	}

	/**
	 * This method is used to fill the placeholder of an xpath locator
	 * 
	 * @param locator
	 * @param placeHolder
	 * @return locator
	 */

	public static String replaceLocatorPlaceHolder(String locator, String placeHolder) throws IOException {

		// placeHolder is resolved through getTestData first and then used as the format argument.
		placeHolder = AutomationUtils.getTestData(placeHolder);
		List<String> placeHolderList = getPlaceHolderList(locator);
		locator = AutomationUtils.getPropertyValue(
				"src/test/resources/webElements/web-elements.properties",
				placeHolderList.get(0));
		// Works only with xpath entries: the text after xpath- is used as a String.format
		// template, so the entry xpath-//a[text()='%s'] with placeHolder Home gives
		// //a[text()='Home']. An entry of any other type has no xpath- part, and index 1 throws.
		return String.format(locator.split("xpath-")[1], placeHolder);

	}

	/**
	 * Returns the raw xpath text of the first placeholder's entry without filling any %s; locator
	 * must contain a placeholder, and the entry must start with xpath-.
	 */
	public static String getLocatorValue(String locator) throws IOException {
		List<String> placeHolderList = getPlaceHolderList(locator);
		locator = AutomationUtils.getPropertyValue(
				"src/test/resources/webElements/web-elements.properties",
				placeHolderList.get(0));
		return locator.split("xpath-")[1];

	}

	public static boolean isNumeric(String strNum) {

		// Accepts an optional leading minus, digits and an optional fractional part: -12.5 and 7
		// match, while +1, .5, 1e3 and the empty string do not.
		Pattern pattern = Pattern.compile("-?\\d+(\\.\\d+)?");
		if (strNum == null) {
			return false;
		}
		return pattern.matcher(strNum).matches();

	}

	public static Map<String, String> replaceMapData(Map<String, String> map) {

		// Works on a copy, so the caller's map is untouched; putting existing keys during
		// iteration changes no structure, so no ConcurrentModificationException arises.
		Map<String, String> newMap = new HashMap<>(map);
		for (Map.Entry<String, String> entry : newMap.entrySet()) {

			String value = AutomationUtils.getTestData(entry.getValue());
			newMap.put(entry.getKey(), value);

		}

		return newMap;
	}

	public static List<String> replaceListData(List<String> list) {

		// Copies first and rewrites through ListIterator.set, so the input list is only read and
		// may even be immutable.
		List<String> newList = new ArrayList<>(list);

		ListIterator<String> it = newList.listIterator();
		while (it.hasNext()) {
			String originalValue = it.next();
			String newValue = AutomationUtils.getTestData(originalValue);
			it.set(newValue);
		}
		return newList;
	}

	/**
	 * Row 0 holds the keys and row 1 the values, paired by column, and each resolved value is
	 * stored in this thread's test data. Rows after the second are ignored, and row 1 needs at
	 * least as many cells as row 0.
	 */
	public static void replaceDataTablePlaceHolders(List<List<String>> list) {

		for (int i = 0; i < list.get(0).size(); i++) {
			String key = list.get(0).get(i);
			String value = AutomationUtils.getTestData(list.get(1).get(i));
			AutomationUtils.getTestContext().put(key, value);

		}

	}

	public static List<String> getPlaceHolderList(String value) {

		String group;
		Pattern p = Pattern.compile("\\$\\{(.*?)\\}");
		Matcher m = p.matcher(value);
		List<String> matches = new ArrayList<>();
		while (m.find()) {
			group = m.group();
			// Strips every dollar sign and brace character, not only the wrapper, so ${a} gives a;
			// results keep document order and include duplicates.
			group = group.replaceAll("[${}]", "");
			matches.add(group);

		}
		return matches;

	}

	// ================ Date ====================================

	public static String getCurrentDate(String format) {
		DateFormat dateFormat = new SimpleDateFormat(format);
		Date date = new Date();

		return dateFormat.format(date);
	}

	/**
	 * Behaves exactly like getCurrentDate; an invalid pattern makes the SimpleDateFormat
	 * constructor throw IllegalArgumentException.
	 */
	public static String getCurrentDateTime(String format) {
		DateFormat dateFormat = new SimpleDateFormat(format);
		Date date = new Date();
		return dateFormat.format(date);
	}

	// =====================================Random String
	// ===============================

	/**
	 * This is used to get the random string where length is mandatory and letter &
	 * number are optional
	 * 
	 * @param length
	 * @param letter
	 * @param numbers
	 * @return String
	 */
	public static String getRandomString(int length, Boolean letter, Boolean numbers) {

		// The flags choose letters, digits or both; a null Boolean argument fails on unboxing.
		return RandomStringUtils.random(length, letter, numbers);

	}

	public static String getUpperCaseRandomString(int length, Boolean letter, Boolean numbers) {

		return RandomStringUtils.random(length, letter, numbers).toUpperCase();

	}

	public static String getLowerCaseRandomString(int length, Boolean letter, Boolean numbers) {
		return RandomStringUtils.random(length, letter, numbers).toLowerCase();
	}

	// ==============Random Number ===========
	public static String getRandomNumber(int length) {
		return RandomStringUtils.random(length, false, true);
	}

	// ==================get Test Data ==================
	public static String getTestData(String value) {
		// Plain placeholders from the environment file or session are resolved before keyword
		// ones, so a stored value that itself holds a keyword such as ${RANDOM_NUMBER_4} is still
		// expanded by the second pass.
		return replaceKeywordData(replaceTestDataVariable(value));
	}

	public static String replaceKeywordData(String value) {
		Pattern p = Pattern.compile("\\$\\{(.*?)\\}");
		Matcher m = p.matcher(value);
		// Branches are tested in order and the first hit wins, so a placeholder containing two
		// markers goes to the earlier branch. Placeholders matching no branch stay in the text.
		while (m.find()) {

			String group = m.group();

			// ${DATE-dd/MM/yyyy} becomes today's date in that pattern; because dollar signs and
			// braces are stripped first, the pattern itself cannot contain them.
			if (m.group().contains("DATE-")) {
				group = group.replaceAll("[${}]", "");
				String[] str = group.split("DATE-");

				value = value.replace(m.group(), AutomationUtils.getCurrentDate(str[1]));

			} else if (m.group().contains("DATE TIME-")) {
				group = group.replaceAll("[${}]", "");
				String[] str = group.split("DATE TIME-");

				value = value.replace(m.group(), AutomationUtils.getCurrentDateTime(str[1]));

			} else if (m.group().equals("${CURRENT_DATE}")) {

				value = value.replace(m.group(), AutomationUtils.getCurrentDateTime("yyyy-MM-dd"));

			} else if (m.group().equals("${CURRENT_DATE_TIME}")) {

				// The pattern ends in a quoted 000, so milliseconds are followed by three literal
				// zeros, giving six fractional digits in all.
				value = value.replace(m.group(), AutomationUtils.getCurrentDateTime("yyyy-MM-dd HH:mm:ss.SSS'000'"));

			} else if (m.group().equals("${CURRENT_DATE1}")) {

				value = value.replace(m.group(), AutomationUtils.getCurrentDate("dd-MM-yyyy"));

			} else if (m.group().equals("${CURRENT_TIME}")) {

				value = value.replace(m.group(), AutomationUtils.getCurrentDateTime("HH:mm:ss.SSS'000'"));

			} else if (m.group().equals("${CURRENT_DATE_TIME1}")) {

				value = value.replace(m.group(), AutomationUtils.getCurrentDateTime("dd-MM-yyyy HH:mm:ss.SSS'000'"));

			} else if (m.group().contains("RANDOM_STRING")) {
				// Length is the part after the last underscore: ${RANDOM_STRING_8} gives 8
				// letters, while ${RANDOM_STRING} ends in STRING, fails parseInt and falls back to
				// 10. Identical placeholders in one value all get the same generated text, because
				// replace swaps every occurrence at once.
				String s = group.replaceAll("[${}]", "");
				String[] index = s.split("_");

				try {
					value = value.replace(m.group(), getRandomString(Integer.parseInt(index[index.length - 1]),
							true, false));
				} catch (NumberFormatException e) {
					value = value.replace(m.group(), getRandomString(10, true, false));
				}
			} else if (m.group().contains("UPPER_CASE_RANDOMSTRING")) {
				String s = group.replaceAll("[${}]", "");
				String[] index = s.split("_");

				try {
					value = value.replace(m.group(),
							getUpperCaseRandomString(Integer.parseInt(index[index.length - 1]), true, false));
				} catch (NumberFormatException e) {
					value = value.replace(m.group(), getUpperCaseRandomString(10, true, false));
				}
			} else if (m.group().contains("LOWER_CASE_RANDOMSTRING")) {
				String s = group.replaceAll("[${}]", "");
				String[] index = s.split("_");

				try {
					value = value.replace(m.group(),
							getLowerCaseRandomString(Integer.parseInt(index[index.length - 1]), true, false));
				} catch (NumberFormatException e) {
					value = value.replace(m.group(), getLowerCaseRandomString(10, true, false));
				}
			} else if (m.group().contains("ALPHA_NUMERIC_STRING")) {
				String s = group.replaceAll("[${}]", "");
				String[] index = s.split("_");

				try {
					value = value.replace(m.group(), getRandomString(Integer.parseInt(index[index.length - 1]),
							true, true));
				} catch (NumberFormatException e) {
					value = value.replace(m.group(), getRandomString(10, true, true));
				}
			} else if (m.group().contains("LOWER_CASE_ALPHANUMERIC_STRING")) {
				String s = group.replaceAll("[${}]", "");
				String[] index = s.split("_");

				try {
					value = value.replace(m.group(),
							getLowerCaseRandomString(Integer.parseInt(index[index.length - 1]), true, true));
				} catch (NumberFormatException e) {
					value = value.replace(m.group(), getLowerCaseRandomString(10, true, true));
				}
			} else if (m.group().contains("UPPER_CASE_ALPHANUMERIC_STRING")) {
				String s = group.replaceAll("[${}]", "");
				String[] index = s.split("_");

				try {
					value = value.replace(m.group(),
							getUpperCaseRandomString(Integer.parseInt(index[index.length - 1]), true, true));
				} catch (NumberFormatException e) {
					value = value.replace(m.group(), getUpperCaseRandomString(10, true, true));
				}
			} else if (m.group().contains("RANDOM_NUMBER")) {

				String s = group.replaceAll("[${}]", "");
				String[] index = s.split("_");

				try {
					value = value.replace(m.group(), getRandomNumber(Integer.parseInt(index[index.length - 1])));
				} catch (NumberFormatException e) {
					value = value.replace(m.group(), getRandomNumber(10));
				}
			} else if (m.group().contains("FUTURE_DATE_")) {
				group = group.replaceAll("[${}]", "");
				String dateFormat;
				Pattern pattern = Pattern.compile("^FUTURE_DATE_[0-9]+");
				Matcher matcher = pattern.matcher(group);
				String key = "";
				while (matcher.find()) {

					key = matcher.group();

				}

				// For ${FUTURE_DATE_5 dd/MM/yyyy}, the stripped text is FUTURE_DATE_5 dd/MM/yyyy,
				// key becomes FUTURE_DATE_5, the text after it trimmed to dd/MM/yyyy is the
				// format, and key.split on underscores at index 2 gives 5 days ahead.
				dateFormat = group.split(key)[1];
				value = value.replace(m.group(),
						getFutureDate(dateFormat.trim(), Integer.parseInt(key.split("_")[2])));

			}

	else if (m.group().contains("PAST_DATE_")) {
		// Parsed the same way as FUTURE_DATE_, but getPastDate subtracts the days.
		group = group.replaceAll("[${}]", "");
		String dateFormat;
		Pattern pattern = Pattern.compile("^PAST_DATE_[0-9]+");
		Matcher matcher = pattern.matcher(group);
		String key = "";
		while (matcher.find()) {

			key = matcher.group();

		}

		dateFormat = group.split(key)[1];
		value = value.replace(m.group(), getPastDate(dateFormat.trim(), Integer.parseInt(key.split("_")[2])));
	}

	else if (m.group().contains("NUMBER-")) {
		group = group.replaceAll("[${}]", "");

		// ${NUMBER-1-100} splits on dashes into NUMBER, 1 and 100, giving a random integer from 1
		// to 100 inclusive; any further parts are ignored, and a non-numeric bound throws
		// NumberFormatException.
		int randomNumber = generateRandomNoByRange(Integer.parseInt(group.split("-")[1]),
				Integer.parseInt(group.split("-")[2]));
		value = value.replace(m.group(), Integer.toString(randomNumber));
	}

}

log.debug("PlaceHolder Value : " + value);
return value;
	}

	/**
	 * This method is used to get a value from the environment properties file
	 * 
	 * @param key
	 * @return value
	 * @throws IOException
	 */
	public static String getEnvTestData(String key) throws IOException {

		FileReader reader;
		try {
			// The file is reopened on every call. A missing key surfaces as a NullPointerException
			// from toString, which replaceTestDataVariable takes as the signal to try session
			// data.
			reader = new FileReader(Constant.ENV_PROPERTIES_FILE_PATH);
		} catch (Exception e) {
			e.printStackTrace();
			throw new FileNotFoundException("src/test/resources/test-data/" + Constant.ENV_PROPERTIES_FILE_PATH
					+ ".properties (No such file or directory)");
		}
		Properties prop = new Properties();
		prop.load(reader);
		reader.close();

		return prop.get(key).toString();
	}

	/**
	 * This method is used to replace PlaceHolder with the value from the
	 * environment properties file, the session data or a keyword
	 * 
	 * @param value
	 * @return value
	 */

	public static String replaceTestDataVariable(String value) {

		List<String> placeHolder = getPlaceHolderList(value);
		for (String key : placeHolder) {

			// A placeholder counts as a keyword if it contains any marker anywhere, so a session
			// key such as MY_RANDOM_NUMBER is never looked up in the environment file or the
			// session.
			if (Stream
					.of("DATE-", "DATE TIME-", "CURRENT_DATE", "CURRENT_DATE_TIME", "CURRENT_TIME", "RANDOM_STRING", "RANDOM_NUMBER",
							"ALPHA_NUMERIC_STRING", "UPPER_CASE_ALPHANUMERIC_STRING",
							"LOWER_CASE_ALPHANUMERIC_STRING", "UPPER_CASE_RANDOMSTRING", "LOWER_CASE_RANDOMSTRING",
							"FUTURE_DATE", "PAST_DATE", "NUMBER-")
					.noneMatch(key::contains)) {

				Pattern p = Pattern.compile("\\$\\{(.*?)\\}");
				// The matcher runs over the rebuilt ${key} text, so it matches exactly once and
				// the equals test always holds.
				Matcher m = p.matcher("${" + key + "}");
				while (m.find()) {
					if (m.group().equals("${" + key + "}")) {
						try {
							// Environment values take precedence over session data. The session
							// store is tried only when the environment file cannot be read or
							// lacks the key, and a key found in neither throws
							// NullPointerException from replacePlaceHolderSessionData.
							value = value.replace(m.group(), getEnvTestData(key));

						} catch (NullPointerException | IOException e) {
							value = replacePlaceHolderSessionData(value, key);
						}

					}
				}

			} else {
				// Keyword placeholders are expanded across the whole string here, and getTestData
				// runs replaceKeywordData once more afterwards.
				value = replaceKeywordData(value);
			}
		}
		return value;

	}

	/**
	 * This method is used to convert property data into Hash Map
	 * 
	 * @param fileName
	 * @return Map
	 * @throws IOException
	 */

	public static Map<String, String> convertPropertiesToHashMap(String fileName) throws IOException {
		Properties properties = new Properties();
		FileInputStream inputStream = new FileInputStream(fileName);
		properties.load(inputStream);
		inputStream.close();

		// Keys and values are converted with toString; Properties accepts no null keys or values,
		// so toMap never meets one.
		return new HashMap<>(properties.entrySet().stream()
				.collect(Collectors.toMap(e -> e.getKey().toString(), e -> e.getValue().toString())));
	}

	public static String getFutureDate(String format, int days) {

		Date currentDate = new Date();

		// convert date to calendar
		DateFormat dateFormat = new SimpleDateFormat(format);
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(currentDate);

		// manipulate date
		calendar.add(Calendar.DAY_OF_MONTH, days);

		// convert calendar to date
		Date newDate = calendar.getTime();
		return dateFormat.format(newDate);
	}

	/**
	 * Opens the file in append mode, so each call adds one line at the end, and a missing file is
	 * created.
	 */
	public static void writeDataToTextFile(final String fileName, String data) {
		try {
			FileWriter fw = new FileWriter(fileName, true);
			fw.write(data + "\n");
			fw.close();

		} catch (IOException e) {
			throw new RuntimeException(e);
		}

	}

	/**
	 * Each line must read feature:::::::scenario=============status; a line lacking either
	 * separator, blank lines included, throws ArrayIndexOutOfBoundsException. For example,
	 * Login:::::::Valid user=============PASSED and Login:::::::Bad password=============FAILED
	 * give {Login={Valid user=PASSED, Bad password=FAILED}}. Features and scenarios keep
	 * first-seen order, and a repeated scenario name keeps its place but takes the later status.
	 */
	@SuppressWarnings("resource")
	public static LinkedHashMap<String, LinkedHashMap<String, String>> getExecutedScenarioDetails(String file)
			throws IOException {

		String featureName;
		String scenarioName;
		String scenarioStatus;
		String scenarioDetails;
		LinkedHashMap<String, String> scenarioDetailMap;
		List<String> list = Files.readAllLines(new File(file).toPath(), Charset.defaultCharset());
		LinkedHashMap<String, LinkedHashMap<String, String>> executionDetailsMap = new LinkedHashMap<>();

		for (String featureDetails : list) {

			featureName = featureDetails.split(":::::::")[0];
			scenarioDetails = featureDetails.split(":::::::")[1];

			scenarioName = scenarioDetails.split("=============")[0];
			scenarioStatus = scenarioDetails.split("=============")[1];

			scenarioDetailMap = new LinkedHashMap<>();

			if (!executionDetailsMap.containsKey(featureName)) {
				scenarioDetailMap.put(scenarioName, scenarioStatus);
				executionDetailsMap.put(featureName, scenarioDetailMap);

			} else {
				// An existing feature's map is fetched and updated in place, so the re-put below
				// stores the same map under the same key.
				scenarioDetailMap = executionDetailsMap.get(featureName);
				scenarioDetailMap.put(scenarioName, scenarioStatus);
			}

			scenarioDetailMap.put(scenarioName, scenarioStatus);
			executionDetailsMap.put(featureName, scenarioDetailMap);

		}

		return executionDetailsMap;
	}

	/**
	 * Parses and groups exactly like the file-based overload, but works on lines already in
	 * memory.
	 */
	@SuppressWarnings("resource")
	public static LinkedHashMap<String, LinkedHashMap<String, String>> getExecutedScenarioDetails(List<String> list) {

		String featureName;
		String scenarioName;
		String scenarioStatus;
		String scenarioDetails;
		LinkedHashMap<String, String> scenarioDetailMap;
		LinkedHashMap<String, LinkedHashMap<String, String>> executionDetailsMap = new LinkedHashMap<>();

		for (String featureDetails : list) {

			featureName = featureDetails.split(":::::::")[0];
			scenarioDetails = featureDetails.split(":::::::")[1];

			scenarioName = scenarioDetails.split("=============")[0];
			scenarioStatus = scenarioDetails.split("=============")[1];

			scenarioDetailMap = new LinkedHashMap<>();

			if (!executionDetailsMap.containsKey(featureName)) {
				scenarioDetailMap.put(scenarioName, scenarioStatus);
				executionDetailsMap.put(featureName, scenarioDetailMap);

			} else {
				scenarioDetailMap = executionDetailsMap.get(featureName);
				scenarioDetailMap.put(scenarioName, scenarioStatus);
			}

			scenarioDetailMap.put(scenarioName, scenarioStatus);
			executionDetailsMap.put(featureName, scenarioDetailMap);

		}

		return executionDetailsMap;
	}

	/**
	 * Every feature appears in the result, but its inner map holds only scenarios whose status
	 * contains FAILED, so a feature whose scenarios all passed maps to an empty map.
	 */
	@SuppressWarnings("resource")
	public static LinkedHashMap<String, LinkedHashMap<String, String>> getFailedExecutedScenarioDetails(List<String> list) {

		String featureName;
		String scenarioName;
		String scenarioStatus;
		String scenarioDetails;
		LinkedHashMap<String, String> scenarioDetailMap;
		LinkedHashMap<String, LinkedHashMap<String, String>> executionDetailsMap = new LinkedHashMap<>();

		for (String featureDetails : list) {

			featureName = featureDetails.split(":::::::")[0];
			scenarioDetails = featureDetails.split(":::::::")[1];

			scenarioName = scenarioDetails.split("=============")[0];
			scenarioStatus = scenarioDetails.split("=============")[1];

			scenarioDetailMap = new LinkedHashMap<>();

			if (executionDetailsMap.containsKey(featureName)) {

				scenarioDetailMap = executionDetailsMap.get(featureName);

			}
			if (scenarioStatus.contains("FAILED")) {
				scenarioDetailMap.put(scenarioName, scenarioStatus);
			}

			executionDetailsMap.put(featureName, scenarioDetailMap);

		}

		return executionDetailsMap;
	}


	public static int generateRandomNoByRange(int min, int max) {
		// Both bounds are inclusive: for min 5 and max 7, Math.random() times 3 lies in [0, 3),
		// truncates to 0, 1 or 2, and gives 5, 6 or 7.
		return min + (int) (Math.random() * ((max - min) + 1));

	}


	/**
	 * Mirrors getFutureDate but subtracts days, so 3 days before the 2nd of a month lands on the
	 * last days of the previous month.
	 */
	public static String getPastDate(String format, int days) {

		Date currentDate = new Date();

		// convert date to calendar
		DateFormat dateFormat = new SimpleDateFormat(format);
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(currentDate);

		// manipulate date
		calendar.add(Calendar.DAY_OF_MONTH, -days);

		// convert calendar to date
		Date newDate = calendar.getTime();
		return dateFormat.format(newDate);
	}

	/**
	 * This method is used to attach the ReportPortal ScreenShot
	 * 
	 * @param srcFolder
	 */
	public static void attachRpScreenShot(String srcFolder) {

		File file;

		// Any exception ends the loop and is swallowed, so the remaining screenshots are skipped
		// without an error reaching the caller.
		try {

			for (int i = 0; i < BaseStep.screenShotFile.size(); i++) {
				// Files are named by the entries of BaseStep.screenShotFile under srcFolder and
				// logged at INFO as Step 1 ->, Step 2 -> and so on, in list order.
				file = new File(srcFolder + "/" + BaseStep.screenShotFile.get(i));

				ReportPortal.emitLog("Step " + ((i + 1)
						+ " ->"), "INFO", Calendar.getInstance().getTime(), file);
			}

		} catch (Exception e) {
		}

	}

	/**
	 * This method is used to get the TC key from scenario name
	 *  @param scenarioName
	 * @return tcKey
	 */
	public static String getTCKeyFromScenarioName(String scenarioName) {
		Pattern p = Pattern.compile(Constant.JIRA_PROJECT_KEY_PATTERN);
		Matcher m = p.matcher(scenarioName);
		String tcKey = "";
		// If the pattern matches several times, the last match wins; with no match, the result is
		// an empty string.
		while (m.find()) {
			tcKey = m.group();

		}
		return tcKey;
	}

	public static String extractIntFromString(String str)
	{
		// Each run of non-digits becomes one space, so ab12cd345 gives 12 345 rather than a single
		// number, and minus signs and decimal points are dropped; text with no digits, or empty
		// text, gives -1.
		str = str.replaceAll("[^0-9]", " ");
		str = str.replaceAll(" +", " ");

		if(str.isBlank())
			return "-1";

		return str.trim();

	}
}
