/*
 * Turns a list of AppMenuItem objects into menu rows for AppMenuActivity. Each row shows a pressed
 * look by swapping two pairs of images. On release it looks up its item through its view id, which
 * getView resets to the current position on every bind, and passes the item's title resource to
 * the activity. The context must be an AppMenuActivity, because the release handler casts to it.
 */
package ru.mibevo.purrapy;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import ru.mibevo.purrapy.customfontface.CutomFontFace;

public class AppMenuAdapter extends BaseAdapter {
	
	private Context myContext;
    /**
     * The empty list is replaced by the constructor's list, which the adapter keeps and reads
     * directly.
     */
    private ArrayList<AppMenuItem> items = new ArrayList<AppMenuItem>();

	public AppMenuAdapter(Context c, ArrayList<AppMenuItem> items) {
        myContext = c;
        this.items = items;
    }
	
    public int getCount() {
        return items.size();
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    public long getItemId(int position) {
        return position;
    }
    
    /**
     * Gives the title resource id of the item at pos, which AppMenuActivity then uses as its
     * result code; a pos outside the list throws IndexOutOfBoundsException.
     */
    public int result(int pos) {
    	AppMenuItem item = items.get(pos);
    	return item.title;
    }
    
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
    	
    	View cellView = convertView;
		
        // Only a freshly inflated row gets a touch listener, and recycled rows keep theirs, so the
        // listener reads the position from the view id instead of capturing it.
        if (convertView == null) {
       		LayoutInflater inflater = (LayoutInflater)myContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);         
       		cellView = inflater.inflate(R.layout.app_menu_item, null);
       		
       		final ImageView base = (ImageView)cellView.findViewById(R.id.bg_base);
       		final ImageView press = (ImageView)cellView.findViewById(R.id.bg_press);
       		final ImageView _base = (ImageView)cellView.findViewById(R.id.rect_base);
       		final ImageView _press = (ImageView)cellView.findViewById(R.id.rect_press);
       		
       		press.setVisibility(View.INVISIBLE);
       		base.setVisibility(View.VISIBLE);
       		
        	cellView.setOnTouchListener(new View.OnTouchListener() {
 				
 				@Override
 				public boolean onTouch(View v, MotionEvent event) {

         	    // Returning true consumes every event, so the row handles the whole gesture
         	    // itself.
         	    switch (event.getAction()) {
               		case MotionEvent.ACTION_DOWN: {
               			base.setVisibility(View.INVISIBLE);
               			press.setVisibility(View.VISIBLE);
               			_base.setVisibility(View.INVISIBLE);
               			_press.setVisibility(View.VISIBLE);
               			break;
               		}
             	    case MotionEvent.ACTION_UP: {
             	    	
             	    	// v is the row, whose id getView set to its position; a row now showing
             	    	// item 2 has id 2 and yields items.get(2).title.
             	    	int res = result(v.getId());
             	    	((AppMenuActivity)myContext).adapterClick(res);
                    	break;
                    }	
                    case MotionEvent.ACTION_CANCEL: {
                    	press.setVisibility(View.INVISIBLE);
               			base.setVisibility(View.VISIBLE);
               			_press.setVisibility(View.INVISIBLE);
               			_base.setVisibility(View.VISIBLE);
                        break;
                    }              
                }
                return true;
 				}
 			});
       		
        } else cellView = convertView;
        // The id stores the position, so a recycled row opens the item it shows now.
        cellView.setId(position);
	     
        AppMenuItem item = items.get(position);
	    ImageView item_icon = (ImageView) cellView.findViewById(R.id.item_icon);
	    item_icon.setImageResource(item.icon);
	    
	    TextView item_title = (TextView) cellView.findViewById(R.id.item_title);
	    item_title.setText(item.title);
	    
		// The font is applied again on every bind, recycled rows included.
		new CutomFontFace(myContext.getAssets(), "HELVETICANEUE.TTF", item_title);
	    
	    return cellView;
    }


	protected void setResult(int position) {
	}          

}
