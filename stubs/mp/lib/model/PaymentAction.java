package mp.lib.model;

/**
 * Stand-in for the payment SDK's mp.lib.model.PaymentAction (the SDK is not rebuilt): the step that
 * asks for a payment.
 */
public class PaymentAction extends Action {
  public PaymentAction(String name) {
    super(name);
  }
}
