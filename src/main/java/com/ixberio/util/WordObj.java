/*
 * A Parcelable record of four strings and three ints with plain getters and setters, so it can be
 * passed through Intents or saved state. writeToParcel and the Parcel constructor must use the
 * same field order, and the platform rebuilds instances through CREATOR.
 */
package com.ixberio.util;

import android.os.Parcel;
import android.os.Parcelable;

public class WordObj implements Parcelable 
{
    private String engWord;
    private String trWord;
    private String wType;
    private String source;
    private int packageDefId;
    private int qid;
    private int status;

    public void setEngWord(String pengWord)
    {
        engWord = pengWord;
    }

    public String getEngWord()
    {
        return engWord;
    }
	
    public void setTrWord(String  ptrWord)
    {
        trWord = ptrWord;
    }

    public String getTrWord()
    {
        return trWord;
    }
	
    public void setWType(String pwType)
    {
        wType = pwType;
    }

    public String getWType()
    {
        return wType;
    }
	
    public void setSource(String psource)
    {
        source = psource;
    }

    public String getSource()
    {
        return source;
    }
	
    public void setQid(int pqid)
    {
        qid = pqid ;
    }

    public int getQid()
    {
        return qid ;
    }

    public void setStatus(int pstatus)
    {
        status = pstatus ;
    }

    public int getStatus()
    {
        return status ;
    }
	
    public void setPackageDefId(int pPackDefId)
    {
        packageDefId = pPackDefId;
    }

    public int getPackageDefId()
    {
        return packageDefId;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) 
	{
        // The order is qid, the four strings, status, then packageDefId; the Parcel constructor
        // reads in exactly this order, so a new field must be added at the same position in both.
        parcel.writeInt(qid);
        parcel.writeString(engWord);
        parcel.writeString(trWord);
        parcel.writeString(wType);
        parcel.writeString(source);
        parcel.writeInt(status);
        parcel.writeInt(packageDefId);
    }
	/**
	 * Leaves the strings null and the ints 0; writeString accepts null, so such an object still
	 * round-trips.
	 */
	public WordObj(){}
	
    public WordObj(Parcel in)
	{
        qid = in.readInt();
        engWord = in.readString();
        trWord = in.readString();
        wType = in.readString();
		source = in.readString();
        status = in.readInt();
        packageDefId = in.readInt();
    }

    /**
     * Parcelable requires this public static CREATOR field; without it, unparceling fails.
     */
    public static final Parcelable.Creator<WordObj> CREATOR =
        new Parcelable.Creator<WordObj>()
		{
            public WordObj createFromParcel(Parcel in)
			{
                return new WordObj(in);
            }

            // Used by the platform to build typed arrays; the slots start as null.
            public WordObj[] newArray(int size)
			{
                return new WordObj[size];
            }
    	};		
}
