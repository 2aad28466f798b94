// Stand-in for OpenIAB's org.onepf.oms.appstore.AmazonAppstore: the Amazon store's classes are
// never on the class path here.
package org.onepf.oms.appstore;

public class AmazonAppstore {

    public static boolean hasAmazonClasses() {
        return false;
    }
}
