/*
 * Serializable description of a listed file: a name, a url and an int type code drawn from the
 * nested Type constants. Type.getRes turns that code into the icon drawable for the kind of file,
 * folders included.
 */
package com.pelrenia.originalitytreasure.model;

import com.jalneto.enterprise.R;

import java.io.Serializable;

public class FileInfo implements Serializable {

	public static class Type {
		public static final int def = 1;
		public static final int mid = 2;
		public static final int mp3 = 3;
		public static final int office = 4;
		public static final int pdf = 5;
		public static final int picture = 6;
		public static final int rar = 7;
		public static final int txt = 8;
		public static final int video = 9;
		public static final int wav = 10;
		public static final int wma = 11;
		public static final int zip = 12;
		public static final int folder = 13;
		/**
		 * Switches on the code to pick a mipmap resource id. Codes 2 to 13 each select their own
		 * icon, while 1 and any code outside 1 to 13, such as 0 or 42, give file_icon_default, so
		 * the result is never left at 0.
		 */
		public static int getRes(int type) {
			int res = 0;
			switch (type) {
			case def:
				res = R.mipmap.file_icon_default;
				break;
			case mid:
				res = R.mipmap.file_icon_mid;
				break;
			case mp3:
				res = R.mipmap.file_icon_mp3;
				break;
			case office:
				res = R.mipmap.file_icon_office;
				break;
			case pdf:
				res = R.mipmap.file_icon_pdf;
				break;
			case picture:
				res = R.mipmap.file_icon_picture;
				break;
			case rar:
				res = R.mipmap.file_icon_rar;
				break;
			case txt:
				res = R.mipmap.file_icon_txt;
				break;
			case video:
				res = R.mipmap.file_icon_video;
				break;
			case wav:
				res = R.mipmap.file_icon_wav;
				break;
			case wma:
				res = R.mipmap.file_icon_wma;
				break;
			case zip:
				res = R.mipmap.file_icon_zip;
				break;
				case folder:
				res = R.mipmap.folder;
				break;
			default:
				res = R.mipmap.file_icon_default;
				break;
			}
			return res;
		}
	}

	private String name;
	private String url;
	/**
	 * Not checked against Type, so any int is stored.
	 */
	private int type;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
