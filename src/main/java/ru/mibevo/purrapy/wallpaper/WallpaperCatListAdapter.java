/*
 * Supplies the rows of the wallpaper cat list. Each row shows a cat's image, name and an
 * instruction line. Rows also get a tape and a lock overlay when the cat is unavailable and the
 * app is not the full version, plus a buy or pet label. A freshly inflated row gets its
 * background, padding, font and one touch listener, shared by the row and its hidden button. That
 * listener highlights on press, restores on cancel, and on release passes the row id to the
 * hosting WallpaperCatSelectorActivity's adapterClick, so the context must be that activity.
 */
package ru.mibevo.purrapy.wallpaper;

import android.content.Context;
import android.util.DisplayMetrics;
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

import ru.mibevo.purrapy.Cat;
import ru.mibevo.purrapy.PurrapyApplication;
import ru.mibevo.purrapy.R;
import ru.mibevo.purrapy.customfontface.CutomFontFace;

public class WallpaperCatListAdapter extends BaseAdapter {
	
    private Context myContext;
    private ArrayList<Cat> items = new ArrayList<Cat>();
    private PurrapyApplication purrapyApplication;
    /**
     * Compared with cat.id rather than with a position, to decide which row reads "on wallpaper".
     */
    private int selectedId;

	public WallpaperCatListAdapter(final Context context, ArrayList<Cat> catList, int selectedId) {
		super();
		
        this.myContext = context;
        this.items = catList;
        this.selectedId = selectedId;
        this.purrapyApplication = (PurrapyApplication) myContext.getApplicationContext();
	}
	
	@Override
	public int getCount() {
		return this.items.size();
	}
	
	@Override
	public Object getItem(int position) {
		return this.items.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(final int position, View v, ViewGroup parent) {
		// True only when this call inflated the view, so the custom font is applied once per view
		// rather than on every recycle.
		boolean setFont = false;
		if(v == null) {
            LayoutInflater vi = (LayoutInflater)myContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.catlistitem_wall, null);
            
            DisplayMetrics dm = myContext.getResources().getDisplayMetrics();
            // 15 dp converted to pixels, e.g. 30 px at density 2.0. It is set again after each
            // background change, since setting a background can replace the view's padding with
            // the drawable's.
            final int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, dm);
            final Button b = (Button) v.findViewById(R.id.item_button);
            // The button stays hidden; the whole row receives touches through the same listener.
            b.setVisibility(View.GONE);
            
            // Position 0 gets a separate first-row background.
            v.setBackgroundResource((position>0)?R.drawable.cat_list_base:R.drawable.cat_list_base_first);
            v.setPadding(pad, 0, pad, 0);
            setFont = true;
            
            View.OnTouchListener otl = (new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent m) {
					// Returning true consumes every event, so selection reaches the activity
					// through adapterClick on ACTION_UP.
					switch (m.getAction()) {
					case MotionEvent.ACTION_DOWN:
						b.setPressed(true);
						((View)b.getParent()).setBackgroundResource(R.drawable.list_bg);
						((View)b.getParent()).setPadding(pad, 0, pad, 0);
						break;
					// The parent's id is the row position set in getView, e.g. the third row
					// reports 2 and the activity reads catList.get(2); the highlight is not undone
					// here because adapterClick finishes the activity.
					case MotionEvent.ACTION_UP:
						((WallpaperCatSelectorActivity)myContext).adapterClick(((View)b.getParent()).getId());
						break;
					case MotionEvent.ACTION_CANCEL:
						b.setPressed(false);
						((View)b.getParent()).setBackgroundResource((((View)b.getParent()).getId()>0)?R.drawable.cat_list_base:R.drawable.cat_list_base_first);
						((View)b.getParent()).setPadding(pad, 0, pad, 0);
						break;
					}
					return true;
				}
			});
            
            // Both views share one listener; b's parent is this row, which is what the listener
            // reads.
            v.setOnTouchListener(otl);
            b.setOnTouchListener(otl);
		}

		Cat cat = this.items.get(position);
		// Reset on every call so a recycled row reports its current position.
		v.setId(position);
		
		ImageView item_image = (ImageView) v.findViewById(R.id.item_image);
		item_image.setImageResource(cat.drawable);
		
		ImageView item_tape = (ImageView) v.findViewById(R.id.item_tape);
		// The tape shows only for an unavailable cat without the full version, and is hidden again
		// when that cat is the application's selected cat.
		if(cat.isNotAvailable() && !purrapyApplication.fullVersion){
			item_tape.setImageResource((cat.isNotAvailable())?R.drawable.tape_new:R.drawable.tape_free);
			item_tape.setVisibility((purrapyApplication.getSelectedCat().id == cat.id)?View.GONE:View.VISIBLE);
		} else {
			item_tape.setVisibility(View.GONE);
		}
		
		ImageView item_locked = (ImageView) v.findViewById(R.id.item_locked);
		if(cat.isNotAvailable() && !purrapyApplication.fullVersion){
			item_locked.setVisibility(View.VISIBLE);
		} else {
			item_locked.setVisibility(View.GONE);
		}

		TextView item_name = (TextView) v.findViewById(R.id.item_name);
		if(setFont) new CutomFontFace(myContext.getAssets(), "HELVETICANEUEBOLD.TTF", item_name);
		item_name.setText(cat.name);
		
		TextView item_instr = (TextView) v.findViewById(R.id.item_instr);
		// Cats without a user_name show their instruction, or the free-pet text in the full
		// version. Named cats show "on wallpaper" only when they match selectedId and their name
		// differs from the current-cat string; otherwise the line is empty.
		if(cat.user_name == null){
			if(!purrapyApplication.fullVersion){
				item_instr.setText(cat.instruction);
			} else {
				item_instr.setText(R.string.pet_for_free);
			}
		} else {
			item_instr.setText((cat.id == selectedId && !cat.user_name.equals(myContext.getString(R.string.your_current_cat)))?myContext.getString(R.string.on_wallpaper):"");
		}
	
		Button item_button = (Button) v.findViewById(R.id.item_button);
		if(cat.isNotAvailable() && !purrapyApplication.fullVersion) {
			// Buy label only when the cat has a nonzero cost and is not purchased; every other
			// case gets the pet label.
			item_button.setText((cat.cost != 0 && !cat.purchased)?R.string.select_cat_buy:R.string.select_cat_pet);
		} else {
			item_button.setText(R.string.select_cat_pet);
		}

		return v;
	}

}
