/*
 * Lets the user edit seven string settings that the application object holds in a map. The screen
 * is filled from PurrapyApplication.getHM(), and pressing the button builds a new map from the
 * fields, passes it to setHM() and closes the activity.
 */
package ru.mibevo.purrapy;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import java.util.HashMap;

public class PurrapyTestMenu extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView, which Android requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.menu);
        setUpView();
    }

    private void setUpView(){
        // A key missing from the map gives null from get, so its field starts with no text.
        HashMap<String, String> hm = ((PurrapyApplication)getApplication()).getHM();
        // The fields are final so that the anonymous click listener below can read them.
        final EditText min_r = (EditText)findViewById(R.id.min_r);
        final EditText max_r = (EditText)findViewById(R.id.max_r);
        final EditText min_d = (EditText)findViewById(R.id.min_d);
        final EditText max_d = (EditText)findViewById(R.id.max_d);
        final EditText ease = (EditText)findViewById(R.id.ease);
        final EditText shadow_s = (EditText)findViewById(R.id.shadow_s);
        final EditText shadow_e = (EditText)findViewById(R.id.shadow_e);
        min_r.setText(hm.get("min_r"));
        max_r.setText(hm.get("max_r"));
        min_d.setText(hm.get("min_d"));
        max_d.setText(hm.get("max_d"));
        ease.setText(hm.get("ease"));
        shadow_s.setText(hm.get("shadow_s"));
        shadow_e.setText(hm.get("shadow_e"));
        Button btn = (Button)findViewById(R.id.button1);
        btn.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View arg0) {
                // A fresh map is built rather than editing the one read earlier, so exactly these
                // seven keys are handed over. Values are the raw field text, so they may be empty
                // or non-numeric.
                HashMap<String, String> hm = new HashMap<String, String>();
                hm.put("min_r", min_r.getText().toString());
                hm.put("max_r", max_r.getText().toString());
                hm.put("min_d", min_d.getText().toString());
                hm.put("max_d", max_d.getText().toString());
                hm.put("ease", ease.getText().toString());
                hm.put("shadow_s", shadow_s.getText().toString());
                hm.put("shadow_e", shadow_e.getText().toString());
                ((PurrapyApplication)getApplication()).setHM(hm);
                // Closing here returns the user to the previous screen once the values are stored.
                finish();
            }
        });
    }
}
