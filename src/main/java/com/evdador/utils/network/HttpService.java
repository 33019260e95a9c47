package com.evdador.utils.network;

import com.google.inject.Singleton;
import com.evdador.utils.interfaces.OnSimpleCompleteListener;

import java.util.List;

import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.cookie.Cookie;

/**
 * Class that handles Http request calls.
 * 
 */
@Singleton
public class HttpService {

    /**
     * The constant key for the result code. Responsible for sending the result code for the HTTP response.
     */
    public static final String RESULT_CODE = "HttpServiceResult";

    /**
     * Sends an asynchronous HTTP POST action to the specific URL address.
     * 
     * @param url
     *            the address to be used for sending the HTTP POST request.
     * @param handlers
     *            the result handler to be executed at the end of the loading.
     */
    public void sendPostRequest(final String url, final OnSimpleCompleteListener handlers) {
        // Each call builds a new task and request, because an AsyncTask instance can be executed
        // only once. This class keeps no per-request state.
        HttpAsyncSender loader = new HttpAsyncSender(handlers, new HttpPost());
        // execute returns at once and must be called on the main thread. The handlers are called
        // later, on the main thread, after the request finishes.
        loader.execute(url);
    }

    /**
     * Sends an asynchronous HTTP POST action to the specific URL address.
     * 
     * @param url
     *            the address to be used for sending the HTTP POST request.
     * @param handlers
     *            the result handler to be executed at the end of the loading.
     * @param json
     *            the json to be sent.
     */
    public void sendPostRequest(final String url, final OnSimpleCompleteListener handlers, final String json) {
        HttpAsyncSender loader = new HttpAsyncSender(handlers, new HttpPost());
        // The json must be set before execute, because doInBackground reads the field on a worker
        // thread once the task has started.
        loader.setJson(json);
        loader.execute(url);
    }
    
    /**
     * Sends an asynchronous HTTP POST action to the specific URL address.
     * 
     * @param url
     *            the address to be used for sending the HTTP POST request.
     * @param handlers
     *            the result handler to be executed at the end of the loading.
     * @param json
     *            the json to be sent.
     * @param cookies
     *            the cookies to be added in the header.
     */
    public void sendPostRequest(final String url, final OnSimpleCompleteListener handlers,
            final String json, final List<Cookie> cookies) {
        // A null json leaves the request without a body. A null or empty cookie list leaves out
        // the Cookie header.
        HttpAsyncSender loader = new HttpAsyncSender(handlers, new HttpPost());
        loader.setJson(json);
        // The list is stored without a copy and read later on the worker thread, so changes made
        // to it before the request runs affect what is sent.
        loader.setCookies(cookies);
        loader.execute(url);
    }    

    /**
     * Sends an asynchronous HTTP PUT action to the specific URL address.
     * 
     * @param url
     *            the address to be used for sending the HTTP PUT request.
     * @param handlers
     *            the result handler to be executed at the end of the loading.
     */
    public void sendPutRequest(final String url, final OnSimpleCompleteListener handlers) {
        // With no json, the PUT is sent without a body but still carries the application/json
        // Content-type header.
        HttpAsyncSender loader = new HttpAsyncSender(handlers, new HttpPut());
        loader.execute(url);
    }

    /**
     * Sends an asynchronous HTTP PUT action to the specific URL address.
     * 
     * @param url
     *            the address to be used for sending the HTTP PUT request.
     * @param handlers
     *            the result handler to be executed at the end of the loading.
     * @param json
     *            the json to be sent.
     */
    public void sendPutRequest(final String url, final OnSimpleCompleteListener handlers, final String json) {
        HttpAsyncSender loader = new HttpAsyncSender(handlers, new HttpPut());
        // Sent as the PUT entity.
        loader.setJson(json);
        loader.execute(url);
    }
    
    /**
     * Sends an asynchronous HTTP PUT action to the specific URL address.
     * 
     * @param url
     *            the address to be used for sending the HTTP PUT request.
     * @param handlers
     *            the result handler to be executed at the end of the loading.
     * @param json
     *            the json to be sent.
     * @param cookies
     *            the cookies to be added in the header.
     */
    public void sendPutRequest(final String url, final OnSimpleCompleteListener handlers, 
            final String json, final List<Cookie> cookies) {
        HttpAsyncSender loader = new HttpAsyncSender(handlers, new HttpPut());
        loader.setJson(json);
        loader.setCookies(cookies);
        loader.execute(url);
    }

    /**
     * Sends an asynchronous HTTP GET action to the specific URL address.
     * 
     * @param url
     *            the address to be used for sending the HTTP GET request.
     * @param handlers
     *            the result handler to be executed at the end of the loading.
     */
    public void sendGetRequest(final String url, final OnSimpleCompleteListener handlers) {
        // GET cannot carry a body; only the URL and the headers are sent.
        HttpAsyncSender loader = new HttpAsyncSender(handlers, new HttpGet());
        loader.execute(url);
    }
    
    /**
     * Sends an asynchronous HTTP GET action to the specific URL address.
     * 
     * @param url
     *            the address to be used for sending the HTTP GET request.
     * @param handlers
     *            the result handler to be executed at the end of the loading.
     * @param cookies
     *            the cookies to be added in the header.
     */
    public void sendGetRequest(final String url, final OnSimpleCompleteListener handlers,
            final List<Cookie> cookies) {
        HttpAsyncSender loader = new HttpAsyncSender(handlers, new HttpGet());
        // The cookie values are joined into one Cookie header when the task runs.
        loader.setCookies(cookies);
        loader.execute(url);
    }
    
    /**
     * Sends an asynchronous HTTP DELETE action to the specific URL address.
     * 
     * @param url
     *            the address to be used for sending the HTTP DELETE request.
     * @param handlers
     *            the result handler to be executed at the end of the loading.
     */
    public void sendDeleteRequest(final String url, final OnSimpleCompleteListener handlers) {
        // HttpDelete cannot carry an entity, so these overloads take no json.
        HttpAsyncSender loader = new HttpAsyncSender(handlers, new HttpDelete());
        loader.execute(url);
    }
    
    /**
     * Sends an asynchronous HTTP DELETE action to the specific URL address.
     * 
     * @param url
     *            the address to be used for sending the HTTP DELETE request.
     * @param handlers
     *            the result handler to be executed at the end of the loading.
     * @param cookies
     *            the cookies to be added in the header.
     */
    public void sendDeleteRequest(final String url, final OnSimpleCompleteListener handlers,
            final List<Cookie> cookies) {
        HttpAsyncSender loader = new HttpAsyncSender(handlers, new HttpDelete());
        loader.setCookies(cookies);
        loader.execute(url);
    }

}
