/*
 * Shows the app menu as a small undimmed popup pinned to the top-right corner, with rows built by
 * AppMenuAdapter from the items PurrapyApplication holds. A row release calls adapterClick, which
 * returns the item's title resource id as the result code. A touch outside the window closes it
 * with the default result.
 */
package ru.mibevo.purrapy;

import android.app.Activity;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;

import java.util.ArrayList;

public class AppMenuActivity extends Activity {
	
    private ArrayList<AppMenuItem> menu;
    private ListView listMenu;
    private AppMenuAdapter adapter;
    PurrapyApplication purrapyApplication;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();  
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.TOP | Gravity.RIGHT;
        // The offset is 48 dp converted to pixels, so at density 2.0 the window sits 96 px below
        // the top edge.
        wlp.y = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48.0F, getResources().getDisplayMetrics());
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(wlp);   
        // let touches outside the popup reach the window below and be reported here
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        window.setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.appmenu);
        purrapyApplication = (PurrapyApplication) getApplication();
        listMenu = (ListView) findViewById(R.id.listMenu);
        menu = purrapyApplication.getMenu();
        adapter = new AppMenuAdapter(this, menu);
        listMenu.setItemsCanFocus(false);
        listMenu.setAdapter(adapter);
    }
   
    /**
     * The value comes from AppMenuAdapter.result, so the caller receives a title resource id as
     * the result code, not a position.
     */
    public void adapterClick(int resource) {
    	setResult(resource);
    	finish();
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event){
        final int eventaction = event.getAction();
        boolean response = false;
		// ACTION_OUTSIDE arrives only because of the watch-outside flag set in onCreate; finishing
		// without setResult leaves RESULT_CANCELED for the caller.
		if (eventaction == MotionEvent.ACTION_OUTSIDE) {
			response = true;
			System.out.println("TOuch outside the dialog ******************** ");
			finish();
		}
        return response;
    }
}
