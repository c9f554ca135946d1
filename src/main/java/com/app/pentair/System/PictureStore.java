/*
 * Caches bitmaps by image name and links each image request to its name through a short code.
 * createPictureCell assigns a code to a name. putPicture later looks up the reply's sender code
 * and files the bitmap under that name, ignoring replies whose code is unknown.
 */
package com.app.pentair.System;

import android.graphics.Bitmap;

import com.app.pentair.messages.MSG_IMAGESERV_GETICONBYNAME;

import java.util.HashMap;
import java.util.Map;

public class PictureStore
{
	private static PictureStore instance;

	public static PictureStore get()
	{
		if (instance == null)
		{
			instance = new PictureStore();
		}
		return instance;
	}

	private Map<Short, /* image name */String> dictionary;
	private Map</* image name */String, Bitmap> picturesByName;

	private PictureStore()
	{
		dictionary = new HashMap<Short, String>();
		picturesByName = new HashMap<String, Bitmap>();
	}

	public short createPictureCell(String pictName)
	{
		// create a random code for an image, drawing again while the code is taken
		short id;
		do {
			// Math.random() is below 1, so the code falls between 0 and 999; for example, 0.4567
			// gives 456.7, which truncates to 456.
			id = (short) (Math.random() * 1000);
		} while (dictionary.containsKey(id) && dictionary.size() < 1000);
		dictionary.put(id, pictName);
		return id;
	}

	public void putPicture(MSG_IMAGESERV_GETICONBYNAME msg)
	{
		short senderCode = msg.getMessageSender();
		if (dictionary.containsKey(senderCode))
		{
			String pictName = dictionary.get(senderCode);
			picturesByName.put(pictName, msg.getPicture());
		}
	}

	public Bitmap getPictureByName(String pictName)
	{
		return picturesByName.get(pictName);
	}

	public void cleanUp()
	{
		dictionary.clear();
		picturesByName.clear();
	}

	public void putPictureByName(String pictName, Bitmap bitmap)
	{
		picturesByName.put(pictName, bitmap);
	}
}
