/*
 * Part of the ERP stand-in (see ErpStub): the web pages of the desk, the sales app
 * and the DA app, plain HTML with just the elements the engine's page objects look
 * up, their values taken from the stand-in's documents.
 */
package stubs;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

class Pages {

	static final String SCRIPT = "<script>function post(url, body) { return fetch(url, {method: 'POST', "
			+ "headers: {'Content-Type': 'application/x-www-form-urlencoded'}, body: new URLSearchParams(body)}); }"
			+ "function show(id) { document.getElementById(id).style.display = 'block'; }"
			+ "function hide(element) { element.style.display = 'none'; element.classList.remove('show'); }</script>"
			+ "<style>paper-button { display: inline-block; padding: 4px; border: 1px solid; }</style>";

	/** The page at the path; a form posted to it is handled first, answered by a redirect (null) when it succeeds. */
	static String page(ErpStub stub, HttpExchange exchange, String path, Map<String, String> params) {
		boolean posted = exchange.getRequestMethod().equals("POST");
		String error = "";
		if (posted && (path.equals("/sales") || path.equals("/da"))) {
			if (params.get("otp").equals(stub.otps.get(params.get("mobile")))) {
				stub.otps.remove(params.get("mobile"));
				String appSid = UUID.randomUUID().toString();
				stub.appSessions.put(appSid, params.get("mobile"));
				exchange.getResponseHeaders().add("Set-Cookie", "app_sid=" + appSid + "; Path=/");
				return redirect(exchange, path);
			}
			error = "Invalid OTP";
		} else if (posted && path.equals("/login")) {
			try {
				stub.login(exchange, params);
				return redirect(exchange, "/app");
			} catch (ErpStub.FrappeError e) {
				error = "Invalid Login";
			}
		} else if (posted && stub.user(exchange) != null) {
			String[] parts = path.split("/");
			stub.applyWorkflow(stub.get(doctype(stub, parts[2]), parts[3]), params.get("action"));
			return redirect(exchange, path);
		}
		String body;
		if (path.equals("/sales")) {
			body = appLogin(stub, exchange, path, "Get OTP", "Verify &amp; Continue",
					"<input inputmode='numeric' name='mobile' id='mobile'>", "<input data-testid='elem-0' name='otp'>",
					"button", "");
		} else if (path.equals("/da")) {
			body = appLogin(stub, exchange, path, "Generate OTP", "Verify", "<input name='mobile' id='mobile'>",
					"<input name='otp'>", "paper-button",
					"<div id='new-version-popup'><p>A new version is available</p>"
							+ "<paper-button onclick='hide(this.parentNode)'>Close</paper-button></div>");
		} else if (!path.startsWith("/app") || stub.user(exchange) == null) {
			body = "<div class='download-app'>Get the app <button class='close' onclick='hide(this.parentNode)'>x</button></div>"
					+ "<form method='post' action='/login'><input id='login_email' name='usr'>"
					+ "<input id='login_password' name='pwd' type='password'><button type='submit'>Login</button></form>";
		} else {
			body = navbar(stub, exchange) + desk(stub, path.split("/"), params);
		}
		return "<html><head><title>ERP</title>" + SCRIPT + "</head><body>" + body + "<p id='error'>" + error
				+ "</p></body></html>";
	}

	static String redirect(HttpExchange exchange, String location) {
		exchange.getResponseHeaders().set("Location", location);
		return null;
	}

	/** An OTP login of the sales or DA app; once logged in, its home page. */
	static String appLogin(ErpStub stub, HttpExchange exchange, String path, String getOtp, String verify,
			String mobileInput, String otpInput, String buttonTag, String homePopup) {
		String mobile = stub.appSessions.get(ErpStub.cookie(exchange, "app_sid"));
		if (mobile != null) {
			return "<h1 class='title-text'>Welcome</h1><span id='app-user'>" + mobile + "</span>" + homePopup;
		}
		return "<form method='post' action='" + path + "'><label>Mobile Number</label>" + mobileInput + "<" + buttonTag
				+ " type='button' onclick=\"post('/api/method/cas.api.send_otp', {mobile_no: mobile.value}).then(() => show('otp-area'))\">"
				+ getOtp + "</" + buttonTag + "><div id='otp-area' style='display:none'>" + otpInput + "<" + buttonTag
				+ " type='button' onclick='this.closest(\"form\").submit()'>" + verify + "</" + buttonTag + "></div></form>";
	}

	static String navbar(ErpStub stub, HttpExchange exchange) {
		StringBuilder html = new StringBuilder("<div class='navbar'><input id='navbar-search' oninput=\"for (const li of "
				+ "document.querySelectorAll('#search-results li')) li.style.display = this.value && li.textContent"
				+ ".toLowerCase().includes(this.value.toLowerCase()) ? 'block' : 'none'\"><span id='desk-user'>"
				+ stub.data.path("users").path(stub.user(exchange)).path("full_name").asText()
				+ "</span><ul role='listbox' id='search-results'>");
		synchronized (stub) {
			for (Map.Entry<String, Map<String, ObjectNode>> table : stub.docs.entrySet()) {
				if (!table.getValue().isEmpty() && !table.getValue().values().iterator().next().has("parent")) {
					html.append("<li style='display:none'><a href='/app/").append(slug(table.getKey())).append("'>")
							.append(table.getKey()).append(" List</a></li>");
				}
			}
			for (String dashboard : stub.table("Dashboard").keySet()) {
				html.append("<li style='display:none'><a href='/app/dashboard-view/").append(dashboard).append("'>")
						.append(dashboard).append(" Dashboard</a></li>");
			}
		}
		return html.append("</ul></div>").toString();
	}

	/** /app, /app/{doctype}, /app/{doctype}/{name} and /app/dashboard-view/{name}. */
	static String desk(ErpStub stub, String[] path, Map<String, String> params) {
		if (path.length < 3) {
			return "<h1 class='title-text'>Home</h1>";
		}
		String doctype = doctype(stub, path[2]);
		synchronized (stub) {
			if (doctype == null) {
				return "<h1 class='title-text'>Page " + path[2] + " not found</h1>";
			}
			if (path.length > 3) {
				ObjectNode doc = stub.table(doctype).get(path[3]);
				return doc == null ? "<h1 class='title-text'>" + doctype + " " + path[3] + " not found</h1>"
						: doctype.equals("Dashboard") ? "<h1 class='title-text'>" + path[3] + " Dashboard</h1>" + fields(doc)
								: form(stub, doc);
			}
			return list(stub, doctype, params);
		}
	}

	static synchronized String doctype(ErpStub stub, String slug) {
		String doctype = slug.equals("dashboard-view") ? "Dashboard" : null;
		for (String known : stub.docs.keySet()) {
			doctype = slug(known).equals(slug) ? known : doctype;
		}
		return doctype;
	}

	static String list(ErpStub stub, String doctype, Map<String, String> filters) {
		StringBuilder rows = new StringBuilder();
		List<String> fields = new ArrayList<>();
		for (ObjectNode doc : stub.table(doctype).values()) {
			doc.fieldNames().forEachRemaining(field -> {
				if (!fields.contains(field)) {
					fields.add(field);
				}
			});
			if (filters.entrySet().stream().allMatch(f -> doc.path(f.getKey()).asText().equals(f.getValue()))) {
				rows.append("<div class='list-row-container'><a class='list-row' href='/app/").append(slug(doctype))
						.append("/").append(doc.get("name").asText()).append("'>").append(doc.get("name").asText())
						.append("</a> <span class='list-status'>").append(doc.path("status").asText()).append("</span></div>");
			}
		}
		StringBuilder options = new StringBuilder();
		fields.forEach(field -> options.append("<option value='").append(field).append("'>").append(label(field)).append("</option>"));
		return "<h1 class='title-text'>" + doctype + "</h1>"
				+ "<input data-fieldname='name' placeholder='ID' oninput=\"for (const row of document.querySelectorAll"
				+ "('.list-row-container')) row.style.display = row.textContent.includes(this.value) ? 'block' : 'none'\">"
				+ "<button class='filter-button' onclick=\"show('filter-area')\">Filter</button>"
				+ "<div id='filter-area' style='display:none'><select class='filter-field'>" + options
				+ "</select><input class='filter-value'><button onclick=\"const url = new window.URL(location.href); url.searchParams"
				+ ".set(document.querySelector('.filter-field').value, document.querySelector('.filter-value').value); "
				+ "history.replaceState(null, '', url); location.reload()\">Apply Filters</button></div><div class='result'>" + rows + "</div>";
	}

	static String form(ErpStub stub, ObjectNode doc) {
		StringBuilder actions = new StringBuilder();
		for (JsonNode transition : stub.data.path("workflows").path(doc.get("doctype").asText())) {
			if (transition.get(0).asText().equals(doc.path("workflow_state").asText())) {
				actions.append("<a class='dropdown-item' href='#' onclick='this.closest(\"form\").action.value = this.textContent; "
						+ "this.closest(\"form\").submit()'>").append(transition.get(1).asText()).append("</a>");
			}
		}
		return "<h1 class='title-text'>" + doc.get("name").asText() + "</h1>" + fields(doc)
				+ "<div class='dropdown'><button onclick=\"show('actions-menu')\">Actions</button>"
				+ "<form method='post' class='dropdown-menu' id='actions-menu' style='display:none'><input type='hidden' name='action'>"
				+ actions + "</form></div>"
				+ "<div class='modal show' id='warning-popup'><p>Please review this document before acting on it</p>"
				+ "<button class='btn-modal-close' onclick='hide(this.parentNode)'>Close</button></div>";
	}

	static String fields(ObjectNode doc) {
		StringBuilder html = new StringBuilder();
		for (Iterator<Map.Entry<String, JsonNode>> it = doc.fields(); it.hasNext();) {
			Map.Entry<String, JsonNode> field = it.next();
			html.append("<div><label>").append(label(field.getKey())).append("</label> <span data-fieldname='")
					.append(field.getKey()).append("'>").append(field.getValue().asText()).append("</span></div>");
		}
		return html.toString();
	}

	static String slug(String doctype) {
		return doctype.toLowerCase().replace(' ', '-');
	}

	/**
	 * This stub builds a label from the field name, so "grand_total" gives "Grand Total" and empty
	 * parts from doubled underscores are dropped. Frappe instead takes each label from the field's
	 * definition in its DocType.
	 */
	static String label(String field) {
		StringBuilder label = new StringBuilder();
		for (String word : field.split("_")) {
			if (word.isEmpty()) {
				continue;
			}
			label.append(label.length() > 0 ? " " : "").append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
		}
		return label.toString();
	}
}
