package com.solneno.util;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Miscellaneous object utility functions.
 */
public class ObjectUtil
{
	private ObjectUtil()
	{
	}

	/**
	 * Return true if the value is empty (length() == 0 and/or null)
	 * 
	 * @param str
	 *            the string to check
	 * @return true if empty
	 */
	public static boolean isEmpty(String str)
	{
		// A string of only whitespace counts as empty, since the value is trimmed before its
		// length is checked.
		return str == null || str.trim().length() == 0;
	}

	/**
	 * Return true if the collection is empty (size() == 0 and/or null)
	 * 
	 * @param coll
	 *            the collection to check
	 * @return true if empty
	 */
	public static boolean isEmpty(Collection coll)
	{
		return coll == null || coll.isEmpty();
	}

	/**
	 * Return true if the map is empty (size() == 0 and/or null)
	 * 
	 * @param map
	 *            the map to check
	 * @return true if empty
	 */
	public static boolean isEmpty(Map map)
	{
		return map == null || map.isEmpty();
	}

	/**
	 * Return true if the object is empty (null)
	 * 
	 * @param objValue
	 *            the object to check
	 * @return true if empty
	 */
	public static boolean isEmpty(Object objValue)
	{
		return objValue == null;
	}

	/**
	 * Return true if the object array is empty (length == 0 and/or null)
	 * 
	 * @param array
	 *            the array to check
	 * @return true if empty
	 */
	public static boolean isEmpty(Object[] array)
	{
		// shouldn't ever do array.length when array == null, so the order here
		// is important
		return array == null || array.length == 0;
	}

	/**
	 * Return array as list
	 * 
	 * @param array
	 *            array to convert into a list
	 * @return the converted array
	 */
	public static List asList(Object[] array)
	{
		// Copies the whole array. A null array throws here rather than giving an empty list.
		return asList(array, 0, array.length);
	}

	/**
	 * Return array as list
	 * 
	 * @param array
	 *            array to convert into a list
	 * @param beginIndex
	 *            beginning index to startAt in the array
	 * @param endIndex
	 *            end index of the last element of the array
	 * @return the converted array
	 */
	public static List asList(Object[] array, int beginIndex, int endIndex)
	{
		// A negative span is rejected. A zero span gives an empty list.
		int n = endIndex - beginIndex;
		if(n < 0)
		{
			throw new IndexOutOfBoundsException("beginIndex " + beginIndex + " greater than endIndex " + endIndex);
		}

		// The list is sized to the span, so no resizing happens while filling it.
		List result = new ArrayList(n);
		for(int i = 0; i < n; i++)
		{
			result.add(array[beginIndex + i]);
		}
		return result;
	}

	/**
	 * Return iterator as list
	 * 
	 * @param iter
	 *            iterator to convert into a list
	 * @return the converted iterator
	 */
	public static List asList(Iterator iter)
	{
		// Drains the iterator. Afterwards it has no more elements.
		List result = new ArrayList();
		while(iter.hasNext())
		{
			result.add(iter.next());
		}
		return result;
	}

	/**
	 * @param array
	 *            the array to be viewed as a set
	 * @return a set containing no nulls
	 */
	public static Set asSet(Object[] array)
	{
		// Nulls are skipped and duplicates collapse, so the set may hold fewer than length
		// elements.
		int n = array.length;
		Set result = new HashSet(n);
		for(int i = 0; i < n; i++)
		{
			Object obj = array[i];
			if(obj != null)
			{
				result.add(obj);
			}
		}
		return result;
	}

	/**
	 * Return the name of the public static field whose value is the identity
	 * (obj == value) of the specified argument in the specified class, or null
	 * if no field whose value is the identity. You can only expect this method
	 * to return a valid name (not null) for the very specific type of objects
	 * described in important note below.
	 * <p>
	 * <b> Important Note </b>: This method is meant to be used to produce a
	 * string representation of a "enum int" or "enum String". "enum" order of
	 * precedence use is "enum int", "enum String". Picking a name (of the
	 * field) has nothing to do with "precedence" but only an means for human
	 * understanding.
	 * <p>
	 * Only non-private static fields on the specified class are searched in
	 * random order.
	 */
	public static String nameOfStaticField(Object value)
	{
		String result = null;
		if(value != null)
		{
			// The search runs only over the value's own class, so a constant declared on another
			// class is not found unless that class is passed in.
			result = nameOfStaticField(value, value.getClass());
		}
		return result;
	}

	/**
	 * Return public static field like {@link #nameOfStaticField(Object)}
	 */
	public static String nameOfStaticField(Object value, Class clazz)
	{
		String result = null;
		// getDeclaredFields covers only this class, not inherited fields. Their order is not
		// fixed, so if two static fields hold the same instance, either name may be returned.
		Field[] fields = clazz.getDeclaredFields();
		for(int i = 0; i < fields.length; i++)
		{
			try
			{
				int modifiers = fields[i].getModifiers();
				// Compares by identity, not equals. A boxed value matches only if it is the very
				// instance stored in the field.
				if(Modifier.isStatic(modifiers) && fields[i].get(null) == value)
				{
					result = fields[i].getName();
					break;
				}
			}
			catch(IllegalAccessException e)
			{
				// normal for some fields; ignore them
			}
		}
		return result;
	}

	/**
	 * Return true if array contains the key
	 * 
	 * @param array
	 *            a list where every other element is a key and other is value.
	 * @param key
	 *            the key value
	 * @return true if the array contains the key
	 */
	public static boolean containsInArrayMap(Object[] array, Object key)
	{
		// Keys sit at even indices and values at the following odd index. A null array never
		// contains anything.
		if(array != null)
		{
			// A null key matches a null at an even index, so null works as an ordinary key.
			if(key == null)
			{
				for(int i = 0; i < array.length; i += 2)
				{
					if(array[i] == null)
					{
						return true;
					}
				}
			}
			else
			{
				for(int i = 0; i < array.length; i += 2)
				{
					if(key.equals(array[i]))
					{
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Get value in array from key
	 * 
	 * @param array
	 *            a list where every other element is a key and other is value.
	 * @param key
	 *            the key value
	 * @return the found value, or null if not found
	 */
	public static Object getFromArrayMap(Object[] array, Object key)
	{
		if(array != null)
		{
			if(key == null)
			{
				for(int i = 0; i < array.length; i += 2)
				{
					if(array[i] == null)
					{
						// If the array has odd length and the key is in the last slot, reading i +
						// 1 throws.
						return array[i + 1];
					}
				}
			}
			else
			{
				for(int i = 0; i < array.length; i += 2)
				{
					if(key.equals(array[i]))
					{
						return array[i + 1];
					}
				}
			}
		}
		return null;
	}

	/**
	 * Put a new key-value in the array
	 * 
	 * @param array
	 *            (input output) a list where every other element is a key and
	 *            other is value.
	 * @param key
	 *            the key value
	 * @param value
	 *            the new object for the key
	 * @return array if there is a key in array, a new array (size+2) with
	 *         previous elements in array otherwise.
	 */
	public static Object[] putInArrayMap(Object[] array, Object key, Object value)
	{
		// index stays -1 until a slot for the key is found. After that it always points at an even
		// key slot.
		int index = -1;
		if(array == null)
		{
			// A null array becomes a fresh two-slot array holding just this pair.
			array = new Object[2];
			index = 0;
		}
		else
		{
			if(key == null)
			{
				for(int i = 0; i < array.length; i += 2)
				{
					if(array[i] == null)
					{
						index = i;
						break;
					}
				}
			}
			else
			{
				for(int i = 0; i < array.length; i += 2)
				{
					if(key.equals(array[i]))
					{
						index = i;
						break;
					}
				}
			}
			// If the key is missing, a copy two slots longer is made and the pair goes at the end.
			// The caller must use the returned array.
			if(index == -1)
			{
				Object[] arrayOld = array;
				index = arrayOld.length;
				// The new array keeps the old component type, so for a String[] map both key and
				// value must be Strings or the stores fail.
				Class componentClass = arrayOld.getClass().getComponentType();
				array = (Object[])Array.newInstance(componentClass, index + 2);
				System.arraycopy(arrayOld, 0, array, 0, index);
			}
		}
		array[index] = key;
		array[index + 1] = value;
		return array;
	}

	/**
	 * Return true if list contains the key
	 * 
	 * @param list
	 *            a list where every other element is a key and other is value.
	 * @param key
	 *            the key value
	 * @return true if the key is in list
	 */
	public static boolean containsInListMap(List list, Object key)
	{
		// A null list never contains a key.
		return indexInListMap(list, key) != -1;
	}

	/**
	 * Get value in list from key
	 * 
	 * @param list
	 *            a list where every other element is a key and other is value.
	 * @param key
	 *            the key value
	 * @return the found value, or null if not found
	 */
	public static Object getFromListMap(List list, Object key)
	{
		if(list != null)
		{
			int index = indexInListMap(list, key);
			if(index != -1)
			{
				return list.get(index + 1);
			}
		}
		return null;
	}

	/**
	 * Add value in list under the key
	 * 
	 * @param list
	 *            a list where every other element is a key and other is value.
	 * @param key
	 *            the key value
	 * @param value
	 *            the new object for the key
	 * @return the old value for the key if it was mapped, or null otherwise
	 */
	public static Object putInListMap(List list, Object key, Object value)
	{
		Object oldValue = null;
		// The list must not be null here. Keys are appended as a new pair, or an existing value is
		// replaced in place.
		int index = indexInListMap(list, key);
		if(index == -1)
		{
			list.add(key);
			list.add(value);
		}
		else
		{
			// set returns the replaced value, which becomes the result.
			oldValue = list.set(index + 1, value);
		}
		return oldValue;
	}

	/**
	 * Returns the even index of the first key equal to key, or -1. A match at an odd index is a
	 * value, not a key, so the search carries on from the next key slot.
	 */
	private static int indexInListMap(List list, Object key)
	{
		if(list != null)
		{
			// indexOf uses equals, and handles null, so one call covers both cases when the first
			// hit is at an even index.
			int index = list.indexOf(key);
			if(index < 0)
			{
				return index;
			}
			else if(index % 2 == 0)
			{
				return index; // hit the first time
			}
			// The iterator starts on the matching value. One next() steps past it so that index
			// points at the following key slot.
			Iterator iter = list.listIterator(index);
			iter.next();
			index++;
			if(key == null)
			{
				while(iter.hasNext())
				{
					// Each loop pass reads a key and then skips its value, so index advances by 2.
					// Example: a hit at 3 resumes at 4, then 6.
					if(key == iter.next())
					{
						return index;
					}
					iter.next();
					index += 2;
				}
			}
			else
			{
				while(iter.hasNext())
				{
					if(key.equals(iter.next()))
					{
						return index;
					}
					iter.next();
					index += 2;
				}
			}
		}
		return -1;
	}

	/**
	 * Skips null or empty rows. The array itself and the collection must be non-null.
	 */
	public static void addAll(Object[][] objects, Collection c)
	{
		int n = objects.length;
		for(int i = 0; i < n; i++)
		{
			if(!ObjectUtil.isEmpty(objects[i]))
			{
				c.addAll(Arrays.asList(objects[i]));
			}
		}
	}

	public static Boolean[] wrapArray(boolean[] array)
	{
		if(array == null)
		{
			return null;
		}
		Boolean[] result = new Boolean[array.length];
		for(int i = 0; i < result.length; i++)
		{
			result[i] = array[i] ? Boolean.TRUE : Boolean.FALSE;
		}
		return result;
	}

	public static Byte[] wrapArray(byte[] array)
	{
		if(array == null)
		{
			return null;
		}
		Byte[] result = new Byte[array.length];
		for(int i = 0; i < result.length; i++)
		{
			result[i] = new Byte(array[i]);
		}
		return result;
	}

	public static Character[] wrapArray(char[] array)
	{
		if(array == null)
		{
			return null;
		}
		Character[] result = new Character[array.length];
		for(int i = 0; i < result.length; i++)
		{
			result[i] = new Character(array[i]);
		}
		return result;
	}

	public static Double[] wrapArray(double[] array)
	{
		if(array == null)
		{
			return null;
		}
		Double[] result = new Double[array.length];
		for(int i = 0; i < result.length; i++)
		{
			result[i] = new Double(array[i]);
		}
		return result;
	}

	public static Float[] wrapArray(float[] array)
	{
		if(array == null)
		{
			return null;
		}
		Float[] result = new Float[array.length];
		for(int i = 0; i < result.length; i++)
		{
			result[i] = new Float(array[i]);
		}
		return result;
	}

	public static Integer[] wrapArray(int[] array)
	{
		if(array == null)
		{
			return null;
		}
		Integer[] result = new Integer[array.length];
		for(int i = 0; i < result.length; i++)
		{
			result[i] = new Integer(array[i]);
		}
		return result;
	}

	public static Long[] wrapArray(long[] array)
	{
		if(array == null)
		{
			return null;
		}
		Long[] result = new Long[array.length];
		for(int i = 0; i < result.length; i++)
		{
			result[i] = new Long(array[i]);
		}
		return result;
	}

	public static Short[] wrapArray(short[] array)
	{
		if(array == null)
		{
			return null;
		}
		Short[] result = new Short[array.length];
		for(int i = 0; i < result.length; i++)
		{
			result[i] = new Short(array[i]);
		}
		return result;
	}

	public static Object wrapArray(Object array)
	{
		if(array == null)
		{
			return null;
		}
		Class componentType = array.getClass().getComponentType();
		// A non-array, or an array of objects, is returned unchanged.
		if(componentType == null || !componentType.isPrimitive())
		{
			return array;
		}
		Object[] result = null;
		if(componentType == Boolean.TYPE)
		{
			result = wrapArray((boolean[])array);
		}
		else if(componentType == Byte.TYPE)
		{
			result = wrapArray((byte[])array);
		}
		else if(componentType == Character.TYPE)
		{
			result = wrapArray((char[])array);
		}
		else if(componentType == Double.TYPE)
		{
			result = wrapArray((double[])array);
		}
		else if(componentType == Float.TYPE)
		{
			result = wrapArray((float[])array);
		}
		else if(componentType == Integer.TYPE)
		{
			result = wrapArray((int[])array);
		}
		else if(componentType == Long.TYPE)
		{
			result = wrapArray((long[])array);
		}
		else if(componentType == Short.TYPE)
		{
			result = wrapArray((short[])array);
		}
		else
		{
			// Unreachable for the eight primitive types checked above.
			throw new ProgrammerException("Unrecognized primitive type: " + componentType.getName());
		}
		return result;
	}

	/**
	 * Neither array may be null.
	 */
	public static int[] addArray(int[] array1, int[] array2)
	{
		int[] result = new int[array1.length + array2.length];
		System.arraycopy(array1, 0, result, 0, array1.length);
		System.arraycopy(array2, 0, result, array1.length, array2.length);
		return result;
	}

	public static char[] addArray(char[] array1, char[] array2)
	{
		// Unlike the int version, a null array counts as empty here.
		int len1 = array1 == null ? 0 : array1.length, len2 = array2 == null ? 0 : array2.length;
		char[] result = new char[len1 + len2];
		if(len1 > 0)
		{
			System.arraycopy(array1, 0, result, 0, len1);
		}
		if(len2 > 0)
		{
			System.arraycopy(array2, 0, result, len1, len2);
		}
		return result;
	}

	/**
	 * This method combines the elements of both string arrays, in order,
	 * dropping duplicate elements.
	 * 
	 * @param str1
	 *            the first array
	 * @param str2
	 *            the second array
	 * @return the combined array without duplicates
	 */
	public static String[] addArray(String[] str1, String[] str2)
	{
		// LinkedHashSet keeps the first occurrence in insertion order, so str1's order comes
		// first. Neither array may be null.
		Set<String> list = new LinkedHashSet<String>();
		list.addAll(Arrays.asList(str1));
		list.addAll(Arrays.asList(str2));
		return list.toArray(new String[list.size()]);
	}

	/**
	 * Returns true if the value is null, a blank string or an empty ArrayList
	 * 
	 * @param value
	 *            the value to check
	 * @return true if empty
	 */
	public static boolean isEmptyValue(Object value)
	{
		// Only String and ArrayList get a content check. Other collections and maps are empty only
		// when null.
		boolean isEmpty = false;
		if(value instanceof String)
		{
			isEmpty = ObjectUtil.isEmpty((String)value);
		}
		else if(value instanceof ArrayList)
		{
			isEmpty = ObjectUtil.isEmpty((ArrayList)value);
		}
		else
		{
			isEmpty = ObjectUtil.isEmpty(value);
		}
		return isEmpty;
	}


	/**
	 * Returns the masked bit in place, not 0 or 1. Example: getBitValue(6, 2) gives 4. Test the
	 * result against zero.
	 */
	public static int getBitValue(int intValue, int position)
	{
		return (intValue & (1 << position));
	}

	/**
	 * Keeps the entries of sameTypes that are in newTypes, plus defaultValue, which is always kept
	 * and appended if missing. If sameTypes is empty, newTypes is returned as is.
	 */
	public static String[] getCommonListValues(String[] sameTypes, String[] newTypes,
			String defaultValue)
	{
		String[] result = new String[] {};
		// Both arrays are converted up front, so a null in either array throws here before the
		// emptiness check.
		ArrayList newTypesList = (ArrayList)ObjectUtil.asList(newTypes);
		ArrayList sameTypesList = (ArrayList)ObjectUtil.asList(sameTypes);
		if(ObjectUtil.isEmpty(sameTypes))
		{
			result = newTypes;
		}
		else
		{
			
			for(int i = 0; i < sameTypes.length; i++)
			{
				if(!sameTypes[i].equals(defaultValue) && !newTypesList.contains(sameTypes[i]))
				{
					// Removes from the copy while iterating the original array, so indices stay
					// valid.
					sameTypesList.remove(sameTypes[i]);
				}
			}
			if(defaultValue != null && !sameTypesList.contains(defaultValue))
			{
				sameTypesList.add(defaultValue);
			}
			result = new String[sameTypesList.size()];
			result = (String[])sameTypesList.toArray(result);
		}
		return result;
	}

	public static String getCommonValue(String sameValue, String newValue, String defaultValue)
	{
		String result = null;
		// sameValue must not be null.
		if(sameValue.equals(newValue))
		{
			result = newValue;
		}
		else
		{
			result = defaultValue;
		}
		return result;
	}

	/**
	 * Sort a set of Object and filter the them if necessary
	 * 
	 * @param entriesIter
	 *            collection of objects
	 * @param sorter
	 *            filter to filter the raw objects (may be null)
	 * @param formatter
	 *            formatter to convert sorted objects to desired format (may be
	 *            null)
	 * @param comparator
	 *            comparator to sort objects in collection. if NULL, Comparable
	 *            interface will be used for raw collaction.
	 * @return List of sorted objects in desired format
	 */
	public static List<Object> sortAndFormatEntries(Iterator<Map.Entry> entriesIter, ObjectFilter sorter,
			ObjectFilter formatter, Comparator comparator)
	{
		ArrayList<Object> list = new ArrayList<Object>();
		if(entriesIter != null)
		{
			// Each entry is wrapped with its sort key, which is the filtered value, and its raw
			// object. An entry the sorter maps to null is dropped.
			List sortedObjects = new ArrayList();
			try
			{
				while(entriesIter.hasNext())
				{
					Object obj = entriesIter.next();
					Object objSort = sorter == null ? obj : sorter.filter(obj);
					if(objSort != null)
					{
						// sort on the filtered value, keep the raw object
						sortedObjects.add(new ComparableHolder(objSort, obj));
					}
				}

				if(comparator != null)
				{
					// The comparator receives ComparableHolder elements, not the raw entries.
					Collections.sort(sortedObjects, comparator);
				}
				else
				{
					Collections.sort(sortedObjects);
				}
			}
			catch(Exception e)
			{
				// A failure while reading or sorting is logged rather than thrown. Whatever was
				// collected is still formatted, possibly unsorted.
				LogHolder.log(e);
			}

			Iterator sortedIter = sortedObjects.iterator();
			while(sortedIter.hasNext())
			{
				Object obj = ((ComparableHolder)sortedIter.next()).obj2;
				// The formatter works on the raw object. A null result leaves the entry out.
				obj = formatter == null ? obj : formatter.filter(obj);
				if(obj != null)
				{
					list.add(obj);
				}
			}
		}
		return list;
	}

	public static <T, U> List<T> ConvertCollection(Collection collection, ObjectConverter<T, U> converter)
	{
		List<T> result = new ArrayList<T>();
		if(collection != null)
		{
			// A null collection gives an empty list. The converter must not be null.
			for (Iterator<U> iter = collection.iterator(); iter.hasNext();)
			{
				result.add(converter.Convert(iter.next()));
			}
		}
		return result;
	}

	@SuppressWarnings("unchecked")
	public static <T, U> List<T> ConvertCollection(Iterator iterator, ObjectConverter<T, U> converter)
	{
		List<T> result = new ArrayList<T>();
		while(iterator.hasNext())
		{
			result.add(converter.Convert((U)iterator.next()));
		}
		return result;
	}
	
	/**
	 * Only the Integer, Float and Double wrapper classes count. Primitives and Long do not.
	 */
	public static boolean isNumericClass(Class typeClass){
		if(typeClass!=null && (typeClass.equals(Integer.class) || typeClass.equals(Float.class) 
				|| typeClass.equals(Double.class) ))
			return true;
		return false;
	}
	
	public static String convertValueToString(Object value, String separator){
		if(value instanceof ArrayList){
			ArrayList valueList = (ArrayList)value;
			StringBuilder strbuilder = new StringBuilder();
			for (Iterator objIterator = valueList.iterator(); objIterator.hasNext();) {
				Object objValue = objIterator.next();
				// A null list element throws here.
				strbuilder.append(objValue.toString());
				if(objIterator.hasNext())
					strbuilder.append(separator);
			}
			return strbuilder.toString();
		}
		if(value instanceof Character){
			Character cval = (Character)value;
			// The NUL character is rendered as an empty string.
			if(cval == '\0')
				return "";
			else
				return cval.toString();
		}
		// A null value throws here.
		return value.toString();
	}
}
