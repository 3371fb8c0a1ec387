/*
 * Resolves resource names through a map of ThemeCMTTagInfo entries to file paths, then opens the
 * file as a stream or reads it as text. setResMap must run first, and destory drops the map.
 */
package com.engine.parser.lib;

import com.engine.parser.lib.theme.ThemeCMTTagInfo;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

public class Theme3DRes {
	private HashMap<String,Object> mResMap;
	
	/**
	 * Returns null if the file cannot be opened. An unknown name leaves obj null, so
	 * getDrawablePath throws. The caller must close the returned stream.
	 */
	public InputStream getModelResource(String name) {
		InputStream data = null;
		ThemeCMTTagInfo obj = (ThemeCMTTagInfo) mResMap.get(name);
		try {
			data = new FileInputStream(obj.getDrawablePath());
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return data;
	}
	
	public void setResMap(HashMap<String,Object> data) {
		mResMap = data;
	}
	
	/**
	 * Appends "\n" after each line, so the lines "a" and "b" give "a\nb\n". Any error, including
	 * an unknown name, is printed, and the text read so far (possibly "") is returned.
	 */
	public String getShader(String name) {
		String shaderCode = "";
		ThemeCMTTagInfo obj = (ThemeCMTTagInfo) mResMap.get(name);
		FileInputStream fis = null;
		BufferedReader br = null;
		try {
			fis = new FileInputStream(obj.getDrawablePath());
			br = new BufferedReader(new InputStreamReader(fis));
		    String thisLine;  

		    while((thisLine = br.readLine()) != null) {
		    	shaderCode += thisLine;
		    	shaderCode += "\n";
		    }
		}catch(Exception e){
			e.printStackTrace();  
		}finally{
			if (fis!=null) {
				try {
					fis.close();
				} catch (IOException e) {
					//do nothing
				} 
			}
			if (br!=null) {
				try {
					br.close();
				} catch (IOException e) {
					//do nothing
				} 
			}
		}
		return shaderCode;
	}
	
	public void destory() {
		if (mResMap!=null) {
			mResMap = null;
		}
	}
}
