/*
 * Activity base that runs A_DB.check_db on creation and on every resume; since onResume follows
 * onCreate, a fresh start runs the check twice.
 */
package jp.torbetra.nensho;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

public class BaseActivity extends FragmentActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// フォーカスの有無に関わらずＤＢのチェックを行う
		A_DB.check_db(this);
	}
	@Override
	public void onResume() {
		super.onResume();
		// フォーカスの有無に関わらずＤＢのチェックを行う
		A_DB.check_db(this);
	}
}
