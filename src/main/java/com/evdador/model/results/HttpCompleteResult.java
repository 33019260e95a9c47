/*
 * Adds the response body text to the result code. Only the three-argument constructor sets the
 * headers; after the two-argument one, getHeaders returns null.
 */
package com.evdador.model.results;

import org.apache.http.Header;

public class HttpCompleteResult extends SimpleCompleteResult
{
	private String result;
	private Header[] headers;
	
	public HttpCompleteResult(String resultCode, String result)
	{
		super(resultCode);
		this.result = result;
	}
	
	public HttpCompleteResult(String resultCode, String result, Header[] headers)
	{
		super(resultCode);
		this.result = result;
		this.headers = headers;
	}
	
	public String getResult()
	{
		return result;
	}
	
	public Header[] getHeaders()
	{
		return headers;
	}
	
}
