package com.evdador.view.uicontrols;

import com.evdador.model.results.SimpleCompleteResult;

/**
 * Carries one boolean alongside the url passed to the parent result.
 */
public class BooleanResult extends SimpleCompleteResult {

	private boolean value;

	public BooleanResult(String url, boolean value) {
		super(url);
		this.value = value;
	}

	public boolean isValue() {
		return value;
	}
}
