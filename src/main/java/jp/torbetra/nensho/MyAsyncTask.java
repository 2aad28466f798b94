/*
 * An AsyncTask subclass whose background step does no work and returns null.
 */
package jp.torbetra.nensho;

import android.os.AsyncTask;

// AsyncTaskを使ってバックグラウンド処理を行う
public class MyAsyncTask extends AsyncTask<Void, Void, String> {

  // backgroudで行う処理は、doInBackgroundへ記述する
  @Override
  protected String doInBackground(Void... params) {
    return null;
  }

}
