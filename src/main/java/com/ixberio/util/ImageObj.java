/*
 * Read-only from other code: it has getters only, with no setters and no constructor arguments.
 */
package com.ixberio.util;

/**
 * A word's picture from the service: the word's id and the image file's bytes. ResultParser fills
 * both fields.
 */
public class ImageObj {
	private int wid;
	private byte[] imageData;

	public int getWid() {
		return wid;
	}

	public byte[] getImageData() {
		return imageData;
	}
}
