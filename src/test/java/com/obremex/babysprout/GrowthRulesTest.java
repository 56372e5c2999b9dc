/*
 * Checks the record and growth rules against one local boy created before each test. Records go in
 * through BabyDataManager. AgeCalculator and the WHO reference read them back as latest values,
 * band checks, age texts, change texts, BMI and weekly trends. Times are epoch seconds at noon a
 * given number of days ago, weights are in grams and heights in millimetres.
 */
package com.obremex.babysprout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obremex.babysprout.db.Baby;
import com.obremex.babysprout.db.BabyData;
import com.obremex.babysprout.db.BabyDataManager;
import com.obremex.babysprout.db.BabyDraft;
import com.obremex.babysprout.growth.AgeCalculator;
import com.obremex.babysprout.growth2.GrowthReference;
import com.obremex.babysprout.growth2.SdBand;
import com.obremex.babysprout.growth2.SdBandClassifier;
import com.obremex.babysprout.util.UserPrefs;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the record jobs rest on: the record store, time and range checks, age and change texts, WHO tables. */
@RunWith(RobolectricTestRunner.class)
public class GrowthRulesTest {
    /**
     * Type codes for weight and height, and the record status codes as the store uses them.
     */
    private static final int WEIGHT = 0, HEIGHT = 1, NORMAL = 0, UNCLAIMED = 1, DELETED = 2;
    /**
     * Birth time in epoch seconds, 100 days back, used as the lower bound by the time checks.
     */
    private int birth;

    /** A local boy, born 100 days ago at 52 cm and 3.4 kg. */
    @Before
    public void setUp() throws Exception {
        Harness.reset();
        UserPrefs.getInstance().setUserId("1");
        birth = (int) Harness.daysAgo(100);
        BabyDraft draft = new BabyDraft();
        draft.id = "1";
        draft.nickName = "豆豆";
        draft.gender = "BOY";
        draft.birth = String.valueOf(birth);
        // 520 mm and 3400 g, passed to the draft as strings.
        draft.initHeight = "520";
        draft.initWeight = "3400";
        BabyDataManager.createBaby(draft);
    }

    private static int noon(int daysAgo) {
        return (int) (Harness.noon(daysAgo).getTimeInMillis() / 1000);
    }

    private static BabyData record(int type, int time, int value, int status) {
        BabyData r = new BabyData();
        r.setType(type);
        r.setRecordTime(time);
        r.setXeight(value);
        r.setStatus(status);
        r.setIsNew(1);
        return r;
    }

    private static boolean save(int type, int time, int value) {
        return BabyDataManager.saveRecord(record(type, time, value, NORMAL));
    }

    private static boolean restatus(int time, int status) {
        BabyData r = BabyDataManager.getRecordByTime(time, WEIGHT);
        r.setStatus(status);
        r.setUpdateTime(-1);
        return BabyDataManager.saveRecord(r);
    }

    private static long epoch(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        c.set(year, month - 1, day, 10, 0, 0);
        return c.getTimeInMillis() / 1000;
    }

    private static String ageOf(long birth) {
        Baby baby = new Baby();
        baby.setBirth((int) birth);
        BabyDataManager.setCurrentBaby(baby);
        return AgeCalculator.describeAge();
    }

    @Test
    public void recordStoreSavesOnceSkipsScaleDuplicatesAndTracksLatestAndUnclaimed() {
        assertTrue(save(WEIGHT, noon(10), 5400));
        // A second save at the same time and type is rejected, even when it has another status and
        // comes from the scale, and the first value stays.
        assertFalse(save(WEIGHT, noon(10), 5400));
        BabyData scale = record(WEIGHT, noon(10), 9999, UNCLAIMED);
        scale.fromScale = true;
        assertFalse(BabyDataManager.saveRecord(scale));
        assertEquals(5400, BabyDataManager.getRecordByTime(noon(10), WEIGHT).getXeight());

        assertTrue(save(WEIGHT, noon(5), 5600));
        assertEquals(5600, BabyDataManager.getLatestWeight().getXeight());
        // Deleting the newest weight makes the day-10 record the latest again.
        assertTrue(restatus(noon(5), DELETED));
        assertEquals(noon(10), BabyDataManager.getLatestWeight().getRecordTime());

        // An unclaimed record is stored but not counted as the latest weight until its status is
        // set back to normal.
        assertTrue(BabyDataManager.saveRecord(record(WEIGHT, noon(2), 6000, UNCLAIMED)));
        assertTrue(BabyDataManager.hasUnclaimed());
        assertEquals(5400, BabyDataManager.getLatestWeight().getXeight());
        assertTrue(restatus(noon(2), NORMAL));
        assertFalse(BabyDataManager.hasUnclaimed());
        assertEquals(6000, BabyDataManager.getLatestWeight().getXeight());
    }

    @Test
    public void recordTimeAndRangeChecks() {
        // Returns 1 for two minutes in the future, -1 for before birth and 0 for in between.
        assertEquals(1, AgeCalculator.recordTimeStatus(System.currentTimeMillis() / 1000 + 120));
        assertEquals(-1, AgeCalculator.recordTimeStatus(birth - 60));
        assertEquals(0, AgeCalculator.recordTimeStatus(birth + 60));

        // No earlier record: the birth weight is the baseline.
        assertEquals(-1, AgeCalculator.classifyBand(record(WEIGHT, noon(10), 2000, NORMAL)));
        // Against the 3400 g birth weight, 2000 g is low (-1), 5600 g is normal (0) and 12000 g is
        // high (1). A 900 mm height is high too.
        assertEquals(0, AgeCalculator.classifyBand(record(WEIGHT, noon(10), 5600, NORMAL)));
        assertEquals(1, AgeCalculator.classifyBand(record(WEIGHT, noon(10), 12000, NORMAL)));
        assertEquals(1, AgeCalculator.classifyBand(record(HEIGHT, noon(10), 900, NORMAL)));
        // A baby who was already heavy is measured against his own offset from the median.
        save(WEIGHT, noon(40), 9000);
        assertEquals(0, AgeCalculator.classifyBand(record(WEIGHT, noon(10), 11000, NORMAL)));
    }

    @Test
    public void ageTextsAndMonthCounting() {
        // A month counts only once the day of the month is reached. 31 Jan to 1 Mar is 1, 15 Jan
        // to 14 Mar is 1, and 20 Dec to 19 Jan is 0 across the year end.
        assertEquals(1, AgeCalculator.monthsBetween(epoch(2025, 1, 31), epoch(2025, 3, 1)));
        assertEquals(2, AgeCalculator.monthsBetween(epoch(2025, 1, 15), epoch(2025, 3, 15)));
        assertEquals(1, AgeCalculator.monthsBetween(epoch(2025, 1, 15), epoch(2025, 3, 14)));
        assertEquals(0, AgeCalculator.monthsBetween(epoch(2025, 12, 20), epoch(2026, 1, 19)));

        Calendar c = Calendar.getInstance();
        // One hour old gives 刚出生 and 50 days is shown in days. Later ages are shown in months,
        // then in years with leftover months, and exactly 24 months drops the month part.
        assertEquals("刚出生", ageOf(System.currentTimeMillis() / 1000 - 3600));
        assertEquals("50天", ageOf(Harness.daysAgo(50)));
        c.add(Calendar.MONTH, -5);
        assertEquals("5个月", ageOf(c.getTimeInMillis() / 1000));
        c.add(Calendar.MONTH, -10);
        assertEquals("1岁3个月", ageOf(c.getTimeInMillis() / 1000));
        c.add(Calendar.MONTH, -9);
        assertEquals("2岁", ageOf(c.getTimeInMillis() / 1000));
    }

    @Test
    public void changeTextsAndBmiWindow() {
        save(WEIGHT, noon(10), 5400);
        // With a single weight record there is no change text.
        assertEquals("", AgeCalculator.weightGainLast30Days());
        save(WEIGHT, noon(40), 5600);
        // Day 10 against day 40: 5400 − 5600 = −200 g over 30 days.
        assertEquals("30天减少200克", AgeCalculator.weightGainLast30Days());
        save(WEIGHT, noon(25), 5000);
        // Once day 25 exists it becomes the baseline: 5400 − 5000 = 400 g over 15 days.
        assertEquals("15天增加400克", AgeCalculator.weightGainLast30Days());

        save(HEIGHT, noon(1), 650);
        assertEquals("", AgeCalculator.heightGainLast60Days());
        save(HEIGHT, noon(61), 600);
        // 650 − 600 = 50 mm, shown as 5.0 cm, over 61 − 1 = 60 days.
        assertEquals("60天增加5.0厘米", AgeCalculator.heightGainLast60Days());

        // The BMI is still 0 even though weights from days 10 to 40 exist. A value appears only
        // once a weight is saved at day 2, one day from the day-1 height.
        assertEquals(0, AgeCalculator.latestBmi(), 0);
        save(WEIGHT, noon(2), 6000);
        // Grams and millimetres scaled to kg/m²: 6000 × 1000 / 650 / 650 ≈ 14.2, the same as 6 kg
        // / 0.65² m.
        assertEquals(6000.0 * 1000 / 650 / 650, AgeCalculator.latestBmi(), 1e-9);
    }

    @Test
    public void weeklyTrendComparesWithTheOldestNormalWeightOfTheMonth() {
        save(WEIGHT, noon(25), 4000);
        restatus(noon(25), DELETED);
        save(WEIGHT, noon(20), 5000);
        save(WEIGHT, noon(6), 5700);
        // The deleted 4000 g at day 25 is skipped, so the base is 5000 g at day 20. That gives 700
        // g over the 14 days to day 6, or 350 g a week.
        assertTrue(AgeCalculator.growthAnalysis(), AgeCalculator.growthAnalysis().contains("每周体重增长350克"));
    }

    @Test
    public void whoTablesLoadFromAssetsAndClassify() {
        GrowthReference who = GrowthReference.getInstance();
        for (int type = 0; type < 3; type++) {
            // Both first-argument values give 61 rows for each of the three table types.
            assertEquals(61, who.selectTable(0, type).size());
            assertEquals(61, who.selectTable(1, type).size());
        }
        SdBandClassifier boys = who.getWeightStats(0, 0);
        // The classifier the test calls boys has a median of 3.3. 2.0 falls below −3 SD, the
        // median itself falls in the +1 SD-to-mean band, and 5.0 falls above +3 SD.
        assertEquals(3.3f, boys.median, 0);
        assertEquals(SdBand.LessThanMinus3SD, boys.classify(2.0));
        assertEquals(SdBand.BetweenPlus1SDAndMean, boys.classify(3.3));
        assertEquals(SdBand.MoreThanPlus2SD, boys.classify(4.5));
        assertEquals(SdBand.MoreThanPlus3SD, boys.classify(5.0));
        SdBandClassifier girls = who.getHeightStats(1, 12);
        assertEquals(74.0f, girls.median, 0);
        assertEquals(SdBand.LessThanMinus1SD, girls.classify(71.0));
        assertEquals("标准身材哦", who.getBmiDescription(0, 3, 15.6));
    }
}
