package com.jalreza.android.medicine_036.views.profile;

/**
 * The BMI and its weight group, with the age bands of the BMI screen.
 */
public class BMICalculator {

	/** Per age band: last age of the band, lowest and highest normal BMI; older ages take the last row. */
	private static final float[][] NORMAL_BANDS = { { 24, 18.5f, 24f }, { 34, 20f, 25f }, { 44, 21f, 26f },
			{ 54, 22f, 27f }, { 64, 23f, 28f }, { Integer.MAX_VALUE, 22f, 26.9f } };

	public static float calcBmiForWeight(int weight, int height) {
		float h = height / 100f;
		return weight / (h * h);
	}

	/**
	 * 1 under, 2 normal, 3 over and 4 much over the normal weight for the age.
	 */
	public static int bmiGroupForAge(int age, int height, int weight) {
		float bmi = calcBmiForWeight(weight, height);
		float[] band = NORMAL_BANDS[NORMAL_BANDS.length - 1];
		if (age >= 19) {
			for (float[] row : NORMAL_BANDS) {
				if (age <= row[0]) {
					band = row;
					break;
				}
			}
		}
		return bmi < band[1] ? 1 : bmi <= band[2] ? 2 : bmi < 30 ? 3 : 4;
	}
}
