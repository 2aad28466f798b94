/*
 * Base activity that sets up in-app billing through OpenIabHelper when it is created, stores each
 * add-on's price and ownership from the inventory and purchase callbacks, and calls refresh() so
 * subclasses can react. A purchase starts in on_app_purchase, which first checks the three-state
 * setupDone flag. The result comes back through onActivityResult, into the helper, and then to
 * mPurchaseFinishedListener. Subclasses also run a startup sequence: check_execute_sequence queues
 * named steps, and execute_sequence pops them one at a time, with dialog steps resuming the queue
 * from their button handlers. The last step walks goal types 0 to 5 in past_data, awarding medals
 * and showing overlays, and continues with the next type when an overlay is closed.
 */
package jp.torbetra.nensho;

import Util.WebAPI;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.percent.PercentRelativeLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.onepf.oms.OpenIabHelper;
import org.onepf.oms.appstore.AmazonAppstore;
import org.onepf.oms.appstore.googleUtils.IabHelper;
import org.onepf.oms.appstore.googleUtils.IabResult;
import org.onepf.oms.appstore.googleUtils.Inventory;
import org.onepf.oms.appstore.googleUtils.Purchase;
import org.onepf.oms.appstore.googleUtils.SkuDetails;

//*************************************
//　購入処理スーパークラス
//　OpenIabHelper呼び出しの共通処理と購入状態の保存場所
//*************************************
public class A_PurchaseActivity extends BaseActivity  {

    //--------------------------
    //　定数定義
    //--------------------------
    static final int RC_REQUEST = 1234; // (arbitrary) request code for the purchase flow
    /**
     * Set on each pass of the inventory loop, so after a query it holds only the result for the
     * last entry of InAppConfig.addon_code.
     */
    boolean g_is_non_consumable = false;    //非消耗品かどうか true:非消耗品 false:消耗品
    private final String TAG = "A_PurchaseActivity";

    //--------------------------
    //　オブジェクト定義
    //--------------------------
    OpenIabHelper mHelper;
    /**
     * Three states: null until the setup callback runs, then true or false according to its
     * result; on_app_purchase refuses to start a purchase when it is null or false.
     */
    private Boolean setupDone = null;

    //--------------------------------
    //　在庫確認
    //--------------------------------
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        // Runs after queryInventoryAsync is started from the setup callback. On failure it still
        // calls refresh() so the subclass can update, then complains, and saves nothing.
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.d(TAG, "Query inventory finished.");
            if (result.isFailure()) {
                refresh();
                complain("Failed to query inventory: " + result);
                return;
            }else {
                Log.d(TAG, "Query inventory was successful.");

                // Price and ownership for every configured add-on code are read from the same
                // inventory; a code with no SkuDetails gets an empty price string, so an old
                // stored price is overwritten.
                for (String code :InAppConfig.addon_code) {
                    Purchase non_consumable_purchase = inventory.getPurchase(code);
                    SkuDetails price = inventory.getSkuDetails(code);
                    if(price!=null){
                        save_price(price.getPrice(),code);
                    }else{
                        save_price("",code);
                    }

                    // A purchase counts only when the inventory holds one for this code and it
                    // passes verifyDeveloperPayload; with no purchase nothing is saved for the
                    // code, so its earlier stored state stays as it was.
                    g_is_non_consumable = ((non_consumable_purchase != null) && verifyDeveloperPayload(non_consumable_purchase));

                    //購入状態を保存
                    if(g_is_non_consumable){
                        MyLog.show(this,"Purchase state: "+non_consumable_purchase.getPurchaseState());
                        // A purchase state of 0 or 2 is stored as owned, and any other state as
                        // not owned.
                        if(non_consumable_purchase.getPurchaseState() == 0 || non_consumable_purchase.getPurchaseState() == 2){
                            save_app_ok(true,code);
                        }else{
                            save_app_ok(false,code);
                        }
                    }

                }
                // refresh() runs once, after all codes are stored, so the subclass sees the full
                // set of prices and states.
                refresh();
                Log.d(TAG, "Initial inventory query finished; enabling main UI.");
            }
        }
    };

    //--------------------------------
    //　アイテム購入時の呼び出しリスナー
    //--------------------------------
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        // Called by the helper after handleActivityResult has processed the purchase screen
        // result. A failure or a failed payload check returns before any state is saved and
        // without calling refresh().
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            MyLog.show(this, "アプリ内課金が終了しました: " + result + ", purchase: " + purchase);
            if (result.isFailure()) {
                MyLog.show(this,"購入に失敗いたしました。Google Playに問題が発生しています。");
                return;
            }
            else if (!verifyDeveloperPayload(purchase)) {
                MyLog.show(this,"Error purchasing. Authenticity verification failed.");
                return;
            }

            // The returned SKU is matched against every configured code; a SKU that matches none
            // saves nothing, but refresh() still runs.
            for (String code :InAppConfig.addon_code) {
                if (purchase.getSku().equals(code)) {
                    save_app_ok(true,code);
                }
            }
            refresh();
        }
    };

    //----------------------------------------
    //　アイテム消費時の呼び出しリスナー
    //----------------------------------------
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        // A consume result only leads to logging, a complaint on failure, and refresh(); no add-on
        // state is saved here.
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

            if (result.isSuccess()) {
                Log.d(TAG, "Consumption successful. Provisioning.");
                String item_name = purchase.getOriginalJson();
            }
            else {
                complain("Error while consuming: " + result);
            }
            // refresh() runs after both success and failure.
            refresh();
            Log.d(TAG, "End consumption flow.");
        }
    };

    //------------------------------------------------
    //　起動時処理
    //------------------------------------------------
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The add-on list is empty only until InAppConfig.init fills it, so init and the two SQL
        // update steps run only while that list is still empty, not on every activity creation.
        if(InAppConfig.addon_code.isEmpty()){
            InAppConfig.init();
            set_medal_param();   //無料編でのメダル処理
            set_past_data_param(); //過去シートの問題を更新
        }

        // ********************************************
        //   在庫確認作業
        // ********************************************
        OpenIabHelper.Options options = new OpenIabHelper.Options.Builder()
                .setStoreSearchStrategy(2)
                .setVerifyMode(0)
                .addStoreKeys(InAppConfig.STORE_KEYS_MAP)
                .addAvailableStoreNames(InAppConfig.STORE_NAMES)
                .build();

        // The helper is built with the store keys and names from InAppConfig and must exist before
        // startSetup; onDestroy disposes of it.
        mHelper = new OpenIabHelper(this, options);

        //ヘルパークラスに在庫確認させる
        Log.d(TAG, "Starting setup.");
        // Setup is asynchronous, so setupDone stays null until this callback. Only a successful
        // setup goes on to query inventory for all add-on codes with item details (the true
        // argument), and that query ends in mGotInventoryListener.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                Log.d(TAG, "Setup finished.");
                if (!result.isSuccess()) {
                    // Oh noes, there was a problem.
                    setupDone = false;
                    refresh();
                    complain("アプリ内課金の設定で問題が発生しています。: "+ result);
                    return;
                }else{
                    Log.d(TAG, "Setup successful. Querying inventory.");
                    setupDone = true;
                    mHelper.queryInventoryAsync(true,InAppConfig.addon_code,mGotInventoryListener);
                }
            }
        });

    }
    //上位で実装　各アドオンごとに処理
    public void create_purchase(TitleActivity m_activity){ }

    //------------------------------------------------
    //　各アイテムの価格を保存
    //------------------------------------------------
    private void save_price(String price,String code){
        // Prices are stored per code under the key addon_price_ plus the code; an empty string
        // marks a code whose details the store did not return.
        A_Data.saveStringData(this, "addon_price_" + code, price);
    }

    //------------------------------------------------
    //　アドオンの購入状態を保存
    //------------------------------------------------
    public void save_app_ok(boolean flg,String code){
        // The add-on mode comes from InAppConfig.addon_mode and is parsed as an int. A code with
        // no mapping or a non-numeric value makes Integer.parseInt throw, so every code in
        // addon_code needs an entry there.
        MyLog.show(this, "code:" + Integer.parseInt(InAppConfig.addon_mode.get(code)) + "  " + code + "true");
        A_NenshoUtil.save_addon_code(this,Integer.parseInt(InAppConfig.addon_mode.get(code)),code,flg?"0":"-1"); //-1:存在しない 0:購入完了
        // After the flag is saved, the current add-on mode is recomputed for the same mode number.
        A_NenshoUtil.update_addon_code(this,Integer.parseInt(InAppConfig.addon_mode.get(code))); //現在のアドオンモードを更新
    }
    //上位で実装
    public void refresh(){ }

    //----------------------------------------------------------------------------------
    //   購入処理の呼出　引数に購入したいアドオン値を渡す
    //----------------------------------------------------------------------------------
    public void on_app_purchase(String item){
        // A purchase goes ahead only after setup has succeeded; otherwise the user gets a
        // complaint and no flow starts.
        MyLog.show(this, "item:"+item);
        // 値が null の場合は初期化未完了の状態
        if (setupDone == null) {
            complain("Billing Setup is not completed yet");
            return;
        }
        // 値が false の場合は初期化処理に失敗した状態
        else if (!setupDone) {
            complain("Billing Setup failed");
            return;
        }

        // The flow is launched with RC_REQUEST, so onActivityResult can pass the reply to the
        // helper, which then calls mPurchaseFinishedListener.
        String payload = "";
        //アイテム購入処理
        mHelper.launchPurchaseFlow(this, item, RC_REQUEST,mPurchaseFinishedListener, payload);
    }

    /**
     * Logs each launch, including the helper's purchase screen, and then keeps the normal
     * behavior.
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        Log.d(TAG, "startActivityForResult() intent: " + intent + " requestCode: " + requestCode);
        super.startActivityForResult(intent, requestCode);
    }

    /**
     * The billing helper sees the result first; only requests it does not recognize reach the
     * superclass.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult() requestCode: " + requestCode + " resultCode: " + resultCode + " data: " + data);
        if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {

            super.onActivityResult(requestCode, resultCode, data);
        }
        else {
            Log.d(TAG, "onActivityResult handled by IABUtil.");
        }
    }

    /** Verifies the developer payload of a purchase. */
    boolean verifyDeveloperPayload(Purchase p) {
        // Reads the payload and returns true for every purchase, so both listeners accept any
        // purchase the store reports.
        String payload = p.getDeveloperPayload();
        return true;
    }

    @Override
    public void onDestroy() {
        // The helper is disposed of and the field cleared after the superclass teardown; the null
        // check covers a helper that was never created.
        super.onDestroy();
        Log.d(TAG, "Destroying helper.");
        if (mHelper != null) mHelper.dispose();
        mHelper = null;
    }

    /**
     * Sends a sales event for the given code with the value 100 on a background thread through
     * AsyncTask; the result string is empty and onPostExecute does nothing.
     */
    private void send_webapi(final String code) {

        class Task extends AsyncTask<Void, Void, String> {
            protected String doInBackground(Void... args) {

                WebAPI.g_sales_event(A_PurchaseActivity.this,code,"100");

                return "";
            }
            protected void onPostExecute(String resultStr) {
            }
        }
        Task task = new Task();
        task.execute();
    }

    // other utility methods
    void complain(String message) {
        // Logs the message at error level; a toast appears only when Amazon appstore classes are
        // present, and its text does not include the message.
        Log.e(TAG, "**** TrivialDrive Error: " + message);
        if(AmazonAppstore.hasAmazonClasses()) {
            Toast.makeText(this,"Welcome back, Driver!",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * All the alert overloads end in alert(String). The int-sum version formats the resource
     * string with the number, while the String version appends the text to it.
     */
    void alert(int messageId) {
        alert(this.getResources().getString(messageId));
    }

    void alert(int messageId, int sum) {
        alert(String.format(this.getResources().getString(messageId), sum));
    }

    void alert(int messageId, String sum) {
        String textResource = this.getResources().getString(messageId);
        alert(textResource + sum);
    }

    /**
     * Shows a plain dialog whose single OK button only closes it.
     */
    void alert(String message) {
        AlertDialog.Builder bld = new AlertDialog.Builder(this);
        bld.setMessage(message);
        bld.setNeutralButton("OK", null);
        Log.d(TAG, "Showing alert dialog: " + message);
        bld.create().show();
    }



    //-------------------------------------------
    //無料版でのメダル取得  アプリ第一起動時
    //-------------------------------------------
    private void set_medal_param(){
        // Runs the bundled SQL file and marks set_medal_param as done only if no IOException
        // occurs; an IOException is logged and the flag stays unset.
        try {
            A_DB.execFileSql(this,"db_sql/set_medal_param.sql");
            A_Data.saveBooleanData(this,"set_medal_param",true);
        } catch (IOException e) {
            e.printStackTrace();
            Log.v("Comment","error:"+e.getMessage());
        }
    }
    //-------------------------------------------
    //無料版での過去シート作成済み取得  アプリ更新時
    //-------------------------------------------
    private void set_past_data_param(){
        try {
            // Same pattern for the past sheet data: the past_data flag is saved only after the SQL
            // file runs without an IOException.
            A_DB.execFileSql(this,"db_sql/past_data.sql");
            A_Data.saveBooleanData(this,"past_data",true);
        } catch (IOException e) {
            e.printStackTrace();
            Log.v("Comment","error:"+e.getMessage());
        }
    }

    //------------------------------------------------------
    //　起動時の処理シーケンス
    //------------------------------------------------------
    private ArrayList<String> method_array = new ArrayList<String>(); //シーケンスリスト
    /**
     * Resets the queue and fills it in run order: medal present, error report, microphone
     * permission, goal results. Each step must call execute_sequence itself, either directly or
     * from a dialog button, for the next step to run.
     */
    protected void check_execute_sequence(){
        method_array.clear();
        method_array.add("check_first_play"); //メダル処理
        method_array.add("start_error_dialog"); //エラー報告処理
        method_array.add("request_permission"); //権限確認と取得
        method_array.add("goal_result"); //目標達成処理
        execute_sequence();
    }
    /**
     * Removes the head of the queue and dispatches on its name; an empty queue ends the sequence.
     * Steps that show a dialog return without recursing, so the queue waits for the button
     * handler. An unknown name is logged, and the sequence stops there because nothing calls
     * execute_sequence again.
     */
    private void execute_sequence(){
        //シーケンスの実行
        if(method_array.size()!=0){
            String execute = method_array.get(0);
            Log.v("Comment","Command:"+execute);
            method_array.remove(0);
            //メダル処理
            if(execute.equals("check_first_play")){
                check_first_play();
            }
            //権限確認処理
            else if(execute.equals("request_permission")){
                // The runtime permission step applies only from Android M (API 23); on older
                // versions it moves straight on to the next step.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                    request_permission();
                }else{
                    execute_sequence();
                }
            }
            //エラー処理
            else if(execute.equals("start_error_dialog")){
                // Shows the stored bug report dialog if one exists and continues without waiting
                // for it.
                MyUncaughtExceptionHandler.showBugReportDialogIfExist(this);
                execute_sequence();
            }
            //目標達成
            else if(execute.equals("goal_result")){
                // goal_result is the last queued step and does not call execute_sequence.
                goal_result(0);
            }
            //登録なし
            else {
                Log.v("Comment", "Command_not_found:" + execute);
            }
        }
    }

    //------------------------------------------------------
    //　メダル処理
    //------------------------------------------------------
    private void check_first_play(){
        // present_medal defaults to true, so the first run grants the medals and then sets the
        // flag to false. For example, a stored medal count of 250 becomes 350.
        if(A_Data.loadBooleanData(this,"present_medal",true)){
            int all_medal = Integer.parseInt(A_NenshoUtil.load_profile(this, "medal", "0")); //メダルを取得
            all_medal += 100; //100メダル追加
            A_NenshoUtil.save_profile(this,"medal",""+all_medal);
            A_Data.saveBooleanData(this,"present_medal",false);
            //ポップアップ
            String message = this.getString(R.string.get_medal100);
            // The next step runs only when this dialog's OK button is tapped.
            sequence_message(this.getString(R.string.attention),message);
        }else{
            //アプリのシリアル期限チェック
            A_Util.serialDatecheck(this, 4); //期限を過ぎていたらダイアログを出す
            A_Util.serialTraningDatecheck(this); //算数トレーニング
            //シーケンスの実行
            execute_sequence();
        }
    }

    //--------------------------------------------
    //　メッセージダイアログ表示シーケンス
    //--------------------------------------------
    public void sequence_message(String title, String message){
        // Shows a one-button dialog whose click dismisses it and resumes execute_sequence, which
        // makes it the waiting point for sequence steps.
        final A_DialogAlert dialog = new A_DialogAlert(this);
        Map<String,String> option = new HashMap<String,String>();
        option.put("type", "0.5");
        option.put("message_text_align", "center_vertical");
        dialog.dialog_message(this,
                title,//バナー
                message,  //ダイアログメッセージ
                "OK", //ボタン
                null, //通信用
                new View.OnClickListener() {  //ボタンクリック時の処理
                    @Override
                    public void onClick(View view) {
                        if(dialog!=null)
                            dialog.dismiss();
                        execute_sequence();
                    }
                },
                null,
                option
        );
    }

    //--------------------------------------------
    //　マイクなどの権限を取り出す。
    //--------------------------------------------
    protected void request_permission(){
        // Only RECORD_AUDIO is checked. If it is already granted, or the system reports that it
        // was refused before, the sequence continues without asking.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            //許可されている場合の処理
            execute_sequence();
        }
        //確認を求めるダイアログ表示
        else if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.RECORD_AUDIO)) {

            //以前に拒否されている場合はそのまま次へ進む
            execute_sequence();

        }else{
            //ダイアログの表示
            Map<String,String> option = new HashMap<String,String>();
            // Otherwise an explanation dialog is shown first, and the system permission request is
            // made only after its button is tapped.
            option.put("type","0.6");
            option.put("message_text_align","center");
            final A_DialogAlert g_dialog = new A_DialogAlert(this);
            g_dialog.dialog_message(this,
                    getString(R.string.dialog_kakunin), //バナー
                    getString(R.string.permission_message),  //ダイアログメッセージ
                    getString(R.string.ok), //ボタン
                    null, //通信用
                    new View.OnClickListener() {  //ボタンクリック時の処理
                        @Override
                        public void onClick(View view) {

                            // The sequence resumes and enable_mic is saved before the system
                            // request is made, so the next step does not wait for the user's
                            // answer; the request is sent with request code 0.
                            g_dialog.dismiss();
                            execute_sequence();

                            A_Data.saveBooleanData(A_PurchaseActivity.this,"enable_mic",true);

                            ActivityCompat.requestPermissions(A_PurchaseActivity.this,
                                    new String[]{Manifest.permission.RECORD_AUDIO},
                                    0);
                        }
                    },
                    null,
                    option
            );
        }
    }
    //-----------------------------------------------------------
    // 目標達成処理 再帰的処理 引数はスタート
    //-----------------------------------------------------------
    private void goal_result(int type) {
        // alert_enabled records whether any overlay was shown for this type, and that decides
        // whether the method moves on to the next type by itself.
        boolean alert_enabled = false;
        // The language_head string names the past_data column that holds the message text for the
        // current language.
        String lang = getString(R.string.language_head);

        // Reads all past_data rows of the given type, ordered by past_index.
        SQLiteDatabase db = A_DB.mDbHelper.getWritableDatabase();
        Cursor c = db.rawQuery("select * from past_data where type = "+type
                +" order by past_index;", null);

        //読み込みデータ読み出し
        c.moveToFirst();
        while (true) {
            if (c.isAfterLast()) {
                break;
            }

            int index = c.getInt(c.getColumnIndex("past_index"));

            //すでに達成済みの場合すっとばし
            String present_goal = A_Data.loadStringData(this,"goal_type_"+type+"_"+index,"");
            // A goal already marked YES under goal_type_ plus type and index is skipped, so each
            // goal pays out only once.
            if(!present_goal.equals("YES")) {

                // With no stored goal_count for this type, no goal in the type can be reached.
                String count_str = A_Data.loadStringData(this, "goal_count_" + type, null);
                if (count_str != null) {


                    int count = Integer.parseInt(count_str);

                    int goal = c.getInt(c.getColumnIndex("goal"));

                    Log.v("Comment", "type:" + type + "  count:" + count + " goal:" + goal);

                    // Example: a stored count of 30 and a goal of 20 passes, so the row's medal
                    // value is added to the profile total and the goal is marked YES.
                    if (count >= goal) {
                        int medal = c.getInt(c.getColumnIndex("medal"));
                        String message = c.getString(c.getColumnIndex(lang));
                        // The row's message is a format string that is filled in with the goal
                        // number.
                        message = String.format(message,goal);

                        String sub = String.format(this.getString(R.string.medal_get_point), medal);

                        alert_enabled = true;

                        //メダルを加算
                        int all_medal = Integer.parseInt(A_NenshoUtil.load_profile(this, "medal", "0")) + medal;
                        A_NenshoUtil.save_profile(this, "medal", "" + all_medal);

                        //達成済みに変更
                        A_Data.saveStringData(this,"goal_type_"+type+"_"+index,"YES");

                        //全達成報酬の処理 ↓の順にアイテムをもらうこと
                        if(index == 7) {
                            // A row with past_index 7 also unlocks the stamp image for this type,
                            // and gets the completion overlay instead of the normal one; the six
                            // names cover types 0 to 5.
                            String[] items = {
                                    "nensho_1_stamp_sp_01.png",
                                    "nensho_1_stamp_sp_02.png",
                                    "nensho_1_stamp_sp_03.png",
                                    "nensho_1_stamp_sp_04.png",
                                    "nensho_1_stamp_sp_05.png",
                                    "nensho_1_stamp_sp_06.png"
                            };
                            String item_name = items[type];
                            A_Data.saveBooleanData(this,item_name,true);
                            show_comp_alert(message,type);
                        }else{
                            show_alert(message,sub,type);
                        }

                    }
                }
            }
            c.moveToNext();
        }

        //読み込みデータClose処理
        c.close();
        // The cursor and database are closed before any recursion, so each level leaves none of
        // them open.
        db.close();

        // Only when nothing was shown does the method move on by itself, raising type up to 5 and
        // stopping at 6; after an overlay, the close button continues with the next type. When
        // several goals are reached in one type, their overlays stack and each close starts the
        // next type again, where goals already marked YES are skipped.
        if(!alert_enabled){
            if((++type)<6) {
                goal_result(type);
            }
            return;
        }
    }
    /**
     * Adds a full-screen overlay to the activity for one reached goal, showing the message and the
     * medal text. Closing it removes the overlay and continues goal_result with the next type.
     */
    private void show_alert(String message,String sub,int type){

        final int next_type = type+1;
        final LayoutInflater inflater = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View myview = inflater.inflate(R.layout.my_alert,null);

        //背景サイズ変更
        final Point p = A_Util.getDisplaySize(this);
        // The message background is as wide as the display and 0.69078946 times as tall; for a
        // width of 1080 pixels that gives (int)746.05, or 746 pixels.
        final float per = 0.69078946f;
        this.addContentView(myview,
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT));
        PercentRelativeLayout messageBackground = (PercentRelativeLayout)myview.findViewById(R.id.messageBackground);
        final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(p.x, (int)(p.x*per));
        // Centering keeps the box in the middle of the full-screen overlay whatever the screen
        // height.
        params.addRule( RelativeLayout.CENTER_IN_PARENT);
        messageBackground.setLayoutParams(params);

        //メッセージ設定
        FontFitTextView view = (FontFitTextView)myview.findViewById(R.id.titleLabel);

        FontFitTextView messageLabel = (FontFitTextView)myview.findViewById(R.id.messageLabel);

        messageLabel.setText(message);

        //サブテキストラベル
        FontFitTextView subLabel = (FontFitTextView)myview.findViewById(R.id.subLabel);
        subLabel.setText(sub);

        //クローズボタンの準備
        Button close_button = (Button)myview.findViewById(R.id.close_button);
        close_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ViewGroup parent = (ViewGroup)myview.getParent();
                if(parent!=null)
                    parent.removeView(myview);
                goal_result(next_type);
            }
        });

        //サウンド作成
        A_VoiceController.init_voice(this,R.raw.decision21,null);


    }
    /**
     * Same overlay as show_alert, but for a fully completed type: a fixed title and sub text from
     * resources, the message in gold (210, 168, 62), and the same close behavior that continues
     * with the next type.
     */
    private void show_comp_alert(String message,int type){

        final int next_type = type+1;
        final LayoutInflater inflater = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View myview = inflater.inflate(R.layout.my_alert,null);

        //背景サイズ変更
        final Point p = A_Util.getDisplaySize(this);
        final float per = 0.69078946f;
        this.addContentView(myview,
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT));
        PercentRelativeLayout messageBackground = (PercentRelativeLayout)myview.findViewById(R.id.messageBackground);
        final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(p.x, (int)(p.x*per));
        params.addRule( RelativeLayout.CENTER_IN_PARENT);
        messageBackground.setLayoutParams(params);

        //メッセージ設定
        FontFitTextView view = (FontFitTextView)myview.findViewById(R.id.titleLabel);
        view.setText(R.string.past_complete);

        FontFitTextView messageLabel = (FontFitTextView)myview.findViewById(R.id.messageLabel);
        messageLabel.setText(message);
        messageLabel.setTextColor(Color.rgb(210,168,62));

        //サブテキストラベル
        FontFitTextView subLabel = (FontFitTextView)myview.findViewById(R.id.subLabel);
        subLabel.setText(R.string.past_sub_complete);

        //クローズボタンの準備
        Button close_button = (Button)myview.findViewById(R.id.close_button);
        close_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ViewGroup parent = (ViewGroup)myview.getParent();
                if(parent!=null)
                    parent.removeView(myview);
                goal_result(next_type);
            }
        });

        //サウンド作成
        A_VoiceController.init_voice(this,R.raw.decision21,null);


    }
}
