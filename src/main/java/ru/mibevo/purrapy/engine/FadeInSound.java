/*
 * Raises a MediaPlayer's volume from silence to full on a background thread, then tells the owning
 * CatSound that the fade is over so it drops its reference.
 */
package ru.mibevo.purrapy.engine;

import android.media.MediaPlayer;
import android.os.AsyncTask;

public class FadeInSound extends AsyncTask<String, Integer, String> {

		private MediaPlayer mp;
		private CatSound cs;
		public FadeInSound(MediaPlayer mp, CatSound cs) {
			this.mp = mp;
			this.cs = cs;
		}
		
		@Override
	    protected String doInBackground(String... arg0)
	    {
			float vol = 0;
			int vol_norma = 1;
			
			// Runs 99 steps of 0.01 every 10 ms, about one second, which leaves vol near 0.99.
			// onPostExecute sets full volume to close that gap.
			while (vol_norma < 100){
				vol_norma ++; 
				
				if (mp != null) {
					vol += 0.01f;
					mp.setVolume(vol, vol);
				}
				
				try {
		            Thread.sleep(10);
		        } catch (InterruptedException e) {
		            e.printStackTrace();
		        }	
				
				if (vol >= 1) {
					vol = 1;
					vol_norma = 100;
					mp.setVolume(1,1); 			
				}
			}
		
	        return "dummy";
	    }
		
	    @Override
	    protected void onPostExecute(String dummy)
	    {
	        if(mp!=null) {
	        	cs.completeFadeIn();
	            mp.setVolume(1,1); 
	        }
	    }
	}
