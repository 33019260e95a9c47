package com.evdador.view.uicontrols;

import com.evdador.model.results.SimpleCompleteResult;

/**
 * Carries one boolean alongside the result code passed to the parent result.
 */
public class BooleanResult extends SimpleCompleteResult {

	private boolean value;

	public BooleanResult(String resultCode, boolean value) {
		super(resultCode);
		this.value = value;
	}

	public boolean isValue() {
		return value;
	}
}
