/*
 * Debug screen that lets a tester read and overwrite saved game progress. Each onResume runs
 * view_did_load, which first adds 10000 to the stored medal count. It then fills edit fields with
 * six point values read from the point_system table, the medal count and six goal_count_ strings,
 * and restores seven toggles from stored booleans. Pressing a toggle stores its state and opens or
 * closes a fixed range of episodes through click_toggle and scenario_open. The return button runs
 * return_home, which parses every field, writes all values back, refreshes point data and pops the
 * fragment off the back stack.
 */
package jp.torbetra.nensho;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

public class DebugFragment extends Fragment {
	/**
	 * Set in onCreateView by casting the host activity, so this fragment expects to be shown
	 * inside TitleActivity; any other host throws ClassCastException there.
	 */
	private TitleActivity context = null;
	/**
	 * Root of the inflated layout; view_did_load and return_home find every widget through it, so
	 * both need onCreateView to have run first.
	 */
	private View my_view;

	public int g_select_cateogry = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = (TitleActivity) this.getActivity();

		my_view = inflater.inflate(R.layout.debug, container, false);

		return my_view;
	}

	@Override
	public void onResume() {
		super.onResume();

		MyLog.show(this, "onRsume");

		// Runs on every resume, not only once, so the medal bonus is added again each time and all
		// fields are refilled from storage, replacing any edits that were not saved.
		view_did_load();
	}

	@Override
	public void onPause() {
		super.onPause();

	}

	@Override
	public void onStop() {
		super.onStop();

	}

	/**
	 * Called from onResume, so the listeners below are set again on each resume and replace the
	 * earlier ones on the same widgets.
	 */
	private void view_did_load() {
		// --------------------------------------------------------------
		// デバッグ用
		int all_pt = Integer.parseInt(A_NenshoUtil.load_profile(
				this.getActivity(), "medal", "0"));
		// A stored "500" becomes 10500 and is saved back as "10500".
		all_pt += 10000;
		// The medal is written before it is read back further down, so medal_count shows the
		// raised value.
		A_NenshoUtil.save_profile(this.getActivity(), "medal", all_pt + "");

		// タイトルセット
		TextView menu_title = (TextView) my_view
				.findViewById(R.id.menu_bar_title);
		menu_title.setText("Debug Mode");

		// ------------------------
		// リターンボタン処理
		Button button = (Button) my_view.findViewById(R.id.HomeReturn);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// A field that is empty or no int throws in return_home before anything is
				// saved; the screen then stays as it is.
				try {
					return_home();
				} catch (NumberFormatException e) {
				}
			}
		});

		// --------------------------------------------------------------
		// ポイントセット
		EditText episode_0 = (EditText) my_view.findViewById(R.id.episode_0);
		EditText episode_2 = (EditText) my_view.findViewById(R.id.episode_2);
		EditText episode_3 = (EditText) my_view.findViewById(R.id.episode_3);
		EditText episode_4 = (EditText) my_view.findViewById(R.id.episode_4);
		EditText episode_5 = (EditText) my_view.findViewById(R.id.episode_5);
		EditText episode_6 = (EditText) my_view.findViewById(R.id.episode_6);

		EditText medal_count = (EditText) my_view.findViewById(R.id.medal_count);

		// ポイント取得
		episode_0.setText(get_point(0) + "");
		// Each get_point call opens and closes its own database handle, so the six queries run one
		// after another, and an id with no row shows as 0.
		episode_2.setText(get_point(2) + "");
		episode_3.setText(get_point(3) + "");
		episode_4.setText(get_point(4) + "");
		// The fifth and sixth fields are backed by point systems 1000 and 1100, not 5 and 6;
		// return_home saves them under the same two ids, so both places have to change together.
		episode_5.setText(get_point(1000) + "");
		episode_6.setText(get_point(1100) + "");

		// Medal取得
		int all_medal = Integer.parseInt(A_NenshoUtil.load_profile(context,
				"medal", "0"));
		medal_count.setText(all_medal + "");

		// --------------------------------------------------------------
		// イベントのセット
		episode_0.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {

				} else {
					// Losing focus on any of the seven numeric fields hides the soft keyboard for
					// that field's window; gaining focus does nothing.
					InputMethodManager imm = (InputMethodManager) getActivity()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		});
		episode_2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {

				} else {
					InputMethodManager imm = (InputMethodManager) getActivity()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		});
		episode_3.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {

				} else {
					InputMethodManager imm = (InputMethodManager) getActivity()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		});
		episode_4.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {

				} else {
					InputMethodManager imm = (InputMethodManager) getActivity()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		});
		episode_5.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {

				} else {
					InputMethodManager imm = (InputMethodManager) getActivity()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		});
		episode_6.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {

				} else {
					InputMethodManager imm = (InputMethodManager) getActivity()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		});
		medal_count.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {

				} else {
					InputMethodManager imm = (InputMethodManager) getActivity()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		});

		// --------------------------------------------------------------
		// 体験版トグルボタンのセット

		ToggleButton toggle_0 = (ToggleButton) my_view
				.findViewById(R.id.toggle_0);
		// Click listeners are used rather than checked-change listeners, so the setChecked calls
		// further down restore the stored states without running click_toggle and without
		// rewriting any episodes.
		toggle_0.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				click_toggle((ToggleButton) v);
			}
		});

		ToggleButton toggle_1 = (ToggleButton) my_view
				.findViewById(R.id.toggle_1);
		toggle_1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				click_toggle((ToggleButton) v);
			}
		});

		ToggleButton toggle_2 = (ToggleButton) my_view
				.findViewById(R.id.toggle_2);
		toggle_2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				click_toggle((ToggleButton) v);
			}
		});

		ToggleButton toggle_3 = (ToggleButton) my_view
				.findViewById(R.id.toggle_3);
		toggle_3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				click_toggle((ToggleButton) v);
			}
		});

		ToggleButton toggle_4 = (ToggleButton) my_view
				.findViewById(R.id.toggle_4);
		toggle_4.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				click_toggle((ToggleButton) v);
			}
		});

		ToggleButton toggle_5 = (ToggleButton) my_view
				.findViewById(R.id.toggle_5);
		toggle_5.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				click_toggle((ToggleButton) v);
			}
		});

		ToggleButton toggle_6 = (ToggleButton) my_view
				.findViewById(R.id.toggle_6);
		toggle_6.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				click_toggle((ToggleButton) v);
			}
		});

		// Each toggle is unchecked when nothing was saved under its toggle_ key; these keys match
		// the ones click_toggle writes.
		toggle_0.setChecked(A_Data.loadBooleanData(this.getActivity(),
				"toggle_0", false));
		toggle_1.setChecked(A_Data.loadBooleanData(this.getActivity(),
				"toggle_1", false));
		toggle_2.setChecked(A_Data.loadBooleanData(this.getActivity(),
				"toggle_2", false));
		toggle_3.setChecked(A_Data.loadBooleanData(this.getActivity(),
				"toggle_3", false));
		toggle_4.setChecked(A_Data.loadBooleanData(this.getActivity(),
				"toggle_4", false));
		toggle_5.setChecked(A_Data.loadBooleanData(this.getActivity(),
				"toggle_5", false));
		toggle_6.setChecked(A_Data.loadBooleanData(this.getActivity(),
				"toggle_6", false));

		// --------------------------------------------------------------
		// 過去の情報

		EditText past_text0 = (EditText) my_view.findViewById(R.id.past_text0);
		EditText past_text1 = (EditText) my_view.findViewById(R.id.past_text1);
		EditText past_text2 = (EditText) my_view.findViewById(R.id.past_text2);
		EditText past_text3 = (EditText) my_view.findViewById(R.id.past_text3);
		EditText past_text4 = (EditText) my_view.findViewById(R.id.past_text4);
		EditText past_text5 = (EditText) my_view.findViewById(R.id.past_text5);

		// Goal counts are stored as strings and shown as they are, defaulting to "0"; return_home
		// later requires each one to parse as an int.
		past_text0.setText(A_Data.loadStringData(this.getActivity(),
				"goal_count_" + 0, "0"));
		past_text1.setText(A_Data.loadStringData(this.getActivity(),
				"goal_count_" + 1, "0"));
		past_text2.setText(A_Data.loadStringData(this.getActivity(),
				"goal_count_" + 2, "0"));
		past_text3.setText(A_Data.loadStringData(this.getActivity(),
				"goal_count_" + 3, "0"));
		past_text4.setText(A_Data.loadStringData(this.getActivity(),
				"goal_count_" + 4, "0"));
		past_text5.setText(A_Data.loadStringData(this.getActivity(),
				"goal_count_" + 5, "0"));

	}

	// ---------------------------------------------------------------------------------------
	// ポイント取得
	private int get_point(int point_system) {

		// Reads the point column of the first row whose point_system column equals the given id.
		// When no row matches, the cursor is already after the last row, and 0 is returned. For
		// example, get_point(1000) fills the fifth field.
		int point = 0;

		// Pointをロードする
		SQLiteDatabase db = A_DB.mDbHelper.getWritableDatabase();

		Cursor pt = db.query("point_system", new String[] { "point" },
				"point_system = " + point_system, null,
				null, null, null);

		pt.moveToFirst();
		if (!pt.isAfterLast()) {
			point = pt.getInt(0);
		}
		pt.close();
		// The database is closed after every call, so the next getWritableDatabase call on the
		// helper opens it again.
		db.close();

		return point;
	}

	// ---------------------------------------------------------------------------------------
	private void return_home() {
		// ポイントセット
		EditText episode_0 = (EditText) my_view.findViewById(R.id.episode_0);
		// Every field is parsed before anything is saved. An empty or non-numeric field throws
		// there, nothing is written and the screen is not popped.
		EditText episode_2 = (EditText) my_view.findViewById(R.id.episode_2);
		EditText episode_3 = (EditText) my_view.findViewById(R.id.episode_3);
		EditText episode_4 = (EditText) my_view.findViewById(R.id.episode_4);
		EditText episode_5 = (EditText) my_view.findViewById(R.id.episode_5);
		EditText episode_6 = (EditText) my_view.findViewById(R.id.episode_6);

		EditText medal_count = (EditText) my_view.findViewById(R.id.medal_count);

		// ポイント取得
		int ep0 = Integer.parseInt(episode_0.getText().toString());
		int ep2 = Integer.parseInt(episode_2.getText().toString());
		int ep3 = Integer.parseInt(episode_3.getText().toString());
		int ep4 = Integer.parseInt(episode_4.getText().toString());
		int ep5 = Integer.parseInt(episode_5.getText().toString());
		int ep6 = Integer.parseInt(episode_6.getText().toString());

		// The medal is parsed like the points, as view_did_load parses it on the next resume.
		int medal = Integer.parseInt(medal_count.getText().toString());

		// 過去のステージ
		EditText past_text0 = (EditText) my_view.findViewById(R.id.past_text0);
		EditText past_text1 = (EditText) my_view.findViewById(R.id.past_text1);
		EditText past_text2 = (EditText) my_view.findViewById(R.id.past_text2);
		EditText past_text3 = (EditText) my_view.findViewById(R.id.past_text3);
		EditText past_text4 = (EditText) my_view.findViewById(R.id.past_text4);
		EditText past_text5 = (EditText) my_view.findViewById(R.id.past_text5);

		// ポイント取得
		int past0 = Integer.parseInt(past_text0.getText().toString());
		int past1 = Integer.parseInt(past_text1.getText().toString());
		int past2 = Integer.parseInt(past_text2.getText().toString());
		int past3 = Integer.parseInt(past_text3.getText().toString());
		int past4 = Integer.parseInt(past_text4.getText().toString());
		int past5 = Integer.parseInt(past_text5.getText().toString());

		// Points are saved under the same ids get_point reads, with fields five and six going to
		// 1000 and 1100. Values are saved as the text of the parsed int, so an input of "007" is
		// stored as "7".
		A_NenshoUtil.save_point_system(this.getActivity(), "0", ep0 + "");
		A_NenshoUtil.save_point_system(this.getActivity(), "2", ep2 + "");
		A_NenshoUtil.save_point_system(this.getActivity(), "3", ep3 + "");
		A_NenshoUtil.save_point_system(this.getActivity(), "4", ep4 + "");
		A_NenshoUtil.save_point_system(this.getActivity(), "1000", ep5 + "");
		A_NenshoUtil.save_point_system(this.getActivity(), "1100", ep6 + "");

		// This overwrites the medal with the shown value, which already includes the 10000 added
		// on resume; returning without edits therefore keeps that bonus.
		A_NenshoUtil.save_profile(this.getActivity(), "medal", medal + "");

		A_Data.saveStringData(this.getActivity(), "goal_count_" + 0, past0 + "");
		A_Data.saveStringData(this.getActivity(), "goal_count_" + 1, past1 + "");
		A_Data.saveStringData(this.getActivity(), "goal_count_" + 2, past2 + "");
		A_Data.saveStringData(this.getActivity(), "goal_count_" + 3, past3 + "");
		A_Data.saveStringData(this.getActivity(), "goal_count_" + 4, past4 + "");
		A_Data.saveStringData(this.getActivity(), "goal_count_" + 5, past5 + "");

		A_NenshoUtil.update_point_system(this.getActivity());
		// popBackStack is queued rather than run at once, so the fragment leaves the screen after
		// this click handler returns.
		this.getFragmentManager().popBackStack();
	}

	// ---------------------------------------------------------------------------------------
	public void click_toggle(ToggleButton bt) {
		// The toggle's tag must be a string holding an int from 0 to 6. Tag n saves the state
		// under toggle_n and passes one fixed episode range to scenario_open; for example, tag 1
		// covers episodes 9 to 11 and tag 5 covers 1000 to 1059. Any other number saves nothing,
		// but update_episode still runs, and a missing tag throws on toString.
		int tag = Integer.parseInt(bt.getTag().toString());
		if (tag == 0) {
			// isChecked already gives the new state, because a ToggleButton flips itself before
			// its click listener runs.
			A_Data.saveBooleanData(this.getActivity(), "toggle_0",
					bt.isChecked());
			scenario_open(1, 8, bt.isChecked());
		} else if (tag == 1) {
			A_Data.saveBooleanData(this.getActivity(), "toggle_1",
					bt.isChecked());
			scenario_open(9, 11, bt.isChecked());
		} else if (tag == 2) {
			A_Data.saveBooleanData(this.getActivity(), "toggle_2",
					bt.isChecked());
			scenario_open(12, 15, bt.isChecked());
		} else if (tag == 3) {
			A_Data.saveBooleanData(this.getActivity(), "toggle_3",
					bt.isChecked());
			scenario_open(16, 19, bt.isChecked());
		} else if (tag == 4) {
			A_Data.saveBooleanData(this.getActivity(), "toggle_4",
					bt.isChecked());
			scenario_open(20, 23, bt.isChecked());
		} else if (tag == 5) {
			A_Data.saveBooleanData(this.getActivity(), "toggle_5",
					bt.isChecked());
			scenario_open(1000, 1059, bt.isChecked());
		} else if (tag == 6) {
			A_Data.saveBooleanData(this.getActivity(), "toggle_6",
					bt.isChecked());
			scenario_open(1100, 1159, bt.isChecked());
		}

		A_NenshoUtil.update_episode(this.getActivity());

	}

	// ---------------------------------------------------------------------------------------
	private void scenario_open(int from, int to, boolean flg) {
		// Walks from from to to inclusive and writes both the enabled and the clear value for each
		// episode: "0" when the toggle is on and "-1" when it is off. With from 9 and to 11, that
		// is three episodes and six writes; a from greater than to writes nothing.
		for (int i = from; i <= to; i++) {
			MyLog.show(this, "No." + i);
			A_NenshoUtil.save_episode(this.getActivity(), "enabled", i + "",
					flg ? "0" : "-1");
			A_NenshoUtil.save_episode(this.getActivity(), "clear", i + "",
					flg ? "0" : "-1");
		}
	}
}
