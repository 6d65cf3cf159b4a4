/*
 * Waits one second, fades a MediaPlayer down on a background thread, then has CatSound release it
 * through completeSound.
 */
package ru.mibevo.purrapy.engine;

import android.media.MediaPlayer;
import android.os.AsyncTask;

public class FadeOutSound extends AsyncTask<String, Integer, String> {

		private MediaPlayer mp;
		private CatSound cs;
		public FadeOutSound(MediaPlayer mp, CatSound cs) {
			this.mp = mp;
			this.cs = cs;
		}
		
		@Override
	    protected String doInBackground(String... arg0)
	    {
			try {
	            Thread.sleep(1000);
	        } catch (InterruptedException e) {
	            e.printStackTrace();
	        }			
			float vol = 1;
			int vol_norma = 1;
			// Each of the 99 steps multiplies volume by 0.99, so it ends near 0.37 (0.99^99) after
			// about a second. The 0.01 cut-off would need about 459 steps, and onPostExecute mutes
			// the player before teardown.
			while (vol_norma < 100){ 
				vol_norma ++;
				if (mp != null) {
					vol *= 0.99f;
					mp.setVolume(vol, vol);	
				}
				
				try {
		            Thread.sleep(10);
		        } catch (InterruptedException e) {
		            e.printStackTrace();
		        }	
				
				if (vol <= 0.01f) {
					vol = 0;
					vol_norma = 100;
					mp.setVolume(0,0);
				}
			}
			
	        return "dummy";
	    }
		
	    @Override
	    protected void onPostExecute(String dummy)
	    {
	        if(mp!=null) {
	        	// setVolume is wrapped so an exception from the player cannot skip completeSound.
	        	try {	
	            	mp.setVolume(0,0);
	        	} catch (Exception e){ }
	        	cs.completeSound();
	        }
	    }
	}
