package org.zentenor.stubs;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the providers' servers (Videotron's usage pages and usage API, EBox's usage page):
 * a small HTTP server on 127.0.0.1 that builds the answers from a JSON data file, read again on
 * each request. Periods are calendar months counted from today; the current one runs up to today.
 */
public class ProviderServer {

	static final String UNAVAILABLE = "The details of your Internet service are temporarily unavailable. Please try again later.";
	static final String API_PATH = "/api/1.0/internet/usage/wired/";
	static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("MMMM d", Locale.ENGLISH);

	/** The data file's form. */
	static class Data {
		List<Account> accounts = new ArrayList<Account>();
	}

	static class Account {
		String number, provider, userKey;
		int capGB;
		List<Usage> daily = new ArrayList<Usage>();
	}

	static class Usage {
		double download, upload;
	}

	/** Row i is day i + 1 as {download, upload, total}, each rounded to 2 decimals; sums adds them up. */
	static class Period {
		LocalDate start, end;
		List<double[]> rows = new ArrayList<double[]>();
		double[] sums = new double[3];
	}

	private final int port;
	private final File dataFile;
	private HttpServer server;

	public ProviderServer(int port, File dataFile) {
		this.port = port;
		this.dataFile = dataFile;
	}

	public ProviderServer start() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		server.createContext("/", this::handle);
		server.start();
		return this;
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public String getBaseUrl() {
		return "http://127.0.0.1:" + getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** Answers 404 with an empty body to anything the app does not ask for. */
	private void handle(HttpExchange ex) throws IOException {
		try {
			String method = ex.getRequestMethod(), path = ex.getRequestURI().getPath();
			Map<String, String> query = form(ex.getRequestURI().getRawQuery());
			Data data;
			try (Reader reader = Files.newBufferedReader(dataFile.toPath(), StandardCharsets.UTF_8)) {
				data = new Gson().fromJson(reader, Data.class);
			}
			int code = 404;
			String type = "text/html", body = "";
			if (method.equals("GET") && path.equals("/client/residentiel/secur/CIUser.do")) {
				code = 200;
				body = videotronPage(find(data, "VIDEOTRON", query.get("vl"), false), 0);
			} else if (method.equals("POST") && path.equals("/client/residentiel/secur/CIUserSecurise.do")) {
				Map<String, String> fields = form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
				int back = List.of("1", "2", "3").indexOf(fields.get("billingPeriodString")) + 1;
				if (back > 0) {
					code = 200;
					body = videotronPage(find(data, "VIDEOTRON", fields.get("vl"), false), back);
				}
			} else if (method.equals("GET") && path.startsWith(API_PATH) && path.endsWith(".json")) {
				type = "application/json";
				Account account = find(data, "VIDEOTRON", path.substring(API_PATH.length(), path.length() - 5), true);
				if (account != null) {
					code = 200;
					body = usageJson(account);
				}
			} else if (method.equals("GET") && path.equals("/index.php") && "list".equals(query.get("actions"))) {
				Account account = find(data, "EBOX", query.get("code"), false);
				code = account == null ? 404 : 200;
				body = account == null ? "<p class=\"error\">Account not found</p>" : eboxPage(account);
			}
			reply(ex, code, type, body);
		} catch (RuntimeException | IOException e) {
			reply(ex, 500, "text/plain", e.toString());
		} finally {
			ex.close();
		}
	}

	private static Map<String, String> form(String text) {
		Map<String, String> fields = new HashMap<String, String>();
		if (text != null && !text.isEmpty()) {
			for (String pair : text.split("&")) {
				String[] kv = pair.split("=", 2);
				fields.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length < 2 ? "" : URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
			}
		}
		return fields;
	}

	/** The account of that provider with that number (or that user key), or null. */
	private static Account find(Data data, String provider, String id, boolean byUserKey) {
		for (Account account : data.accounts) {
			if (provider.equals(account.provider) && id != null && id.equals(byUserKey ? account.userKey : account.number)) {
				return account;
			}
		}
		return null;
	}

	/** The period that starts back months before this month; the current one (0) ends its rows today. */
	private static Period period(Account account, int back) {
		Period p = new Period();
		LocalDate today = LocalDate.now();
		p.start = today.minusMonths(back).withDayOfMonth(1);
		p.end = p.start.withDayOfMonth(p.start.lengthOfMonth());
		int days = back == 0 ? today.getDayOfMonth() : p.end.getDayOfMonth();
		for (int i = 0; i < days; i++) {
			// Days past the end of the account's daily list wrap to its start, so with 3 entries
			// day 4 repeats the first; the providers report each day as measured.
			Usage usage = account.daily.get(i % account.daily.size());
			double down = round(usage.download), up = round(usage.upload);
			double[] row = { down, up, round(down + up) };
			p.rows.add(row);
			for (int k = 0; k < 3; k++) {
				p.sums[k] += row[k];
			}
		}
		return p;
	}

	private static double round(double value) {
		return Math.round(value * 100) / 100.0;
	}

	private static String gb(double value) {
		return String.format(Locale.US, "%.2f", value);
	}

	private static String videotronPage(Account account, int back) {
		if (account == null) {
			return "<html><body><div class=\"message\"><p>" + UNAVAILABLE + "</p></div></body></html>\n";
		}
		Period p = period(account, back);
		StringBuilder html = new StringBuilder("<html><body>\n<div class=\"titre_consommation\"><h3>Usage from  ")
				.append(p.start.format(DAY)).append(" to ").append(p.end.format(DAY)).append(", ").append(p.end.getYear()).append("</h3></div>\n");
		String[] names = { "Download", "Upload", "Total" };
		for (int k = 0; k < 3; k++) {
			html.append("<p>").append(names[k]).append(": <span class=\"quantities\">").append(gb(p.sums[k])).append("</span> GB</p>\n");
		}
		html.append("<table>\n");
		for (int i = 0; i < p.rows.size(); i++) {
			double[] v = p.rows.get(i);
			html.append("<tr ><td class=\"vchart_value_title\">").append(p.start.plusDays(i).format(DAY))
					.append("</td><td class=\"vchart_value_1\">").append(gb(v[0]))
					.append("</td><td class=\"vchart_value_2\">").append(gb(v[1]))
					.append("</td><td class=\"vchart_value_totals\">").append(gb(v[2])).append("</td></tr>\n");
		}
		return html.append("</table>\n</body></html>\n").toString();
	}

	private static String usageJson(Account account) {
		Period p = period(account, 0);
		return String.format(Locale.US, "{\"periodStartDate\":\"%s\",\"periodEndDate\":\"%s\",\"internetAccounts\":[{\"internetAccountNo\":%s,"
				+ "\"maxCombinedBytes\":%d,\"downloadedBytes\":%d,\"uploadedBytes\":%d,\"messages\":[]}],\"messages\":[]}",
				p.start, p.end, new Gson().toJson(account.number), (long) account.capGB * 1073741824L,
				Math.round(p.sums[0] * 1073741824L), Math.round(p.sums[1] * 1073741824L));
	}

	private static String eboxPage(Account account) {
		Period p = period(account, 0);
		StringBuilder html = new StringBuilder("<div class=\"usage\">\n<span class=\"period_start\">").append(p.start)
				.append("</span>\n<span class=\"period_end\">").append(p.end)
				.append("</span>\n<span class=\"plan\">").append(account.capGB)
				.append("</span>\n<span class=\"download\">").append(gb(p.sums[0]))
				.append("</span>\n<span class=\"upload\">").append(gb(p.sums[1]))
				.append("</span>\n<span class=\"total\">").append(gb(p.sums[2])).append("</span>\n<table>\n");
		for (int i = 0; i < p.rows.size(); i++) {
			double[] v = p.rows.get(i);
			html.append("<tr class=\"day\"><td class=\"date\">").append(p.start.plusDays(i))
					.append("</td><td class=\"download\">").append(gb(v[0]))
					.append("</td><td class=\"upload\">").append(gb(v[1]))
					.append("</td><td class=\"total\">").append(gb(v[2])).append("</td></tr>\n");
		}
		return html.append("</table></div>\n").toString();
	}

	private static void reply(HttpExchange ex, int code, String type, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
		ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}
}
