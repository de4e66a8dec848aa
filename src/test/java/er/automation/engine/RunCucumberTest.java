package er.automation.engine;

import er.automation.engine.helpers.Constant;

import io.cucumber.junit.Cucumber;
import io.cucumber.junit.CucumberOptions;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;

@RunWith(Cucumber.class)
@CucumberOptions(features = "src/test/resources/features", glue = "er.automation.engine", plugin = "pretty")
public class RunCucumberTest {

	@BeforeClass
	public static void startStandIns() throws IOException {
		// Removes a properties file left by an earlier run; nothing happens if it is absent.
		Files.deleteIfExists(Path.of(Constant.TEMP_PROPERTIES_PATH));
		StandIns.start();
	}
}
