package ru.mibevo.purrapy.engine;

import android.graphics.Bitmap;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

import ru.mibevo.purrapy.PurrapyApplication;

/**
 * The cat's mesh: (W+1)*(H+1) vertices in rows from the bottom, textured with the skin and tinted
 * by a colour per vertex, white unless the shadow darkens it.
 */
public class Plane {
	public PurrapyApplication app;
	public float x, y, z;
	public float rx, ry, rz;

	// 3 floats per vertex, so the depth of vertex n is at n*3 + 2
	FloatBuffer vertices;
	// 4 floats per vertex (r, g, b, a), so vertex n starts at n*4
	FloatBuffer colors;
	private FloatBuffer texture;
	private ShortBuffer indices;
	private int indexCount;

	private Bitmap bitmap;
	private volatile boolean loadTexture = false;
	private int[] textures = new int[1];

	public Plane(float width, float height, int segmentsW, int segmentsH, int orientation) {
		int count = (segmentsW + 1) * (segmentsH + 1);
		vertices = floatBuffer(count * 3);
		colors = floatBuffer(count * 4);
		texture = floatBuffer(count * 2);
		
		for (int j = 0; j <= segmentsH; j++) {
			for (int i = 0; i <= segmentsW; i++) {
				float s = (float) i / segmentsW;
				float t = (float) j / segmentsH;
				vertices.put(s * width - width / 2).put(t * height - height / 2).put(0f);
				colors.put(1f).put(1f).put(1f).put(1f);
				// Rotations 1 and 3 give a landscape plane: the skin is turned to lie along it,
				// its top on the side the breathing tilts away (left in 1, right in 3).
				if (1 == orientation) {
					texture.put(t).put(s);
				} else if (3 == orientation) {
					texture.put(1 - t).put(1 - s);
				} else {
					texture.put(s).put(1 - t);
				}
			}
		}
		
		// Two counter-clockwise triangles per cell
		indexCount = segmentsW * segmentsH * 6;
		ByteBuffer ib = ByteBuffer.allocateDirect(indexCount * 2);
		ib.order(ByteOrder.nativeOrder());
		indices = ib.asShortBuffer();
		for (int j = 0; j < segmentsH; j++) {
			for (int i = 0; i < segmentsW; i++) {
				short a = (short) ((segmentsW + 1) * j + i);
				short b = (short) (a + 1);
				short c = (short) (a + segmentsW + 1);
				short d = (short) (c + 1);
				indices.put(a).put(b).put(d);
				indices.put(a).put(d).put(c);
			}
		}
		
		vertices.rewind();
		colors.rewind();
		texture.rewind();
		indices.rewind();
	}

	private static FloatBuffer floatBuffer(int size) {
		ByteBuffer bb = ByteBuffer.allocateDirect(size * 4);
		bb.order(ByteOrder.nativeOrder());
		return bb.asFloatBuffer();
	}

	public void loadBitmap(Bitmap bmp) {
		bitmap = bmp;
	}

	/**
	 * The next frame uploads the loaded bitmap as the texture.
	 */
	public void refresh() {
		loadTexture = true;
	}

	public void draw(GL10 gl) {
		if (loadTexture && bitmap != null) {
			loadGLTexture(gl);
			loadTexture = false;
		}
		
		gl.glPushMatrix();
		gl.glTranslatef(x, y, z);
		gl.glRotatef(rx, 1, 0, 0);
		gl.glRotatef(ry, 0, 1, 0);
		gl.glRotatef(rz, 0, 0, 1);
		
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertices);
		gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
		gl.glColorPointer(4, GL10.GL_FLOAT, 0, colors);
		if (textures[0] != 0) {
			// The default texture environment multiplies the skin by the vertex colours
			gl.glEnable(GL10.GL_TEXTURE_2D);
			gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[0]);
			gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texture);
		}
		
		gl.glDrawElements(GL10.GL_TRIANGLES, indexCount, GL10.GL_UNSIGNED_SHORT, indices);
		
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glDisable(GL10.GL_TEXTURE_2D);
		gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glPopMatrix();
	}

	private void loadGLTexture(GL10 gl) {
		if (textures[0] == 0)
			gl.glGenTextures(1, textures, 0);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[0]);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
	}

	/**
	 * Sets each vertex's depth and hands it to the application, whose timer eases it back.
	 */
	public void deformVertexes(ArrayList<Vertex> list) {
		for (int i = 0; i < list.size(); i++) {
			Vertex v = list.get(i);
			vertices.put(v.getId(), v.getValue());
			app.putVertex(v);
		}
	}

	/**
	 * Only sets the depths.
	 */
	public void deformVertex(ArrayList<Vertex> list) {
		for (int i = 0; i < list.size(); i++) {
			Vertex v = list.get(i);
			vertices.put(v.getId(), v.getValue());
		}
	}

	/**
	 * Sets red, green and blue of each vertex to its value (below 1 darkens the skin).
	 */
	public void shadeVertexes(ArrayList<Vertex> list) {
		for (int i = 0; i < list.size(); i++) {
			Vertex v = list.get(i);
			colors.put(v.getId(), v.getValue());
			colors.put(v.getId() + 1, v.getValue());
			colors.put(v.getId() + 2, v.getValue());
		}
	}

	public void unshadeVertex(int offset) {
		colors.put(offset, 1f);
		colors.put(offset + 1, 1f);
		colors.put(offset + 2, 1f);
	}

	/**
	 * The finger is up: the application eases the held vertices back.
	 */
	public void removeTouch() {
		app.setUp();
	}
}
