/*
 * Stand-in for the ERPNext (Frappe) server with its withrun app, the CAS OTP
 * service and the web apps (desk, sales app, DA app), which can't be had here.
 * A plain HTTP server keeping documents in memory, seeded from stubs/erp-data.json
 * and by its own API; an inserted Item gets the Item Default row that erp-data.json
 * holds, as ERPNext adds the company's defaults. It answers the Frappe calls the
 * engine makes, records each withrun method call as a "Withrun Call" document,
 * makes amend_invoice's amendment, builds get_catalog_v2 from its Item and Item
 * Price documents, issues and checks OTPs per mobile number, and serves pages
 * with just the elements the engine's page objects look up.
 * Start it alone with: java ... ErpStub [port]   (default 18080)
 */
package stubs;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class ErpStub {

	static final ObjectMapper JSON = new ObjectMapper();
	static final String DATA_FILE = "stubs/erp-data.json";

	final JsonNode data;
	final Map<String, Map<String, ObjectNode>> docs = new LinkedHashMap<>();
	final Map<String, String> sessions = new ConcurrentHashMap<>();
	final Map<String, String> otps = new ConcurrentHashMap<>();
	final Map<String, String> appSessions = new ConcurrentHashMap<>();
	final SecureRandom random = new SecureRandom();
	int counter;
	HttpServer server;

	static class FrappeError extends RuntimeException {
		final int status;
		final String excType;

		FrappeError(int status, String excType, String message) {
			super(message);
			this.status = status;
			this.excType = excType;
		}
	}

	public static void main(String[] args) throws IOException {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
	}

	public static ErpStub start(int port) throws IOException {
		ErpStub stub = new ErpStub();
		stub.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		stub.server.createContext("/", stub::handle);
		stub.server.start();
		return stub;
	}

	public void stop() {
		server.stop(0);
	}

	ErpStub() throws IOException {
		data = JSON.readTree(new File(DATA_FILE));
		for (JsonNode doc : data.get("docs")) {
			insert((ObjectNode) doc.deepCopy());
		}
	}

	// ===================== documents =====================

	public synchronized Map<String, ObjectNode> table(String doctype) {
		return docs.computeIfAbsent(doctype, d -> new LinkedHashMap<>());
	}

	synchronized ObjectNode insert(ObjectNode doc) {
		String doctype = doc.path("doctype").asText();
		if (doc.path("name").asText().isEmpty()) {
			doc.put("name", autoname(doctype, doc));
		}
		if (table(doctype).containsKey(doc.get("name").asText())) {
			throw new FrappeError(409, "DuplicateEntryError", doctype + " " + doc.get("name").asText() + " already exists");
		}
		if (!doc.has("docstatus")) {
			doc.put("docstatus", 0);
		}
		data.path("defaults").path(doctype).fields().forEachRemaining(field -> {
			if (!doc.has(field.getKey())) {
				doc.set(field.getKey(), field.getValue().deepCopy());
			}
		});
		JsonNode workflow = data.path("workflows").path(doctype);
		if (workflow.size() > 0 && !doc.hasNonNull("workflow_state")) {
			doc.put("workflow_state", workflow.get(0).get(0).asText());
		}
		store(doc);
		return assemble(doc);
	}

	/** Keeps the document, its child-table rows as documents with their parent. */
	synchronized void store(ObjectNode doc) {
		String doctype = doc.get("doctype").asText();
		String name = doc.get("name").asText();
		Iterator<Map.Entry<String, JsonNode>> fields = doc.fields();
		List<String> childFields = new ArrayList<>();
		while (fields.hasNext()) {
			Map.Entry<String, JsonNode> field = fields.next();
			if (field.getValue().isArray() && field.getValue().size() > 0 && field.getValue().get(0).has("doctype")) {
				childFields.add(field.getKey());
			}
		}
		for (String field : childFields) {
			for (Map<String, ObjectNode> rows : docs.values()) {
				rows.values().removeIf(row -> name.equals(row.path("parent").asText())
						&& doctype.equals(row.path("parenttype").asText()) && field.equals(row.path("parentfield").asText()));
			}
			for (JsonNode row : doc.remove(field)) {
				ObjectNode child = (ObjectNode) row;
				child.put("parent", name).put("parenttype", doctype).put("parentfield", field);
				if (child.path("name").asText().isEmpty()) {
					child.put("name", autoname("hash", child));
				}
				table(child.get("doctype").asText()).put(child.get("name").asText(), child);
			}
		}
		table(doctype).remove(name);
		table(doctype).put(name, doc);
	}

	/** The document as Frappe returns it: with its child tables. */
	synchronized ObjectNode assemble(ObjectNode doc) {
		ObjectNode full = doc.deepCopy();
		for (Map<String, ObjectNode> rows : docs.values()) {
			for (ObjectNode row : rows.values()) {
				if (doc.get("name").asText().equals(row.path("parent").asText())
						&& doc.get("doctype").asText().equals(row.path("parenttype").asText())) {
					String field = row.get("parentfield").asText();
					if (!full.has(field)) {
						full.putArray(field);
					}
					((ArrayNode) full.get(field)).add(row.deepCopy());
				}
			}
		}
		return full;
	}

	String autoname(String doctype, JsonNode doc) {
		String rule = data.path("autoname").path(doctype).asText();
		if (rule.startsWith("field:")) {
			return doc.path(rule.substring(6)).asText();
		}
		if (rule.startsWith("format:")) {
			String name = rule.substring(7);
			for (Iterator<String> it = doc.fieldNames(); it.hasNext();) {
				String field = it.next();
				name = name.replace("{" + field + "}", doc.get(field).asText());
			}
			return name;
		}
		if (doctype.equals("hash")) {
			return UUID.randomUUID().toString().replace("-", "").substring(0, 10);
		}
		StringBuilder prefix = new StringBuilder();
		for (String word : doctype.split(" ")) {
			prefix.append(word.charAt(0));
		}
		return String.format("%s-%05d", prefix.toString().toUpperCase(), ++counter);
	}

	public synchronized ObjectNode get(String doctype, String name) {
		ObjectNode doc = table(doctype).get(name);
		if (doc == null) {
			throw new FrappeError(404, "DoesNotExistError", doctype + " " + name + " not found");
		}
		return doc;
	}

	/** The newest document that matches every filter, or null. */
	public synchronized ObjectNode find(String doctype, JsonNode filters) {
		ObjectNode found = null;
		for (ObjectNode doc : table(doctype).values()) {
			boolean matches = true;
			for (Iterator<Map.Entry<String, JsonNode>> it = filters.fields(); it.hasNext();) {
				Map.Entry<String, JsonNode> filter = it.next();
				// Each filter is a plain text comparison of the field with the value; the operator
				// forms that Frappe filters accept, such as a list of operator and value, are not
				// read in this stub.
				matches &= doc.path(filter.getKey()).asText().equals(filter.getValue().asText());
			}
			if (matches) {
				found = doc;
			}
		}
		return found;
	}

	synchronized ObjectNode applyWorkflow(ObjectNode doc, String action) {
		String state = doc.path("workflow_state").asText();
		for (JsonNode transition : data.path("workflows").path(doc.get("doctype").asText())) {
			if (transition.get(0).asText().equals(state) && transition.get(1).asText().equals(action)) {
				doc.put("workflow_state", transition.get(2).asText());
				store(doc);
				JsonNode creates = data.path("creates").path(doc.get("doctype").asText());
				if (creates.has("doctype") && transition.get(2).asText().equals(creates.get("state").asText())) {
					ObjectNode made = assemble(doc);
					made.remove(List.of("name", "docstatus", "workflow_state"));
					made.forEach(field -> field.forEach(row -> {
						if (row.isObject()) {
							((ObjectNode) row).remove(List.of("name", "parent", "parenttype", "parentfield"));
						}
					}));
					made.put("doctype", creates.get("doctype").asText()).put("name", doc.path(creates.get("name_field").asText()).asText());
					insert(made);
				}
				return assemble(doc);
			}
		}
		throw new FrappeError(417, "WorkflowTransitionError", "Not a valid Workflow Action: " + action + " from " + state);
	}

	// ===================== HTTP =====================

	void handle(HttpExchange exchange) throws IOException {
		try {
			Map<String, String> params = params(exchange);
			String path = URLDecoder.decode(exchange.getRequestURI().getRawPath(), StandardCharsets.UTF_8);
			if (path.startsWith("/api/") || path.equals("/get-locality-details")) {
				send(exchange, 200, "application/json", JSON.writeValueAsString(api(exchange, path, params)));
			} else {
				String page = Pages.page(this, exchange, path, params);
				send(exchange, page == null ? 303 : 200, "text/html", page == null ? "" : page);
			}
		} catch (FrappeError e) {
			ObjectNode error = JSON.createObjectNode().put("exc_type", e.excType).put("message", e.getMessage());
			send(exchange, e.status, "application/json", error.toString());
		} catch (Exception e) {
			e.printStackTrace();
			// In this stub any exception other than FrappeError comes back as a 417
			// ValidationError. Frappe answers an unexpected server exception with status 500.
			ObjectNode error = JSON.createObjectNode().put("exc_type", "ValidationError").put("message", String.valueOf(e));
			send(exchange, 417, "application/json", error.toString());
		}
	}

	JsonNode api(HttpExchange exchange, String path, Map<String, String> params) throws IOException {
		String method = path.startsWith("/api/method/") ? path.substring(12) : "";
		switch (method) {
		case "login":
			return login(exchange, params);
		case "cas.api.send_otp":
		case "cas.api.get_otp":
			String otp = otps.computeIfAbsent(params.get("mobile_no"), m -> String.format("%06d", random.nextInt(1000000)));
			return message(JSON.createObjectNode().put("mobile_no", params.get("mobile_no")).put("otp", otp));
		default:
		}
		String user = user(exchange);
		if (user == null) {
			throw new FrappeError(403, "PermissionError", "Not permitted: login first");
		}
		if (path.startsWith("/api/resource/") && exchange.getRequestMethod().equals("DELETE")) {
			// The stub removes the named document whatever its docstatus, and its child rows stay
			// in their tables. Frappe refuses to delete a submitted document and deletes child
			// rows together with their parent.
			String[] parts = path.substring(14).split("/", 2);
			get(parts[0], parts[1]);
			synchronized (this) {
				table(parts[0]).remove(parts[1]);
			}
			return message("ok");
		}
		if (path.equals("/get-locality-details")) {
			ObjectNode result = JSON.createObjectNode();
			ArrayNode brands = result.putObject("data").putArray("disable_brand");
			synchronized (this) {
				table("Disable Brand").values().forEach(brands::add);
			}
			return result;
		}
		switch (method) {
		case "frappe.client.get":
			String doctype = params.get("doctype");
			ObjectNode doc = params.containsKey("name") ? get(doctype, params.get("name")) : find(doctype, JSON.readTree(params.get("filters")));
			if (doc == null || params.containsKey("parent") && !params.get("parent").equals(doc.path("parenttype").asText())) {
				throw new FrappeError(404, "DoesNotExistError", doctype + " " + params.get("filters") + " not found");
			}
			return message(assemble(doc));
		case "frappe.client.get_value":
			String filters = params.get("filters");
			ObjectNode found = filters.startsWith("{") ? find(params.get("doctype"), JSON.readTree(filters)) : table(params.get("doctype")).get(filters);
			ObjectNode values = JSON.createObjectNode();
			if (found == null) {
				return values;
			}
			values.set(params.get("fieldname"), found.get(params.get("fieldname")));
			return message(values);
		case "frappe.client.set_value":
			ObjectNode target = get(params.get("doctype"), params.get("name"));
			synchronized (this) {
				// The value is always stored as text, so a number sent this way reads back as a
				// string. Frappe converts a set value to the type of its field.
				target.put(params.get("fieldname"), params.get("value"));
				store(target);
			}
			return message(assemble(target.has("parent") ? get(target.get("parenttype").asText(), target.get("parent").asText()) : target));
		case "frappe.client.cancel":
			ObjectNode cancelled = get(params.get("doctype"), params.get("name"));
			if (cancelled.path("docstatus").asInt() != 1) {
				throw new FrappeError(417, "ValidationError", "Cannot cancel a document that is not submitted");
			}
			synchronized (this) {
				cancelled.put("docstatus", 2).put("status", "Cancelled");
				store(cancelled);
			}
			return message(assemble(cancelled));
		case "frappe.desk.form.save.savedocs":
			return saveDocs((ObjectNode) JSON.readTree(params.get("doc")), params.get("action"));
		case "frappe.model.workflow.apply_workflow":
			JsonNode sent = JSON.readTree(params.get("doc"));
			return message(applyWorkflow(get(sent.get("doctype").asText(), sent.get("name").asText()), params.get("action")));
		case "withrun_erpnext.shopping_cart.product.get_catalog_v2":
			return message(catalog(params.get("territory")));
		default:
		}
		if (method.endsWith(".amend_invoice")) {
			amendInvoice((ObjectNode) JSON.readTree(params.get("new_invoice")));
		}
		if (method.startsWith("withrun_erpnext.") || method.equals("runserverobj")) {
			ObjectNode call = JSON.createObjectNode().put("doctype", "Withrun Call")
					.put("method", method.substring(method.lastIndexOf('.') + 1)).put("user", user);
			params.forEach((key, value) -> call.put(key.equals("method") ? "server_method" : key, value));
			return message(insert(call));
		}
		throw new FrappeError(404, "DoesNotExistError", "No method " + method);
	}

	JsonNode saveDocs(ObjectNode doc, String action) {
		ObjectNode saved;
		synchronized (this) {
			ObjectNode old = table(doc.path("doctype").asText()).get(doc.path("name").asText());
			if (old == null) {
				saved = insert(doc);
				saved = table(doc.get("doctype").asText()).get(saved.get("name").asText());
			} else {
				// The stub merges the sent fields over the stored document without any of the
				// validation or modified-timestamp check that Frappe runs on save. A Submit only
				// sets docstatus to 1, whatever the document held before.
				old.setAll(doc);
				store(old);
				saved = old;
			}
			if (action.equals("Submit")) {
				saved.put("docstatus", 1);
			}
		}
		ObjectNode result = JSON.createObjectNode();
		result.putArray("docs").add(assemble(saved));
		return result;
	}

	/** Cancels the invoice that new_invoice names; inserts its return, its partial and the new invoice. */
	synchronized void amendInvoice(ObjectNode newInvoice) {
		String name = newInvoice.path("name").asText();
		get("Sales Invoice", name).put("status", "Cancelled");
		double total = 0;
		for (JsonNode item : newInvoice.path("items")) {
			total += item.path("qty").asDouble() * item.path("rate").asDouble();
		}
		insert(JSON.createObjectNode().put("doctype", "Sales Invoice").put("name", name + "-RET").put("is_return", 1)
				.put("return_against", name).put("docstatus", 1).put("status", "Return"));
		insert(JSON.createObjectNode().put("doctype", "Sales Invoice").put("name", name + "-P").put("updated_against", name)
				.put("shipping_status", "Partially Rejected").put("docstatus", 1));
		insert(newInvoice.put("doctype", "Sales Invoice").put("name", name + "-1").put("updated_against", name)
				.put("shipping_status", "Out On Road").put("rounded_total", total).put("docstatus", 1));
	}

	/** The items priced in the territory's price list, and their prices by UOM. */
	synchronized ObjectNode catalog(String territory) {
		String priceList = get("Territory", territory).path("price_list").asText();
		ObjectNode catalog = JSON.createObjectNode();
		ObjectNode itemMasterMap = catalog.putObject("item_master_map");
		ObjectNode prices = catalog.putObject("price_master").putObject(priceList);
		for (ObjectNode price : table("Item Price").values()) {
			String itemCode = price.path("item_code").asText();
			ObjectNode item = table("Item").get(itemCode);
			if (!price.path("price_list").asText().equals(priceList) || item == null) {
				continue;
			}
			itemMasterMap.set(itemCode, item);
			ObjectNode uom = JSON.createObjectNode().put("uom", price.path("uom").asText());
			ObjectNode conversion = find("UOM Conversion Detail", uom.put("parent", itemCode));
			ObjectNode itemPrices = prices.has(itemCode) ? (ObjectNode) prices.get(itemCode) : prices.putObject(itemCode);
			itemPrices.putObject(price.path("uom").asText()).put("r", price.path("price_list_rate").asDouble())
					.put("cf", conversion == null ? 1.0 : conversion.path("conversion_factor").asDouble());
		}
		return catalog;
	}

	JsonNode login(HttpExchange exchange, Map<String, String> params) {
		JsonNode user = data.path("users").path(params.getOrDefault("usr", ""));
		if (user.isMissingNode() || !user.path("password").asText().equals(params.get("pwd"))) {
			throw new FrappeError(401, "AuthenticationError", "Invalid Login. Try again.");
		}
		String sid = UUID.randomUUID().toString().replace("-", "");
		sessions.put(sid, params.get("usr"));
		// The stub sets only the sid cookie, while a Frappe login also sets cookies such as
		// system_user, full_name and user_id.
		exchange.getResponseHeaders().add("Set-Cookie", "sid=" + sid + "; Path=/");
		return JSON.createObjectNode().put("message", "Logged In").put("home_page", "/app").put("full_name",
				user.path("full_name").asText());
	}

	String user(HttpExchange exchange) {
		return sessions.get(cookie(exchange, "sid"));
	}

	static String cookie(HttpExchange exchange, String name) {
		for (String header : exchange.getRequestHeaders().getOrDefault("Cookie", List.of())) {
			for (String cookie : header.split(";")) {
				String[] pair = cookie.trim().split("=", 2);
				if (pair[0].equals(name) && pair.length == 2) {
					return pair[1];
				}
			}
		}
		return "";
	}

	static ObjectNode message(Object value) {
		ObjectNode result = JSON.createObjectNode();
		result.set("message", JSON.valueToTree(value));
		return result;
	}

	static Map<String, String> params(HttpExchange exchange) throws IOException {
		Map<String, String> params = new LinkedHashMap<>();
		decode(exchange.getRequestURI().getRawQuery(), params);
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.contains("json") && !body.isBlank()) {
			JSON.readTree(body).fields().forEachRemaining(e -> params.put(e.getKey(),
					e.getValue().isTextual() ? e.getValue().asText() : e.getValue().toString()));
		} else {
			decode(body, params);
		}
		return params;
	}

	static void decode(String encoded, Map<String, String> params) {
		if (encoded == null || encoded.isEmpty()) {
			return;
		}
		for (String pair : encoded.split("&")) {
			String[] kv = pair.split("=", 2);
			params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
					kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
	}

	static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
