package er.automation.engine.common.pages;

import er.automation.engine.helpers.AutomationUtils;
import er.automation.engine.setup.Step;

import org.junit.Assert;

/**
 * Checks and reads of Step.response, the response of the last API call.
 */
public class CommonApiPage extends Step {

	public static void verifyStatusCode(int statusCode) {
		Assert.assertEquals("Status code not matched, response : " + response.asString(), statusCode,
				response.statusCode());
	}

	/**
	 * Stores the value at the json path of the response in the test context, typed
	 * as the JSON has it.
	 */
	public static void getResponseStringAttribute(String jsonPath, String key) {
		AutomationUtils.getTestContext().put(key, response.jsonPath().get(jsonPath));
	}

	/**
	 * Stores the session cookie of a login response, for use as a Cookie header.
	 */
	public static void getLoginApiResponseHeader(String key) {
		AutomationUtils.getTestContext().put(key, "sid=" + response.getCookie("sid"));
	}

	public static void verifyJsonResponseAttributeValue(String jsonPath, String expectedValue) {
		Assert.assertEquals("Value at " + jsonPath + " not matched", AutomationUtils.getTestData(expectedValue),
				String.valueOf((Object) response.jsonPath().get(jsonPath)));
	}
}
