/*
 * Renders the items built by PastActivity.readPastData with one of two layouts. Items of type 999
 * become heading rows that show only their title. All others become goal rows with a completion
 * icon, title, count and goal.
 */
package jp.torbetra.nensho;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class PastAdapter extends ArrayAdapter<PastItem>{
    private LayoutInflater inflater_;  
    
    public PastAdapter(Context context, int resourceId,
        List<PastItem> objects) {
        super(context, resourceId, objects);
        inflater_ = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        View view = convertView;
        
        PastItem item = getItem(position);
        // Each call inflates a new view for the item's kind instead of reusing the one passed in.
        if( item.type==999 ){
            view = inflater_.inflate( R.layout.past_head_item, null);
            
            TextView title = (TextView)view.findViewById( R.id.title);
            title.setText( item.title);
            
        }else{
            view = inflater_.inflate( R.layout.past_item, null);
            
            ImageView comp = (ImageView)view.findViewById(R.id.comp);
            TextView title = (TextView)view.findViewById(R.id.title);
            TextView count = (TextView)view.findViewById(R.id.count);
            TextView goal = (TextView)view.findViewById(R.id.goal);
            
            // Any stored value under goal_type_<type>_<index> marks the goal as reached; type 2
            // with index 5 reads goal_type_2_5. A reached goal shows the d_002 icon and the goal
            // as its count. Otherwise the row shows a transparent image and the stored progress.
            String present_goal = A_Data.loadStringData( this.getContext() , "goal_type_" + item.type + "_" + item.index, null);
            if ( present_goal != null ){
            	comp.setImageResource(R.drawable.d_002);
            	count.setText( item.goal + "" );
            }else{
            	comp.setImageResource(R.drawable.trans);
            	count.setText( item.count + "" );
            }
            
            title.setText( item.title);
            goal.setText( item.goal + "" );
        }
        
        return view;
    }
}
