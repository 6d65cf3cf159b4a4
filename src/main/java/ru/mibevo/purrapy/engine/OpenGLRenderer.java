/*
 * Draws a textured, deformable Plane with OpenGL ES 1.0 and converts touch positions into grid
 * cells for VertexDeformation. initPlane must run before drawing. It sizes the grid from the
 * display's aspect ratio and orientation, builds the Plane, registers it with the application and
 * applies a bitmap skin. onSurfaceCreated registers the plane again, and onDrawFrame draws it 4
 * units away from the camera.
 */
package ru.mibevo.purrapy.engine;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.view.Display;

import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import ru.mibevo.purrapy.PurrapyApplication;

public class OpenGLRenderer implements GLSurfaceView.Renderer {
	private static float PLANE_WIDTH = 2.2f;
	/**
	 * Number of grid columns. It is static, so initPlane's value is shared by every reader of the
	 * class.
	 */
	public static int PLANE_SEGMENTS_W;

	private float ratio;
	
	private Bitmap _bitmap;
	
	private float plane_height;
	
	/**
	 * Высота сетки
	 */
	private int plane_segments_h;
	
	public Plane plane;

	private Display display;
	private PurrapyApplication application;

	public void initPlane(Display d, Resources res, PurrapyApplication app) {
		plane = null;
		display = d;
		this.application = app;
		ratio = (float) d.getWidth() / d.getHeight();

	    // Rotations 1 and 3 are the sideways ones, which get a wider plane and a fixed 160
	    // columns.
	    if ((3 == display.getOrientation()) || (1 == display.getOrientation())){
	    	PLANE_WIDTH = 5.6f;
	    	PLANE_SEGMENTS_W = 160;
	    }else {
	    	PLANE_WIDTH = 2.2f;
			PLANE_SEGMENTS_W = PurrapyApplication.SEGMENTS_W;
	    }

	    
		// Height and rows follow the aspect ratio. For example, a 480x800 display gives ratio 0.6,
		// a height of 2.2/0.6 ≈ 3.67, and rows of SEGMENTS_W/0.6.
		plane_height = PLANE_WIDTH / ratio;
		plane_segments_h = (int) (PLANE_SEGMENTS_W / ratio);

		plane = new Plane(PLANE_WIDTH, plane_height, PLANE_SEGMENTS_W, plane_segments_h, d.getOrientation());
		plane.app = app;
		
		app.setPlane(plane);

		// The first call takes the application's cat bitmap; later calls, such as after rotation,
		// reuse the cached one.
		if (_bitmap == null) {
			applySkin(app.getCatBitmap(false));
		} else {
			applySkin();
		}
		
	}

	public void applySkin() {
		plane.loadBitmap(_bitmap);
		plane.refresh();
	}

	public void applySkin(Bitmap bmp) {	
		_bitmap = bmp;
		plane.loadBitmap(_bitmap);
		plane.refresh();
	}

	@Override
	public void onDrawFrame(GL10 gl) {

		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		gl.glLoadIdentity();
		gl.glTranslatef(0, 0, -4.0f);

		plane.draw(gl);
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		gl.glViewport(0, 0, width, height);

		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		GLU.gluPerspective(gl, 45.0f, (float) width / (float) height, 0.1f, 100.0f);

		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		gl.glClearColor(0, 0, 0, 0);
		gl.glClearDepthf(1.0f);
		gl.glEnable(GL10.GL_DEPTH_TEST);
		gl.glDepthFunc(GL10.GL_LEQUAL);

		gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST);
		gl.glDisable(GL10.GL_DITHER);

		gl.glShadeModel(GL10.GL_SMOOTH);

		application.setPlane(plane);

	}

	public void removeTouch() {	
		plane.removeTouch();
	}

	public void multitouchDown(ArrayList<PointerData> pdList) {
		// Pixels per grid cell, taken from the width and used for both axes; for example, 480 px
		// over 160 columns gives 3 px.
		float delta = (float)display.getWidth() / PLANE_SEGMENTS_W;

		for (int i = 0; i < pdList.size(); i++) {
			PointerData pd = pdList.get(i);
			int posX = (int) (pd.getX() / delta);
			int posY = (int) (pd.getY() / delta);

			// Flips y so that row 0 is at the bottom of the screen.
			posY = plane_segments_h - posY;

			pd.setTouchX(posX);
			pd.setTouchY(posY);	
		}

		// The constructor applies the deformation itself; the object is not kept.
		new VertexDeformation(plane, pdList, PLANE_SEGMENTS_W, plane_segments_h);
	}

	


}
