/*
 * Builds and shows a modal dialog from the dialog_alerts layout in one of three forms: a title
 * with a message, a title with a list of choices, or a title with a caller-supplied view. Each
 * dialog_message overload stores its arguments in fields and calls show_alert. show_alert inflates
 * a fresh layout, wires or hides the two buttons, fills the texts, adds the list or view, applies
 * the option map, and shows the dialog. Fields an overload does not set keep their values from
 * earlier calls on the same instance, so a reused instance can carry a list or view into the next
 * showing.
 */
package jp.torbetra.nensho;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Map;
import java.util.Set;

public class A_DialogAlert extends Dialog {
	private String d_title = null;
	private String d_message = null;
	private String positive_button_text = null;
	private String cancel_button_text = null;
	private View view = null;
	private Context mContext;
	private Activity mActivity;
	private View.OnClickListener positive_listener = null;
	private View.OnClickListener cancel_listener = null;
	/**
	 * When non-null, show_alert fills the list_view with these strings.
	 */
	public String[] items;
	/**
	 * Optional layout tweaks read by show_alert; the keys handled are "type", "title_text_align",
	 * "message_text_align", "dialog_position" and "keyboard_appear", and any other key is ignored.
	 */
	private Map<String,String> option = null;
	public AdapterView.OnItemClickListener select_listener = null;

	/**
	 * The background is transparent, so only the inflated layout draws. The dialog is not
	 * cancelable, so back press and outside touches do not close it; only a button or code calling
	 * dismiss does.
	 */
	protected A_DialogAlert(Context context) {
		super(context);
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
		setCancelable(false);

	}

	/**
	 * Message form without a cancel listener or options; a cancel button that has text still
	 * closes the dialog through the default handler.
	 */
	public void dialog_message(Activity activity,String title,String message,String ok_name,String cancel_name,View.OnClickListener listener){
		dialog_message(activity, title, message, ok_name, cancel_name, listener, null, null);
	}
	
	public void dialog_message(Activity activity,String title,String message,String ok_name,String cancel_name,View.OnClickListener listener, View.OnClickListener cancel_listener,Map<String,String> option){
		mActivity = activity;
		d_title = title;
		d_message = message;
		positive_button_text = ok_name;
		cancel_button_text = cancel_name;
		this.cancel_listener = cancel_listener;
		positive_listener = listener;
		this.option = option;
		show_alert(activity);
	}

	/**
	 * List form: both button texts are set to null, so no button is shown, and nothing in this
	 * class dismisses the dialog on an item click.
	 */
	public void dialog_message(Activity activity,String title,String[] items,AdapterView.OnItemClickListener listener, Map<String,String> option){
		mActivity = activity;
		d_title = title;
		d_message = null;
		view = null;
		positive_button_text = null;
		cancel_button_text = null;
		select_listener = listener;
		this.items = items;
		this.option = option;
		show_alert(activity);
	}
	/**
	 * View form: the supplied view goes into the R.id.view container; items keeps whatever it held
	 * before.
	 */
	public void dialog_message(Activity activity,String title, View view,String ok_name,String cancel_name,View.OnClickListener p_listener, View.OnClickListener c_listener,Map<String,String> option){
		mActivity = activity;
		d_title = title;
		d_message = null;
		this.view = view;
		positive_button_text = ok_name;
		cancel_button_text = cancel_name;
		positive_listener = p_listener;
		cancel_listener = c_listener;
		this.option = option;
		show_alert(activity);
	}

	private void show_alert(Activity context){
		mContext = context;
		LayoutInflater factory = LayoutInflater.from(context);
		final View my_view = factory.inflate(R.layout.dialog_alerts, null);

		Button positive_button = null;
		positive_button = (Button)my_view.findViewById(R.id.positive_button);
		// Without a listener the positive button only dismisses; an IllegalArgumentException from
		// dismiss is caught and ignored.
		if(positive_listener != null){
			positive_button.setOnClickListener(positive_listener);
		}else{
			positive_button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try{
						A_DialogAlert.this.dismiss();	
					}catch(IllegalArgumentException e){
					}
				}
			});
		}		
		// A null text hides the button with GONE, so it takes no space in the layout.
		if(positive_button_text != null){
			positive_button.setText(positive_button_text);
		}else{//消す
			positive_button.setVisibility(View.GONE);
		}
		Button cancel_button = null;
		cancel_button = (Button)my_view.findViewById(R.id.cancel_button);
		// The cancel button is wired only when it has text; with no listener, it dismisses the
		// dialog like the positive default.
		if(cancel_button_text == null){//消す
			cancel_button.setVisibility(View.GONE);
		}else{
			cancel_button.setText(cancel_button_text);
			if(cancel_listener != null){
				cancel_button.setOnClickListener(cancel_listener);
			}else{
				cancel_button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try{
							A_DialogAlert.this.dismiss();	
						}catch(IllegalArgumentException e){
						}
					}
				});
			}
		}
		FontFitTextView title_text = (FontFitTextView)my_view.findViewById(R.id.title);
		// A null title or message is shown as empty text.
		if(d_title != null){
			title_text.setText(d_title);
		}else{
			title_text.setText("");
		}
		TextView message_text = (TextView)my_view.findViewById(R.id.message);
		if(d_message != null){
			message_text.setText(d_message);
		}else{
			message_text.setText("");
		}

		if(items != null){
			set_simple_view(my_view);
		}

		if(view != null){
			RelativeLayout v = (RelativeLayout)my_view.findViewById(R.id.view);
			// A view kept from an earlier showing still sits in that layout; it moves to this one.
			if(view.getParent() != null){
				((ViewGroup)view.getParent()).removeView(view);
			}
			v.addView(view);
		}
		if(option != null){
			Set<String> keys = option.keySet();
			for(String key:keys){
				String value=option.get(key);
				// Sets the base view's height to its layout width times the value: with width 600
				// and "0.75", the height becomes 450. The width must be a fixed size, and a value
				// that is not a float makes parseFloat throw NumberFormatException.
				if(key.equals("type")){
					View vi = my_view.findViewById(R.id.base);
					RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams)vi.getLayoutParams();
					float width = (float) params.width;
					float ratio = Float.parseFloat(value);
					float height = width * ratio;
					params.height = (int)height;	
					vi.setLayoutParams(params);
				}else if(key.equals("title_text_align")){
					// Unrecognised values fall back to CENTER, the same as "center".
					if(value.equals("center")){
						title_text.setGravity(Gravity.CENTER);
					}else if(value.equals("left")){
						title_text.setGravity(Gravity.LEFT);
					}else if(value.equals("right")){
						title_text.setGravity(Gravity.RIGHT);
					}else if(value.equals("center_horizontal")){
						title_text.setGravity(Gravity.CENTER_HORIZONTAL);
					}else if(value.equals("center_vertical")){
						title_text.setGravity(Gravity.CENTER_VERTICAL);
					}else{
						title_text.setGravity(Gravity.CENTER);
					}
				}else if(key.equals("message_text_align")){
					if(value.equals("center")){
						message_text.setGravity(Gravity.CENTER);
					}else if(value.equals("left")){
						message_text.setGravity(Gravity.LEFT);
					}else if(value.equals("right")){
						message_text.setGravity(Gravity.RIGHT);
					}else if(value.equals("center_horizontal")){
						message_text.setGravity(Gravity.CENTER_HORIZONTAL);
					}else if(value.equals("center_vertical")){
						message_text.setGravity(Gravity.CENTER_VERTICAL);
					}else{
						message_text.setGravity(Gravity.CENTER);
					}
				}else if(key.equals("dialog_position")){
					// Rules are added to the base view's existing params; any value other than
					// "top" or "bottom" centers the view in its parent.
					if(value.equals("top")){
						View vi = my_view.findViewById(R.id.base);
						RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams)vi.getLayoutParams();
						params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
						params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
						vi.setLayoutParams(params);
					}else if(value.equals("bottom")){
						View vi = my_view.findViewById(R.id.base);
						RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams)vi.getLayoutParams();
						params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
						params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
						vi.setLayoutParams(params);
					}else{//center
						View vi = my_view.findViewById(R.id.base);
						RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams)vi.getLayoutParams();
						params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
						vi.setLayoutParams(params);
					}
				}else if(key.equals("keyboard_appear")){
					//値はviewid
					EditText edit_text = (EditText)my_view.findViewById(mContext.getResources().getIdentifier(value, "id", mContext.getPackageName()));
					edit_text.setOnFocusChangeListener(new View.OnFocusChangeListener(){
						@Override
						public void onFocusChange(View v,boolean hasFocus) {
							InputMethodManager imm  = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
							if(!hasFocus){
								imm.hideSoftInputFromWindow(v.getWindowToken(),0);
							}else{
								imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);
							}
						}
					});
					edit_text.requestFocus();
				}
			}
		}
		// The freshly inflated layout replaces any earlier content before the dialog is shown.
		setContentView(my_view);
		this.show();
	}
	/**
	 * Fills list_view with items through an adapter that draws each row in black, makes the list
	 * visible, and passes taps to select_listener.
	 */
	private void set_simple_view(View my_view){
		//リストセット
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext,android.R.layout.simple_list_item_1){
			@Override
			public View getView(int position,View convertView,ViewGroup parent){
				// Reuses the stock simple_list_item_1 row built by ArrayAdapter and changes only
				// its text color.
				TextView view=(TextView)super.getView(position,convertView,parent);
				view.setTextColor(Color.BLACK);
				return view;
			}
		};
		for(String item : items){
			adapter.add(item);
		}
		ListView listView=(ListView)my_view.findViewById(R.id.list_view);


		listView.setVisibility(View.VISIBLE);
		listView.setScrollingCacheEnabled(false);
		listView.setCacheColorHint(0x00000000);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setClickable(true);
		listView.setFocusable(true);
		listView.setFocusableInTouchMode(true);
		listView.setSoundEffectsEnabled(false);
		listView.setItemsCanFocus(true);
		listView.setVerticalScrollBarEnabled(false);

		listView.setAdapter(adapter);
		listView.setOnItemClickListener(select_listener);
	}

}
