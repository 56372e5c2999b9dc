/*
 * Loads six growth reference tables from app assets when getInstance is first called, one table
 * for each gender and measure (weight, height, BMI). Each table is a list of SdBandClassifier rows
 * indexed by age. Every lookup method picks a table with selectTable and checks that the age is a
 * valid index. It then delegates to that row's scoring or describe method. An out-of-range age
 * returns a fixed default instead of failing.
 */
package com.obremex.babysprout.growth2;

import android.content.res.AssetManager;
import android.util.Log;

import com.obremex.babysprout.db.DataType;
import com.obremex.babysprout.db.Gender;
import com.obremex.babysprout.util.ContextUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * 单例模式，此类可以在Application初始化的时候就调用，以全局做数据的储存 
 * 可以读取相应的年龄体重等信息来判断这个婴儿的身高体重的状况
 * */
public class GrowthReference {
	/**
	 * Built once on first use; the six tables are never reloaded.
	 */
	private static GrowthReference instance; 
	static private String tag = "BabyRefData";
	
	/**
	 * List index is the age passed to the lookups: row n is the nth well-formed line of the file.
	 */
	private ArrayList<SdBandClassifier> heightBoys;
	private ArrayList<SdBandClassifier> heightGirls;
	private ArrayList<SdBandClassifier> weightBoys;
	private ArrayList<SdBandClassifier> weightGirls;
	private ArrayList<SdBandClassifier> bmiBoys;
	private ArrayList<SdBandClassifier> bmiGirls;
	
	/**
	 * All six files are read eagerly. A missing file leaves an empty list, so every lookup on that
	 * table returns its default.
	 */
	private GrowthReference() {
		AssetManager assetManager = ContextUtil.getInstance().getAssets();
		
		weightBoys = loadReferenceFile(assetManager, "age_weight_b.txt");
		weightGirls = loadReferenceFile(assetManager, "age_weight_g.txt");
		heightBoys = loadReferenceFile(assetManager, "age_height_b.txt");
		heightGirls = loadReferenceFile(assetManager, "age_height_g.txt");
		bmiBoys = loadReferenceFile(assetManager, "age_bmi_b.txt");
		bmiGirls = loadReferenceFile(assetManager, "age_bmi_g.txt");
	}
	
	/** 线程安全的单例模式，使用同步锁 */
	public static synchronized GrowthReference getInstance() {
		if (instance == null) {
			instance = new GrowthReference(); 
		}
		return instance;
	}
	
	/** 读取参考数据文件，建立各年龄段的SD值 */
	private static ArrayList<SdBandClassifier> loadReferenceFile(AssetManager assetManager, String filename){
		ArrayList<SdBandClassifier> sdList = new ArrayList<SdBandClassifier>();
		BufferedReader bufReader = null;
		try {
			bufReader = new BufferedReader(new InputStreamReader(assetManager.open(filename), "UTF-8"));
			String text = bufReader.readLine();
			while (text != null) {
				String[] vals = text.split("[\t ]+");
				if (vals.length == 7) {
					SdBandClassifier sd = new SdBandClassifier();
					sd.minus3Sd = Float.parseFloat(vals[0]);
					sd.minus2Sd = Float.parseFloat(vals[1]);
					sd.minus1Sd = Float.parseFloat(vals[2]);
					sd.median = Float.parseFloat(vals[3]);
					sd.plus1Sd = Float.parseFloat(vals[4]);
					sd.plus2Sd = Float.parseFloat(vals[5]);
					sd.plus3Sd = Float.parseFloat(vals[6]);				
					sdList.add(sd);
				}
				text = bufReader.readLine();
			}	
		} catch (IOException e) {
			// On a read error, the rows parsed so far are still returned.
			Log.e(tag, e.toString());
		} finally {
			if (bufReader != null) {
				try {
					bufReader.close();
				} catch (IOException e) {
					Log.e(tag, e.toString());
				}
			}
		}
		return sdList;
	}
	
	/**
	 * Any gender other than BOY gets the girls' tables, and any data type other than WEIGHT or
	 * HEIGHT gets the BMI table. The fields are always assigned in the constructor, so the result
	 * is not null.
	 */
	public ArrayList<SdBandClassifier> selectTable(int gender,int dataType){
        ArrayList<SdBandClassifier> table = null;
        if (gender == Gender.BOY.getValue()) {
			if (dataType == DataType.WEIGHT.getValue())
			    table = weightBoys;
			else if (dataType == DataType.HEIGHT.getValue())
				table = heightBoys;
			else
				table = bmiBoys;
		}
		else { 
			if (dataType == DataType.WEIGHT.getValue())
				table = weightGirls;
			else if (dataType == DataType.HEIGHT.getValue())
				table = heightGirls;
			else
				table = bmiGirls;
		}
        return table;
    }
	
	/** 计算体重得分，传入性别，年龄，以及体重数值 */
	public double getWeightScore(int gender, int age, double weight) {
		// The -0.5 default for an out-of-range age equals the score for a reading below -3SD.
		double weightScore = -0.5;
		ArrayList<SdBandClassifier> weightTable = selectTable(gender, DataType.WEIGHT.getValue());
		if(weightTable != null && age >= 0 && age < weightTable.size()){
			final SdBandClassifier weightSd = weightTable.get(age);
			weightScore = weightSd.getWeightScore(weight);
		}
		return weightScore;
	}

	/**
	 * Returns the table's own row object, whose public fields are shared with later lookups.
	 */
	public SdBandClassifier getWeightStats(int gender, int age){
        ArrayList<SdBandClassifier> weightTable = selectTable(gender, DataType.WEIGHT.getValue());
        if(weightTable != null && age >= 0 && age < weightTable.size()){
			return weightTable.get(age);
		}
		return null;
	}

	public double getHeightScore(int gender, int age, double height){
		// Height uses the cumulative ratio, ranging 0 to 1, with 0 as the out-of-range default.
		double heightScore = 0;
		ArrayList<SdBandClassifier> heightTable = selectTable(gender, DataType.HEIGHT.getValue());
		if(heightTable != null && age >= 0 && age < heightTable.size()){
			final SdBandClassifier heightSd = heightTable.get(age);
			heightScore = heightSd.getCumulativeRatio(height);
		}
		return heightScore;
	}

	public SdBandClassifier getHeightStats(int gender, int age){
        ArrayList<SdBandClassifier> heightTable = selectTable(gender, DataType.HEIGHT.getValue());
        if(heightTable != null && age >= 0 && age < heightTable.size()){
			return heightTable.get(age);
		}
		return null;
	}
    
	/** 制定算法计算体型BMI得分 */
	public double getBmiScore(int gender, int age, double bmi) {
		double bmiScore = 0;
		ArrayList<SdBandClassifier> bmiTable = selectTable(gender, DataType.BMI.getValue());
		if(bmiTable != null && age >= 0 && age < bmiTable.size()){
			final SdBandClassifier bmiSd = bmiTable.get(age);
			// BMI uses the upper cumulative ratio, which spreads most of its 0 to 1 range between
			// -2SD and +2SD.
			bmiScore = bmiSd.getUpperCumulativeRatio(bmi);
		}
		return bmiScore;
	}

    public String getBmiDescription(int gender,int age, double bmi){
        // Null only when the age is out of range.
        String description = null;
        ArrayList<SdBandClassifier> bmiTable = selectTable(gender, DataType.BMI.getValue());
        if(bmiTable != null && age >= 0 && age < bmiTable.size()){
            final SdBandClassifier bmiSd = bmiTable.get(age);
            description = bmiSd.describe(bmi);
        }
        return description;
    }
}
