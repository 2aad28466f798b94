/*
 * Backs up and restores the app's saved data through KZBackup. Sending: init_send_data fetches a
 * uuid in the background, do_send_data splits its base32 form into an 18-character secret and an
 * 8-character password, zips the preference dumps plus nensho.db with that password and uploads
 * the file, then upload_alert shows both codes. Receiving: the user types the codes on the
 * password layout, on_click_input checks them, do_get_data downloads, unzips and restores, and
 * dl_complete confirms before returning to the title screen. The front view is shown during
 * network work and hidden before each dialog.
 */
package jp.torbetra.nensho;

import LanvaVan.KZBackup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import net.lingala.zip4j.exception.ZipException;

import org.json.JSONException;
import org.json.JSONObject;

public class KZBackupActivity extends Activity {

  /**
   * The app's files directory with a trailing slash; set in onCreate, so it is null before that.
   */
  private String g_file_path;
  /**
   * Sending and receiving both use g_file_path + this name + ".dat" as the archive, and the name
   * is also passed to the service calls.
   */
  private String g_send_file_name = "nensho";
  private A_DialogAlert g_dialog;
  /**
   * Kept from the last upload so remove_cancel_data, run later from the dialog, can name the same
   * backup; g_password is stored lowercased.
   */
  private String g_uuid = null;
  private String g_password = null;

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.kzbackup_layout);

    g_file_path = getFilesDir()+"/";

    front_end_appear(false);
  }

  public void on_click_send(View v)
  {
    front_end_appear(true);
    init_send_data();
  }

  private void front_end_appear(boolean flg)
  {
    // Looks up R.id.front in whichever layout is current, so it works on both the main and the
    // password layout.
    View front = findViewById(R.id.front);
    front.setVisibility(flg ? View.VISIBLE : View.GONE);
  }

  public void on_click_recieve(View v)
  {
    // passwordの入力
    setContentView(R.layout.kzbackup_pass_layout);

    // Switching layout replaces the views, so the overlay is hidden again and the buttons are
    // bound on the new layout.
    front_end_appear(false);
    
    Button input_button = (Button) findViewById(R.id.input_button);
    Button cancel_button = (Button) findViewById(R.id.cancel_button);
    input_button.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        on_click_input();
      }
    });
    cancel_button.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        on_click_cancel();
      }
    });
  }

  private void init_send_data()
  {
    new AsyncTask<String, Void, String>(){
      @Override
      protected String doInBackground(String... params)
      {
        JSONObject obj = KZBackup.get_uuid();
        // "failed" is returned when the service gives nothing or the reply lacks "uuid";
        // onPostExecute checks for this exact string.
        String uuid = "failed";
        if (obj == null)
        {
        }
        else
        {
          try
          {
            uuid = obj.getString("uuid");
          }
          catch (JSONException e)
          {
            e.printStackTrace();
          }
        }
        return uuid;
      }

      @Override
      protected void onPostExecute(String result)
      {
        if (result.equals("failed"))
        {
          alert(getString(R.string.backup_init));
        }
        else
        {
          do_send_data(result);
        }
      }
    }.execute("async_convert");
  }


  private void do_send_data(String uuid)
  {
    // The database is closed first because nensho.db itself goes into the archive.
    A_DB.close_db();

    // The base32 string is split by position: characters 0–17 become the secret and 18–25 the
    // password, so it must be at least 26 characters long.
    final String uuid_parts = KZBackup.uuidToBase32(uuid).substring(0, 18);
    final String password = KZBackup.uuidToBase32(uuid).substring(18, 26);
    g_uuid = uuid;
    g_password = password.toLowerCase(Locale.US);
    // The archive is built on the UI thread before the upload task starts, so the task reads the
    // file written here.
    make_data(password);

    new AsyncTask<String, Void, String>(){
      @Override
      protected String doInBackground(String... params)
      {
        String send_data_path = g_file_path + g_send_file_name + ".dat";
        // The password goes to the service lowercased, matching the lowercase password make_data
        // used for the zip.
        JSONObject obj = KZBackup.uploadZIP(send_data_path, g_send_file_name,uuid , password.toLowerCase(Locale.US));
        String status = "failed";
        if (obj == null)
        {
        }
        else
        {
          try
          {
            status = obj.getString("status");
          }
          catch (JSONException e)
          {
            e.printStackTrace();
          }
        }
        return status;
      }

      @Override
      protected void onPostExecute(String result)
      {
        // Only a "success" status shows the codes; a null reply, a missing status or any other
        // value ends in the upload failure alert.
        if (result.equals("success"))
        {
          upload_alert(uuid_parts, password);
        }
        else
        {
          alert(getString(R.string.backup_upload_fail));
        }
      }
    }.execute("async_convert");
  }

  private void upload_alert(String uuid_parts, String password)
  {
    front_end_appear(false);
    
    Map<String, String> option = new HashMap<String, String>();
    option.put("type", "1.2");
    option.put("message_text_align", "center_vertical");
    g_dialog = new A_DialogAlert(this);
    g_dialog.dialog_message(this,
        getString(R.string.attention),
        getString(R.string.backup_scecret) +  "\n【 " + uuid_parts.replace("I", "8").replace("O", "9")+" 】\n\n" +
        getString(R.string.backup_pass) + "\n【 " + password.replace("I", "8").replace("O", "9") + " 】\n\n" +
        getString(R.string.backup_message)
        ,getString(R.string.backup_send_ok),
        getString(R.string.cancel_tweet),
        new View.OnClickListener(){
          @Override
          public void onClick(View view){
            g_dialog.dismiss();
          }
        },
        new View.OnClickListener(){
          @Override
          public void onClick(View view){
            // The second button dismisses, then calls remove_cancel_data, which passes the stored
            // uuid and password to KZBackup.complete_download; the reply is not acted on.
            g_dialog.dismiss();
            remove_cancel_data();
          }
        },
        option);
  }

  private void remove_cancel_data()
  {
    new AsyncTask<String, Void, String>(){
      @Override
      protected String doInBackground(String... params)
      {
        String status = "failed";
        // Uses the fields rather than parameters because this runs after upload_alert has
        // returned.
        JSONObject obj = KZBackup.complete_download(g_send_file_name,g_uuid, g_password);
        if (obj == null)
        {
        }
        else
        {
          try
          {
            status = obj.getString("status");
          }
          catch (JSONException e)
          {
            e.printStackTrace();
          }
        }
        return status;
      }

      @Override
      protected void onPostExecute(String result)
      {
      }
    }.execute("async_convert");
  }

  private void alert(String message)
  {
    front_end_appear(false);
    
    Map<String, String> option = new HashMap<String, String>();
    // Option values go straight to A_DialogAlert; alert and success_alert pass "0.5", the code
    // display passes "1.2".
    option.put("type", "0.5");
    option.put("message_text_align", "center_vertical");
    g_dialog = new A_DialogAlert(this);
    g_dialog.dialog_message(this,
        "お知らせ",
        message,
        getString(R.string.yes),
        null,
        new View.OnClickListener(){
          @Override
          public void onClick(View view){
            g_dialog.dismiss();
          }
        },
        null,
        option);
  }

  /**
   * Dumps each listed preference file to a .txt file, then zips the .txt files found under the
   * files directory plus nensho.db into the .dat archive, using the lowercased password.
   */
  public void make_data(String password)
  {
    String send_data_path = g_file_path + g_send_file_name + ".dat";
    ArrayList<String> arr = new ArrayList<String>();
    // The empty entry stands for the main file, named plainly A_NenshoUtil.plist_name; others
    // become plist_name + "_" + entry, e.g. plist_name_profile.plist. restore_data keeps the same
    // list, so both must change together.
    arr.add("");
    arr.add("addon_0.plist");
    arr.add("addon_1.plist");
    arr.add("addon_2.plist");
    arr.add("addon_3.plist");
    arr.add("episode_clear.plist");
    arr.add("episode_enabled.plist");
    arr.add("episode_new.plist");
    arr.add("episode_point_lock.plist");
    arr.add("point_system.plist");
    arr.add("profile.plist");
    arr.add("traning_timestamp.plist");
    arr.add("voicecollection_0_ja_on_off.plist");
    arr.add("voicecollection_0_ja_sp_open.plist");
    arr.add("voicecollection_0_ja_new.plist");
    arr.add("voicecollection_1_ja_on_off.plist");
    arr.add("voicecollection_1_ja_sp_open.plist");
    arr.add("voicecollection_1_ja_new.plist");
    arr.add("voicecollection_2_ja_on_off.plist");
    arr.add("voicecollection_2_ja_sp_open.plist");
    arr.add("voicecollection_2_ja_new.plist");
    arr.add("voicecollection_3_ja_on_off.plist");
    arr.add("voicecollection_3_ja_sp_open.plist");
    arr.add("voicecollection_3_ja_new.plist");
    arr.add("voicecollection_4_ja_on_off.plist");
    arr.add("voicecollection_4_ja_sp_open.plist");
    arr.add("voicecollection_4_ja_new.plist");
    arr.add("voicecollection_5_ja_on_off.plist");
    arr.add("voicecollection_5_ja_sp_open.plist");
    arr.add("voicecollection_5_ja_new.plist");
    arr.add("voicecollection_0_en_on_off.plist");
    arr.add("voicecollection_0_en_sp_open.plist");
    arr.add("voicecollection_0_en_new.plist");
    arr.add("voicecollection_1_en_on_off.plist");
    arr.add("voicecollection_1_en_sp_open.plist");
    arr.add("voicecollection_1_en_new.plist");
    arr.add("voicecollection_2_en_on_off.plist");
    arr.add("voicecollection_2_en_sp_open.plist");
    arr.add("voicecollection_2_en_new.plist");
    arr.add("voicecollection_3_en_on_off.plist");
    arr.add("voicecollection_3_en_sp_open.plist");
    arr.add("voicecollection_3_en_new.plist");

    Iterator it = arr.iterator();
    while (it.hasNext())
    {
      String target = (String) it.next();
      String path = A_NenshoUtil.plist_name + "_" + target;
      if (target.equals(""))
      {
        path = A_NenshoUtil.plist_name;
      }
      SharedPreferences preferences = getSharedPreferences(path, Context.MODE_PRIVATE);
      KZBackup.read_and_save_all_preferences(this, preferences, path + ".txt");
    }

    ArrayList<String> ziparr = new ArrayList<String>();
    it = arr.iterator();
    while (it.hasNext())
    {
      String target = (String) it.next();
      if (target.equals(""))
      {
        // These paths must match the names passed to read_and_save_all_preferences above, or the
        // zip misses the dumps.
        ziparr.add(getApplicationContext().getFilesDir().getPath() + "/" + A_NenshoUtil.plist_name + ".txt");
      }
      else
      {
        ziparr.add(getApplicationContext().getFilesDir().getPath() + "/" + A_NenshoUtil.plist_name + "_" + target + ".txt");
      }
    }
    ziparr.add(getApplicationContext().getFilesDir().getPath() + "/nensho.db");

    try
    {
      File file = new File(send_data_path);
      // Any earlier archive is removed before zipping into the same path.
      file.delete();
      KZBackup.zip(ziparr, send_data_path, password.toLowerCase(Locale.US), "UTF8");
    }
    catch (ZipException e)
    {
      e.printStackTrace();
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
  }

  private void on_click_input()
  {
    EditText secret_id = (EditText) findViewById(R.id.secret_id);
    EditText password = (EditText) findViewById(R.id.password);

    String secret = secret_id.getText().toString().replace("8", "I").replace("9", "O");
    String pass = password.getText().toString().replace("8", "I").replace("9", "O");

    // Shorter inputs are rejected; longer ones pass this check.
    if (secret.length() < 18 || pass.length() < 8)
    {
      alert(getString(R.string.backup_pass_fail));
    }
    else
    {
      // After the swap both must consist only of uppercase A–Z and 2–7, the base32 alphabet;
      // lowercase letters fail here.
      if (!secret.matches("^[ABCDEFGHIJKLMNOPQRSTUVWXYZ234567]+$")  || !pass.matches("^[ABCDEFGHIJKLMNOPQRSTUVWXYZ234567]+$"))
      {
        alert(getString(R.string.backup_pass_fail));
      }
      else
      {
        // The password is lowercased both when joined to the secret and when passed on for the
        // unzip.
        do_get_data(KZBackup.uuidFromBase32(secret + pass.toLowerCase(Locale.US)), pass.toLowerCase(Locale.US));
      }
    }
  }

  private void on_click_cancel()
  {
    // Cancel returns to the main layout with the overlay hidden.
    setContentView(R.layout.kzbackup_layout);
    front_end_appear(false);
  }

  private void do_get_data(String uuid, String password)
  {
    front_end_appear(true);
    // Any earlier archive is removed before downloading into the same path.
    File file = new File(g_file_path + g_send_file_name + ".dat");
    file.delete();

    // Closed before the background task unpacks into the files directory.
    A_DB.close_db();

    new AsyncTask<String, Void, String>(){
      @Override
      protected String doInBackground(String... params)
      {
        String status = "failed";
        JSONObject obj = KZBackup.check_download(g_send_file_name, uuid, password);
        if (obj == null)
        {
          // A null reply becomes "file_not_found", which shows the no-backup alert rather than the
          // generic failure.
          status = "file_not_found";
        }
        else
        {
          try
          {
            status = obj.getString("status");
            String target_path = obj.getString("path");
            if (status.equals("success"))
            {
              // Downloads from the returned path into the same .dat file the upload used; a false
              // result turns the status into "failed".
              boolean flg = KZBackup.start_download(g_file_path + g_send_file_name + ".dat", target_path);
              if (flg)
              {
                String input_path = g_file_path + g_send_file_name + ".dat";
                String output_path = g_file_path;
                try
                {
                  // Unpacks into the files directory with the lowercased password, and
                  // restore_data then runs on this background thread; a zip error turns the status
                  // into "failed".
                  KZBackup.unzip(input_path, output_path, password);
                  restore_data();
                }
                catch (ZipException e)
                {
                  e.printStackTrace();
                  status = "failed";
                }
              }
              else
              {
                status = "failed";
              }
            }
          }
          catch (JSONException e)
          {
            e.printStackTrace();
          }
        }
        return status;
      }

      @Override
      protected void onPostExecute(String result)
      {
        // Only "success" moves on to dl_complete; everything else ends with an alert.
        if (result.equals("success"))
        {
          dl_complete(uuid, password);
        }
        else if (result.equals("file_not_found"))
        {
          alert(getString(R.string.backup_nothing));
        }
        else
        {
          alert(getString(R.string.backup_download_fail));
        }
      }
    }.execute("async_convert");
  }

  /**
   * Reads each .txt dump back into its preference file under the same names make_data used, then
   * resets the two flags below.
   */
  private void restore_data()
  {
    A_DB.close_db();

    ArrayList<String> arr = new ArrayList<String>();
    arr.add("");
    arr.add("addon_0.plist");
    arr.add("addon_1.plist");
    arr.add("addon_2.plist");
    arr.add("addon_3.plist");
    arr.add("episode_clear.plist");
    arr.add("episode_enabled.plist");
    arr.add("episode_new.plist");
    arr.add("episode_point_lock.plist");
    arr.add("point_system.plist");
    arr.add("profile.plist");
    arr.add("traning_timestamp.plist");
    arr.add("voicecollection_0_ja_on_off.plist");
    arr.add("voicecollection_0_ja_sp_open.plist");
    arr.add("voicecollection_0_ja_new.plist");
    arr.add("voicecollection_1_ja_on_off.plist");
    arr.add("voicecollection_1_ja_sp_open.plist");
    arr.add("voicecollection_1_ja_new.plist");
    arr.add("voicecollection_2_ja_on_off.plist");
    arr.add("voicecollection_2_ja_sp_open.plist");
    arr.add("voicecollection_2_ja_new.plist");
    arr.add("voicecollection_3_ja_on_off.plist");
    arr.add("voicecollection_3_ja_sp_open.plist");
    arr.add("voicecollection_3_ja_new.plist");
    arr.add("voicecollection_4_ja_on_off.plist");
    arr.add("voicecollection_4_ja_sp_open.plist");
    arr.add("voicecollection_4_ja_new.plist");
    arr.add("voicecollection_5_ja_on_off.plist");
    arr.add("voicecollection_5_ja_sp_open.plist");
    arr.add("voicecollection_5_ja_new.plist");
    arr.add("voicecollection_0_en_on_off.plist");
    arr.add("voicecollection_0_en_sp_open.plist");
    arr.add("voicecollection_0_en_new.plist");
    arr.add("voicecollection_1_en_on_off.plist");
    arr.add("voicecollection_1_en_sp_open.plist");
    arr.add("voicecollection_1_en_new.plist");
    arr.add("voicecollection_2_en_on_off.plist");
    arr.add("voicecollection_2_en_sp_open.plist");
    arr.add("voicecollection_2_en_new.plist");
    arr.add("voicecollection_3_en_on_off.plist");
    arr.add("voicecollection_3_en_sp_open.plist");
    arr.add("voicecollection_3_en_new.plist");

    Iterator it = arr.iterator();
    while (it.hasNext())
    {
      String target = (String) it.next();
      String path = A_NenshoUtil.plist_name + "_" + target;
      if (target.equals(""))
      {
        path = A_NenshoUtil.plist_name;
      }
      // Receives the bare entry, empty for the main file, together with the dump file name built
      // from it.
      KZBackup.restore_preference_from_csv(this, target, path + ".txt");
    }

    // amazon の支払い履歴を使っているかどうか
    A_Data.saveBooleanData(this,"amazon",false);
    // Passport を使っているかどうか
    A_Data.saveBooleanData(this,"passport",false);
  }

  private void dl_complete(String uuid, String password)
  {
    new AsyncTask<String, Void, String>(){
      @Override
      protected String doInBackground(String... params)
      {
        String status = "failed";
        JSONObject obj = KZBackup.complete_download(g_send_file_name,uuid, password);
        if (obj == null)
        {
        }
        else
        {
          try
          {
            status = obj.getString("status");
          }
          catch (JSONException e)
          {
            e.printStackTrace();
          }
        }
        return status;
      }

      @Override
      protected void onPostExecute(String result)
      {
        // A confirmed completion leads to the success dialog; otherwise the overlay is only
        // hidden, with no message.
        if (result.equals("success"))
        {
          success_alert();
        }
        else
        {
          front_end_appear(false);
        }
      }
    }.execute("async_convert");
  }

  public void push_return(View v)
  {
    // v is not used, so success_alert can call this with null.
    Intent intent = new Intent(this, TitleActivity.class);
    startActivity(intent);
    finish();
  }

  private void success_alert()
  {
    front_end_appear(false);
    
    Map<String, String> option = new HashMap<String, String>();
    option.put("type", "0.5");
    option.put("message_text_align", "center_vertical");
    g_dialog = new A_DialogAlert(this);
    g_dialog.dialog_message(this,
        getString(R.string.attention),
        getString(R.string.backup_complete),
        getString(R.string.ok),
        null,
        new View.OnClickListener(){
          @Override
          public void onClick(View view){
            // The dialog is dismissed before push_return finishes the activity.
            g_dialog.dismiss();
            push_return(null);
          }
        },
        null,
        option);
  }

  public void keyboard_click(View v)
  {
    Button b = (Button)v;
  }

}
