/*
 * Adapts ProfileItem entries to rows of profile_item, setting the title and label in the language
 * font and a toggle switch. The toggle is checked when the stored profile value for the item's key
 * equals "0". It carries the key as its tag and uses the item's listener, and it is visible only
 * when switch_flg is set.
 */
package jp.torbetra.nensho;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.List;

public class ProfileItemAdapter extends ArrayAdapter<ProfileItem> {

    private LayoutInflater inflater;
    private Context g_context;

    public ProfileItemAdapter( Context context, int rid
            ,List<ProfileItem> list ) {
        super(context, rid, list);
        g_context = context;

        // LayoutInflaterの作成
        inflater = (LayoutInflater)context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    @Override
    public View getView( int position, View convertView, ViewGroup parent) {
        View view;

        // Reuses a recycled row when the list offers one, so every field set below must be reset
        // for each item.
        if (convertView != null) {
            view = convertView;
        }
        else {
            view = inflater.inflate(R.layout.profile_item, null);
        }

        final ProfileItem item = getItem( position );

        if( item != null ) {
            final Typeface typefae = A_PointSystem.get_language_font( g_context );

            TextView titleName = (TextView)view.findViewById( R.id.title );
            if( titleName != null ) {
                titleName.setText( item.title );
                titleName.setTypeface( typefae );
            }

            TextView label_data = (TextView)view.findViewById( R.id.label );
            if( label_data != null ) {
                label_data.setText( item.label_data );
                label_data.setTypeface( typefae );
            }

            ToggleButton on_off = (ToggleButton)view.findViewById( R.id.on_off );
            // Cleared first so a recycled row does not keep the previous item's state when this
            // item has no profile key.
            on_off.setChecked( false );

            if( item.on_pff != null ) {
                final String title_profile = A_NenshoUtil.load_profile( getContext(), item.on_pff,item.on_pff_def );
                // A stored value of "0" means on; any other value leaves the toggle off.
                final boolean flg = ( title_profile.equals( "0" ));
                on_off.setChecked(flg);
            }
            // The listener reads the key from this tag; a null key becomes the string "null"
            // through concatenation.
            on_off.setTag( "" + item.on_pff );
            on_off.setOnClickListener( item.listener );

            if (item.switch_flg == true) {
                on_off.setVisibility(View.VISIBLE);
            }
            else
            {
                on_off.setVisibility( View.INVISIBLE );
            }
        }
        return view;
    }

}
