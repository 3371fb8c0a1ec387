/*
 * Wraps one script value, built either from a Java value or from a type word and attribute text.
 * Fields that are not chosen stay 0, false or null, and an int array fills both array fields.
 */
package theme_engine.script.CommandParser;

/**
 * A script value. Each reader picks the field it expects by position: numbers from mFValue,
 * flags from mBValue, text from mSValue, vectors from mFAValue and colours from mIAValue.
 */
public class ParameterObject {

	private static final String TYPE_BOOLEAN="boolean";
	private static final String TYPE_STRING="string";
	private static final String TYPE_FLOAT_ARRAY="float[]";
	private static final String TYPE_INT_ARRAY="int[]";

	public float mFValue;
	public boolean mBValue;
	public String mSValue;
	public float[] mFAValue;
	public int[] mIAValue;

	public ParameterObject(float value){
		mFValue=value;
	}

	/**
	 * mFValue is also set, to 1 or 0, so expressions can test the flag.
	 */
	public ParameterObject(boolean value){
		mBValue=value;
		mFValue=value?1:0;
	}

	public ParameterObject(String value){
		mSValue=value;
	}

	public ParameterObject(float[] value){
		mFAValue=value;
	}

	/**
	 * mFAValue gets the same numbers, so the array readers (getFloatFromArray) can index it.
	 */
	public ParameterObject(int[] value){
		setIntArray(value);
	}

	/**
	 * Parses text by a type word: float (also for a null type), int, boolean, string, float[] or
	 * int[]; arrays are comma lists. A malformed number throws NumberFormatException.
	 */
	public ParameterObject(String type,String value){
		if(TYPE_BOOLEAN.equals(type)){
			// Boolean.parseBoolean never throws: only "true", in any letter case, gives true, and
			// any other text gives false.
			mBValue=Boolean.parseBoolean(value.trim());
			mFValue=mBValue?1:0;
		}else if(TYPE_STRING.equals(type)){
			mSValue=value;
		}else if(TYPE_FLOAT_ARRAY.equals(type)){
			// split drops trailing empty items, so "1,2," gives two numbers, while an empty value
			// gives one empty item that parseFloat rejects. A null value throws
			// NullPointerException here and in the other parsing branches.
			String[] items=value.split(",");
			mFAValue=new float[items.length];
			for(int i=0;i<items.length;i++){
				mFAValue[i]=Float.parseFloat(items[i].trim());
			}
		}else if(TYPE_INT_ARRAY.equals(type)){
			String[] items=value.split(",");
			int[] ints=new int[items.length];
			for(int i=0;i<items.length;i++){
				ints[i]=Integer.parseInt(items[i].trim());
			}
			setIntArray(ints);
		}else{
			mFValue=Float.parseFloat(value.trim());
		}
	}

	private void setIntArray(int[] value){
		mIAValue=value;
		mFAValue=new float[value.length];
		for(int i=0;i<value.length;i++){
			// Each int converts to the nearest float, which is exact up to 16777216 in magnitude;
			// 16777217 becomes 16777216.
			mFAValue[i]=value[i];
		}
	}
}
