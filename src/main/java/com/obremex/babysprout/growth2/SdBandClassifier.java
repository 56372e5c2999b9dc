/*
 * Holds one age's seven ascending cut points and maps a reading onto them. classify picks an
 * SdBand and describe turns that band into text. Three piecewise-linear functions turn the reading
 * into a score that rises with it. Every scoring function shares the same breakpoints, including
 * an extension past +3SD whose width is twice the gap between +2SD and +3SD.
 */
package com.obremex.babysprout.growth2;

/** 此类的作用是用来描述每个年龄段的标准正态分布值的*/
public class SdBandClassifier {

    /**
     * GrowthReference fills these from the file columns. The divisions below assume the values
     * strictly ascend.
     */
    public float minus3Sd;
    public float minus2Sd;
    public float minus1Sd;
    public float median; // 0SD, 中位数
    public float plus1Sd;
    public float plus2Sd;
    public float plus3Sd;


    /**
     * Each bound is exclusive, so a reading exactly at the median falls in BetweenPlus1SDAndMean.
     */
    public SdBand classify(double reading) {
		return 
				reading < minus3Sd ? SdBand.LessThanMinus3SD :
           		reading < minus2Sd ? SdBand.LessThanMinus2SD :
           		reading < minus1Sd ? SdBand.LessThanMinus1SD :
           		reading < median   ? SdBand.BetweenMinus1SDAndMean :
           		reading < plus1Sd  ? SdBand.BetweenPlus1SDAndMean :
           		reading < plus2Sd  ? SdBand.MoreThanPlus1SD : 
           		reading < plus3Sd  ? SdBand.MoreThanPlus2SD :
       			SdBand.MoreThanPlus3SD;    		
    }
    
	/**
	 * Segments join continuously, and the score runs from -0.5 to 0.5. Example: with minus2Sd 10
	 * and plus2Sd 20, a reading of 15 gives -0.4 + 0.7*5/10 = -0.05. The last segment ends at
	 * plus3Sd plus twice the gap (plus3Sd - plus2Sd), where it reaches 0.5, the default for
	 * anything beyond.
	 */
	public double getWeightScore(double reading) {
		double score = 0.5;
		if (reading < minus3Sd)
			score = -0.5;
		else if (reading < minus2Sd) 
			score = -0.5 + 0.1 * (reading - minus3Sd) / (minus2Sd - minus3Sd);
		else if (reading < plus2Sd)
			score = -0.4 + 0.7 * (reading - minus2Sd) / (plus2Sd - minus2Sd);
		else if (reading < plus3Sd)
			score = 0.3 + 0.1 * (reading - plus2Sd) / (plus3Sd - plus2Sd);
		else if (reading < plus3Sd * 3 - 2 * plus2Sd)
			score = 0.4 + 0.05 * (reading - plus3Sd) / (plus3Sd - plus2Sd);
		
		return score;
	}

	/**
	 * Same breakpoints, mapped onto 0 to 1: 0.2 at -2SD, 0.6 at +2SD, 0.8 at +3SD and 1.0 at the
	 * end of the extension. A reading halfway between -2SD and +2SD gives 0.4.
	 */
	public double getCumulativeRatio(double reading){
        double ratio = 0.0;
        if (reading < minus3Sd)
            ratio = 0.0;
        else if (reading < minus2Sd)
            ratio = 0.2 * (reading - minus3Sd) / (minus2Sd - minus3Sd);
        else if (reading < plus2Sd)
            ratio = 0.2 + 0.4 * (reading - minus2Sd) / (plus2Sd - minus2Sd);
        else if (reading < plus3Sd)
            ratio = 0.6 + 0.2 * (reading - plus2Sd) / (plus3Sd - plus2Sd);
        else if (reading < plus3Sd * 3 - 2 * plus2Sd)
            ratio = 0.8 + 0.1 * (reading - plus3Sd) / (plus3Sd - plus2Sd);
        else
            ratio = 1.0;

        return ratio;
	}

    /**
     * Same shape with weights 0.1, 0.7, 0.1 and 0.05. Example: a reading at +2SD gives 0.1 + 0.7 =
     * 0.8, and one at +3SD gives 0.9.
     */
    public double getUpperCumulativeRatio(double reading){
        double ratio = 0.0;
        if (reading < minus3Sd)
            ratio = 0.0;
        else if (reading < minus2Sd)
            ratio = 0.1 * (reading - minus3Sd) / (minus2Sd - minus3Sd);
        else if (reading < plus2Sd)
            ratio = 0.1 + 0.7 * (reading - minus2Sd) / (plus2Sd - minus2Sd);
        else if (reading < plus3Sd)
            ratio = 0.8 + 0.1 * (reading - plus2Sd) / (plus3Sd - plus2Sd);
        else if (reading < plus3Sd * 3 - 2 * plus2Sd)
            ratio = 0.9 + 0.05 * (reading - plus3Sd) / (plus3Sd - plus2Sd);
        else
            ratio = 1;

        return ratio;
    }

   /**
    * classify never returns null and the switch covers all eight bands, so the empty default is
    * always replaced. The two bands beside the median share one text.
    */
   public String describe(double reading){
        SdBand band = classify(reading);
       String description = "";
       switch (band)
       {
           case LessThanMinus3SD:
               description = "有点儿太瘦啦";
               break;
           case LessThanMinus2SD:
               description = "有点瘦哦";
               break;
           case LessThanMinus1SD:
               description = "挺苗条的哦";
               break;
           case MoreThanPlus1SD:
               description = "挺壮实的哦";
               break;
           case MoreThanPlus2SD:
               description = "小胖墩哦";
               break;
           case MoreThanPlus3SD:
               description = "有点儿太胖啦";
               break;
           case BetweenMinus1SDAndMean:
           case BetweenPlus1SDAndMean:
               description = "标准身材哦";
               break;
       }
       return description;
    }
    
}
