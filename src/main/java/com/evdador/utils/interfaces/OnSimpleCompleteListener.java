/*
 * A callback pair: onComplete gets a result object, and onError gets a message plus the exception.
 */
package com.evdador.utils.interfaces;

import com.evdador.model.results.SimpleCompleteResult;

public interface OnSimpleCompleteListener
{
	public void onComplete(SimpleCompleteResult result);

	public void onError(String errorMessage, Exception ex);
}
