package mp.lib;

import com.braintreegateway.encryption.Braintree;

import mp.lib.model.Action;

/**
 * Stand-in for the payment SDK's mp.lib.PaymentViewListener (the SDK is not rebuilt): what the
 * payment view reports to its screen.
 */
public interface PaymentViewListener {
  void onAction(Action action);

  void onEvent(String url);

  Braintree getBraintree();
}
