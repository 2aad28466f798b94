/*
 * Shows and edits the user profile as a list: each resume rebuilds the title bar buttons and a
 * ListView whose rows come from the "profile" table of the app database, filled with values read
 * through A_NenshoUtil.load_profile. Tapping a row opens a dialog chosen by the row's tag;
 * confirming saves the value and rebuilds the list, while toggle rows save at once through
 * toggle_push. The alarm row also schedules or cancels the alarm, and a voice choice is checked
 * against the files on disk, offering a download when any is missing. On first start the home
 * button stays disabled until name, age and weight pass check_data, and then it launches the
 * opening scenario instead of going back.
 */
package jp.torbetra.nensho;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ProfileFragment extends Fragment 
{

	/**
	 * Root view inflated in onCreateView; every findViewById in this class goes through it, so
	 * nothing here may run before onCreateView.
	 */
	private View my_view;
	
	/**
	 * Assigned in makelistView; readListItem sets a new adapter on it, so makelistView must run
	 * first.
	 */
	private ListView listView = null;

	/**
	 * The host activity cast to TitleActivity, so this fragment only works inside that activity;
	 * it is later used for change_language, finish and database lookups.
	 */
	private TitleActivity context = null;
	/**
	 * The dialog opened most recently; each dialog method replaces it, and the confirm callbacks
	 * dismiss whatever it holds at that moment.
	 */
	private A_DialogAlert g_dialog;
	/**
	 * Rebuilt on every readListItem call, so set_profile_data's notifyDataSetChanged acts on the
	 * newest adapter.
	 */
	private ProfileItemAdapter adapter;


	/**
	 * One shared listener for every row that carries a toggle (alarm, share, sensor); toggle_push
	 * tells them apart by the view's tag.
	 */
	private View.OnClickListener listener = new View.OnClickListener()
	{
        @Override
        public void onClick(final View v)
        {
            toggle_push(v);
        }
    };

	
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) 
	{
		// Taken here rather than in the constructor because the activity is only reachable once
		// the fragment is attached.
		context = (TitleActivity)getActivity();

		my_view = inflater.inflate(R.layout.profile_layout, container, false);

		return my_view;		
	}
	
	
	@Override
	public void onResume() 
	{
		super.onResume();

		MyLog.show(this, "onResume");
		
		// Runs on every resume, so listeners are bound again and the list is reread from storage
		// each time the fragment comes back to the front.
		view_did_load();
	}
	
	@Override
	public void onPause() 
	{
		super.onPause();
	}
	
	@Override
	public void onStop()
	{
		super.onStop();
	}
	
	private void view_did_load()
	{
		TextView txt = (TextView)my_view.findViewById(R.id.menu_bar_title);
		txt.setText(R.string.profile_title);
		Button btn = (Button)my_view.findViewById(R.id.HomeReturn);
		btn.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View view) 
				{
					// Passing null as the default and testing for null means no "first_start"
					// value has been saved yet; nensho_start stores "false" there, after which
					// this button only leaves the screen.
					if(A_NenshoUtil.load_profile(getActivity(),"first_start",null) == null)
					{
						nensho_start(0);		
					}
					else
					{
						// Sets a marker that the profile screen was left through this button
						// before popping back to the previous entry.
						A_Data.saveStringData(getActivity(), "profile_change", "YES");
				    	getFragmentManager().popBackStack();
					}
				}
			});
		
		start_profile();
		
		Button calendar_btn = (Button)my_view.findViewById(R.id.calendar_button);
		calendar_btn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view) 
			{	
				calendar_fragment();
			}
		});
		
		Button info_btn = (Button)my_view.findViewById(R.id.menu_bar_info);
		info_btn.setVisibility(View.VISIBLE);
		info_btn.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View view) 
				{	
					Map<String,String> option = new HashMap<String,String>();
					// The "type" value is passed on to A_DialogAlert with the message alignment;
					// each dialog in this class passes a different one.
					option.put("type", "0.4");
					option.put("message_text_align", "center");
					
					g_dialog = new A_DialogAlert(getActivity());
					g_dialog.dialog_message(getActivity(), getString(R.string.dialog_kakunin), "Version\n" + A_Util.getVersionName(getActivity()), getString(R.string.ok), null, null, null,option);
					
				}
			});
	}
	
	
	/**
	 * Sets up the home button for the current state, builds the list, then enables the button only
	 * if check_data passes; this order makes a first start with incomplete data leave the button
	 * disabled.
	 */
	private void start_profile()
	{
		Button btn = (Button)my_view.findViewById(R.id.HomeReturn);
		if(A_NenshoUtil.load_profile(getActivity(), "first_start", null) == null)
		{
			btn.setText(R.string.profile_start);
			// Both enabled and clickable are cleared, and set_profile_data sets both again once
			// check_data passes.
			btn.setEnabled(false);
			btn.setClickable(false);
		}
		else
		{
			btn.setText(R.string.back_button);
		}
		
		makelistView();
		
		if(check_data())
		{
			btn.setEnabled(true);
			btn.setClickable(true);
		}
	}
	
	/**
	 * Saves "0" when the toggle ends checked and "-1" when unchecked, under the profile key taken
	 * from the view's tag; set_timer and set_profile_data read "0" as on.
	 */
	public void toggle_push(final View v)
	{
		final ToggleButton tg_bt = (ToggleButton)v;
		String tg = (String) v.getTag();

		MyLog.show(this,tg);
		
		A_NenshoUtil.save_profile(getActivity(), tg, (tg_bt.isChecked() ? ("" + 0) : ("" + -1)));
		
		
		//alarm load
		if(tg.equals("alarm_flg"))
		{
			
			if(tg_bt.isChecked())
			{
				A_Alarm.timer_set(getActivity());
			}
			else
			{
				A_Alarm.cancel_alerm(getActivity());
			}
		}

	}

	
	/**
	 * Only values that parse as a float count, as the weight is read with parseFloat. "12" and
	 * "64.5" pass, while "abc" or an empty string fails.
	 */
	public boolean isNumber(String num)
	 {
		 boolean ret = false;
		
		 try
		 {
			 Float.parseFloat(num);
			 ret = true;
		 }
		 catch(NumberFormatException e) {}
		 
		 return ret;
	}
	
      /**
       * Builds the list items: reads the stored profile values, queries the rows of "profile"
       * ordered by profile_index, turns each row into a ProfileItem by its index, and sets a new
       * adapter on listView.
       */
      public void readListItem()
      {
      
        final List<ProfileItem> list = new ArrayList<ProfileItem>();

        String name_str = A_NenshoUtil.load_profile(getActivity(), "user_name", "");
        // Parsed as an int with "0" as the default, so a missing age reads as 0 and is shown below
        // as an empty label.
        int age_val = Integer.parseInt(A_NenshoUtil.load_profile(getActivity(), "user_age", "0"));
        
        String str_weight = A_NenshoUtil.load_profile(getActivity(), "user_weight", "0");
        // A stored weight that is not a float, such as "abc", is replaced by "0" both here and in
        // storage, so the parseFloat below cannot fail.
        if(!isNumber(str_weight)){ str_weight = "0"; A_NenshoUtil.save_profile(getActivity(), "user_weight", "0"); }
        float weight_val = Float.parseFloat(str_weight);
        
        String alarm_time = A_NenshoUtil.load_profile(getActivity(), "alarm_time", "");
        int dificult_level = Integer.parseInt(A_NenshoUtil.load_profile(getActivity(), "dificult_level", "0"));
        int sensor_level = Integer.parseInt(A_NenshoUtil.load_profile(getActivity(), "sensor_level", "0"));
        int language_mode = Integer.parseInt(A_NenshoUtil.load_profile(getActivity(), "language_mode", "0"));
        
        
        SQLiteDatabase db = A_DB.mDbHelper.getWritableDatabase();
        
    	// The title column follows the language mode: 0 reads "profile_name", 3 reads
    	// "profile_name_kr", and 1 or 2 read "profile_name_eng".
    	String table_name = "profile_name";
    	
    	if(language_mode == 3)
    	{
    		table_name = "profile_name_kr";
    	}
    	else if(language_mode != 0)
    	{
    		table_name = "profile_name_eng";
    	}
        
        // Optional WHERE clause; depending on stored boolean flags it hides row 3 (share) or row
        // 400 (alarm), and hiding the alarm row also cancels any scheduled alarm.
        String AND = null;
        if(A_Data.loadBooleanData(getActivity(),"AU_PASSPORT",false) == true){AND = "profile_index <> 3 ";}
        
		if(!A_Data.loadBooleanData(getActivity(),"passport",false) && A_Data.loadBooleanData(getActivity(),"amazon",false))
		{
			AND = "profile_index <> 400 ";
			
			A_Alarm.cancel_alerm(getActivity());
		}
		
		if(A_Data.loadBooleanData(getActivity(),"passport",false))
		{
		}
		
        
		// The selection is passed with null arguments; a null selection returns every row.
		Cursor c = db.query("profile", new String[]{table_name,"switch", "next", "profile_index"}, AND, null, null, null, "profile_index" );
		c.moveToFirst();

		while(!c.isAfterLast())
		{
			final ProfileItem item = new ProfileItem();
			
			String name = c.getString(c.getColumnIndex(table_name));
			
			// A column value of 0 means true for both flags; any other value means false.
			boolean switch_flg = (c.getInt(c.getColumnIndex("switch")) == 0) ? true : false;
			boolean next_flg = (c.getInt(c.getColumnIndex("next")) == 0) ? true : false;
			
			item.title = name;
			item.switch_flg = switch_flg;
			item.next_flg = next_flg;
			item.listener = null;
			// Toggle default is "-1" (off) unless a case below sets another, as the sensor row
			// does with "0".
			item.on_pff_def = "-1";
			
			switch(c.getInt(c.getColumnIndex("profile_index")))
			{
				case 0:
					item.tag = "user_name";
					// Name and age rows get the "required" suffix since check_data needs both
					// before the first start can go on.
					item.title = item.title+" "+getString(R.string.required);
					item.label_data = name_str;
					item.on_pff = null;
					break;
				case 1:
					item.tag = "user_age";
					item.title = item.title+" "+getString(R.string.required);
					// Age 0 (unset) shows an empty label; the item is still kept, because only a
					// null label drops it.
					if(age_val > 0)
					{
						item.label_data = ""+age_val;
						item.on_pff = null;
					}
					else
					{
						item.label_data = "";
					}
					break;
				case 2:
					{
					item.tag = "user_weight";
					
					
					
					Locale locale = Locale.getDefault();
					String lng = locale.getLanguage();
					
					// The unit follows the device's default language, not the app's language mode:
					// "en" shows pounds and any other language kilograms; the stored number is not
					// converted.
					if(lng.equals("en"))
					{
						item.title = item.title+"[lb] "+getString(R.string.required);
					}
					else
					{
						item.title = item.title+"[kg] "+getString(R.string.required);
					}
					
					if(weight_val > 0)
					{
						item.label_data = ""+weight_val;
						item.on_pff = null;
					}
					else
					{
						item.label_data = "";
					}
					break;
					}
				case 400:
					{
					item.tag = "alarm_person";
					
					int person = A_Data.loadIntData(getActivity(), "alarm_person", 0);

					Log.v("Comment","alerm"+person);

					// Starts with two spaces so the name sits apart from the time, e.g. "07:30"
					// and person 2 gives "07:30  " followed by the marika string; a person outside
					// 0 to 5 leaves only the spaces.
					String person_name = "  ";
					switch(person)
					{
						case 0: person_name += getString(R.string.mayu); break;
						case 1: person_name += getString(R.string.yuki); break;
						case 2: person_name += getString(R.string.marika); break;
						case 3: person_name += getString(R.string.sana); break;
						case 4: person_name += getString(R.string.erika); break;
						case 5: person_name += getString(R.string.sakura); break;
					}
					
					item.label_data = alarm_time + person_name;
					item.on_pff = "alarm_flg";
					item.on_pff_def = "-1";
					item.listener = listener;
					break;
					}
					
				case 500:
					item.tag = "dificult_level";
					// Index 0 from level_dialog is shown as "Hard" and any other value as "Soft".
					item.label_data = ((dificult_level == 0) ? "Hard" : "Soft");
					item.on_pff = null;
					break;
				case 3:
					item.tag = "share";
					item.label_data = "";
					item.on_pff = "share_flg";
					item.on_pff_def = "-1";
					item.listener = listener;
					break;
				case 600:
					item.tag = "sensor_level";
					// Stored levels run 0 to 4 from sensor_dialog and are shown one higher, so 2
					// is displayed as the level string followed by 3.
					item.label_data = getString(R.string.level)+(sensor_level + 1);
					item.on_pff = "sensor_flg";
					item.on_pff_def = "0";
					item.listener = listener;
					break;
				case 700:
					item.tag = "language_mode";
					
					switch(language_mode)
					{
						 case 0: item.label_data = getString(R.string.language1); break;
						 case 1: item.label_data = getString(R.string.language2); break;
						 case 2: item.label_data = getString(R.string.language3); break;
						 case 3: item.label_data = getString(R.string.language4); break;
					}
					
					// Writes the language mode back, so a missing value is stored as the "0" it
					// defaulted to.
					A_NenshoUtil.save_profile(getActivity(), "language_mode", ""+language_mode);
					break;
				
			}

				// Rows whose profile_index matches no case keep a null label and are left out of
				// the list.
				if(item.label_data != null)
				{
					list.add(item);
				}

			c.moveToNext();
		}
		c.close();
		// The database is closed here, and check_file_data opens it again through the same helper
		// when needed.
		db.close();

		adapter = new ProfileItemAdapter(getActivity(), 0, list);
		listView.setAdapter(adapter);
	}


	public void makelistView()
	{
        //ListViewの用意
        listView = (ListView) my_view.findViewById(R.id.profile_view);

		// Turns off the scrolling cache and makes the cache colour hint transparent.
		listView.setScrollingCacheEnabled(false);
		listView.setCacheColorHint(0);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		// タッチを有効にする
		listView.setClickable(true);
		listView.setFocusable(true);
		listView.setFocusableInTouchMode(true);
		listView.setSoundEffectsEnabled(false);
		// Lets views inside each row, such as the toggles, receive focus and clicks along with the
		// row itself.
		listView.setItemsCanFocus(true);
		
        
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

               @Override
               public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
            	    ProfileItem item = (ProfileItem) parent.getItemAtPosition(position);
                   
                 // Each tap is routed only by the item's tag; tags with no dialog, such as
                 // "share", do nothing.
                 show_dialog(item.tag);

               }
 
        });
        
        // Fills the list only after the click listener is set, so the first adapter is already
        // wired.
        readListItem();
  }
  
  	/**
  	 * True only when name is non-empty, age is at least 1 and weight is at least 1; e.g. name "A",
  	 * age 30, weight "0.5" fails on the weight.
  	 */
  	private boolean check_data()
	{
		boolean ret = false;
		
		String name_str = A_NenshoUtil.load_profile(getActivity(), "user_name", "");
		if(name_str.length() >= 1)
		{
			int age_val = Integer.parseInt(A_NenshoUtil.load_profile(getActivity(), "user_age", "0"));
			if(age_val >= 1)
			{
				String str_weight = A_NenshoUtil.load_profile(getActivity(), "user_weight", "0");
				// Same repair as in readListItem: an unparsable weight is saved as "0" and then
				// fails the test below.
				if(!isNumber(str_weight)){ str_weight = "0"; A_NenshoUtil.save_profile(getActivity(), "user_weight", "0"); }
        		float weight_val = Float.parseFloat(str_weight);
        		// Written as "not below 1", so a weight of exactly 1 passes.
        		if(! (weight_val < (float)1))
				{
        			ret = true;
				}
			}
		}

		return ret;
	}
	
	/**
	 * Maps a row tag to its dialog; a null tag or any other tag opens nothing.
	 */
	private void show_dialog(String tag)
	{
		if(tag != null)
		{
			if(tag.equals("user_name")){ name_age_weight_dialog(0); }
			else if(tag.equals("user_age")){ name_age_weight_dialog(1); }
			else if(tag.equals("user_weight")){ name_age_weight_dialog(2); }
			else if(tag.equals("alarm_person")){ alarm_dialog(); }
			else if(tag.equals("dificult_level")){ level_dialog(); }
			else if(tag.equals("sensor_level")){ sensor_dialog(); }
			else if(tag.equals("language_mode")){ language_dialog(); }
		}
	}
	
	
	private void name_age_weight_dialog(int id)
	{
		final LayoutInflater factory = LayoutInflater.from(getActivity());
		// Indexed by id: 0 text, 1 whole number, 2 decimal; slots 3 and 4 are never reached from
		// show_dialog, which only passes 0 to 2.
		final int[] select_layout = {R.layout.dialog_text_edit,R.layout.dialog_num_edit,R.layout.dialog_num_decimal_edit,0,R.layout.dialog_time_edit};
		final View inputView = factory.inflate(select_layout[id], null);
        // The id is stored on the view as a string so the confirm callback can read it back and
        // pick the profile key.
        inputView.setTag(""+id);

		
		final EditText edit_text = (EditText)inputView.findViewById(R.id.dialog_edittext);
		
		
		final int[] str_ids = {R.string.name,R.string.age,R.string.weight,0,R.string.profile_time};
		Map<String,String> option = new HashMap<String,String>();
		option.put("type", "0.7");
		option.put("dialog_position", "top");
		// Names the EditText the dialog should bring the keyboard up for.
		option.put("keyboard_appear", "dialog_edittext");
		
		g_dialog = new A_DialogAlert(getActivity());
		g_dialog.dialog_message(getActivity(), getString(str_ids[id]), inputView, getString(R.string.dialog_yes),getString(R.string.dialog_no), new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            	if(g_dialog != null){g_dialog.dismiss();}
            	
            	int id = Integer.parseInt((String) inputView.getTag());
    			
    			// Trimmed first, so input made only of spaces becomes empty and set_profile_data
    			// then saves nothing.
    			String text_data = edit_text.getText().toString().trim();
    			
    			switch(id)
    			{
    				case 0: set_profile_data("user_name", text_data);break;
    				case 1: set_profile_data("user_age", text_data);break;
    				case 2: set_profile_data("user_weight", text_data);break;
    			}
    			
            }
        }, null,option);
		
	}

	
	/**
	 * Builds the alarm dialog: a 24-hour time picker plus six voice choices, where choices that
	 * are not unlocked are disabled and unlocked ones check their voice files when picked.
	 */
	private void alarm_dialog()
	{
		
		boolean enabled_4 = false;
		boolean enabled_5 = false;
		// Voices 4 and 5 count as unlocked when the addon_0 row's "enabled" column reads "0";
		// voices 1 to 3 use check_addon_1_purchase instead.
		if(A_DB.get_result_sql(context,"select * from addon_0 where addon_code = 'AdditionalChacter_04'","enabled").equals("0"))
		{
			enabled_4 = true;
		}
		
		if(A_DB.get_result_sql(context,"select * from addon_0 where addon_code = 'AdditionalChacter_05'","enabled").equals("0"))
		{
			enabled_5 = true;
		}
		
		final LayoutInflater factory = LayoutInflater.from(getActivity());
		final View inputView = factory.inflate(R.layout.dialog_time_edit, null);
		
		final TimePicker time = (TimePicker)inputView.findViewById(R.id.dialog_timer);
	    time.setIs24HourView(true);
	    
	    Calendar calendar_alarm = Calendar.getInstance();
		calendar_alarm.setTimeInMillis(System.currentTimeMillis());
		
		int hour = calendar_alarm.get(Calendar.HOUR_OF_DAY);
		int min_time = calendar_alarm.get(Calendar.MINUTE);
		
		// The picker first shows the current time; a stored "alarm_time" then replaces it.
		time.setCurrentHour(hour);
	    time.setCurrentMinute(min_time);
		
	    String time_str = A_NenshoUtil.load_profile(getActivity(), "alarm_time","").trim();
	    if(time_str.length() > 0)
	    {
	    	 // Expects "HH:MM" as written by set_timer, so "07:30" sets hour 7 and minute 30.
	    	 time.setCurrentHour(Integer.parseInt(time_str.split(":")[0]));
	    	 time.setCurrentMinute(Integer.parseInt(time_str.split(":")[1]));
	    }
	    
	    final RadioGroup rg = (RadioGroup)inputView.findViewById(R.id.radioGroup1);
	    
	    final RadioButton rd0 = (RadioButton)rg.findViewById(R.id.radio0);
	    final RadioButton rd1 = (RadioButton)rg.findViewById(R.id.radio1);
	    final RadioButton rd2 = (RadioButton)rg.findViewById(R.id.radio2);
	    final RadioButton rd3 = (RadioButton)rg.findViewById(R.id.radio3);
	    final RadioButton rd4 = (RadioButton)rg.findViewById(R.id.radio4);
	    final RadioButton rd5 = (RadioButton)rg.findViewById(R.id.radio5);
	    
	    
	    if(A_DB.check_addon_1_purchase(getActivity(), 1) == false)
	    {
	    	rd1.setEnabled(false);
	    	rd1.setText(R.string.not_purchase);
	    }
	    else
	    {
	    	// Voice file names carry the language head; voices 4 and 5 below always use "ja".
	    	final String lang = A_NenshoUtil.get_language_head(getActivity());
	    	
	    	rd1.setOnClickListener(new View.OnClickListener() {
		        @Override
		        public void onClick(View v) {

		        	
		        	// If any file of this voice set is missing, the alarm dialog is replaced by a
		        	// download prompt and the choice falls back to voice 0.
		        	if(check_file_data("voice_collection_1_"+lang,"voice",1,lang) == false)
		        	{
		        		show_pop_dl(lang+"_traning_1");
		        		rd0.setChecked(true);
		        	}
		        	
		        }
		        	
		    });
	    	
	    }
	    
	    if(A_DB.check_addon_1_purchase(getActivity(), 2) == false)
	    {
	    	rd2.setEnabled(false);
	    	rd2.setText(R.string.not_purchase);
	    }
	    else
	    {
	    	final String lang = A_NenshoUtil.get_language_head(getActivity());
	    	
	    	rd2.setOnClickListener(new View.OnClickListener() {
		        @Override
		        public void onClick(View v) 
		        {

	        		if(check_file_data("voice_collection_2_"+lang,"voice",2,lang) == false)
	        		{
	        			show_pop_dl(lang+"_traning_2");
	        			rd0.setChecked(true);
	        		}
	        
		        }
		        	
		    });

			
	    }
	    

	    if(A_DB.check_addon_1_purchase(getActivity(), 3) == false)
	    {
	    	rd3.setEnabled(false);
	    	rd3.setText(R.string.not_purchase);
	    }
	    else
	    {
	    	final String lang = A_NenshoUtil.get_language_head(getActivity());
	 
	    	rd3.setOnClickListener(new View.OnClickListener() {
		        @Override
		        public void onClick(View v) {

		        	if(check_file_data("voice_collection_3_"+lang,"voice",3,lang) == false)
		        	{
		        		show_pop_dl(lang+"_traning_3");
		        		rd0.setChecked(true);
		        	}
		        	
		        }
		        	
		    });

	    }

	    if(enabled_4 == false)
	    {
	    	rd4.setEnabled(false);
	    	rd4.setText(R.string.not_purchase);
	    }
	    else
	    {
	    	rd4.setOnClickListener(new View.OnClickListener() {
		        @Override
		        public void onClick(View v) {
		        	
		        	if(check_file_data("voice_collection_4_ja","voice",4,"ja") == false)
		        	{
		        		show_pop_dl("ja_traning_4");
		        		rd0.setChecked(true);
		        	}
		        }
		        	
		    });

	    }
	    
	    if(enabled_5 == false)
	    {
	    	rd5.setEnabled(false);
	    	rd5.setText(R.string.not_purchase);
	    }
	    else
	    {
	    	rd5.setOnClickListener(new View.OnClickListener() {
		        @Override
		        public void onClick(View v) {

		        	if(check_file_data("voice_collection_5_ja","voice",5,"ja") == false)
		        	{
		        		show_pop_dl("ja_traning_5");
		        		rd0.setChecked(true);
		        	}
		        	
		        }
		        	
		    });

	    }
	    
	    // The saved choice picks which radio button starts checked; the list maps index 0 to 5
	    // onto radio0 to radio5.
	    int person = A_Data.loadIntData(getActivity(), "alarm_person", 0);
	    
	    int[] person_id = {R.id.radio0,R.id.radio1,R.id.radio2,R.id.radio3,R.id.radio4,R.id.radio5};
	    
	    if(person > person_id.length){ person = 0; }
	    
	    rg.check(person_id[person]);
	    
		Map<String,String> option = new HashMap<String,String>();
		option.put("type", "1.5");
		option.put("message_text_align", "center");
		
		
		g_dialog = new A_DialogAlert(getActivity());
		g_dialog.dialog_message(getActivity(), getString(R.string.profile_time), inputView, getString(R.string.dialog_yes),getString(R.string.dialog_no), new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            	if(g_dialog != null){g_dialog.dismiss();}

            	// Read on confirm, so the time is whatever the picker shows when the user presses
            	// yes.
            	int hour = time.getCurrentHour();
            	int minute = time.getCurrentMinute();
            	
            	int select = rg.getCheckedRadioButtonId();
            
            	
            	// Turns the checked button's view id into its index 0 to 5, the form saved under
            	// "alarm_person".
            	switch (select) {
                case R.id.radio0: select = 0; break;
                case R.id.radio1: select = 1; break;
                case R.id.radio2: select = 2; break;
                case R.id.radio3: select = 3; break;
                case R.id.radio4: select = 4; break;
                case R.id.radio5: select = 5; break;
            	}

            	
            	// Zero-padded, so hour 7 and minute 5 become "07:05", the format alarm_dialog
            	// splits on ":".
            	set_timer(String.format("%02d:%02d", hour, minute),select);
            	
            }
        }, null,option);
	}
	
	
	/**
	 * Saves the voice and time, reschedules the alarm only when "alarm_flg" is "0" (on), then
	 * rebuilds the list so the alarm row shows the new time and voice.
	 */
	private void set_timer(String time,int select)
	{
		A_Data.saveIntData(getActivity(), "alarm_person", select);
        A_NenshoUtil.save_profile(context, "alarm_time", time);
			        
        if(A_NenshoUtil.load_profile(getActivity(), "alarm_flg", "-1").equals("0"))
		{
			A_Alarm.timer_set(getActivity());
		}

        readListItem();
		        	
	}
	
	
	private void level_dialog()
	{
		final String[] str_items = {getString(R.string.profile_hard),getString(R.string.profile_soft)};
		Map<String,String> option = new HashMap<String,String>();
		option.put("type", "0.65");
		option.put("message_text_align", "center");
		
		
		g_dialog = new A_DialogAlert(getActivity());
		g_dialog.dialog_message(getActivity(), getString(R.string.profile_level), str_items, new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int Index, long id) {

				if(g_dialog != null){g_dialog.dismiss();}
				
				
				// The picked position is saved as is: 0 for hard, 1 for soft.
				set_profile_data("dificult_level", ""+Index);
				
			}
		},option);
		
	}
	
	private void language_dialog()
	{
		String[] str_items = {getString(R.string.language1),getString(R.string.language2),getString(R.string.language3),getString(R.string.language4)};
		
		Map<String,String> option = new HashMap<String,String>();
		option.put("type", "1.0");
		option.put("message_text_align", "center");
		
		g_dialog = new A_DialogAlert(getActivity());
		g_dialog.dialog_message(getActivity(), getString(R.string.language), str_items, new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int Index, long id) {

				if(g_dialog != null){g_dialog.dismiss();}
				
				// Positions 0 to 3 match the language modes readListItem uses to pick the title
				// column.
				set_profile_data("language_mode", ""+Index);
				
			}
		},option);
	}
	
	private void sensor_dialog()
	{
		String[] str_items = {getString(R.string.level)+"1",getString(R.string.level)+"2",getString(R.string.level)+"3",getString(R.string.level)+"4",getString(R.string.level)+"5"};
		
		Map<String,String> option = new HashMap<String,String>();
		option.put("type", "1.25");
		option.put("message_text_align", "center");
		
		g_dialog = new A_DialogAlert(getActivity());
		g_dialog.dialog_message(getActivity(), getString(R.string.sensor_level), str_items, new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int Index, long id) {

				if(g_dialog != null){g_dialog.dismiss();}
				
				// Positions 0 to 4 are saved; the list adds one when showing the level.
				set_profile_data("sensor_level", ""+Index);
				
			}
		},option);
	}
	
	
	
	/**
	 * Saves a value only when it is non-empty, runs the side effects for alarm time and language,
	 * re-enables the home button once check_data passes, and rebuilds the list.
	 */
	private void set_profile_data(String target,String text_data)
	{
		if(text_data.length() >= 1)
		{
			A_NenshoUtil.save_profile(getActivity(), target, text_data);
			
	        	
			if(target.equals("alarm_time"))
			{
				// Only when the alarm is on ("0") is it cancelled and set again, so the new time
				// takes effect.
				boolean flg = A_NenshoUtil.load_profile(getActivity(), "alarm_flg", "-1").equals("0");
				
				if(flg == true)
				{
					A_Alarm.cancel_alerm(getActivity());
					A_Alarm.timer_set(getActivity());
				}
			}
			
			if(target.equals("language_mode"))
			{
				// A language change refreshes the point system and the host activity, then sets
				// the bar texts again in the new language and rebuilds the list through
				// start_profile.
				A_PointSystem.change_language_mode(getActivity());
				
				context.change_language();
				
				
				//リストとか全部更新しなきゃ
				TextView txt = (TextView)my_view.findViewById(R.id.menu_bar_title);
				txt.setText(R.string.profile_title);
				Button btn = (Button)my_view.findViewById(R.id.HomeReturn);
				btn.setText(R.string.back_button);
				
				start_profile();
				
				Button calendar_btn = (Button)my_view.findViewById(R.id.calendar_button);
				calendar_btn.setText(R.string.calendar);
				//user_prof
				Button upbtn = (Button)my_view.findViewById(R.id.user_prof);
				upbtn.setText(R.string.user_profile);
				
			}
			
			// Only enables, never disables, so a button enabled earlier stays enabled.
			if(check_data())
			{
				Button btn = (Button)my_view.findViewById(R.id.HomeReturn);
				btn.setEnabled(true);
				btn.setClickable(true);
			}
			
			readListItem();
			// readListItem has already set a new adapter, so this notifies that fresh adapter.
			adapter.notifyDataSetChanged();
			
		}

	}
	
	
	/**
	 * Adds the calendar screen over the whole content area and puts it on the back stack, so Back
	 * removes it with the same fade animations.
	 */
	private void calendar_fragment()
    {
        final FragmentManager manager = getFragmentManager();
        
        ProfileCalendarFragment fragment = new ProfileCalendarFragment();

        manager.beginTransaction().setCustomAnimations(R.anim.fade_in,
				R.anim.fade_out,
				R.anim.fade_in,
				R.anim.fade_out)
            .addToBackStack(null)
			.add(android.R.id.content, fragment, "calendar_fragment")
            .commit();
    }
	
	
	public void nensho_start(int no)
	{
		// The opening episode is looked up in a table named by the language head plus
		// "_episode_0"; a missing file leads to the download prompt instead of the scenario.
		String dl_file = A_NenshoUtil.get_language_head(getActivity())+"_episode_0";
		
		if(check_file_data(dl_file,"file",0,null) == false)
		{
			show_pop_dl(dl_file);
		}
		else
		{
        	Intent intent = new Intent(context,MainActivity.class);
        	// MainActivity is started in scenario mode with scenario 0.
        	intent.putExtra("scenario_mode", "scenario");
        	
            intent.putExtra("scenario", 0);
            
            
            startActivity(intent);
            
            // Saved before the host is finished, so the next profile visit finds "first_start" set
            // and the home button only goes back.
            A_NenshoUtil.save_profile(getActivity(), "first_start", "false");
            
            context.finish();
			
		}
		
		
	}
	
	private void show_pop_dl(String filename)
	{
		// The open dialog is dismissed and cleared first, so the download prompt replaces it, such
		// as the alarm dialog when a voice is missing.
		if(g_dialog != null){g_dialog.dismiss();g_dialog=null;}
		
		Map<String,String> option = new HashMap<String,String>();
		option.put("type", "0.5");
		option.put("message_text_align", "left");
		
		
		g_dialog = new A_DialogAlert(getActivity());
		g_dialog.dialog_message(getActivity(), getString(R.string.dialog_kakunin), getString(R.string.dlc_download), getString(R.string.ok),getString(R.string.dialog_no), new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            	if(g_dialog != null){g_dialog.dismiss();}

            	// The prompt only leads to the download when the user confirms; "no" passes no
            	// callback.
            	pop_dl_fragment(filename);

            }
        }, null,option);
		
	}
	
	private void pop_dl_fragment(String filename)
    {
        // ネットに接続しているかチェック
        final ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network shows a long toast and starts no download.
        if (activeNetworkInfo == null) {
            final Toast toast = Toast.makeText(getActivity(), R.string.netrowktrouble, Toast.LENGTH_LONG);
            toast.show();
        } else {
            //DLの処理
        	final PopDLAlert ob_dl = new PopDLAlert(getActivity());
        	// The name given to PopDLAlert is the same one the missing file check was made for.
        	ob_dl.dl_file = filename;
        	ob_dl.show_dialog(getActivity());
        }
    }

	
	/**
	 * Reads every row of the table named by file and checks that each listed file exists under the
	 * app's files folder; it stops at the first missing one and returns true only if none is
	 * missing, so an empty table also gives true.
	 */
	private boolean check_file_data(String file,String col,int mode,String lang)
	{
		A_DB.check_db(getActivity());
		SQLiteDatabase db = A_DB.mDbHelper.getWritableDatabase();
	          
	    Cursor c = db.query(file, new String[]{col}, null, null, null, null, null);
	   
	    c.moveToFirst();
	    
	    int count = 0;
	    
		while(!c.isAfterLast())
		{
		
			String path = c.getString(0);
			
			// For file tables the stored name is used with ".m4a" swapped for ".ogg", e.g. "a.m4a"
			// is checked as "a.ogg".
			path = path.replace(".m4a", ".ogg");
			
			if(col.equals("voice"))
			{
				// Voice rows get a built path: lang "ja", mode 4 and value "v1" give
				// "voice/ja/traning/4/ja_v1.ogg".
				path = "voice/"+lang+"/traning/"+mode+"/"+lang+"_"+c.getString(0)+".ogg";
			}

			if(A_File.returnFile(getActivity().getFilesDir()+"/"+path) == false)
			{
				count ++;
				
				MyLog.show(this,"File not Found:"+path);
				
				// One missing file is enough to fail, so the loop stops there.
				break;
			}
			
			c.moveToNext();
		}
		

		c.close();
		db.close();
		
		
		if(count == 0)
		{
			return true;	
		}
		else
		{
			return false;
		}
		
		
	}
}
