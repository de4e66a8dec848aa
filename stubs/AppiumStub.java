/*
 * Stand-in for the Appium server and the Android device it drives, which can't be
 * had here. A plain W3C WebDriver HTTP server holding a screen as a UI hierarchy
 * (stubs/screen.xml): it finds elements by xpath, id (resource-id), accessibility
 * id (content-desc), -android uiautomator (text("...")) and Flutter finders in that
 * hierarchy, keeps typed text and clicks in it, answers contexts, W3C actions (a
 * tap hit-tests bounds) and the flutter: scripts, and sends a blank PNG as the
 * screenshot. A session asking for browserName chrome is passed through to the
 * machine's chromedriver, as Appium does for Chrome on Android.
 * Start it alone with: java ... AppiumStub [port]   (default 4723)
 */
package stubs;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import er.automation.engine.helpers.AutomationProperties;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class AppiumStub {

	static final ObjectMapper JSON = new ObjectMapper();
	static final String SCREEN_FILE = "stubs/screen.xml";
	static final String ELEMENT_KEY = "element-6066-11e4-a52e-4f735466cecf";

	final Map<String, Device> devices = new ConcurrentHashMap<>();
	final Map<String, Chrome> chromes = new ConcurrentHashMap<>();
	final HttpClient http = HttpClient.newHttpClient();
	final String blankPng;
	HttpServer server;

	/** One session's screen, its elements and its context. */
	static class Device {
		final Document screen;
		final Map<String, Element> elements = new ConcurrentHashMap<>();
		String context = "NATIVE_APP";

		Device() throws Exception {
			screen = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(SCREEN_FILE));
		}
	}

	/** A Chrome session passed through to a chromedriver of its own. */
	record Chrome(Process process, String url) {
	}

	static class WebDriverError extends RuntimeException {
		final int status;
		final String error;

		WebDriverError(int status, String error, String message) {
			super(message);
			this.status = status;
			this.error = error;
		}
	}

	public static void main(String[] args) throws IOException {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 4723);
	}

	public static AppiumStub start(int port) throws IOException {
		AppiumStub stub = new AppiumStub();
		stub.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		stub.server.createContext("/", stub::handle);
		stub.server.start();
		return stub;
	}

	public void stop() {
		chromes.values().forEach(chrome -> chrome.process().destroy());
		server.stop(0);
	}

	AppiumStub() throws IOException {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB), "png", png);
		blankPng = Base64.getEncoder().encodeToString(png.toByteArray());
	}

	void handle(HttpExchange exchange) throws IOException {
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String[] path = exchange.getRequestURI().getPath().replaceFirst("^/wd/hub", "").split("/");
		String method = exchange.getRequestMethod();
		try {
			boolean chrome = path.length > 2 && chromes.containsKey(path[2]);
			if (chrome && !(path.length > 3 && path[3].startsWith("context"))) {
				forward(exchange, chromes.get(path[2]), method, body, path.length == 3 && method.equals("DELETE"));
				return;
			}
			JsonNode request = body.isBlank() ? JSON.createObjectNode() : JSON.readTree(body);
			Object value = chrome ? (path[3].equals("contexts") ? new String[] { "NATIVE_APP", "CHROMIUM" } : "CHROMIUM")
					: path.length == 2 && method.equals("POST") ? newSession(request) : session(path, method, request);
			send(exchange, 200, JSON.createObjectNode().set("value", JSON.valueToTree(value)));
		} catch (WebDriverError e) {
			send(exchange, e.status, JSON.createObjectNode().set("value", JSON.createObjectNode().put("error", e.error)
					.put("message", e.getMessage()).put("stacktrace", "")));
		} catch (Exception e) {
			e.printStackTrace();
			send(exchange, 500, JSON.createObjectNode().set("value", JSON.createObjectNode()
					.put("error", "unknown error").put("message", String.valueOf(e)).put("stacktrace", "")));
		}
	}

	Object newSession(JsonNode request) throws Exception {
		JsonNode capabilities = JSON.createObjectNode();
		for (JsonNode match : List.of(request.path("capabilities").path("alwaysMatch"), request.path("capabilities").path("firstMatch").path(0))) {
			if (match.isObject()) {
				((ObjectNode) capabilities).setAll((ObjectNode) match);
			}
		}
		String sessionId;
		if (capabilities.path("browserName").asText().equalsIgnoreCase("chrome")) {
			int port;
			try (ServerSocket socket = new ServerSocket(0)) {
				port = socket.getLocalPort();
			}
			Process process = new ProcessBuilder(AutomationProperties.CHROMEDRIVER_PATH, "--port=" + port)
					.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
			Chrome chrome = new Chrome(process, "http://127.0.0.1:" + port);
			ObjectNode chromeRequest = JSON.createObjectNode();
			// The chromedriver gets these options, always headless. The requested
			// goog:chromeOptions are dropped, unlike Appium, which passes them on to chromedriver.
			ObjectNode options = chromeRequest.putObject("capabilities").putObject("alwaysMatch").put("browserName", "chrome")
					.putObject("goog:chromeOptions").put("binary", AutomationProperties.CHROME_BINARY);
			options.putArray("args").add("--headless=new").add("--no-sandbox").add("--disable-gpu").add("--no-first-run")
					.add("--disable-background-networking").add("--disable-component-update").add("--disable-sync");
			JsonNode created = null;
			for (int i = 0; i < 50 && created == null; i++) {
				try {
					created = JSON.readTree(http.send(HttpRequest.newBuilder(URI.create(chrome.url() + "/session"))
							.POST(HttpRequest.BodyPublishers.ofString(chromeRequest.toString())).build(),
							HttpResponse.BodyHandlers.ofString()).body());
				} catch (IOException notYetListening) {
					Thread.sleep(100);
				}
			}
			sessionId = created.path("value").path("sessionId").asText();
			chromes.put(sessionId, chrome);
			capabilities = created.path("value").path("capabilities");
		} else {
			sessionId = UUID.randomUUID().toString();
			devices.put(sessionId, new Device());
		}
		ObjectNode answered = ((ObjectNode) capabilities.deepCopy()).put("platformName", "android");
		return Map.of("sessionId", sessionId, "capabilities", answered);
	}

	Object session(String[] path, String method, JsonNode request) throws Exception {
		Device device = path.length > 2 ? devices.get(path[2]) : null;
		if (device == null) {
			throw new WebDriverError(404, "invalid session id", "No session " + (path.length > 2 ? path[2] : ""));
		}
		String command = path.length > 3 ? path[3] : "";
		switch (command) {
		case "":
			devices.remove(path[2]);
			return null;
		case "element":
		case "elements":
			if (path.length > 5) {
				return element(find(device, path[4]), path, request);
			}
			NodeList found = find(device, request.path("using").asText(), request.path("value").asText());
			ArrayNode elements = JSON.createArrayNode();
			for (int i = 0; i < found.getLength(); i++) {
				String id = UUID.randomUUID().toString();
				device.elements.put(id, (Element) found.item(i));
				elements.add(JSON.createObjectNode().put(ELEMENT_KEY, id));
			}
			if (command.equals("element")) {
				if (elements.isEmpty()) {
					throw new WebDriverError(404, "no such element", "No element " + request);
				}
				return elements.get(0);
			}
			return elements;
		case "source":
			StringWriter source = new StringWriter();
			TransformerFactory.newInstance().newTransformer().transform(new DOMSource(device.screen), new StreamResult(source));
			return source.toString();
		case "screenshot":
			// A blank 1x1 PNG, where Appium returns a capture of the device screen.
			return blankPng;
		case "contexts":
			// A fixed list whatever the app, where Appium lists only the contexts that are
			// actually available.
			return new String[] { "NATIVE_APP", "FLUTTER", "CHROMIUM" };
		case "context":
			if (method.equals("POST")) {
				// Any name is taken, unlike Appium, which answers an unknown context with an
				// error.
				device.context = request.path("name").asText();
				return null;
			}
			return device.context;
		case "actions":
			if (method.equals("POST")) {
				perform(device, request);
			}
			return null;
		case "execute":
			String script = request.path("script").asText();
			// Only flutter:waitFor is checked, and it fails at once instead of waiting out a
			// timeout. Other scripts, mobile: commands included, do nothing and return null,
			// unlike Appium, which runs them.
			if (script.equals("flutter:waitFor")) {
				Element element = find(device, request.path("args").get(0).path(ELEMENT_KEY).asText());
				if (element.getAttribute("displayed").equals("false")) {
					throw new WebDriverError(500, "timeout", "Flutter element not shown");
				}
			}
			return null;
		default:
			// Unknown commands succeed with a null value, where a WebDriver server answers with
			// unknown command.
			return null;
		}
	}

	Object element(Element element, String[] path, JsonNode request) {
		String command = path[5];
		switch (command) {
		case "displayed":
		case "enabled":
			return !element.getAttribute(command).equals("false");
		case "text":
			return element.getAttribute("text");
		case "attribute":
			return element.getAttribute(path[6]);
		case "click":
			// A click only counts up a clicks attribute; nothing on the screen changes, as it
			// would on a device.
			element.setAttribute("clicks", String.valueOf(clicks(element, "clicks") + 1));
			return null;
		case "clear":
			element.setAttribute("text", "");
			return null;
		case "value":
			element.setAttribute("text", element.getAttribute("text") + request.path("text").asText());
			return null;
		default:
			throw new WebDriverError(404, "unknown command", "Element command " + command);
		}
	}

	/** A tap or a long press at the pointer's place clicks the element there. */
	void perform(Device device, JsonNode request) throws Exception {
		for (JsonNode source : request.path("actions")) {
			int x = 0;
			int y = 0;
			long pause = 0;
			for (JsonNode action : source.path("actions")) {
				// Only the last pointerMove position and the summed pauses count, so a swipe acts
				// as a tap at its end point, unlike Appium, which performs the gesture.
				x = action.path("type").asText().equals("pointerMove") ? action.path("x").asInt() : x;
				y = action.path("type").asText().equals("pointerMove") ? action.path("y").asInt() : y;
				pause += action.path("type").asText().equals("pause") ? action.path("duration").asLong() : 0;
			}
			Element hit = null;
			NodeList all = device.screen.getElementsByTagName("*");
			for (int i = 0; i < all.getLength(); i++) {
				Matcher bounds = Pattern.compile("\\[(\\d+),(\\d+)\\]\\[(\\d+),(\\d+)\\]")
						.matcher(((Element) all.item(i)).getAttribute("bounds"));
				if (bounds.matches() && x >= Integer.parseInt(bounds.group(1)) && y >= Integer.parseInt(bounds.group(2))
						&& x <= Integer.parseInt(bounds.group(3)) && y <= Integer.parseInt(bounds.group(4))) {
					hit = (Element) all.item(i);
				}
			}
			if (hit != null) {
				String kind = pause >= 500 ? "long-clicks" : "clicks";
				hit.setAttribute(kind, String.valueOf(clicks(hit, kind) + 1));
			}
		}
	}

	static int clicks(Element element, String kind) {
		return element.getAttribute(kind).isEmpty() ? 0 : Integer.parseInt(element.getAttribute(kind));
	}

	/** An element found before, or a Flutter finder: base64 JSON such as {"finderType":"ByValueKey",...}. */
	Element find(Device device, String id) throws Exception {
		Element element = device.elements.get(id);
		if (element != null) {
			return element;
		}
		JsonNode finder;
		try {
			finder = JSON.readTree(Base64.getDecoder().decode(id));
		} catch (IllegalArgumentException | IOException e) {
			throw new WebDriverError(404, "no such element", "Unknown element " + id);
		}
		String type = finder.path("finderType").asText();
		String attribute = switch (type) {
		case "ByValueKey" -> "resource-id";
		case "ByText" -> "text";
		case "ByType" -> "class";
		default -> "content-desc";
		};
		String value = type.equals("ByValueKey") ? finder.path("keyValueString").asText()
				: finder.path(type.equals("ByText") ? "text" : type.equals("ByType") ? "type" : type.equals("ByToolTip") ? "text" : "label").asText();
		NodeList found = find(device, "xpath", "//*[@" + attribute + "=\"" + value + "\"]");
		if (found.getLength() == 0) {
			throw new WebDriverError(404, "no such element", "No Flutter element " + finder);
		}
		return (Element) found.item(0);
	}

	NodeList find(Device device, String using, String value) throws Exception {
		String xpath = switch (using) {
		case "xpath" -> value;
		case "id" -> "//*[@resource-id=\"" + value + "\"]";
		case "accessibility id" -> "//*[@content-desc=\"" + value + "\"]";
		case "class name" -> "//" + value;
		case "name" -> "//*[@name=\"" + value + "\"]";
		case "-android uiautomator" -> {
			Matcher text = Pattern.compile("text\\(\"(.*?)\"\\)").matcher(value);
			if (!text.find()) {
				// Only the first text("...") part of a UiSelector is used, and other parts are
				// ignored. A selector without one is rejected, where UiAutomator2 evaluates the
				// whole selector.
				throw new WebDriverError(400, "invalid selector", "Only text(\"...\") selectors: " + value);
			}
			yield "//*[@text=\"" + text.group(1) + "\"]";
		}
		default -> throw new WebDriverError(400, "invalid selector", "Locator strategy " + using);
		};
		return (NodeList) XPathFactory.newInstance().newXPath().evaluate(xpath, device.screen, XPathConstants.NODESET);
	}

	void forward(HttpExchange exchange, Chrome chrome, String method, String body, boolean last) throws Exception {
		HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(chrome.url() + exchange.getRequestURI().getPath()))
				.header("Content-Type", "application/json")
				.method(method, body.isEmpty() ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body));
		HttpResponse<String> response = http.send(request.build(), HttpResponse.BodyHandlers.ofString());
		if (last) {
			chromes.remove(exchange.getRequestURI().getPath().split("/")[2]);
			chrome.process().destroy();
		}
		send(exchange, response.statusCode(), JSON.readTree(response.body()));
	}

	static void send(HttpExchange exchange, int status, JsonNode body) throws IOException {
		byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
