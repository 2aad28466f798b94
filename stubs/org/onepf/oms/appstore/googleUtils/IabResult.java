// Stand-in for OpenIAB's org.onepf.oms.appstore.googleUtils.IabResult: the outcome of a billing
// call of the billing stand-in (org.onepf.oms.OpenIabHelper).
package org.onepf.oms.appstore.googleUtils;

public class IabResult {

    public static final int OK = 0;
    /** A purchase flow without a store: nothing was paid. */
    public static final int UNPAID = 1;

    private final int response;
    private final String message;

    public IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public boolean isSuccess() {
        return response == OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult: " + message + " (response " + response + ")";
    }
}
