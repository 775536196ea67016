package com.ralveza.rivergence.plan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** The drainage rules the plan rests on: ocean, small basins, valleys, lakes and flow to the sea. */
class DrainageTest {
    static final int N = 32;

    static int k(int i, int j) { return i + j * N; }

    @Test
    void seaValleyLakeAndFlowAreFoundOnATerrainMadeForThem() {
        float[] h = new float[N * N];
        for (int j = 0; j < N; j++)
            for (int i = 0; i < N; i++) h[k(i, j)] = i < 10 ? 40 : 64 + (i - 10) * 2;   // sea to the west, land rising east
        for (int j = 20; j < 23; j++)
            for (int i = 18; i < 21; i++) h[k(i, j)] = 70;                             // a bowl in the slope
        for (int j = 2; j < 8; j++)
            for (int i = 22; i < 28; i++) h[k(i, j)] = 45;                             // an inland basin of 6 by 6 cells
        for (int i = 10; i < 17; i++) h[k(i, 10)] = 58;                                 // an inlet below sea level
        Drainage d = new Drainage(0, 0, 32, N, h, 0);

        assertTrue(d.sea(k(0, 0)) && d.sea(k(9, 15)));
        // Open water enclosed by land and smaller than the sea area is no sea: it fills as a lake.
        assertFalse(d.sea(k(24, 4)));
        assertEquals(36, d.lakeArea[d.lake[k(24, 4)]]);
        // A narrow inlet below sea level is a valley: neither sea nor lake.
        for (int i = 10; i < 17; i++) assertTrue(d.valley[k(i, 10)] && !d.sea(k(i, 10)) && d.lake[k(i, 10)] < 0);
        assertFalse(d.valley[k(5, 5)]);

        int lake = d.lake[k(19, 21)];
        assertTrue(lake >= 0);
        assertEquals(9, d.lakeArea[lake]);
        // The bowl fills to its spillway, the lowest cell of its rim (the west side, at 78).
        assertEquals(78f, d.lakeLevel[lake]);

        // Water from high in the east runs down to the sea, gathering the cells it passes. (The grid's
        // own edge cells drain off the grid.)
        assertEquals(-1, d.down(k(N - 1, 28)));
        int c = k(N - 2, 28), steps = 0;
        while (!d.sea(c) && steps++ < 100) {
            int next = d.down(c);
            assertTrue(next >= 0 && d.fill[next] < d.fill[c] && d.acc[next] > d.acc[c]);
            c = next;
        }
        assertTrue(d.sea(c));
    }
}
