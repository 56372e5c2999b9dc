/*
 * Turns the current baby's birth time and stored weight and height records into ages, formatted
 * values, freshness checks, SD-band classifications and Chinese summary texts. Every method is
 * static and reads its state through BabyDataManager (the current baby, latest records, record
 * lists) and the GrowthReference singleton's per-gender, per-month tables. Weights are held in
 * grams and heights in millimetres, so values are divided by 1000 or 10 before they meet the
 * kilogram and centimetre tables; record and birth times are epoch seconds. The summary builders
 * drop records that isStale rejects, and ages come from the calendar-month count in monthsBetween.
 */
package com.obremex.babysprout.growth;

import com.obremex.babysprout.db.Baby;
import com.obremex.babysprout.db.BabyData;
import com.obremex.babysprout.db.BabyDataManager;
import com.obremex.babysprout.db.DataType;
import com.obremex.babysprout.db.Gender;
import com.obremex.babysprout.db.RecordStatus;
import com.obremex.babysprout.growth2.GrowthReference;
import com.obremex.babysprout.growth2.SdBand;
import com.obremex.babysprout.growth2.SdBandClassifier;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.List;

/**
 * Stateless holder of static helpers; each call reads the current baby afresh, so results follow
 * whichever baby BabyDataManager currently reports.
 */
public class AgeCalculator {

	/**
	 * Scores the given BMI against the reference for the baby's gender and age in whole months
	 * today; returns 0 when there is no current baby.
	 */
	public static double currentBmiScore(double bmi) {
		Baby baby = BabyDataManager.getCurrentBaby();
		if (baby != null) {
			int ageInMonths = AgeCalculator.ageInMonths(0);

			return GrowthReference.getInstance().getBmiScore(baby.getGender(), ageInMonths, bmi);
		}
		return 0;
	}

	/**
	 * The median weight in kg with one decimal for the baby's gender and age now; "" without a
	 * baby or a table row for that age.
	 */
	public static String getIdealWeight() {
		Baby baby = BabyDataManager.getCurrentBaby();
		if (baby == null) {
			return "";
		}
		SdBandClassifier reference = GrowthReference.getInstance().getWeightStats(baby.getGender(), ageInMonths(0));
		if (reference == null) {
			return "";
		}
		return new DecimalFormat("0.0").format(reference.median);
	}

	/**
	 * Whole months from the current baby's birth to targetSeconds, where 0 means now (passed
	 * through to monthsBetween); -1 when no baby is selected.
	 */
	public static int ageInMonths(long targetSeconds) {
		Baby baby = BabyDataManager.getCurrentBaby();
		if (baby == null) {
			return -1; // invalid
		}

		return monthsBetween(baby.getBirth(), targetSeconds);
	}

	/**
	 * Counts completed calendar months in the default time zone, dropping one when the target day
	 * of month is before the birth day. Example: birth on the 31st of one month, target on the
	 * 15th two months later gives 0 years, 2 months, dayLeft -16, so 1.
	 */
	public static int monthsBetween(long birthSeconds, long targetSeconds) {
		Calendar birth = Calendar.getInstance();
		birth.setTimeInMillis(birthSeconds * 1000);

		Calendar target = Calendar.getInstance();
		// Zero leaves target at the current time instead of the epoch.
		if (targetSeconds != 0) {
			target.setTimeInMillis(targetSeconds * 1000);
		}

		int years = target.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
		int months = target.get(Calendar.MONTH) - birth.get(Calendar.MONTH);
		int dayLeft = target.get(Calendar.DATE) - birth.get(Calendar.DATE);

		int totalMonths = years * 12 + months;
		if (dayLeft < 0) {
			totalMonths -= 1;
			months -= 1;
		}
		return totalMonths;
	}

	/**
	 * Same month arithmetic as monthsBetween plus an elapsed day count, then picks the coarsest
	 * fitting unit: a newborn text up to 1 day, days up to 100 days, months up to 12 months,
	 * otherwise years with any leftover months.
	 */
	public static String describeAge() {
		Baby baby = BabyDataManager.getCurrentBaby();
		long birth = baby.getBirth();
		Calendar birthCal = Calendar.getInstance();
		birthCal.setTimeInMillis(birth * 1000);
		Calendar now = Calendar.getInstance();
		long nowSeconds = now.getTimeInMillis() / 1000;
		int years = now.get(Calendar.YEAR) - birthCal.get(Calendar.YEAR);
		int months = now.get(Calendar.MONTH) - birthCal.get(Calendar.MONTH);
		int dayLeft = now.get(Calendar.DATE) - birthCal.get(Calendar.DATE);
		// Whole elapsed days from raw seconds, independent of the calendar fields above.
		long days = (nowSeconds - birth) / 60 / 60 / 24;

		int totalMonths = years * 12 + months;
		if (dayLeft < 0) {
			totalMonths -= 1;
			months -= 1;
		}

		String value;
		if (days <= 1) {
			value = "刚出生";
		} else if (days <= 100) {
			value = days + "天";
		} else if (totalMonths <= 12) {
			value = totalMonths + "个月";
		} else { // totalMonths > 12
			// Here months can still be negative because only the month field was subtracted.
			// Example: years 2, months -2, dayLeft negative makes months -3; this branch turns
			// that into 9 months and 1 year, giving "1岁9个月".
			if (months < 0) {
				months = 12 + months;
				years -= 1; // birthday month not yet reached this year
				value = years + "岁";
				if (months != 0) {
					value += months + "个月";
				}
			} else { // months >= 0
				value = years + "岁";
				if (months != 0) {
					value += months + "个月";
				}
			}
		}

		return value;
	}

	/**
	 * Weight grams print as kilograms with one decimal (6540 gives "6.5"); height millimetres
	 * print as whole centimetres (754 gives "75"). Any other type or a null record gives "".
	 */
	public static String formatValue(BabyData record) {
		if (record != null) {
			double value = record.getXeight();
			if (record.getType() == DataType.WEIGHT.getValue()) {
				return new DecimalFormat("##.0").format(value / 1000);
			} else {
				if (record.getType() == DataType.HEIGHT.getValue()) {
					return new DecimalFormat("###").format(value / 10);
				}
			}
		}
		return "";
	}

	/**
	 * Checks a candidate record time: -2 without a baby, 1 if after now, -1 if before birth, 0
	 * otherwise; the future check runs first.
	 */
	public static int recordTimeStatus(long time) {
		Baby baby = BabyDataManager.getCurrentBaby();
		if (baby == null) {
			return -2;
		}

		long now = Calendar.getInstance().getTimeInMillis() / 1000;
		if (time > now) {
			return 1;
		}

		if (time < baby.getBirth()) {
			return -1;
		}

		return 0;
	}

	/**
	 * Builds a greeting plus one line that branches on whether the latest weight and height are
	 * missing, stale or fresh; only with both fresh does it add the BMI description.
	 */
	public static String buildSummary() {
		Baby baby = BabyDataManager.getCurrentBaby();
		BabyData latestHeight = BabyDataManager.getLatestHeight();
		BabyData latestWeight = BabyDataManager.getLatestWeight();

		String message = "我是" + baby.getNickName() + "，" + describeAge() + "啦！";

		if (latestWeight == null) {
			if (latestHeight == null) {
				message += "\n还没有称体重，也没有量身高哦";
			} else {
				if (isStale(latestHeight)) {
					message += "\n还没有称体重，身高也很久没有量了:(";
				} else {
					message += "\n身高" + formatValue(latestHeight) + "厘米，还没有称体重哦";
				}
			}
		} else {
			if (isStale(latestWeight)) {
				if (latestHeight == null) {
					message += "\n体重很久没称了，身高还没有量呢:(";
				} else {
					if (isStale(latestHeight)) {
						message += "\n体重和身高都很久没测了:(";
					} else {
						message += "\n身高" + formatValue(latestHeight) + "厘米，体重很久没称了:(";
					}
				}
			} else {
				message += "\n体重" + formatValue(latestWeight) + "公斤，";
				if (latestHeight == null) {
					message += "身高还没有量呢:(";
				} else {
					if (isStale(latestHeight)) {
						message += "身高很久没量了呢:(";
					} else {
						message += "身高" + formatValue(latestHeight) + "厘米";

						double bmi = latestBmi();

						// latestBmi returns 0 for any unusable pair, so this threshold separates a
						// real BMI from that marker.
						if (bmi > 0.001) {
							String description = GrowthReference.getInstance()
									.getBmiDescription(baby.getGender(), ageInMonths(0), bmi);
							if (description != null) {
								message += "，" + description + "。";
							}
						}
					}
				}
			}
		}

		return message;
	}

	/**
	 * A weight is stale after 14 days (1,209,600 s) and a height after 28 days (2,419,200 s);
	 * other types and null are never stale.
	 */
	public static boolean isStale(BabyData latest) {
		if (latest != null) {
			long now = Calendar.getInstance().getTimeInMillis() / 1000;
			if (latest.getType() == DataType.WEIGHT.getValue()) {
				if (now - latest.getRecordTime() > 3600 * 24 * 14) {
					return true;
				}
			} else if (latest.getType() == DataType.HEIGHT.getValue()) {
				if (now - latest.getRecordTime() > 3600 * 24 * 28) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Compact one-line form: age, then weight and height, where "--" means no record and "??"
	 * means a stale one.
	 */
	public static String buildShortSummary() {
		String msg = AgeCalculator.describeAge();

		BabyData latestHeight = BabyDataManager.getLatestHeight();
		BabyData latestWeight = BabyDataManager.getLatestWeight();
		if (latestWeight == null) {
			msg += " | --";
		} else {
			if (isStale(latestWeight)) {
				msg += " | ?? kg";
			} else {
				msg += " | " + AgeCalculator.formatValue(latestWeight) + "kg";
			}

		}
		if (latestHeight == null) {
			msg += " | --";
		} else {
			if (isStale(latestHeight)) {
				msg += " | ?? cm";
			} else {
				msg += " | " + AgeCalculator.formatValue(latestHeight) + "cm";
			}

		}
		return msg;
	}

	/**
	 * Compares epoch day numbers, so day boundaries fall at UTC midnight, not local midnight.
	 */
	public static boolean isToday(BabyData record) {
		if (record == null) {
			return false;
		}

		long now = Calendar.getInstance().getTimeInMillis() / 1000;
		return now / (24 * 60 * 60) == record.getRecordTime() / (24 * 60 * 60);
	}

	/**
	 * Returns -1 below -3 SD, 1 above +3 SD, 0 in between, and -2 when the record, baby or
	 * reference row is missing. The value is shifted by how far the previous record sat from its
	 * own median, so the test reflects change from the baby's own baseline.
	 */
	public static int classifyBand(BabyData record) {
		if (record == null) {
			return -2;
		}

		Baby baby = BabyDataManager.getCurrentBaby();
		if (baby == null) {
			return -2;
		}

		int type = record.getType();
		int gender = baby.getGender();

		SdBandClassifier classifier;
		SdBandClassifier prevClassifier;

		if (type == DataType.WEIGHT.getValue()) {
			classifier = GrowthReference.getInstance().getWeightStats(gender, ageInMonths(record.getRecordTime()));
		} else {
			classifier = GrowthReference.getInstance().getHeightStats(gender, ageInMonths(record.getRecordTime()));
		}

		if (classifier == null) {
			return -2;
		}

		List<BabyData> records = BabyDataManager.listRecords(type);
		BabyData previous = null;
		if (records != null && records.size() != 0) {
			// Scans from the end and keeps the first normal-status record older than this one.
			for (int i = records.size() - 1; i >= 0; i--) {
				BabyData r = records.get(i);
				if (r.getStatus() == RecordStatus.NORMAL.getValue()) {
					if (r.getRecordTime() < record.getRecordTime()) {
						previous = r;
						break;
					}
				}
			}
		}

		// With no earlier record, the birth time and birth weight or height serve as the baseline.
		if (previous == null) {
			// using the birth record as previous
			previous = new BabyData();
			previous.setRecordTime(baby.getBirth());
			if (type == DataType.WEIGHT.getValue()) {
				previous.setXeight(baby.getInitWeight());
			} else {
				previous.setXeight(baby.getInitHeight());
			}
		}

		if (previous != null) {
			if (type == DataType.WEIGHT.getValue()) {
				prevClassifier = GrowthReference.getInstance().getWeightStats(gender,
						ageInMonths(previous.getRecordTime()));
			} else {
				prevClassifier = GrowthReference.getInstance().getHeightStats(gender,
						ageInMonths(previous.getRecordTime()));
			}
		} else {
			prevClassifier = null;
		}

		double compensation = 0;

		if (type == DataType.WEIGHT.getValue()) {
			if (prevClassifier != null) {
				// Example: previous 4000 g against a median of 3.3 kg gives compensation 0.7, so a
				// new 7000 g is classified as 6.3 kg.
				compensation = previous.getXeight() / 1000.0 - prevClassifier.median;
			}

			double compensatedValue = record.getXeight() / 1000.0 - compensation;
			SdBand band = classifier.classify(compensatedValue);
			if (band == SdBand.LessThanMinus3SD) {
				return -1;
			} else if (band == SdBand.MoreThanPlus3SD) {
				return 1;
			} else {
				return 0;
			}
		} else {
			if (prevClassifier != null) {
				compensation = previous.getXeight() / 10.0 - prevClassifier.median;
			}

			double compensatedValue = record.getXeight() / 10.0 - compensation;
			SdBand band = classifier.classify(compensatedValue);
			if (band == SdBand.LessThanMinus3SD) {
				return -1;
			} else if (band == SdBand.MoreThanPlus3SD) {
				return 1;
			} else {
				return 0;
			}
		}
	}

	/**
	 * Describes the weight change in grams between the latest weight record
	 * and the record before it (or the birth weight); returns an empty string
	 * if the two are more than 30 days apart.
	 */
	public static String weightGainLast30Days() {
		String message = "";
		BabyData latestWeight = BabyDataManager.getLatestWeight();
		if (latestWeight == null) {
			return "";
		}

		int latest = latestWeight.getXeight();
		// Day numbers are epoch seconds divided by 86400, so the gap counts UTC day boundaries
		// crossed, not 24-hour spans.
		int days = latestWeight.getRecordTime() / (24 * 60 * 60);

		BabyData base = BabyDataManager.findWeightBefore(days);
		int baseValue;
		int baseDays;

		if (base == null) {
			Baby baby = BabyDataManager.getCurrentBaby();
			baseValue = baby.getInitWeight();
			baseDays = baby.getBirth() / (24 * 60 * 60);
		} else {
			baseValue = base.getXeight();
			baseDays = base.getRecordTime() / (24 * 60 * 60);
		}

		int daysGap = days - baseDays;

		if (daysGap > 30) {
			return "";
		}
		// Example: 6500 g against a 6200 g base 10 days earlier gives "10天增加300克".
		int gain = latest - baseValue;

		if (gain > 0) {
			message = daysGap + "天" + "增加" + gain + "克";
		} else if (gain < 0) {
			message = daysGap + "天" + "减少" + (-gain) + "克";
		} else { // gain == 0
			message = daysGap + "天没有变化";
		}

		return message;
	}

	/**
	 * Describes the height change in centimeters between the latest height
	 * record and the record before it (or the birth height); returns an empty
	 * string if the two are more than 60 days apart.
	 */
	public static String heightGainLast60Days() {
		String message = "";
		BabyData latestHeight = BabyDataManager.getLatestHeight();
		if (latestHeight == null) {
			return "";
		}

		int latest = latestHeight.getXeight();
		int days = latestHeight.getRecordTime() / (24 * 60 * 60);

		BabyData base = BabyDataManager.findHeightBefore(days);
		int baseValue;
		int baseDays;

		if (base == null) {
			Baby baby = BabyDataManager.getCurrentBaby();
			baseValue = baby.getInitHeight();
			baseDays = baby.getBirth() / (24 * 60 * 60);
		} else {
			baseValue = base.getXeight();
			baseDays = base.getRecordTime() / (24 * 60 * 60);
		}

		int daysGap = days - baseDays;

		if (daysGap > 60) {
			return "";
		}
		// Millimetres to centimetres as a float, so a 12 mm gain prints as 1.2.
		float gain = (latest - baseValue) / (float) 10;

		if (gain > 0) {
			message = daysGap + "天" + "增加" + gain + "厘米";
		} else if (gain < 0) {
			message = daysGap + "天" + "减少" + (-gain) + "厘米";
		} else { // gain == 0
			message = daysGap + "天没有变化";
		}

		return message;
	}

	/**
	 * Returns 0 unless both the latest height and weight exist, are fresh, and were recorded
	 * within 7 days of each other.
	 */
	public static double latestBmi() {
		BabyData height = BabyDataManager.getLatestHeight();
		if (height != null) {
			if (isStale(height)) {
				return 0;
			}
		} else {
			return 0;
		}

		BabyData weight = BabyDataManager.getLatestWeight();
		if (weight != null) {
			if (isStale(weight)) {
				return 0;
			}
		} else {
			return 0;
		}

		int heightTime = height.getRecordTime();
		double heightValue = height.getXeight();

		int weightTime = weight.getRecordTime();
		double weightValue = weight.getXeight();

		int span = weightTime - heightTime;
		if (span > 3600 * 24 * 7) {
			return 0;
		}
		if (span < -3600 * 24 * 7) {
			return 0;
		}

		// Grams times 1000 over millimetres squared equals kg/m². Example: 8000 g at 700 mm gives
		// 8,000,000 / 490,000 ≈ 16.3.
		return weightValue * 1000 / heightValue / heightValue;
	}

	/**
	 * Scores the latest weight in kilograms against today's age, even if that record is old; 0
	 * without a baby or a weight.
	 */
	public static double currentWeightScore() {
		Baby baby = BabyDataManager.getCurrentBaby();
		BabyData latestWeight = BabyDataManager.getLatestWeight();
		if (baby != null && latestWeight != null) {
			int ageInMonths = AgeCalculator.ageInMonths(0);

			return GrowthReference.getInstance().getWeightScore(baby.getGender(), ageInMonths, latestWeight.getXeight() / 1000.0);
		}
		return 0;
	}

	/**
	 * Same as currentWeightScore for the latest height in centimetres.
	 */
	public static double currentHeightScore() {
		Baby baby = BabyDataManager.getCurrentBaby();
		BabyData latestHeight = BabyDataManager.getLatestHeight();
		if (baby != null && latestHeight != null) {
			int ageInMonths = AgeCalculator.ageInMonths(0);

			return GrowthReference.getInstance().getHeightScore(baby.getGender(), ageInMonths, latestHeight.getXeight() / 10.0);
		}
		return 0;
	}

	/**
	 * Builds the weight and height analysis text for the current baby,
	 * followed by the recent weekly weight trend.
	 */
	public static String growthAnalysis() {
		Baby baby = BabyDataManager.getCurrentBaby();
		if (baby == null) {
			return "";
		}

		String analysisWeight = "";
		String trendWeight = "";
		String analysisHeight = "";

		{
			BabyData latest = BabyDataManager.getLatestWeight();
			if (latest != null) {
				// Stale readings are treated as absent, so the prompt text replaces the analysis.
				if (isStale(latest)) {
					latest = null;
				}
			}

			if (latest == null) {
				analysisWeight = "- 成长伙伴称重的精准度达到5g，您可以用它来称称看宝宝吃了多少哦！";
			} else {
				double value = latest.getXeight() / 1000.0;
				SdBandClassifier reference = GrowthReference.getInstance().getWeightStats(baby.getGender(),
						ageInMonths(latest.getRecordTime()));

				if (reference == null) {
					return "";
				}

				String refRange = reference.minus2Sd + " ~ " + reference.plus2Sd;

				// Bands are checked upward with strict less-than, so a value equal to a boundary
				// falls into the higher band.
				if (value < reference.minus3Sd) {
					analysisWeight = "- 体重低于正常区间 " + refRange + " 公斤";
				} else if (value < reference.minus2Sd) {
					analysisWeight = "- 体重略低于正常区间 " + refRange + " 公斤";
				} else if (value < reference.plus2Sd) {
					analysisWeight = "- 体重处于正常区间 " + refRange + " 公斤";
				} else if (value < reference.plus3Sd) {
					analysisWeight = "- 体重略高于正常区间 " + refRange + " 公斤";
				} else { // >= plus3Sd
					analysisWeight = "- 体重高于正常区间 " + refRange + " 公斤";
				}

				SdBand thisBand = reference.classify(value);

				BabyData prevWeight = null;
				boolean foundProperRecord = false;
				int properSeconds = 0;
				List<BabyData> records = BabyDataManager.listRecords(DataType.WEIGHT.getValue());
				if (records != null && records.size() != 0) {
					// Each normal record visited overwrites prevWeight and properSeconds; the loop
					// stops at the first one at least 30 days older, otherwise it ends on the
					// earliest normal record. A trend is reported only if some visited record was
					// at least 7 days older.
					for (int i = records.size() - 1; i >= 0; i--) {
						if (records.get(i).getStatus() == RecordStatus.NORMAL.getValue()) {
							prevWeight = records.get(i);
							properSeconds = latest.getRecordTime() - prevWeight.getRecordTime();
							if (properSeconds >= 7 * 24 * 60 * 60) {
								foundProperRecord = true;
							}
							if (properSeconds >= 30 * 24 * 60 * 60) {
								break;
							}
						}
					}
				}

				if (foundProperRecord) {
					int diff = latest.getXeight() - prevWeight.getXeight();
					// Grams per week: +700 g over 14 days (1,209,600 s)
					// gives 350.
					double weeklyWeightGain = diff * 3600.0 * 24.0 * 7 / properSeconds;

					reference = GrowthReference.getInstance().getWeightStats(baby.getGender(),
							ageInMonths(prevWeight.getRecordTime()));

					if (reference == null) {
						return "";
					}

					SdBand prevBand = reference.classify(prevWeight.getXeight() / 1000.0);

					// Only a loss faster than 0.5 g per week uses the decrease wording; smaller
					// losses read as growth of "0".
					if (weeklyWeightGain < -0.5) {
						trendWeight = "- 最近平均每周体重减少";
					} else {
						trendWeight = "- 最近平均每周体重增长";
					}

					trendWeight = trendWeight + (new DecimalFormat("##").format(Math.abs(weeklyWeightGain)))
							+ "克，与同龄" + (Gender.BOY.getValue() == baby.getGender() ? "男" : "女") + "宝相比";

					// Allows the band to move by one step either way; from a previous band at or
					// below -2 SD any fall counts as slow, and from one at or above +2 SD any rise
					// counts as fast.
					int lowDynamic = -1;
					int highDynamic = 1;
					if (prevBand.getValue() <= SdBand.LessThanMinus2SD.getValue()) {
						lowDynamic = 0;
						highDynamic = 1;
					} else if (prevBand.getValue() >= SdBand.MoreThanPlus2SD.getValue()) {
						lowDynamic = -1;
						highDynamic = 0;
					}
					// Band change is measured by the difference of SdBand values between the
					// latest record and prevWeight, each classified at its own age.
					boolean slow = thisBand.getValue() - prevBand.getValue() < lowDynamic;
					boolean fast = thisBand.getValue() - prevBand.getValue() > highDynamic;

					if (slow) {
						trendWeight = trendWeight + "长得较慢";
					} else if (fast) {
						trendWeight = trendWeight + "长得较快";
					} else {
						trendWeight = trendWeight + "发育正常";
					}
				}
			}
		}

		{
			BabyData latest = BabyDataManager.getLatestHeight();
			if (latest != null) {
				if (isStale(latest)) {
					latest = null;
				}
			}
			// Height uses the same five-band wording as weight but has no trend line.
			if (latest == null) {
				analysisHeight = "- 请输入宝宝身高，让成长伙伴为您的宝宝提供更多综合分析建议！";
			} else {
				double value = latest.getXeight() / 10.0;
				SdBandClassifier reference = GrowthReference.getInstance().getHeightStats(baby.getGender(),
						ageInMonths(latest.getRecordTime()));
				if (reference == null) {
					return "";
				}

				String refRange = reference.minus2Sd + " ~ " + reference.plus2Sd;
				if (value < reference.minus3Sd) {
					analysisHeight = "- 身高低于正常区间 " + refRange + " 厘米";
				} else if (value < reference.minus2Sd) {
					analysisHeight = "- 身高略低于正常区间 " + refRange + " 厘米";
				} else if (value < reference.plus2Sd) {
					analysisHeight = "- 身高处于正常区间 " + refRange + " 厘米";
				} else if (value < reference.plus3Sd) {
					analysisHeight = "- 身高略高于正常区间 " + refRange + " 厘米";
				} else { // >= plus3Sd
					analysisHeight = "- 身高高于正常区间 " + refRange + " 厘米";
				}
			}
		}

		// The trend line is empty when no earlier weight at least 7 days older was found, leaving
		// a trailing newline.
		return "\n" + analysisWeight + "\n" + analysisHeight + "\n" + trendWeight;
	}
}
