package mp;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import mp.lib.Logging;
import mp.lib.PaymentViewListener;
import mp.lib.model.Action;
import mp.lib.model.PaymentAction;

/**
 * Stand-in for the payment SDK's mp.MpActivity (the SDK is not rebuilt): the payment screen whose
 * payment view reports to MpActivityCallbacks. It takes no payment: a payment it starts ends
 * unpaid, and the screen finishes with RESULT_CANCELED. No payment service is bound, so there is
 * no Braintree key.
 */
public class MpActivity extends Activity {
  // Keys keep the dialog's own handling.
  static final DialogInterface.OnKeyListener dialogKeyListener = new DialogInterface.OnKeyListener() {
    @Override public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
      return false;
    }
  };

  final Controller controller = new Controller();
  final PaymentViewListener callbacks = new MpActivityCallbacks(this);
  final Runnable requestCallback = new Runnable() {
    @Override public void run() {
      finishWith(request);
    }
  };
  Intent request;
  Service service;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    request = getIntent();
  }

  Dialog createDialog(int id) {
    return new Dialog(this);
  }

  @Override protected Dialog onCreateDialog(int id) {
    return createDialog(id);
  }

  void restart() {
    recreate();
  }

  /** The request is never paid. */
  void finishWith(Intent request) {
    setResult(RESULT_CANCELED);
    finish();
  }

  /** A bound payment service; its Braintree key, when it has one, encrypts card details. */
  static class Service {
    private final String braintreeKey;

    Service(String braintreeKey) {
      this.braintreeKey = braintreeKey;
    }

    String getBraintreeKey() {
      return braintreeKey;
    }
  }

  static class Controller {
    /** No payment is made: the request ends unpaid at once. */
    void startPayment(PaymentAction action, Intent request, Runnable callback) {
      Logging.logger.debug("no payment for " + action.getName());
      callback.run();
    }

    void perform(Action action) {
      Logging.logger.debug("perform " + action.getName());
    }
  }
}
