/*
 * Builds the cat picker rows for CatSelectorActivity. Each row shows a picture, name, status tape,
 * instruction or user name, and a button whose label depends on whether the cat is locked and on
 * PurrapyApplication.fullVersion. Rows are inflated once and recycled. Every bind resets the row's
 * view id to the cat's id, and a release on the row or its button passes that id to
 * CatSelectorActivity.adapterClick.
 */
package ru.mibevo.purrapy;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import ru.mibevo.purrapy.customfontface.CutomFontFace;

public class CatListAdapter extends BaseAdapter {
	
	private Context myContext;
	private PurrapyApplication purrapyApplication;
	/**
	 * Id of the cat treated as current when the adapter was built; its row shows the "your current
	 * cat" text instead of a stored user name.
	 */
	private int selectedId;
    private ArrayList<Cat> items = new ArrayList<Cat>();
    
	public CatListAdapter(Context c, ArrayList<Cat> items, int selectedId) {
        myContext = c;
        this.items = items;
        this.selectedId = selectedId;
        this.purrapyApplication = (PurrapyApplication) c.getApplicationContext();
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
    
    public int result(int pos) {
    	Cat item = items.get(pos);
    	return item.id;
    }
    
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
    	
    	View cellView = convertView;
    	
		// True only for a newly inflated row, so fonts are set once per row view and recycled rows
		// keep theirs.
		boolean need_setted_font = false;
        if (convertView == null) {
       		LayoutInflater inflater = (LayoutInflater)myContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);         
       		cellView = inflater.inflate(R.layout.catlistitem, null);
         	DisplayMetrics dm = myContext.getResources().getDisplayMetrics();
          	// 15 dp of side padding, e.g. 30 px at density 2.0; it is set again after each
          	// background change because setting a background resource can reset the padding.
          	final int pad = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, dm);
         	// The first row gets its own background, chosen from the position the row is inflated
         	// for.
         	cellView.setBackgroundResource(position>0?R.drawable.cat_list_base:R.drawable.cat_list_base_first);
      		cellView.setPadding(pad, 0, pad, 0);
         	
      		need_setted_font = true;
        	
        	final Button b = (Button) cellView.findViewById(R.id.item_button);
        	
        	final View.OnTouchListener otl;
        	
        	float d = dm.densityDpi;
        	Log.d("density", "" + d);
        	// the button is hidden on low, medium and high density screens
        	if (dm.densityDpi == DisplayMetrics.DENSITY_HIGH || dm.densityDpi == DisplayMetrics.DENSITY_LOW || dm.densityDpi == DisplayMetrics.DENSITY_MEDIUM) {
        		b.setVisibility(View.GONE);
        	}
        	// One listener serves both the row and its button; it always works on the button's
        	// parent view, reading that view's id and changing its background.
        	otl = new View.OnTouchListener() {			
 				
 				@Override
 				public boolean onTouch(View v, MotionEvent event) {

 					switch (event.getAction()) {
               		case MotionEvent.ACTION_DOWN: {
               			b.setPressed(true);
               			((View)b.getParent()).setBackgroundResource(R.drawable.list_bg);
               			((View)b.getParent()).setPadding(pad, 0, pad, 0);
               			break;
               		}
             	    case MotionEvent.ACTION_UP: {
	             	    ((CatSelectorActivity)myContext).adapterClick(((View)b.getParent()).getId());
						break;
	            	 }
	                 case MotionEvent.ACTION_CANCEL: {
	                	 b.setPressed(false);
               			 ((View)b.getParent()).setBackgroundResource(((View)b.getParent()).getId()!=items.get(0).id?R.drawable.cat_list_base:R.drawable.cat_list_base_first);
               			 ((View)b.getParent()).setPadding(pad, 0, pad, 0);
	                     break;
	                 }              
 					 }
 					 return true;
 				 }
       		};
       		cellView.setOnTouchListener(otl);
       		b.setOnTouchListener(otl);
       		
        } else cellView = convertView;
        
	   	
        Cat cat = items.get(position);
        // Resetting the id on every bind keeps a recycled row pointing at the cat it now shows.
        cellView.setId(cat.id);
        ImageView item_image = (ImageView) cellView.findViewById(R.id.item_image);
	    item_image.setImageResource(cat.drawable);
	    
	    ImageView item_tape = (ImageView) cellView.findViewById(R.id.item_tape);
	    // Outside the full version a tape marks each cat as locked or free, and it is hidden on
	    // the row of the application's selected cat.
	    if (!purrapyApplication.fullVersion) {
	    	item_tape.setImageResource(cat.isNotAvailable()?R.drawable.tape_new:R.drawable.tape_free);
	    	item_tape.setVisibility(purrapyApplication.getSelectedCat().id == cat.id?View.GONE:View.VISIBLE);
	   	} else item_tape.setVisibility(View.GONE);
	    
	    TextView item_name = (TextView) cellView.findViewById(R.id.item_name);
	    if (need_setted_font) new CutomFontFace(myContext.getAssets(), "HELVETICANEUEBOLD.TTF", item_name);
	    item_name.setText(cat.name);
	    
	    TextView item_instr = (TextView) cellView.findViewById(R.id.item_instr);
	    if (need_setted_font) new CutomFontFace(myContext.getAssets(), "HELVETICANEUE.TTF", item_instr);
	    // With no user name, a locked cat in the limited version shows its instruction, and any
	    // other cat shows the free-pet text.
	    if (cat.user_name == null ) {
	    	if (cat.isNotAvailable() && !purrapyApplication.fullVersion) item_instr.setText(cat.instruction);
	    	else item_instr.setText(R.string.pet_for_free);
	    } else {
	    	item_instr.setText(cat.id == selectedId && 
	    			cat.user_name != myContext.getString(R.string.your_current_cat)?
	    					myContext.getString(R.string.your_current_cat):cat.user_name);
	    }
	    
	    Button item_button = (Button) cellView.findViewById(R.id.item_button);
	    if (cat.isNotAvailable() && !purrapyApplication.fullVersion) {
	    	item_button.setText(cat.isNotAvailable()?R.string.select_cat_try:R.string.select_cat_pet);
	    } else {
	    	item_button.setText(R.string.select_cat_pet);
	    }
	    
	    
	    return cellView;
    }
}
