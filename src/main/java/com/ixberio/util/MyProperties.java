/*
 * Keeps app-wide session state (membership flag, session data, the current package and word list,
 * and the active word) in one lazily created instance shared through getInstance.
 */
package com.ixberio.util;

import java.util.ArrayList;

public class MyProperties {

    private static MyProperties mInstance= null;
    public boolean IsMember;
    public SesData sesData;
    private int wordCountInSet;
    public int currentPackageId;
    public String currentPackageName;

    public int currentIndex;
    
    public ArrayList<WordObj> wordList;
    public WordObj activeWord;
    
    protected MyProperties(){}

    public static synchronized MyProperties getInstance(){
            if(null == mInstance){
                    mInstance = new MyProperties();
            }
            return mInstance;
    }
    
    public void setWordCountInSet(int wordCountInSet) {
		this.wordCountInSet = wordCountInSet;
	}

	public int getWordCountInSet() {
		// An unset or zero count is taken as 10, and that default is stored back.
		if(wordCountInSet==0)
			wordCountInSet =10;
		return wordCountInSet;
	}
    
}
