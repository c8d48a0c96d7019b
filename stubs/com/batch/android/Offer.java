// Stand-in for a Batch offer: a holder for the offer's additional parameters.
package com.batch.android;

import java.util.Map;

public class Offer {
    private final Map<String, String> parameters;

    public Offer(Map<String, String> parameters) {
        this.parameters = parameters;
    }

    public Map<String, String> getOfferAdditionalParameters() {
        return parameters;
    }
}
