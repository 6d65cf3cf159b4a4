/*
 * Lists the cats and makes the chosen one the application's selected cat before finishing with
 * RESULT_OK. It registers itself on PurrapyApplication as csactivity while alive, so other code
 * can reach it, and clears that reference in onDestroy.
 */
package ru.mibevo.purrapy;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

public class CatSelectorActivity extends Activity {
	
	private PurrapyApplication purrapyApplication;
	private ListView catList;

	/**
	 * Any message posted here redraws the visible rows without a new adapter, so changed cat
	 * fields appear.
	 */
	public final Handler handler = new Handler() {
        public void handleMessage(Message msg) {	
        	catList.invalidateViews();
        	Log.d("catSelector", "update");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.catselector);
        
        purrapyApplication = (PurrapyApplication) getApplication();
        purrapyApplication.csactivity = this;
        
        catList = (ListView) findViewById(R.id.catListView);
        setData();
    }
    
    /**
     * Builds a fresh adapter from the application's current cat list and selected cat, so calling
     * it again picks up changes.
     */
    public void setData() {
    	
    	CatListAdapter catListAdapter = new CatListAdapter(this, purrapyApplication.catList, purrapyApplication.selectedCat);
        catList.setItemsCanFocus(false);
        catList.setAdapter(catListAdapter);
        catList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
				purrapyApplication.setSelectedCat(purrapyApplication.catList.get(pos).id);
				CatSelectorActivity.this.setResult(RESULT_OK);
				CatSelectorActivity.this.finish();
			}
		});
    }
    

    /**
     * Receives a cat id from CatListAdapter's touch handler, not a list position.
     */
    public void adapterClick(int id) {
    	
    	purrapyApplication.setSelectedCat(id);
	    setResult(RESULT_OK);
	    finish();
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		purrapyApplication.csactivity = null;
	}

}
