/*
 * Defines the fixed set of reaction faces, each identified by an integer action code from 1001 to
 * 1011 with a label, three drawable ids and an asset image name. When the class loads, a static
 * block builds one shared Face per code into faceDictionary. getInstance(int) hands out those
 * shared objects, while getInstance(Face) builds a fresh copy that carries a caller's count.
 * compareTo orders faces by count, highest first, so sorting a list puts the most chosen reaction
 * at index 0.
 */
package com.renvanex.reader.model;

import com.renvanex.reader.R;
import com.renvanex.reader.utils.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Face extends AbstractModel<Face> implements Serializable,Comparable<Face>{
	
	private static final long serialVersionUID = 1L;
	/**
	 * Action codes are the keys of faceDictionary and the values held in action; they run from
	 * 1001 to 1011 without gaps.
	 */
	public static final int READED_CODE = 1001;
	public static final int HAPPY_CODE = 1002;
	public static final int LIKE_CODE = 1003;
	public static final int SURPRISE_CODE = 1004;
	public static final int CONTEMPT_CODE = 1005;
	public static final int ANGER_CODE = 1006;
	public static final int SAD_CODE = 1007;
	public static final int PRAY_CODE = 1008;
	public static final int PRAISE_CODE = 1009;
	public static final int SLEEP_CODE = 1010;
	public static final int EXCITE_CODE = 1011;
	
	/**
	 * Display labels, one per action code, each passed as the meaning of the matching dictionary
	 * entry.
	 */
	public static final String READED = "已阅";
	public static final String HAPPY = "开心";
	public static final String LIKE = "喜欢";
	public static final String SURPRISE = "吃惊";
	public static final String CONTEMPT = "鄙视";
	public static final String ANGER = "愤怒";
	public static final String SAD = "伤心";
	public static final String PRAY = "祈福";
	public static final String PRAISE = "赞扬";
	public static final String SLEEP = "昏睡";
	public static final String EXCITE = "激动";
	
	/**
	 * Public and mutable, so any code can add or replace entries; getFaceList and both getInstance
	 * overloads read whatever it holds at call time.
	 */
	public static Map<Integer, Face> faceDictionary = new HashMap<Integer, Face>();
	
	/**
	 * Holds three drawable ids in small, medium, large order, read by index in smallSize,
	 * normalSize and largeSize; a shorter array makes those throw ArrayIndexOutOfBoundsException.
	 */
	private int[] resId;
	
	private String meaning;
	
	private int action;
	
	/**
	 * Starts at 0 for every instance; only setCount changes it, and compareTo ranks faces by it.
	 */
	private long count;
	
	/**
	 * Bare file name inside the face asset folder; the SLEEP and EXCITE entries use an empty name,
	 * so their getLocalImagePath gives an empty string.
	 */
	private String localImageName;

	static{
		// Every shared Face lives in this map keyed by its action code, and getInstance(int) returns
		// these same objects, so a setCount on one changes it for every caller.
		faceDictionary.put(READED_CODE, new Face(new int[] { R.drawable.face_read_s,
				R.drawable.face_read_m, R.drawable.face_read_l }, READED,
				READED_CODE,"face_read_s.png"));
		faceDictionary.put(HAPPY_CODE, new Face(new int[] { R.drawable.face_happy_s, R.drawable.face_happy_m,
				R.drawable.face_happy_l }, HAPPY, HAPPY_CODE,"face_happy_s.png"));
		faceDictionary.put(LIKE_CODE, new Face(new int[] { R.drawable.face_like_s,
				R.drawable.face_like_m, R.drawable.face_like_l }, LIKE,
				LIKE_CODE,"face_like_s.png"));
		faceDictionary.put(SURPRISE_CODE, new Face(new int[] {
				R.drawable.face_surprise_s, R.drawable.face_surprise_m,
				R.drawable.face_surprise_l }, SURPRISE, SURPRISE_CODE,"face_surprise_s.png"));
		faceDictionary.put(CONTEMPT_CODE, new Face(new int[] {
				R.drawable.face_contempt_s, R.drawable.face_contempt_m,
				R.drawable.face_contempt_l }, CONTEMPT, CONTEMPT_CODE,"face_contempt_s.png"));
		faceDictionary
				.put(ANGER_CODE, new Face(new int[] { R.drawable.face_anger_s,
						R.drawable.face_anger_m, R.drawable.face_anger_l },
						ANGER, ANGER_CODE,"face_anger_s.png"));
		faceDictionary.put(SAD_CODE , new Face(new int[] { R.drawable.face_sad_s,
				R.drawable.face_sad_m, R.drawable.face_sad_l }, SAD, SAD_CODE,"face_sad_s.png"));
		faceDictionary.put(PRAY_CODE, new Face(new int[] { R.drawable.face_pray_s,
				R.drawable.face_pray_m, R.drawable.face_pray_l }, PRAY, PRAY_CODE,"face_pray_s.png"));
		faceDictionary.put(PRAISE_CODE, new Face(new int[] {
				R.drawable.face_praise_s, R.drawable.face_praise_m,
				R.drawable.face_praise_l }, PRAISE, PRAISE_CODE,"face_praise_s.png"));
		// These two entries repeat one medium drawable for all three sizes and have no asset
		// image.
		faceDictionary.put(SLEEP_CODE , new Face(new int[] {R.drawable.face_unclicked_m , 
				R.drawable.face_unclicked_m, R.drawable.face_unclicked_m}, SLEEP, SLEEP_CODE,""));
		faceDictionary.put(EXCITE_CODE , new Face(new int[] {R.drawable.face_clicked_m,
				R.drawable.face_clicked_m, R.drawable.face_clicked_m}, EXCITE, EXCITE_CODE,""));
	}
	
	/**
	 * Returns the shared dictionary object itself, or null for a code that is not a key.
	 */
	public static Face getInstance(int action){
		return faceDictionary.get(action);
	}
	
	/**
	 * Throws NullPointerException when face is null or its action is not a key in faceDictionary.
	 * Returns a copy of the dictionary entry that carries the given face's count, so the shared
	 * entry is left as it is.
	 */
	public static Face getInstance(Face face){
        Face fa  = faceDictionary.get(face.getAction());
		fa = new Face(fa.getResId(), fa.getMeaning(), fa.getAction(), fa.getLocalImageName());
		if(face.getCount() != 0){
			fa.setCount(face.getCount());

		}
		return fa;
	}

	public Face() {
		super();
	}

	public Face(int[] resId, String meaning, int action,String fileName) {
		super();
		this.resId = resId;
		this.meaning = meaning;
		this.action = action;
		this.localImageName = fileName;
	}

	public int[] getResId() {
		return resId;
	}

	public void setResId(int[] resId) {
		this.resId = resId;
	}

	public String getMeaning() {
		return meaning;
	}

	public void setMeaning(String meaning) {
		this.meaning = meaning;
	}

	public int getAction() {
		return action;
	}

	public void setAction(int action) {
		this.action = action;
	}

	public long getCount() {
		return count;
	}

	public void setCount(long count) {
		this.count = count;
	}

	public int smallSize(){
		return resId[0];
	}	
	
	public int normalSize(){
		return resId[1];
	}	
	
	public int largeSize(){
		return resId[2];
	}

	public String getLocalImageName() {
		return localImageName;
	}

	public void setLocalImageName(String localImageName) {
		this.localImageName = localImageName;
	}
	
	public String getLocalImagePath() {
		return getLocalImagePath(getLocalImageName());
	}
	
	/**
	 * Prepends the face asset folder prefix, so face_happy_s.png becomes a path ending in
	 * face/face_happy_s.png; a null or empty name yields an empty string instead of a bare prefix.
	 */
	public static String getLocalImagePath(String imageName) {
		if(StringUtils.isNotEmpty(imageName)){
			return "file:///android_asset/face/" + imageName;
		}else{
			return "";
		}
	}

	@Override
	public Class<Face> getEntityClass() {
		return Face.class;
	}
	
	/**
	 * 获取所有表情
	 * 其中昏睡和激动除外
	 */
	public static List<Face>  getFaceList(){
		// Iterates a HashMap, so the order of the nine faces the static block provides is not
		// fixed here; the list holds the shared dictionary objects, not copies.
		List<Face> faceList = new ArrayList<Face>();
		for(Integer key :  faceDictionary.keySet()){
			if(key != Face.SLEEP_CODE && key != Face.EXCITE_CODE){
				faceList.add(faceDictionary.get(key));
			}
		}
		return faceList;
	}

	@Override
	public int compareTo(Face another) {
		// Higher count sorts first, and equal counts fall back to the smaller action code.
		// Example: counts 5 and 3 put the 5 first; two faces with count 2 and actions 1002 and
		// 1003 put 1002 first.
		if(getCount() > another.getCount()){
			return -1;
		}
		if(getCount() == another.getCount()){
			return getAction() > another.getAction() ? 1 : -1;
		}
		return 1;
	}

	//获取默认表情图片（透明表情）
	public static String getDefaultImagePath() {
		return Face.getLocalImagePath("face_transparent.png");
	}
}
