package com.quarato.ne.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static checks on form input; most of them treat null or blank as acceptable.
 */
public final class InputCheckUtil
{
	
	/** 
	* is null
	* @param strInput
	* @return If strInput is null or blank, return true ,else return false
	*/
	public static boolean isEmpty(String strInput )
	{
        // Blank means empty after trimming, so "  " counts as empty.
        String strOutput = trimSpace(strInput );        
		if ( null == strOutput || strOutput.length()<1 ){
			return true;
		}
		else{
			return false;
		}
	}
	
	
	public static boolean checkPattern(String str,String ptrn){
	    // Compiles the pattern each call; matches() requires the whole string to match.
	    Pattern p = Pattern.compile(ptrn);
	    
	    Matcher m = p.matcher(str);
	    
	    return m.matches();
	}
	
    /**
     * is digit
     * 
     * @param str
     * @return If str is null, return true. else return the result whether str
     *         is digit.
     */
    public static boolean isDigit(String str){
        // Null and "" pass, but whitespace alone fails because isEmpty is true for it.
        if(null==str ||  str.equals("")){
            return true;
        }

        if (isEmpty(str))
            return false;

        return checkPattern(str, "[0-9]+");
    }
	
	
    
    /**
     * is charector or digit 
     * @param str
     * @return If str is null, return true. 
     */
    public static boolean isCharectorDigit(String str){
        if( isEmpty(str) ){
            return true;
        }
        return checkPattern(str, "[0-9a-zA-Z]+");
    }	
	
	
	/**
	 * return true, if the str is null or the length <= length ,else return false
	 * @param str
	 * @param length
	 * @return If the str is null or the length <= length, return true.
	 *    else  return false
	 */
	public static boolean checkLength(String str,int length){
		if(null == str ) return true;
		
		if(length < 0) return false;
		
		// Counts bytes in the platform default charset, not characters, so a multi-byte character
		// uses more of the length.
		if(str.getBytes().length <= length)
			return true;
		
		return false;
		
	}
	
    
    
    
    /**
     *  null OK.
     *  checkDateFormat(20110111)
     *  checkDateFormat(2011,02,29)
     * @param year yyyy
     * @param month MM
     * @param day dd
     * @return If year/month/day are all empty, return true. If only some are empty, return false.
     *         else whether year + month + day parses as yyyyMMdd.
     */
    public static boolean checkDateFormat(String year,String month,String day){
        
        if(isEmpty(year)  
                && isEmpty(month)   
                && isEmpty(day)
                )
            
                return true;
        
        // 三个中有一个不为空

	    if( isEmpty(year) || isEmpty(month) || isEmpty(day))
	        return false;
        
        
	    
        // Strict parsing rejects a date that does not exist, such as "20110229".
        SimpleDateFormat  simpleDateFormat=new   SimpleDateFormat("yyyyMMdd"); 
        simpleDateFormat.setLenient(false);
        
        try { 
            //just check year month day is 正规的日期. 仅这一个用处
            simpleDateFormat.parse(year + month + day);
	        return true;

        } catch (ParseException ex) { 
            return false;
        } 

	}
    

    public static boolean checkDateFormat(String strDate) { 
        SimpleDateFormat  simpleDateFormat=new   SimpleDateFormat("yyyyMMdd"); 
        try { 
            Date date=simpleDateFormat.parse(strDate);
            // Formatting back and comparing rejects dates that lenient parsing rolled over, like
            // "20110229", and input with trailing text.
            return strDate.equals(simpleDateFormat.format(date));
        } catch (ParseException e) { 
            return false; 
        } 
    } 

   
    
    /*
     * use regular expression to eliminate the front and rear blanks of input 
     * string
     * */
    public static String trimSpace(String inputItem){
        if (inputItem == null){
            return inputItem;
        }
        String outputItem = inputItem.replaceAll("^[ \\s]+", "");
        outputItem = outputItem.replaceAll("[ \\s]+$", "");
        return outputItem;
    }



    public static boolean isBlank(String str) {
        // Unlike isEmpty, whitespace-only strings are not blank here.
        if ( null != str && str.length()>=1 ){
			return false;
		}
		else{
			return true;
		}
        
    }
}
