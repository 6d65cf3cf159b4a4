/*
 * Draws the cat skin on a subdivided plane for the GL live wallpaper and maps touches onto the
 * plane's grid. The plane is 2.2 units wide; its height and row count are scaled by the screen's
 * aspect ratio, and it is registered with the application when built and again when the surface is
 * created. applySkin first falls back through setLastCat when the wallpaper cat is unavailable
 * without the full version. multitouchDown turns pixel positions into grid cells for
 * VertexDeformation.
 */
package ru.mibevo.purrapy.wallpaper;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.opengl.GLU;
import android.view.Display;

import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import net.rbgrn.android.glwallpaperservice.GLWallpaperService;

import ru.mibevo.purrapy.PurrapyApplication;
import ru.mibevo.purrapy.engine.Plane;
import ru.mibevo.purrapy.engine.PointerData;
import ru.mibevo.purrapy.engine.VertexDeformation;

public class WallpaperRenderer implements GLWallpaperService.Renderer {
	
	private Display display;
	public Plane plane;
	private float ratio;
	private PurrapyApplication application;
	private int plane_segments_h;
	private float plane_height;
	/**
	 * Static, so all instances share it; the constructor and newPlane both reset it from
	 * SEGMENTS_W.
	 */
	public static int PLANE_SEGMENTS_W;
	private static float PLANE_WIDTH = 2.2f;
	public Bitmap _bitmap;

	@SuppressWarnings("deprecation")
	public WallpaperRenderer(Display display, Resources res, PurrapyApplication application) {
		this.display = display;
		// Width over height, e.g. 480x800 gives 0.6.
		this.ratio = (float) display.getWidth() / display.getHeight();
		PLANE_WIDTH = 2.2f;
		PLANE_SEGMENTS_W = PurrapyApplication.SEGMENTS_W;
		// With ratio 0.6 the height is 2.2 / 0.6 ≈ 3.67, and with 30 columns the rows are (int)(30
		// / 0.6) = 50, keeping segments near square.
		plane_height = PLANE_WIDTH / ratio;
		plane_segments_h = (int) (PLANE_SEGMENTS_W / ratio);
		
		this.application = application;
		
		// create 3D plane entity
		plane = new Plane(PLANE_WIDTH, plane_height, PLANE_SEGMENTS_W, plane_segments_h, display.getOrientation());
		plane.app = application;
		this.application.setWPlane(plane);
		this.application.wRenderer = this;
		
		// With no bitmap cached yet, one is fetched from the application through
		// getCatBitmap(true).
		if(_bitmap == null) applySkin(this.application.getCatBitmap(true));
		else applySkin();
	}
	
	@SuppressWarnings("deprecation")
	public void newPlane(){
		
		// Clears the application's plane before the rebuild so it does not hold the old one
		// meanwhile.
		application.setWPlane(null);
		
		PLANE_WIDTH = 2.2f;
		PLANE_SEGMENTS_W = PurrapyApplication.SEGMENTS_W;
		
		plane_height = PLANE_WIDTH / ratio;
		plane_segments_h = (int) (PLANE_SEGMENTS_W / ratio);
		
		// create 3D plane entity
		plane = new Plane(PLANE_WIDTH, plane_height, PLANE_SEGMENTS_W, plane_segments_h, display.getOrientation());
		plane.app = application;
		application.setWPlane(plane);
		
		// The new plane reuses the cached _bitmap.
		applySkin();
	}
	
	/**
	 * Loads the current skin bitmap into the plane and refreshes it.
	 */
	public void applySkin() {
		
		if(application.getWallpaperSelectedCat().isNotAvailable() && !application.fullVersion) application.setLastCat();
		
		plane.loadBitmap(_bitmap);
		plane.refresh();
	}
	
	public void applySkin(Bitmap bmp) {

		if(application.getWallpaperSelectedCat().isNotAvailable() && !application.fullVersion) {
			application.setLastCat();
			// In this branch bmp is not kept; the cached _bitmap is reloaded instead.
			applySkin();
		} else {
			_bitmap = bmp;
			plane.loadBitmap(_bitmap);
			plane.refresh();
		}
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		gl.glLoadIdentity();
		// Moves the plane 4 units back, inside the 0.1 to 100 depth range set in onSurfaceChanged.
		gl.glTranslatef(0, 0, -4);
		
		plane.draw(gl);
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		gl.glViewport(0, 0, width, height);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		GLU.gluPerspective(gl, 45.0f, (float) width / (float) height, 0.1f, 100.0f);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glDisable(GL10.GL_DITHER);
		gl.glLoadIdentity();
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		gl.glClearColor(0.0f, 0.0f, 0.0f, 0.5f);
		gl.glShadeModel(GL10.GL_SMOOTH);
		gl.glClearDepthf(1.0f);

		gl.glEnable(GL10.GL_DEPTH_TEST);
		gl.glDepthFunc(GL10.GL_LEQUAL);

		gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST);
		
		// Registers the plane again because the GL surface can be created more than once.
		application.setWPlane(plane);
	}
	
	public void release() {
	}
	
	public void multitouchDown(ArrayList<PointerData> pdList) {
		// Pixels per column, reused for rows since segments are near square. At 480 px and 30
		// columns delta is 16, so a touch at (100, 200) gives cell (6, 12), and y becomes 50 − 12
		// = 38 because grid rows count up from the bottom.
		float delta = (float) display.getWidth() / PLANE_SEGMENTS_W;
		for(int i=0; i<pdList.size(); i++){
			PointerData pd = pdList.get(i);
	    	int posX = (int)(pd.getX() / delta);
	    	int posY = (int)(pd.getY() / delta);
	    	posY = plane_segments_h - posY;
	    	pd.setTouchX(posX);
	    	pd.setTouchY(posY);
	    }
	    new VertexDeformation(plane, pdList, PLANE_SEGMENTS_W, plane_segments_h);
	}
	
	public void removeTouch(){
		plane.removeTouch();
	}

}
