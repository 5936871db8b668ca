/*
 * Holds one dictionary's settings (name, address, position as top and left strings, type and a
 * voice flag) and can be serialized. Getters never return null: they give "" for a missing name or
 * address and "0" for missing top, left or type.
 */
package com.ixberio.util;

import java.io.Serializable;

public class Dictionary implements Serializable {

	private String name;
	 private String address;
	 private String top;
	 private String left;
	 private String type;
	 private boolean voice;
	 
	 public void setName(String pname) { name = pname; }
	 public String getName() { return (name==null)? "" : name; }
	 /**
	  * An empty string leaves the previous address in place. Escaped ampersands are restored, so
	  * "a?x=1&amp;y=2" becomes "a?x=1&y=2".
	  */
	 public  void setAddress(String paddress)  
		{
			// A null argument throws here, since length is called on it.
			if(paddress.length()>0)
				address=paddress.replaceAll("&amp;", "&");
		}
	 public String getAddress() { return (address==null)? "" : address; }
	 public  void setTop(String ptop) { top = ptop; }
	 public  String getTop() { return (top==null)? "0" : top; }
	 
	 public  void setLeft(String pleft) { left = pleft; }
	 public  String getLeft() { return (left==null)? "0" : left; }

	 public  void setType(String ptype) { type = ptype; }
	 public  String getType() {return  (type==null)? "0" : type; }
	 
	 public  void setVoice(boolean pvoice) { voice = pvoice; }
	 public  boolean isVoice() { return voice; }
	 
}
