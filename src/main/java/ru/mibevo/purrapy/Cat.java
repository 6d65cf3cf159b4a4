/*
 * One selectable cat: resource ids for its name, instruction and picture, an optional user-given
 * name, a price and purchase flag, plus tuning numbers and sound ids.
 */
package ru.mibevo.purrapy;

public class Cat {
	
	public int id;
	public int name;
	public int instruction;
	public int drawable;
	public String user_name = null;
	public double cost = 0;
	public boolean purchased = false;
	public int skin;
	public float min_d;
	public float max_d;
	public float ease;
	public float shadow_s;
	public float shadow_e;
	public int meow;
	public int purr;
	public int angry;

	
	public Cat(int id, int name, int instruction, int drawable, double cost, int skin, 
			float min_d, float max_d, float ease, float shadow_s, float shadow_e, int meow, int purr, int angry) {
		this.id = id;
		this.name = name;
		this.instruction = instruction;
		this.drawable = drawable;
		this.cost = cost;
		this.skin = skin;
		this.min_d = min_d;
		this.max_d = max_d;
		this.ease = ease;
		this.shadow_s = shadow_s;
		this.shadow_e = shadow_e;
		this.meow = meow;
		this.purr = purr;
		this.angry = angry;
	}
	
    /**
     * Locked only when priced above zero and not purchased; a cost of 0 is never locked.
     */
    public boolean isNotAvailable() {
    	return (cost > 0 && !purchased); 
    }
	
}
