/*
 * Wraps one int as a hash key whose hash code is the int itself, so equal values land in the same
 * bucket.
 */
package com.SoldeBex.Map;

/** Hash key of one int; the key may be changed to reuse one instance for lookups. */
public class HashKey_Integer
{
	public int key;

	public HashKey_Integer(int key)
	{
		this.key = key;
	}

	public int hashCode()
	{
		return key;
	}

	public boolean equals(Object other)
	{
		return (other instanceof HashKey_Integer) && ((HashKey_Integer) other).key == key;
	}
}
