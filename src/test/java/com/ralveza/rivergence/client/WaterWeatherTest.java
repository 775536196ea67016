package com.ralveza.rivergence.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** The dawn weight the valley mist follows through the day. */
class WaterWeatherTest {
    @Test
    void dawnRisesBeforeSunriseHoldsAndFadesAcrossMidnight() {
        assertEquals(0f, WaterWeather.dawn(22200));
        assertEquals(0.5f, WaterWeather.dawn(22850), 1e-6);
        assertEquals(1f, WaterWeather.dawn(0));
        assertEquals(1f, WaterWeather.dawn(1000));
        assertEquals(0.5f, WaterWeather.dawn(1800), 1e-6);
        assertEquals(0f, WaterWeather.dawn(2600));
        assertEquals(0f, WaterWeather.dawn(12000));
        // Later days and times before the first day wrap onto the same curve.
        assertEquals(0.5f, WaterWeather.dawn(24000 * 5 + 1800), 1e-6);
        assertEquals(0.5f, WaterWeather.dawn(22850 - 24000), 1e-6);
    }
}
