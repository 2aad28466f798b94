/*
 * A purchase activity that stores the boolean "amazon" as false after the base onCreate runs.
 */
package jp.torbetra.nensho;

import android.os.Bundle;

public class PurchaseBaseActivity extends A_PurchaseActivity {

    @Override
    public void onCreate( final Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);

        // amazonフラグを落とす
        A_Data.saveBooleanData( this,"amazon",false );
    }
}
