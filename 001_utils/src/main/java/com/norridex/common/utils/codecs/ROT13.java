/*
 * Applies the ROT13 letter rotation to a string. rot13 walks the input one character at a time,
 * and encrypt shifts each letter by 13 within its case while leaving all other characters
 * unchanged.
 */
package com.norridex.common.utils.codecs;

import com.norridex.common.utils.obj.Str;

public class ROT13 {

    public static String rot13(String input) {
        // Input that Str.isEmpty accepts is returned as it is.
        if (Str.isEmpty(input)) return input;
        
        StringBuffer out = new StringBuffer();
        for (int i=0; i<input.length(); i++) {
            char abyte = input.charAt(i);
            out.append(encrypt(abyte));
        }
        return out.toString();
    }
    
    private static char encrypt(char ch) {
        if (!Character.isLetter(ch)) {
            return ch;
        }
        else if (Character.isUpperCase(ch)) {
            // Example: 'Y' is 24, (24+13)%26 = 11, which gives 'L'. Since 13 is half of 26,
            // applying the rotation twice restores the text.
            return (char) ((((ch-'A')+13)%26)+'A');
        }
        else {
            return (char) ((((ch-'a')+13)%26)+'a');
        }
    }
}
