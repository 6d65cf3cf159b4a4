/*
 * Turns touch points that are already mapped to grid cells into depth changes and optional shading
 * for the Plane's vertices. For each pointer it clamps a depth and a radius. It then scans the
 * square of cells around the touch, keeps those inside a circle of that radius, and dents each one
 * deepest at the centre, easing to zero at the edge along an exponential curve. Buffers collect
 * results from every pointer and are handed to the plane and application in one batch at the end.
 */
package ru.mibevo.purrapy.engine;

import java.util.ArrayList;
import java.util.HashMap;

import ru.mibevo.purrapy.PurrapyApplication;

public class VertexDeformation {
	
	int lastX;
	int lastY;
	private PurrapyApplication app;
	private float ease;
	float colorForce;
	

	public VertexDeformation(Plane plane, ArrayList<PointerData> pdList, int planeSegmentsW, int planeSegmentsH) {
		
		app = plane.app;
		
		ArrayList<Vertex> deformBuffer = new ArrayList<Vertex>();
		HashMap<Integer, Integer> deformMap = new HashMap<Integer, Integer>();
		ArrayList<Vertex> colorBuffer = new ArrayList<Vertex>();
		
		for (int index = 0; index < pdList.size(); index++) {
			PointerData pd = pdList.get(index);
			
			int posX = pd.getTouchX();
			int posY = pd.getTouchY();

			// Сила деформации, МАКСИМАЛЬНАЯ сила не более 10
			float max_deformation = pd.getPressure() * 10f;
			// Размер пальца
			int deformation_radius = Math.round(pd.getSize() * 10f) * 2;
			
	
			// The radius bounds are rewritten into shared static fields from the application's
			// _deformationRadius for each pointer.
			PurrapyApplication.DEFORMATION_MIN_RADIUS = app._deformationRadius + 5;
			PurrapyApplication.DEFORMATION_MAX_RADIUS = app._deformationRadius + 9;

			// Масштабирование
			if (max_deformation < PurrapyApplication.MIN_DEFORMATION)
				max_deformation = PurrapyApplication.MIN_DEFORMATION;
			if (max_deformation > PurrapyApplication.MAX_DEFORMATION)
				max_deformation = PurrapyApplication.MAX_DEFORMATION;		
			if (deformation_radius < PurrapyApplication.DEFORMATION_MIN_RADIUS)
				deformation_radius = PurrapyApplication.DEFORMATION_MIN_RADIUS;
			if (deformation_radius > PurrapyApplication.DEFORMATION_MAX_RADIUS)
				deformation_radius = PurrapyApplication.DEFORMATION_MAX_RADIUS;
			
			// ease makes the dent reach zero at the edge: the depth is -max at the centre and 0 at
			// dist = radius. For example, with max 5 and radius 10, a cell at dist 9 gets -5 + 5/e
			// ≈ -3.16.
			ease = (float) (max_deformation / Math.exp(deformation_radius));
			for (int i = posX - deformation_radius; i <= (posX + deformation_radius); i++) {
				for (int j = posY - deformation_radius; j <= (posY + deformation_radius); j++) {
					
					float force = 1f;
					
					// Columns and rows 0–2, plus W-1 onward, are skipped, so vertices near the
					// border never move.
					if (i > 2 && i < (planeSegmentsW - 1) && j > 2 && j < (planeSegmentsH - 1)) {
						int dx = Math.abs(posX - i);
						int dy = Math.abs(posY - j);
						
						float dist = 0;
						int _dx = posX - i;
						int _dy = posY - j;
						int segment = 0;
						
						// Sorts the cell's offset from the touch into eight sectors, with 0 for
						// the centre. Cells in the pointer's vector sector get force 0.5, which
						// shrinks the easing term and so deepens the dent there.
						if (_dx > 0 && _dy >0) {
							segment = 8;
						} else if (_dx < 0 && _dy > 0) {
							segment = 6;
						} else if (_dx > 0 && _dy < 0) {
							segment = 2;
						} else if (_dx < 0 && _dy < 0) {
							segment = 4;
						} else if (_dx > 0 ) {
							segment = 1;
						} else if (_dy > 0) {
							segment = 7;
						} else if (_dx < 0) {
							segment = 5;
						} else if (_dy < 0) {
							segment = 3;
						}
						
						if (segment == pd.getVector()) {
							force = 0.5f;
						}
						
						boolean neededVertex = false;
						// The axis-aligned cases skip sqrt; all three branches yield the Euclidean
						// distance.
						if ((dx == 0)) {		
							dist = dy;
							if (dy <= deformation_radius) {
								neededVertex = true;
							}
								
						} else if (dy == 0) {
							dist = dx;
							if (dx <= deformation_radius) {
								neededVertex = true;
							}
						} else {
							dist = (float) Math.sqrt(Math.pow(dx, 2) + Math.pow(dy, 2));

							if (dist <= deformation_radius) {
								neededVertex = true;
							}
						}
						
						// colorForce grows linearly from COLOR_START at the centre by COLOR_EASE
						// per full radius, capped at 1.
						if (app.needShadow()) {
							colorForce = PurrapyApplication.COLOR_START + 
									(
											dist / deformation_radius
											*
											PurrapyApplication.COLOR_EASE
									);
							
							if (colorForce > 1) colorForce = 1f;
						}						
						
						if (neededVertex) {
							float deformation = (float) (-max_deformation + ease * Math.exp(dist) * force);
							
							// Keeps any vertex from being raised above its rest depth.
							if (0f < deformation)
								deformation = 0f;
							
							// Vertices are stored row by row with W+1 per row and 3 floats each,
							// and +2 picks z. For example, with W=160, cell (10,5) gives
							// (161*5+10)*3+2 = 2447.
							int id = ((planeSegmentsW + 1) * j + i) * 3;
							
							id = id + 2;
							
							// If two pointers reach the same cell, it appears twice in
							// deformBuffer and deformMap keeps the later entry.
							deformMap.put(id, deformBuffer.size());
							
							deformBuffer.add(new Vertex(id, deformation));
							
							// Shading covers cells left of the touch plus a band to its right. The
							// band's width is half of the radius minus |j-posY|, so it narrows
							// away from the touch row.
							int displacement = Math.round((deformation_radius-Math.abs(j-posY)) * 0.5f) ;
							if (app.needShadow())
								if (
									(i <= posX) || ((i - posX) <= displacement)
								) {
									// Colour arrays hold 4 floats per vertex, so the same cell
									// index is scaled by 4.
									id = ((planeSegmentsW + 1) * j + i) * 4;
									colorBuffer.add(new Vertex(id, colorForce));

								}
							
						}
					}
				}
			}
			
		}
		
		// Nothing is sent when no cell fell inside the grid; shading is applied before the depth
		// change.
		if (deformBuffer.size() != 0) {
			if (app.needShadow())
				plane.shadeVertexes(colorBuffer);
			plane.deformVertexes(deformBuffer);
			app.setTouchPoint(deformMap);
		}
	}
}
