/*
 * Lets the user name the application's selected cat. The field starts with the saved name, or with
 * a default name when none is saved or the saved value is the "your current cat" text. OK stores
 * the entry on the cat and through the application, while Cancel stores nothing.
 */
package ru.mibevo.purrapy;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

public class CatNameActivity extends Activity {
	
	private PurrapyApplication purrapyApplication;
	private Cat cat;
	private EditText name_input;
	private Button button_cancel;
	private Button button_ok;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.catname);
        
        purrapyApplication = (PurrapyApplication) getApplication();
        cat = purrapyApplication.getSelectedCat();
        
        name_input = (EditText) findViewById(R.id.name_input);
        String yourCurrentCat = getBaseContext().getString(R.string.your_current_cat);
        if ((cat.user_name == null) || cat.user_name.equals(yourCurrentCat))
         	name_input.setText(getBaseContext().getString(R.string.default_cat_name));
        else 
         	name_input.setText(cat.user_name);
        
        button_cancel = (Button) findViewById(R.id.button_cancel);
        button_ok = (Button) findViewById(R.id.button_ok);
        
        button_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
        button_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String s = name_input.getText().toString();
				// An empty entry is saved as the "your current cat" text, which the prefill check
				// treats as no name, so the next visit shows the default name again.
				s = (s.length() == 0)?getBaseContext().getString(R.string.your_current_cat):s;	
				cat.user_name = s;
				purrapyApplication.saveNameForCat(cat.id, cat.user_name);
				setResult(RESULT_OK);
				finish();
			}
		});
    }
}
