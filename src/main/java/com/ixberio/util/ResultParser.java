/*
 * Fills the fields of an object from a text reply of name=value; pairs by reflection. The first
 * eight characters are dropped. Each field declared directly on the object's class is then looked
 * up by name and, if present, converted to its type: String, int, boolean and float are set from
 * the text, and an imageData field declared on ImageObj is read as Base64 bytes. Fields of other
 * types, names absent from the text and empty values leave the field unchanged.
 */
package com.ixberio.util;

import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Type;

public class ResultParser {
	
	public static void parseBusinessObject(String result, Object obj) throws NumberFormatException, IllegalArgumentException, IllegalAccessException, InstantiationException {
	     Class c = obj.getClass();
	     Field[] allFields = c.getDeclaredFields();
	     // Text of fewer than eight characters is kept whole.
	     if(result.length()>=8) result=result.substring(8);
	    // The leading space makes the first pair look like the rest, and searching for " name="
	    // keeps a field such as name from matching inside lastname=. For example,
	    // "XXXXXXXXname=Ali; age=3;" becomes " name=Ali; age=3;", giving name "Ali" and age 3.
	    result=" " + result;
	     for (int i = 0; i < allFields.length; i++) {
	        Type  t = allFields[i].getType();
	        allFields[i].setAccessible(true);
	       	 String val=" " + allFields[i].getName() + "=";
	        if(allFields[i].getType().equals(String.class)){
		        if(result.contains(val)) {
		        	// The value runs to the next ';' after the match, so each value must be
		        	// followed by one; only the first occurrence of a name is read.
		        	String value = result.substring(result.indexOf(val)+val.length(),result.indexOf(";",result.indexOf(val)));
		        	if(value.length()!=0) allFields[i].set(obj, value);
		        }
	        }
	       else if(t.equals(int.class) || t.equals(Integer.class)) { 
	        	if(result.contains(val)) {
	        	String value = result.substring(result.indexOf(val)+val.length(),result.indexOf(";",result.indexOf(val)));	    
	        	// Non-numeric text throws NumberFormatException.
	        	if(value.length()!=0) allFields[i].setInt(obj, Integer.valueOf(value));
	        	}
	        }
	       else if(t.equals(boolean.class) || t.equals(Boolean.class)) { 
	        	if(result.contains(val)) {
	        	String value = result.substring(result.indexOf(val)+val.length(),result.indexOf(";",result.indexOf(val)));
	        	if(value.length()!=0) allFields[i].setBoolean(obj, Boolean.valueOf(value));
	        	}
	        }
	        else if(t.equals(float.class) || t.equals(Float.class)) { 
	        	if(result.contains(val)) {
	        	String value = result.substring(result.indexOf(val)+val.length(),result.indexOf(";",result.indexOf(val)));
	        	if(value.length()!=0) allFields[i].setFloat(obj, (Float.valueOf(value)));
	        	}
            }
	        else if(allFields[i].getDeclaringClass().equals(ImageObj.class)) { 
		        if(allFields[i].getName().equals("imageData")){
		        	 if(result.contains(val)) {
				        	String value = result.substring(result.indexOf(val)+val.length(),result.indexOf(";",result.indexOf(val)));
				        	// The text anyType{} counts as no image.
				        	if(value.length()!=0 && value.equals("anyType{}")==false) 
				        	{
				        		
				    			// The decoded bytes are copied out through a stream in 8192-byte
				    			// chunks, then encoded and decoded once more before being stored
				    			// in the field.
				    			byte[] imageBytes = Base64.decode(value,Base64.NO_PADDING);
				    			ByteArrayInputStream memstream = new ByteArrayInputStream(imageBytes);

				    			byte[] tempBuffer = new byte[8192];
				    			ByteArrayOutputStream baos = new ByteArrayOutputStream();
				    			
				    		    
				    		    int bytesRead;
				    		    bytesRead = memstream.read(tempBuffer, 0, tempBuffer.length);
				    		    
				    			while (bytesRead != -1) {
				    		        baos.write(tempBuffer,0,bytesRead);
				    		        bytesRead = memstream.read(tempBuffer, 0, tempBuffer.length);
				    			}
				    			
				    			byte[] buffer = baos.toByteArray();
				    			try {
									baos.close();
								} catch (IOException e) {
									e.printStackTrace();
								}

				    			byte[] decodedImage = null;
								try {
									byte[] encodedImage = Base64.encode(buffer,Base64.DEFAULT);
									decodedImage = Base64.decode(encodedImage, Base64.DEFAULT);
								} catch (Exception e) {
									Log.e("Error reading file", e.toString());
								}
								
								allFields[i].set(obj,decodedImage);
				        	}
		        	 }
		        	
		        	
		            
		        	}
	            
            }
	    } 
	 }

}
