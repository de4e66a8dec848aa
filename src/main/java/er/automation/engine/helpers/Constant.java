/*
 * Builds paths from the settings; for example, test.env=qa gives
 * src/test/resources/test-data/qa.properties as the environment's test data file.
 */
package er.automation.engine.helpers;

public class Constant {

	public static final String TEST_ENV = AutomationProperties.TEST_ENV;

	public static final String ENV_PROPERTIES_FILE_PATH = "src/test/resources/test-data/" + TEST_ENV + ".properties";

	public static final String UI_SCREEN_SHOT_PATH = "target/screenshots/";

	public static final String TEMP_PROPERTIES_PATH = "target/temp.properties";

	public static final String JIRA_PROJECT_KEY_PATTERN = "[A-Z][A-Z0-9]+-[0-9]+";
}
