/*
 * Rebuilds seven strings when the class loads by unmasking chunks of two encoded blobs, exposes
 * three as named constants and three as flagList, and print writes the last one as a heading above
 * flagList.
 */
package com.SoldeBex.Application;

public class AppFlags {
    // Flags that need to be public
    public static final String firstFlag; 
    public static final String thirdFlag; 
    public static final String secondFlag; 

    private static final String[] flagStrings;
    public static String[] flagList;

    static{
        String[] decoded = new String[7];
        int count = 0;

        // Two blobs of length-prefixed chunks, each chunk XOR-masked with the
        // blob's key and a repeating seven value mask
        String[] blobs = {"", ""};
        int[] keys = {54, 103};
        int[] firstLengths = {4, 4};
        int[] masks = {85, 114, 36, 80, 49, 15, 11};

        for(int blob = 0; blob < blobs.length; blob++){
            String source = blobs[blob];
            int length = source.length();
            int chunkLength = firstLengths[blob];
            int position = 0;
            while(true){
                // The final chunk is cut at the blob's end, so a short tail gives a shorter string
                // instead of throwing.
                char[] chars = source.substring(position, Math.min(position + chunkLength, source.length())).toCharArray();
                for(int n = 0; n < chars.length; n++){
                    // Each char is XORed with the blob key combined with masks[n % 7], where n
                    // starts again at zero for each chunk.
                    chars[n] = (char) (chars[n] ^ (keys[blob] ^ masks[n % 7]));
                }
                decoded[count++] = new String(chars).intern();

                position += chunkLength;
                if(position >= length){
                    break;
                }
                // Each later chunk's length is stored in the char right after the previous chunk,
                // and position then steps past it.
                chunkLength = source.charAt(position);
                position++;
            }
        }

        flagStrings = decoded;

        firstFlag = flagStrings[2];
        thirdFlag = flagStrings[0];
        secondFlag = flagStrings[1];
        flagList = new String[]{flagStrings[5],
                                flagStrings[4],
                                flagStrings[3]};
    }

    public AppFlags(){
    }

    /**
     * Prints a list of application details to stdout
     */
    public static void print(){
        System.out.println("");
        String[] oilFilter = Environment.getControlFlags();
        System.out.println(flagStrings[6]);
        for(int i = 0; i < flagList.length; i++){
            System.out.println(flagList[i]);
            // A non-null result from getControlFlags stops after the first entry and skips the
            // closing blank line.
            if(oilFilter != null){
                return;
            }
        }
        System.out.println("");
    }
}
