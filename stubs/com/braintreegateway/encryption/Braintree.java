package com.braintreegateway.encryption;

/**
 * Stand-in for Braintree's client-side encryption (com.braintreegateway.encryption.Braintree), which
 * is not rebuilt: it holds the payment service's public key and encrypts nothing. An empty key is
 * rejected.
 */
public class Braintree {
  private final String publicKey;

  public Braintree(String publicKey) {
    if (publicKey.length() == 0) {
      throw new IllegalArgumentException("empty key");
    }
    this.publicKey = publicKey;
  }
}
