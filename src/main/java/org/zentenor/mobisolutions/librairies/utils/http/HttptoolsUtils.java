/*
 * Wraps Apache HttpClient for one GET or form POST at a time; a caller that needs a session passes
 * the same HttpContext to each call. getResponse returns text and status and never throws on I/O,
 * while postResponse throws IOException and returns the response with its body buffered.
 */
package org.zentenor.mobisolutions.librairies.utils.http;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

/**
 * HTTP calls. Each call opens and closes its own client; the session lives in the HttpContext,
 * whose "http.cookie-store" attribute receives and sends the cookies.
 */
public class HttptoolsUtils {

	/**
	 * GET of the url. The bean holds the status and the body text ("" when there is no body). On a
	 * network failure the text stays null and the code 0.
	 */
	public HttpResultBean getResponse(String url, HttpContext httpContext) {
		HttpResultBean result = new HttpResultBean();
		try (CloseableHttpClient client = HttpClients.createDefault();
				CloseableHttpResponse response = client.execute(new HttpGet(url), httpContext)) {
			result.setCode(response.getStatusLine().getStatusCode());
			result.setResponse(getText(response));
		} catch (IOException e) {
			// When reading the body fails after the status was read, code keeps that status while
			// the text is null.
			result.setResponse(null);
		}
		return result;
	}

	/**
	 * POST of the fields as a UTF-8 form. The body is read into memory before the client is
	 * closed, so the returned response can still be read.
	 */
	public HttpResponse postResponse(String url, List<NameValuePair> nameValuePairs,
			HttpContext httpContext) throws IOException {
		HttpPost post = new HttpPost(url);
		post.setEntity(new UrlEncodedFormEntity(nameValuePairs, StandardCharsets.UTF_8));
		try (CloseableHttpClient client = HttpClients.createDefault();
				CloseableHttpResponse response = client.execute(post, httpContext)) {
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				// Without the buffered copy, the entity's stream would be closed together with the
				// response and the body lost to the caller.
				response.setEntity(new BufferedHttpEntity(entity));
			}
			return response;
		}
	}

	/**
	 * Body text, in the charset the response declares, UTF-8 otherwise. "" when there is no body.
	 */
	public String getText(HttpResponse response) throws IOException {
		HttpEntity entity = response.getEntity();
		if (entity == null) {
			return "";
		}
		// The second argument is only the fallback used when the Content-Type names no charset.
		return EntityUtils.toString(entity, StandardCharsets.UTF_8);
	}

}
