package com.evdador.utils.network;

import android.os.AsyncTask;

import com.evdador.model.results.HttpCompleteResult;
import com.evdador.utils.interfaces.OnSimpleCompleteListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Asynchronous loading class that sends the provides HTTP action.
 * 
 */
class HttpAsyncSender extends AsyncTask<String, Void, HttpCompleteResult> {

    /**
     * The handler called when the http request completes or fails.
     */
    private OnSimpleCompleteListener handlers;

    /**
     * The httpRequest contains a specific type http request type.
     */
    private HttpRequestBase httpRequest;

    /**
     * The position of the parameter with URL in the arguments array.
     */
    private final int URL_INDEX = 0;

    /**
     * The exception is not null if the communication failed.
     */
    private Exception exception;

    /**
     * List of cookies to be added in the header.
     */
    private List<Cookie> cookies;

    /**
     * The json to be sent to the server.
     */
    private String json;

    /**
     * The constructor.
     * 
     * @param handlers
     *            the handlers to be called at the end of the loading.
     * @param httpRequest
     *            an object representing an http request type to be send.
     */
    public HttpAsyncSender(final OnSimpleCompleteListener handlers, final HttpRequestBase httpRequest) {
        this.handlers = handlers;
        this.httpRequest = httpRequest;
    }

    @Override
    protected HttpCompleteResult doInBackground(final String... arguments) {
        HttpCompleteResult httpResult = null;
        // Without a request object or handlers nothing is sent, no exception is recorded and the
        // result stays null.
        if (httpRequest != null && handlers != null) {
            // Only the first execute argument is read as the URL; any further arguments are
            // ignored.
            String url = arguments[URL_INDEX];
            try {
                DefaultHttpClient httpClient = new DefaultHttpClient();
                // A malformed URL throws here and is caught below, so it reaches onError like a
                // network failure.
                httpRequest.setURI(new URI(url));
                httpRequest.setHeader("Accept", "application/json");
                httpRequest.setHeader("Content-type", "application/json");
                // Cookies and body must be set before execute, because the request is sent with
                // whatever state it has at that point.
                addCookies();
                addJson();
                HttpResponse response = httpClient.execute(httpRequest);
                String total = getContent(response);
                // The HTTP status is not checked, so any response that arrives, whatever its
                // status, is delivered as a completed result.
                httpResult = new HttpCompleteResult(HttpService.RESULT_CODE, total, response.getAllHeaders());
            } catch (Exception e) {
                e.printStackTrace();
                // The failure is kept in a field so that onPostExecute, which runs on the main
                // thread, can choose onError.
                exception = e;
            }
        }
        return httpResult;
    }

    /**
     * Loads and returns the content of the requested page by http request.
     * 
     * @param response
     *            the response from where the content is loaded.
     * @return the content of the response.
     * @throws IOException
     *             if any problems occur.
     */
    private String getContent(final HttpResponse response) throws IOException {
        StringBuilder total = new StringBuilder();
        HttpEntity entity = response.getEntity();
        // A response without an entity gives an empty string.
        if (entity == null) {
            return total.toString();
        }
        InputStream is = entity.getContent();
        if (is != null) {
            BufferedReader r = new BufferedReader(new InputStreamReader(is));
            // readLine drops line breaks, so the lines are joined with no separator: "a\nb"
            // becomes "ab". The reader uses the platform default charset.
            try {
                while (r != null) {
                    String line = r.readLine();
                    if (line == null) {
                        break;
                    }
                    total.append(line);
                }
            } finally {
                is.close();
            }
            entity.consumeContent();
        } else {
            entity.consumeContent();
        }
        return total.toString();
    }

    /**
     * Adds the stored cookies to the request httpRequest header.
     */
    private void addCookies() {
        if (cookies != null && cookies.size() > 0) {
            StringBuilder cookieString = new StringBuilder();
            for (Cookie cookie : cookies) {
                // Only cookie values are joined, each followed by ';'. Values "a" and "b" give
                // "a;b;". The header replaces any earlier Cookie header.
                cookieString.append(cookie.getValue());
                cookieString.append(";");
            }
            httpRequest.setHeader("Cookie", cookieString.toString());
        }
    }

    /**
     * Adds the json to the http entity.
     */
    private void addJson() {
        // Only POST and PUT can carry a body, so json is ignored for GET and DELETE. getBytes uses
        // the platform default charset.
        if (httpRequest != null && json != null && httpRequest instanceof HttpEntityEnclosingRequestBase) {
            ByteArrayEntity byteEntity = new ByteArrayEntity(json.getBytes());
            ((HttpEntityEnclosingRequestBase) httpRequest).setEntity(byteEntity);
        }
    }

    @Override
    protected void onPostExecute(final HttpCompleteResult httpResult) {
        // The branch depends only on the exception field, so a null result with no recorded
        // exception still goes to onComplete.
        if (exception == null) {
            handlers.onComplete(httpResult);
        } else {
            handlers.onError(HttpService.RESULT_CODE, exception);
        }
    }

    public List<Cookie> getCookies() {
        return this.cookies;
    }

    public void setCookies(final List<Cookie> cookies) {
        this.cookies = cookies;
    }

    /**
     * Gets json.
     * 
     * @return the json
     */
    public String getJson() {
        return this.json;
    }

    /**
     * Sets json.
     * 
     * @param json the json
     */
    public void setJson(final String json) {
        this.json = json;
    }
    
}
