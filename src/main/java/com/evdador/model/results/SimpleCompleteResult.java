/*
 * Carries one result code string for completion callbacks. NO_RESULT is a ready-made value for
 * that code.
 */
package com.evdador.model.results;

public class SimpleCompleteResult
{
	public static final String NO_RESULT = "noResult";

	protected String resultCode;
	
	public SimpleCompleteResult(String resultCode)
	{
		this.resultCode = resultCode;
	}
	
	public String getResultCode()
	{
		return resultCode;
	}
	
}
