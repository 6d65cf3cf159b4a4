package ru.mibevo.purrapy.engine;

/**
 * A value at an offset into one of the plane's float arrays: the z of a vertex for depths, its red
 * component for colours.
 */
public class Vertex {
	private int id;
	private float value;

	public Vertex(int id, float value) {
		this.id = id;
		this.value = value;
	}

	public int getId() {
		return id;
	}

	public float getValue() {
		return value;
	}

	public void setValue(float value) {
		this.value = value;
	}
}
