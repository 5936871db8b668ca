/*
 * Carries a logged-in user's session data (ids, names, e-mail, dictionary and category, admin and
 * mail-permission flags, language, dictionary position, score and a client message) and can be
 * passed between Android components as a Parcelable. writeToParcel and the Parcel constructor
 * handle the same sixteen fields in the same order, and CREATOR rebuilds an instance through that
 * constructor. ipnum, isadmin and lastname each have two setters, where the public one forwards to
 * a package-private one.
 */
package com.ixberio.util;

import android.os.Parcel;
import android.os.Parcelable;

public class SesData implements Parcelable {
	 private int id;
	 private String dictionary;
	 private String category;
	 private String email;
	 private String name;
	 private String lastname;
	 private boolean isadmin;
	 private String ipnum;
	 private String guid;
	 private String lang;
	 private String dictTop;
	 private String dictLeft;
	 private String nickname;
	 private boolean mailPermission;
	 private int score;
	 private String clientMessage;
	 
	 
	public SesData() {
		
	}
	
	/**
	 * Sets every field except ipnum, which stays null until setIpnum is called.
	 */
	public SesData(String guid, int p_id,String p_email, String p_name, String p_lastname, String p_dictionary, String p_category, boolean p_admin, 
			String p_lang,String p_dictTop,String p_dictLeft,String p_nickname, boolean p_mailPermission, int p_score, String p_clientMessage) {
		setGuid(guid);
		setId(p_id);
		setEmail(p_email);
		setName(p_name);
		setLastName(p_lastname);
		setDictionary(p_dictionary);
		setCategory(p_category);
		setAdmin(p_admin);
		setLang(p_lang);
		setDictTop(p_dictTop);
		setDictLeft(p_dictLeft);
		setNickname(p_nickname);
		setMailPermission(p_mailPermission);
		setScore(p_score);
		setClientMessage(p_clientMessage);
	}
	
	public String getCategory() {
		return category;
	}
	public void setCategory(String category) {
		this.category = category;
	}
	public String getDictionary() {
		return dictionary;
	}
	public void setDictionary(String dictionary) {
		this.dictionary = dictionary;
	}
    
	@Override
	public int describeContents() {
	    // No file descriptors are written, so the flags are 0.
	    return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int arg1) {
	    
	     // The write order here must match the read order in SesData(Parcel) exactly, since a
	     // Parcel holds values by position; adding a field means adding it at the same place in
	     // both.
	     dest.writeInt(id);
	     dest.writeString(email);
	     dest.writeString(name);
	     dest.writeString(lastname);
	     dest.writeString(dictionary);
	     dest.writeString(category);
	     // writeValue boxes the boolean with a type tag, which readValue uses to return a Boolean.
	     dest.writeValue(isadmin);
	     dest.writeString(ipnum);
	     dest.writeString(guid);
	     dest.writeString(lang);
	     dest.writeString(dictTop);
	     dest.writeString(dictLeft);
	     dest.writeString(nickname);
	     dest.writeValue(mailPermission);    
	     dest.writeInt(score);
	     dest.writeString(clientMessage);
	}	 
	
	 public static final Parcelable.Creator<SesData> CREATOR
	    = new Parcelable.Creator<SesData>() {
	        @Override
	        public SesData createFromParcel(Parcel in) {
	            // CREATOR is the field Android looks up to rebuild a SesData from a Parcel;
	            // newArray supplies typed arrays of the given size.
	            return new SesData(in);
	        }
	 
	        @Override
	        public SesData[] newArray(int size) {
	            return new SesData[size];
	        }
	    };
	    
		public SesData(Parcel in) {
		     id = in.readInt();
		     email = in.readString();
		     name = in.readString();
		     lastname = in.readString();
		     dictionary = in.readString();
		     category = in.readString();
		     // readValue returns the Boolean stored by writeValue, and the cast unboxes it into
		     // the field.
		     isadmin=(Boolean) in.readValue(null);
		     ipnum = in.readString();
		     guid = in.readString();
		     lang = in.readString(); 
		     dictTop = in.readString();
		     dictLeft = in.readString();
		     nickname = in.readString();
		     mailPermission=(Boolean) in.readValue(null); 
		     score = in.readInt();
		     clientMessage = in.readString();
		}


	public void setGuid(String guid) {
		this.guid = guid;
	}

	public String getGuid() {
		return guid;
	}

	public void setLang(String lang) {
		this.lang = lang;
	}

	public String getLang() {
		return lang;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}
	
	/**
	 * Public alias that forwards to the package-private setIpNum; setIsadmin and setLastname below
	 * do the same for setAdmin and setLastName.
	 */
	public void setIpnum(String ipnum) {
		setIpNum(ipnum);
	}

	public String getIpnum() {
		return getIpNum();
	}
	
	public void setIsadmin(boolean isadmin) {
		setAdmin(isadmin);
	}

	public boolean isIsadmin() {
		return isAdmin();
	}

	public void setLastname(String lastname) {
		setLastName(lastname);
	}


	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getEmail() {
		return email;
	}

	void setLastName(String lastname) {
		this.lastname = lastname;
	}

	public String getLastName() {
		return lastname;
	}
	
	void setAdmin(boolean isadmin) {
		this.isadmin = isadmin;
	}

	public boolean isAdmin() {
		return isadmin;
	}

	void setIpNum(String ipnum) {
		this.ipnum = ipnum;
	}

	public String getIpNum() {
		return ipnum;
	}

	public String getDictTop() {
		return dictTop;
	}


	public void setDictTop(String dictTop) {
		this.dictTop = dictTop;
	}


	public String getDictLeft() {
		return dictLeft;
	}


	public void setDictLeft(String dictLeft) {
		this.dictLeft = dictLeft;
	}


	public boolean isDemoUser() {
		// Matches an e-mail of demo in any letter case, such as DEMO; a null e-mail throws
		// NullPointerException.
		return email.equalsIgnoreCase("demo");
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getNickname() {
		return nickname;
	}

	public void setMailPermission(boolean mailPermission) {
		this.mailPermission = mailPermission;
	}

	public boolean isMailPermission() {
		return mailPermission;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public void setClientMessage(String clientMessage) {
		this.clientMessage = clientMessage;
	}

	public String getClientMessage() {
		return clientMessage;
	}



}
