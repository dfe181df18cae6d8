// Stand-in for the PLM server's SOA client API (not the real one): the typed property values of a create, update or
// save-as input.
package com.teamcenter.services;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.teamcenter.soa.client.model.ModelObject;

public class PropertyMaps
{
	public String boName = "";
	public Map<String, String> stringProps = new HashMap<>();
	public Map<String, String[]> stringArrayProps = new HashMap<>();
	public Map<String, Calendar> dateProps = new HashMap<>();
	public Map<String, Calendar[]> dateArrayProps = new HashMap<>();
	public Map<String, Double> doubleProps = new HashMap<>();
	public Map<String, double[]> doubleArrayProps = new HashMap<>();
	public Map<String, Float> floatProps = new HashMap<>();
	public Map<String, float[]> floatArrayProps = new HashMap<>();
	public Map<String, BigInteger> intProps = new HashMap<>();
	public Map<String, int[]> intArrayProps = new HashMap<>();
	public Map<String, Boolean> boolProps = new HashMap<>();
	public Map<String, boolean[]> boolArrayProps = new HashMap<>();
	public Map<String, ModelObject> tagProps = new HashMap<>();
	public Map<String, ModelObject[]> tagArrayProps = new HashMap<>();

	/** All values by property name, as the store keeps them: arrays as lists, numbers as Integer or Double. */
	public Map<String, Object> values()
	{
		Map<String, Object> m = new HashMap<>();
		m.putAll(stringProps);
		m.putAll(dateProps);
		m.putAll(boolProps);
		m.putAll(tagProps);
		doubleProps.forEach((k, v) -> m.put(k, v));
		floatProps.forEach((k, v) -> m.put(k, v.doubleValue()));
		intProps.forEach((k, v) -> m.put(k, v.intValue()));
		stringArrayProps.forEach((k, v) -> m.put(k, new ArrayList<>(List.of(v))));
		dateArrayProps.forEach((k, v) -> m.put(k, new ArrayList<>(List.of(v))));
		tagArrayProps.forEach((k, v) -> m.put(k, new ArrayList<>(List.of(v))));
		doubleArrayProps.forEach((k, v) -> {
			List<Object> l = new ArrayList<>();
			for (double d : v) {
				l.add(d);
			}
			m.put(k, l);
		});
		floatArrayProps.forEach((k, v) -> {
			List<Object> l = new ArrayList<>();
			for (float d : v) {
				l.add((double) d);
			}
			m.put(k, l);
		});
		intArrayProps.forEach((k, v) -> {
			List<Object> l = new ArrayList<>();
			for (int d : v) {
				l.add(d);
			}
			m.put(k, l);
		});
		boolArrayProps.forEach((k, v) -> {
			List<Object> l = new ArrayList<>();
			for (boolean d : v) {
				l.add(d);
			}
			m.put(k, l);
		});
		return m;
	}
}
