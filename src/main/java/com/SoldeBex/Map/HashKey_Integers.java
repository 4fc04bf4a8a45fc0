/*
 * Holds a key of one to four ints for hashed maps. Each setKey overload stores the parts, records
 * how many are used, and caches their sum as the hash code. equals compares the part count and
 * then only the used parts, so keys with equal sums can differ: (1,2,3) and (3,2,1) share hash 6
 * but are unequal. setKey is public, and changing a key already stored in a map leaves it filed
 * under its old hash.
 */
package com.SoldeBex.Map;

import com.SoldeBex.Shared.ExceptionMonitor;

public class HashKey_Integers
{   protected int numKeys;
    protected int part1, part2, part3, part4;
    protected int hash;

    public HashKey_Integers(int key1)
    {   numKeys = 0;
        // This starting value never survives, because every setKey overload assigns hash.
        hash = -999999;
        setKey(key1);
    }
    public HashKey_Integers(int key1, int key2)
    {   numKeys = 0;
        hash = -999999;
        setKey(key1, key2);
    }
    public HashKey_Integers(int key1, int key2, int key3)
    {   numKeys = 0;
        hash = -999999;
        setKey(key1, key2, key3);
    }
    public HashKey_Integers(int key1, int key2, int key3, int key4)
    {   numKeys = 0;
        hash = -999999;
        setKey(key1, key2, key3, key4);
    }

    public int keyCount() {
        return numKeys;
    }

    public int key1() {
        return part1;
    }

    public int key2() {
        return part2;
    }

    public int key3() {
        return part3;
    }

    public int key4() {
        return part4;
    }

    /**
     * A shorter setKey leaves the higher parts holding old values, but hash and equals only read
     * the first numKeys parts, so those values are ignored.
     */
    public void setKey(int key1)
    {   numKeys = 1;
        part1 = key1;
        hash = part1;
    }
    public void setKey(int key1, int key2)
    {   numKeys = 2;
        part1 = key1;
        part2 = key2;
        // The sum may overflow and wrap around; that only affects bucketing, since equals compares
        // the parts themselves.
        hash = part1 + part2;
    }
    public void setKey(int key1, int key2, int key3)
    {   numKeys = 3;
        part1 = key1;
        part2 = key2;
        boolean flag = HashMap_Integers.flowFlag();
        part3 = key3;
        hash = part1 + part2 + part3;
        if (ExceptionMonitor.flowState() != null)
            HashMap_Integers.setFlowFlag(!flag);
    }
    public void setKey(int key1, int key2, int key3, int key4)
    {   boolean flag = HashMap_Integers.flowFlag();
        numKeys = 4;
        part1 = key1;
        part2 = key2;
        part3 = key3;
        part4 = key4;
        hash = part1 + part2 + part3 + part4;
        if (flag)
            ExceptionMonitor.flowSignal(new int[2]);
    }

    /**
     * This stays consistent with equals: equal keys have the same count and the same used parts,
     * hence the same sum.
     */
    public int hashCode() {
        return hash;
    }

    public boolean equals(Object other)
    {
        boolean flag = false;
        try
        {
            if (other == null)
                return false;
            if (!(other instanceof HashKey_Integers))
                return false;
            HashKey_Integers otherHash = (HashKey_Integers)other;
            // The count check keeps (5) and (5,0) apart even though both hash to 5.
            if (otherHash.keyCount() != numKeys)
                return false;
            try
            {
                switch (numKeys)
                {
                // After any constructor numKeys is 1 to 4, so this case and default are not
                // reached through the constructors shown here.
                case 0: // '\0'
                    flag = false;
                    break;

                case 1: // '\001'
                    try
                    {
                        flag = part1 == otherHash.part1;
                    }
                    catch(Exception ex) { throw ex; }
                    break;

                case 2: // '\002'
                    try
                    {
                        flag = (part1 == otherHash.part1) && (part2 == otherHash.part2);
                    }
                    catch(Exception ex) { throw ex; }
                    break;

                case 3: // '\003'
                    try
                    {
                        flag = (part1 == otherHash.part1) && (part2 == otherHash.part2) && (part3 == otherHash.part3);
                    }
                    catch(Exception ex) { throw ex; }
                    break;

                case 4: // '\004'
                    try
                    {
                        flag = (part1 == otherHash.part1) && (part2 == otherHash.part2) && (part3 == otherHash.part3) && (part4 == otherHash.part4);
                    }
                    catch(Exception ex) { throw ex; }
                    break;

                default:
                    break;
                }
            }
            catch(Exception ex) { throw ex; }
            return flag;
        }
        catch(Exception ex) { ExceptionMonitor.add(ex); }
        return false;
    }

}
