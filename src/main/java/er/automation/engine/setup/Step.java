package er.automation.engine.setup;

import er.automation.engine.actions.AndroidActions;
import er.automation.engine.actions.FlutterActions;
import er.automation.engine.actions.MobileActions;
import er.automation.engine.actions.UiActions;

import io.restassured.response.Response;

/**
 * Base of the actions, pages and step definitions: holds the driver actions
 * that BaseStep's hooks start for a scenario and the response of the last API
 * call.
 */
public class Step {

	public static Response response;

	static MobileActions mobileActions;
	static AndroidActions androidActions;
	static UiActions uiActions;
	static FlutterActions flutterActions;

	public static MobileActions getMobileActions() {
		return mobileActions;
	}

	public static AndroidActions getAndroidActions() {
		return androidActions;
	}

	public static UiActions getUiActions() {
		return uiActions;
	}

	public static FlutterActions getFlutterActions() {
		return flutterActions;
	}
}
