/*
 * Builds one chat row per MailListItem and reuses convertView when the list supplies one. Each
 * call sets both sides' visibility and both layout weights again, so a recycled row keeps nothing
 * from its previous item. Both texts use the language font from A_PointSystem, and only the last
 * row slides in.
 */
package jp.torbetra.nensho;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * Chat-style rows with a received side and a sent side. An empty side is hidden, and the opposite
 * side's layout weight is set to 0.3; a side with text is shown and leaves the other at weight 1.
 */
public class MailListItemAdapter extends ArrayAdapter<MailListItem>{
    private LayoutInflater inflater_;  
    /**
     * Context kept for the font lookup in getView.
     */
    private Context g_context;
    
    public MailListItemAdapter(Context context, int resourceId,
        List<MailListItem> objects) {
        super(context, resourceId, objects);
        g_context = context;
        inflater_ = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        View view = convertView;
        if (view == null) {
            view = inflater_.inflate(R.layout.mail_item, null);
        }
        // idx が最後のデータであるかどうか。
        boolean lastIdx = getCount()-1 == position;

        // lastIdx is true only for position getCount()-1. With 5 items only position 4 animates,
        // so older rows do not replay the slide when they are rebound while scrolling.
        MailListItem mail = getItem(position);
        if( mail != null){
            TextView recive_text = (TextView)view.findViewById(R.id.recive);
            TextView message = (TextView)view.findViewById(R.id.sent);
            
            recive_text.setTypeface( A_PointSystem.get_language_font( g_context) );
            // The sent side copies the received side's typeface, so both sides use one font
            // lookup.
            message.setTypeface( recive_text.getTypeface() );
            
            if ( recive_text != null && mail.recive.equals("")==false ){
	            recive_text.setText(mail.recive);
	            // A recycled row may have hidden this side and narrowed the other.
	            recive_text.setVisibility( View.VISIBLE );
	            LinearLayout linear_layout = (LinearLayout) view.findViewById( R.id.sent_layout );
	            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) linear_layout.getLayoutParams();
	            lp.weight = 1F;
	            linear_layout.setLayoutParams( lp );
	            
	            //最後のmailのみアニメーション表示にする処理
	            TranslateAnimation anime = new TranslateAnimation( 400, 0, 0, 0);
	            
	    	    // Slides in from 400 px right of its place over 100 ms; setFillAfter holds the
	    	    // final position.
	    	    anime.setFillAfter( true);
		        anime.setDuration( 100);
		        if( lastIdx==true){
		            recive_text.setAnimation( anime);
		        }
            }else{
            	// INVISIBLE rather than GONE, so the empty side still keeps its layout space.
            	recive_text.setVisibility( View.INVISIBLE );
            	
            	LinearLayout linear_layout = (LinearLayout) view.findViewById( R.id.sent_layout );
            	LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) linear_layout.getLayoutParams();
            	// Trace: an item with only sent text sets sent_layout to 0.3 here, and the block
            	// below sets recive_layout to 1.
            	lp.weight = 0.3F;
            	linear_layout.setLayoutParams( lp );
            }
            if ( message != null && mail.sent.equals("")==false ){
	            message.setText(mail.sent);
	            message.setVisibility( View.VISIBLE );
	            LinearLayout linear_layout = (LinearLayout) view.findViewById( R.id.recive_layout );
	            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) linear_layout.getLayoutParams();
	            lp.weight = 1F;
	            linear_layout.setLayoutParams( lp );
	            
	          //最後のmailのみアニメーション表示にする処理
	            TranslateAnimation anime = new TranslateAnimation( -400, 0, 0, 0);
	            // Mirrors the received side, sliding in from 400 px to the left.
	            anime.setFillAfter( true);
		        anime.setDuration( 100);
		        if( lastIdx==true){
		            message.setAnimation( anime);
		        }
            }else{
            	message.setVisibility( View.INVISIBLE );
            	
            	LinearLayout linear_layout = (LinearLayout) view.findViewById( R.id.recive_layout );
            	LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) linear_layout.getLayoutParams();
            	lp.weight = 0.3F;
            	linear_layout.setLayoutParams( lp );
            }
        }
        return view;
    }
}
