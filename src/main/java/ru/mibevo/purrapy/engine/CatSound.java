/*
 * Plays the selected cat's meow, purr or angry sound through one MediaPlayer slot and runs a
 * looping random vibration while purring. addParams must be called first, because playSound does
 * nothing without it and the other methods use pa, app and v. A purr fades in through FadeInSound,
 * and completePurr hands a looping purr to FadeOutSound. completeSound tears everything down: it
 * cancels both fades, stops vibration and releases the player. mp_type records which sound owns
 * mp_file, with 0 meaning none, and only playSound holds lock.
 */
package ru.mibevo.purrapy.engine;

import android.media.MediaPlayer;
import android.os.Vibrator;
import android.util.Log;

import ru.mibevo.purrapy.Cat;
import ru.mibevo.purrapy.PurrapyActivity;
import ru.mibevo.purrapy.PurrapyApplication;

public class CatSound {
	FadeInSound fadeIn;
	FadeOutSound fadeOut;
	PurrapyApplication app;
	
	boolean hasParams;
	
	public void addParams(PurrapyActivity pa, Vibrator v){
		// Only the first call takes effect; later calls with another activity or vibrator are
		// ignored.
		if(!hasParams) {
			app = pa.purrapyApplication;
			this.pa = pa;
			this.v = v;
			hasParams = true;
		}
	}
	
	/**
	 * 1 gives meow and 3 gives angry; 2 and any other value give the purr resource.
	 */
	private int sound(int type){
		Cat cat = app.getSelectedCat();
		int sound = 0;
		
		switch (type) {
		case 1:
			sound = cat.meow;
			break;
		case 2:	// purr
			sound = cat.purr;
			break;
		case 3:
			sound = cat.angry;
			break;	
		default:
			sound = cat.purr;
			break;
		}
		return sound;
	}

	PurrapyActivity pa;
    Vibrator v;
    
	MediaPlayer mp_file;
	boolean isPlaying;
	boolean nonStop;
	Object lock = new Object();
	int mp_type = 0;

	/**
	 * Starts a silent looping purr that FadeInSound raises. nonStop makes playSound and
	 * completePurr ignore calls until stopNonStop.
	 */
	public void playNonStop() {
		nonStop = true;
		mp_file = MediaPlayer.create(pa, sound(2));
		mp_file.setVolume(0f, 0f);
		mp_file.setLooping(true);
		mp_file.start();
		fadeIn = new FadeInSound(mp_file,this);
		fadeIn.execute();
		Log.d("Vibration", ""+app.purrNonStopVibration);
		if (app.purrNonStopVibration) startVibro();
		isPlaying = true;
	}
	
	public void stopNonStop() {
		nonStop = false;
		completeSound();
	}
	
	
	public void playSound(int type) {
		synchronized (lock) {
			if (hasParams)
				if (!nonStop)
					if (app.sound || app.vibration) {
						try {
							// With no player this throws, and the empty catch lets control fall
							// through to creating one.
							if (mp_file.isPlaying()) {
								// Repeating purr or angry while the same sound plays is ignored; a
								// meow, or any change of type, tears the current sound down first.
								if (mp_type==2 && type==2) return;
								if (mp_type==3 && type==3) return;
								completeSound();
							}
						} catch (Exception e) { }
						
						try {
							// mp_type returns to 0 only in completeSound or the failure catch, so
							// this gate stops a new player from replacing one still held.
							if (mp_file == null && mp_type == 0) {
								mp_type = type;
								switch (type) {
									case 1: mp_file = MediaPlayer.create(pa, sound(type)); mp_file.setVolume(1, 1);
										break;
									// Purr starts muted and looping; its volume comes only from
									// the fade-in task.
									case 2: mp_file = MediaPlayer.create(pa, sound(type)); mp_file.setVolume(0,0); mp_file.setLooping(true);
										if (app.vibration) startVibro();
										break;
									case 3: mp_file = MediaPlayer.create(pa, sound(type)); mp_file.setVolume(1, 1);
										break;
								}
								// With sound off the player is still created, so purr can run
								// vibration alone; a meow or angry player that never starts is
								// released at once.
								if (app.sound)
									mp_file.start();
								else if (type != 2) {
									completeSound();
									return;
								}
								if (type == 2){
									fadeIn = new FadeInSound(mp_file,this);
									fadeIn.execute();
								}
								isPlaying = true;
								mp_file.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
									@Override
									public void onCompletion(MediaPlayer mp) {
										completeSound();
									}
								});
							}
						} catch (Exception e ) {
							// On any failure, such as create returning null, the slot is cleared
							// so a later call can try again.
							mp_file = null;
							mp_type = 0;
							isPlaying = false;
						}
						
					}
			}
	}

	public boolean playing() {
		return isPlaying;
	}

	public void turnSoundOn(){
		if (mp_file != null)
			mp_file.setVolume(1, 1);
	}
	
	/**
	 * Turning looping off lets the current pass end while FadeOutSound lowers the volume; its
	 * onPostExecute then calls completeSound.
	 */
	public void completePurr() {
		if (!nonStop)	
			if (mp_type == 2 && mp_file != null && mp_file.isLooping()) {
				mp_file.setLooping(false);
				fadeOut = new FadeOutSound(mp_file,this);
				fadeOut.execute();
			}
	}

	private void startVibro(){

		// An Android pattern alternates off and on times starting with off, so even indexes are
		// pauses of 30–60 ms and odd indexes are buzzes of 10–40 ms. Index 20 is a longer pause of
		// 500–1000 ms. Repeat index 0 loops the pattern until v.cancel.
		int n=40;
		long[] pattern = new long[n];

	    for (int i = 0; i < n; i++) {
	    	if (i == 20)
	    		pattern[i] = 500 + Math.round(500 * Math.random());	    		
	    	else
	    		if (i % 2 == 0)
	    			pattern[i] = 30 + Math.round(Math.random() * 30);
	    		else
		    		if (i % 2 == 1)
		    			pattern[i] = 10 + Math.round(Math.random() * 30);  
	    	
	    }

	    v.vibrate(pattern, 0);
	}
	
	public void completeFadeIn() {	
		if(fadeIn != null){
			try {
				fadeIn.cancel(true);
			} catch (Exception e) {}
			fadeIn = null;
		}
	}
	
	/**
	 * Does nothing when no player exists, so repeated calls are harmless. It always returns null,
	 * so the result is not a usable listener.
	 */
	public MediaPlayer.OnCompletionListener completeSound() {
	    if (mp_file != null) {
	    	completeFadeIn();
	    	if (fadeOut != null){
				try {
					fadeOut.cancel(true);
				} catch (Exception e) {}
				fadeOut = null;
	    	}
			v.cancel();
			if (mp_file.isPlaying())
				mp_file.stop();
			mp_file.release();
		    mp_file = null;
		    mp_type = 0;
		    isPlaying = false;
	    }
		return null;
	}
		
		
}
