/*
 * String helpers for list display: subStr clips text to a GBK byte budget, and strjq cuts an image
 * path back at "jpg_".
 */
package com.valberix.net;

import java.io.UnsupportedEncodingException;

public class Mbsubstr {
	
	public static String subStr(String str, int subSLength) throws UnsupportedEncodingException {
        if (str == null)
            return "";
        else {
            int tempSubLength = subSLength;// 截取字节数
            String subStr = str.replace(" ","");
            str = subStr;// 下面的截取也从去掉空格的串里取
            // Starts from at most subSLength characters, then drops one at a time until the GBK
            // bytes fit: 30 Chinese characters with a budget of 45 start at 60 bytes and shrink to
            // 22 characters, 44 bytes.
            subStr = subStr.substring(0, subStr.length() < subSLength ? subStr.length() : subSLength);// 截取的子串             
            int subStrByetsL = subStr.getBytes("GBK").length;// 截取子串的字节长度 
            while (subStrByetsL > tempSubLength) {
                subSLength--;
                int subSLengthTemp = subSLength > str.length() ? str.length() : subSLength;  
                subStr = str.substring(0, subSLengthTemp);
                subStrByetsL = subStr.getBytes("GBK").length;
            }
            return subStr;       
        }
    }
	
	public static String strjq(String str) throws UnsupportedEncodingException {
		// Only an exact two-part split is rewritten: "a.jpg_200x200.jpg" becomes "a.jpg"; a path
		// without "jpg_", or with it twice, is returned as is.
		String[] jiequhou = str.split("jpg_");
		String imgpath;
		if (jiequhou.length ==2) {
			imgpath = jiequhou[0]+"jpg";	
		}else{
			imgpath = str;
		}
		return imgpath;
	}
}
