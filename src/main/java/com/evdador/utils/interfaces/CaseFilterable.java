/*
 * Declares one hook with no arguments and no return value, which implementers fill in.
 */
package com.evdador.utils.interfaces;

public interface CaseFilterable {

	void filterCases();
}
