/*
 * Each public method builds one HTTP call from three private helpers and stores its result in the
 * inherited response field. request makes a REST Assured specification with the curl-logger config
 * and resolved headers, url fills the path tokens and joins base and endpoint, and resolve loads
 * payload files and fills placeholders. Each call overwrites response, so a caller must check or
 * read it before sending the next request.
 */
package er.automation.engine.common.pages;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.github.dzieciou.testing.curl.CurlRestAssuredConfigFactory;

import er.automation.engine.helpers.AutomationUtils;
import er.automation.engine.setup.Step;

import io.restassured.RestAssured;
import io.restassured.specification.RequestSpecification;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * REST Assured calls. The first argument is the key of the env test-data file
 * that holds the base URL; every value goes through AutomationUtils.getTestData
 * and the response goes into Step.response.
 */
public class CommonApiMethod extends Step {

	/**
	 * GET sends formParams as query parameters, not as a form body. Each value is resolved first,
	 * so "${order-id}" goes out as its stored value.
	 */
	public static void getApiCall(String baseUrlKey, String endpoint, Map<String, String> params,
			Map<String, String> formParams, Map<String, String> headers) throws IOException {
		response = request(headers).queryParams(resolve(formParams)).get(url(baseUrlKey, endpoint, params));
	}

	public static void getApiCall(String baseUrlKey, String endpoint, Map<String, String> params,
			Map<String, String> headers) throws IOException {
		// Same GET with an empty map of query parameters.
		getApiCall(baseUrlKey, endpoint, params, new HashMap<>(), headers);
	}

	public static void getPostCall(String baseUrlKey, String endpoint, Map<String, String> params,
			Map<String, String> formParams, Map<String, String> headers) throws IOException {
		// formParams go out here as a form-encoded body; in the GET variant they become the query
		// string.
		response = request(headers).formParams(resolve(formParams)).post(url(baseUrlKey, endpoint, params));
	}

	/**
	 * Posts a JSON request {"data_type": dataType, "data": data}, as the offline
	 * sync API takes it.
	 */
	public static void getPostCall(String baseUrlKey, String endpoint, Map<String, String> params,
			Map<String, String> headers, String dataType, String data) throws IOException {
		// A LinkedHashMap keeps data_type ahead of data in the JSON. Each value may be a payload
		// file path or may carry placeholders.
		Map<String, String> body = new LinkedHashMap<>();
		body.put("data_type", resolve(dataType));
		body.put("data", resolve(data));
		response = request(headers).body(new ObjectMapper().writeValueAsString(body))
				.post(url(baseUrlKey, endpoint, params));
	}

	public static void deleteApiCall(String baseUrlKey, String endpoint, Map<String, String> params,
			Map<String, String> headers) throws IOException {
		response = request(headers).delete(url(baseUrlKey, endpoint, params));
	}

	/**
	 * Each call gets a new specification, so headers from one call never carry over to the next.
	 * The curl-logger config also renders each request as a curl command.
	 */
	private static RequestSpecification request(Map<String, String> headers) throws IOException {
		return RestAssured.given()
				.config(CurlRestAssuredConfigFactory.createConfig(AutomationUtils.createOptions(),
						AutomationUtils.handler()))
				.headers(resolve(headers));
	}

	/**
	 * Path params replace "{name}" tokens with values passed through getTestData, without any
	 * payload-file lookup. For example, mobile_no set to "5550001" turns
	 * "...get_otp?mobile_no={mobile_no}" into "...get_otp?mobile_no=5550001". params must not be
	 * null.
	 */
	private static String url(String baseUrlKey, String endpoint, Map<String, String> params) throws IOException {
		for (Map.Entry<String, String> param : params.entrySet()) {
			endpoint = endpoint.replace("{" + param.getKey() + "}", AutomationUtils.getTestData(param.getValue()));
		}
		String baseUrl = AutomationUtils.getEnvTestData(baseUrlKey);
		return baseUrl.replaceAll("/+$", "") + "/" + endpoint.replaceAll("^/+", "");
	}

	/**
	 * The result keeps the input's insertion order, and every value goes through the single-value
	 * resolve.
	 */
	private static Map<String, String> resolve(Map<String, String> values) throws IOException {
		Map<String, String> resolved = new LinkedHashMap<>();
		for (Map.Entry<String, String> entry : values.entrySet()) {
			resolved.put(entry.getKey(), resolve(entry.getValue()));
		}
		return resolved;
	}

	/**
	 * A value that names a payload file of the classpath is replaced by that
	 * file's content; placeholders are then filled.
	 */
	private static String resolve(String value) throws IOException {
		// Only values that start with "/" are looked up as classpath resources. When no such
		// resource exists the value stays as text, so "/api/x" is sent unchanged.
		InputStream payload = value.startsWith("/") ? CommonApiMethod.class.getResourceAsStream(value) : null;
		if (payload != null) {
			// The try-with-resources closes the stream once its bytes are read.
			try (payload) {
				value = new String(payload.readAllBytes(), StandardCharsets.UTF_8);
			}
		}
		// Placeholders are filled after the file content is loaded, so a payload file can hold
		// ${...} keys of its own.
		return AutomationUtils.getTestData(value);
	}
}
