/*
 * Checks failing API answers. A bad login must end in the status assertion carrying the server's
 * error body and must appear as a curl line. A missing document must answer 404, and a replaced
 * session cookie must answer 403.
 */
package er.automation.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import er.automation.engine.common.pages.CommonApiPage;
import er.automation.engine.common.pages.FrappeApi;
import er.automation.engine.helpers.AutomationUtils;
import er.automation.engine.setup.BaseStep;
import er.automation.engine.setup.Step;

import java.io.IOException;

import org.junit.BeforeClass;
import org.junit.Test;

public class ApiErrorPathsTest {

	@BeforeClass
	public static void startStandIns() throws IOException {
		// Runs once before any test in the class.
		StandIns.start();
	}

	@Test
	public void aWrongPasswordAnswers401AndTheStatusCheckFailsWithItsMessage() {
		AssertionError error = assertThrows(AssertionError.class, () -> FrappeApi.userLogin("${erp-user}", "wrong"));
		// response is set before verifyStatusCode throws, so the 401 answer can still be read.
		assertEquals(401, Step.response.statusCode());
		assertTrue(error.getMessage().startsWith("Status code not matched, response : {\"exc_type\":\"AuthenticationError\""));
		assertTrue(BaseStep.curls.stream().anyMatch(curl -> curl.startsWith("curl 'http://127.0.0.1:18080/api/method/login'")));
	}

	@Test
	public void aMissingDocumentAnswers404AndNoSessionAnswers403() throws IOException {
		FrappeApi.userLogin("${erp-user}", "${erp-password}");
		FrappeApi.clientGetApiByName("Sales Order", "SAL-ORD-9999");
		assertEquals(404, Step.response.statusCode());
		// Replaces the stored session that headers() resolves on the next request, so the read
		// below goes out with "sid=expired".
		AutomationUtils.getTestContext().put("cookie", "sid=expired");
		FrappeApi.clientGetApiByName("Sales Order", "SAL-ORD-0001");
		CommonApiPage.verifyStatusCode(403);
	}
}
