/*
 * A typed list of UnconfirmedPayment, giving a concrete non-generic class for the collection.
 */
package com.evdador.model.api.exercise;

import java.util.ArrayList;

public class UnconfirmedPaymentList extends ArrayList<UnconfirmedPayment> {
}
