/*
 * HashMap keyed by Integer, with typed getters that turn a missing key into a plain Exception
 * carrying a message; most getters do the same for a null value or a wrong type. Callers store
 * values with setValue and read them back with the getter that matches the stored type. The
 * numeric getters instead parse the value's toString.
 */
package com.renlavex.game.entity;

import java.util.Date;
import java.util.HashMap;

public class MapEntity extends HashMap<Integer, Object> {

	private static final long serialVersionUID = 1L;

	public MapEntity() {
		
	}
	
	public void setValue(Integer key,Object value){
		put(key, value);
	}
	
	
	
	public MapEntity getMapEntity(Integer key) throws Exception{
		
		// containsKey runs first so that a missing key is told apart from a key stored with a null
		// value.
		if(!containsKey(key)){
			throw new Exception("MapEntity: No such key.");
		}
		try {
			// A key mapped to null returns null here, since casting null throws nothing.
			return (MapEntity)get(key);
		} catch (NullPointerException e) {
			throw new Exception("MapEntity: Value is null.");
		}catch (ClassCastException e) {
			throw new Exception("MapEntity: ClassCastException.");
		}
	}
	
	
	public String getString(Integer key) throws Exception{
		
		if(!containsKey(key)){
			throw new Exception("MapEntity: No such key.");
		}
		String s ="";
		
		try {
			// Any non-null value is rendered with toString, e.g. 12 gives "12".
			s = get(key).toString();
		} catch (NullPointerException e) {
			// a null value yields an empty string
		}catch (ClassCastException e) {
			throw new Exception("MapEntity: ClassCastException.");
		}
		return s;
		
	}
	
	public int getInt(Integer key) throws Exception{
		if(!containsKey(key)){
			throw new Exception("MapEntity: No such key.");
		}
		try {
			// Parses the text form, so 12 or "12" work, but 130.5f or "Tom" throw an unchecked
			// NumberFormatException, which is not wrapped.
			return Integer.valueOf(get(key).toString());
		} catch (NullPointerException e) {
			throw new Exception("MapEntity: Value is null.");
		}catch (ClassCastException e) {
			throw new Exception("MapEntity: ClassCastException.");
		}
	}
	
	public double getDouble(Integer key) throws Exception{
		if(!containsKey(key)){
			throw new Exception("MapEntity: No such key.");
		}
		try {
			// Accepts any numeric text: 12 gives 12.0 and "230.5345" gives 230.5345.
			return Double.valueOf(get(key).toString());
		} catch (NullPointerException e) {
			throw new Exception("MapEntity: Value is null.");
		}catch (ClassCastException e) {
			throw new Exception("MapEntity: ClassCastException.");
		}
	}
	
	public float getFloat(Integer key) throws Exception{
		if(!containsKey(key)){
			throw new Exception("MapEntity: No such key.");
		}
		try {
			return Float.valueOf(get(key).toString());
		} catch (NullPointerException e) {
			throw new Exception("MapEntity: Value is null.");
		}catch (ClassCastException e) {
			throw new Exception("MapEntity: ClassCastException.");
		}
	}
	
	public Date getDate(Integer key) throws Exception{
		if(!containsKey(key)){
			throw new Exception("MapEntity: No such key.");
		}
		try {
			return (Date)get(key);
		} catch (NullPointerException e) {
			throw new Exception("MapEntity: Value is null.");
		}catch (ClassCastException e) {
			throw new Exception("MapEntity: ClassCastException.");
		}
	}
	
	public boolean getBool(Integer key) throws Exception{
		if(!containsKey(key)){
			throw new Exception("MapEntity: No such key.");
		}
		try {
			// Unboxing a null Boolean throws NullPointerException, which is reported as Value is
			// null; a String "true" fails the cast.
			return (Boolean)get(key);
		} catch (NullPointerException e) {
			throw new Exception("MapEntity: Value is null.");
		}catch (ClassCastException e) {
			throw new Exception("MapEntity: ClassCastException.");
		}
	}
	
	/**
	 * Fills keys 1 to 7 with one value of each supported type plus a null, without reading them
	 * back.
	 */
	public static void main(String[] args) {
		MapEntity me = new MapEntity();
		me.setValue(1, "Tom");
		me.setValue(2, 12);
		me.setValue(3, 130.5f);
		me.setValue(4, 230.5345d);
		me.setValue(5, new Date());
		me.setValue(6, false);
		me.setValue(7, null);
	}
	
}
