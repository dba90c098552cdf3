/*
 * Lists the column categories. getAll joins all twelve constant names with commas in declaration
 * order, giving "NEWS,BUSINESS,...,TRAVEL,PROVERB" with no trailing comma.
 */
package com.renvanex.reader.model;

public enum ColumnPreferences {
	NEWS, BUSINESS,TECHNOLOGY,LIFE_STYLE,CULTURE,FOOD,DESIGN,FUNNY,PICTURE,FASHION,TRAVEL,PROVERB;
	
	public static String getAll(){
		return	NEWS.toString()+","+BUSINESS.toString()+","+TECHNOLOGY.toString()+","+LIFE_STYLE.toString()+","+CULTURE.toString()+","+FOOD.toString()+","+DESIGN.toString()+","+FUNNY.toString()+","+PICTURE.toString()+","+FASHION.toString()+","+TRAVEL.toString()+","+PROVERB.toString()
		 ;
	}
}
