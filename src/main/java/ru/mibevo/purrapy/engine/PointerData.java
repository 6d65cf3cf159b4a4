package ru.mibevo.purrapy.engine;

/**
 * One pointer of a touch event: screen position, pressure, size and movement direction (0-8),
 * plus the grid column and row the renderer works out for it.
 */
public class PointerData {
	private float x;
	private float y;
	private float pressure;
	private float size;
	private int vector;
	private int touchX;
	private int touchY;

	public PointerData(float x, float y, float pressure, float size, int vector) {
		this.x = x;
		this.y = y;
		this.pressure = pressure;
		this.size = size;
		this.vector = vector;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public float getPressure() {
		return pressure;
	}

	public float getSize() {
		return size;
	}

	public int getVector() {
		return vector;
	}

	public int getTouchX() {
		return touchX;
	}

	public void setTouchX(int touchX) {
		this.touchX = touchX;
	}

	public int getTouchY() {
		return touchY;
	}

	public void setTouchY(int touchY) {
		this.touchY = touchY;
	}
}
