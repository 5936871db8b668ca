/*
 * A Parcelable pair of a WordObj and a Long; the WordObj is nested through writeParcelable, and
 * CREATOR and readFromParcel rebuild both values in the order they were written.
 */
package com.ixberio.util;

import android.os.Parcel;
import android.os.Parcelable;

public class WordObjB implements Parcelable 
{
    private WordObj obj;
    private Long longVal;

    public WordObjB(){}

    public WordObj getObj() {
        return obj;
    }

    public void setObj(WordObj obj) {
        this.obj = obj;
    }

    public Long getLongVal() {
        return longVal;
    }

    public void setLongVal(Long longVal) {
        this.longVal = longVal;
    }
    public  static   final   Parcelable.Creator   CREATOR =
            new Parcelable.Creator()   {

               public   WordObjB createFromParcel(Parcel   in)   {
                  return   new WordObjB(in);
               }

               public   WordObjB[]   newArray(int   size)   {
                  return   new   WordObjB[size];
               }
            };
    public   WordObjB(Parcel   in)   {  
        readFromParcel(in);
    }  

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) 
	{
        parcel.writeParcelable(obj, i);
        // writeLong takes a primitive, so longVal must be set before writing.
        parcel.writeLong(longVal);
    }	
    private   void readFromParcel(Parcel   in)   {  
      // The WordObj class loader lets readParcelable find WordObj's CREATOR; a null obj written by
      // writeParcelable reads back as null.
      obj  =   (WordObj) in.readParcelable(WordObj.class.getClassLoader());
      longVal  =   in.readLong();
   }

}
