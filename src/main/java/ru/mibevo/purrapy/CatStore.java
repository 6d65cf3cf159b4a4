/*
 * Pairs a cat id with a name and a purchased flag; purchased is false unless passed, and name may
 * be null.
 */
package ru.mibevo.purrapy;

public class CatStore {
	
	public int id;
	public String name;
	public boolean purchased;

	
	public CatStore(int id, String name) {
		this.purchased = false;
		this.id = id;
		this.name = name;
	}
	public CatStore(int id, String name, boolean purchased) {
		this.id = id;
		this.name = name;
		this.purchased = purchased;
	}
	public CatStore(int id, boolean purchased) {
		this.name = null;
		this.id = id;
		this.purchased = purchased;
	}
	
}
