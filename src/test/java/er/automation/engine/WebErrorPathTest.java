package er.automation.engine;

import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import er.automation.engine.common.pages.LoginPage;
import er.automation.engine.common.pages.PurchaseOrderPage;
import er.automation.engine.setup.BaseStep;
import er.automation.engine.setup.Step;

import java.io.IOException;
import java.util.List;

import org.junit.Test;

public class WebErrorPathTest {

	@Test
	public void aStatusThatDoesNotMatchFailsTheStepWithItsMessage() throws IOException {
		// StandIns.start only starts servers on its first call, so this test runs alone or after
		// the Cucumber run.
		StandIns.start();
		new BaseStep().startWebDriver();
		try {
			LoginPage.login("${desk-url}", List.of("${erp-user}", "${erp-password}"));
			Step.getUiActions().getUrl("${api-base-url}/app/purchase-order/PUR-ORD-0001");
			AssertionError error = assertThrows(AssertionError.class, () -> PurchaseOrderPage.verifyPoStatus("Closed"));
			assertTrue(error.getMessage().startsWith("Status not matched expected:<[Closed]> but was:<[To Receive and Bill]>"));
		} finally {
			// The driver is quit in finally, so the browser closes even when an assertion fails.
			Step.getUiActions().driver.quit();
		}
	}
}
