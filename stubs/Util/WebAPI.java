// Stand-in for the maker's Util.WebAPI library (calls to the maker's web API). g_sales_event
// reported a sale of an add-on to the maker's server; there is no such server here, so nothing
// is sent.
package Util;

import android.content.Context;

public class WebAPI {

    public static void g_sales_event(Context context, String code, String value) {
    }
}
