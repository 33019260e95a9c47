/*
 * One entry of the stored unconfirmed payments list, serialised by Gson. The SerializedName
 * annotations fix the JSON keys, so renaming the fields would not break lists already stored.
 */
package com.evdador.model.api.exercise;

import com.google.gson.annotations.SerializedName;

/**
 * A purchase the service has not confirmed yet: the store's receipt JSON and its signature.
 */
public class UnconfirmedPayment {

    @SerializedName("receipt")
    private String receipt;

    @SerializedName("signature")
    private String signature;

    public UnconfirmedPayment(String receipt, String signature) {
        this.receipt = receipt;
        this.signature = signature;
    }

    public String getReceipt() {
        return receipt;
    }

    public String getSignature() {
        return signature;
    }
}
