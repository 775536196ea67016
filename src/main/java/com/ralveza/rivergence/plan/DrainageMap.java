/*
 * Renders a Drainage as a square RGB image with px by px pixels per cell. Each cell is painted as
 * sea, as lake, or as land coloured by raw height and brightened or darkened by slope. Streams are
 * then drawn over this fill as round-capped lines from each qualifying cell's centre to its
 * downstream cell's centre. The class has only static methods.
 */
package com.ralveza.rivergence.plan;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

/**
 * <p>Draws a {@link Drainage} as an image: sea, lakes, shaded land coloured by height,
 * and the streams on top, wider where more water has gone through.</p>
 */
public final class DrainageMap {

    /**
     * Not meant to be instantiated.
     */
    private DrainageMap() {
    }

    /**
     * @param px pixels per cell
     * @param streamCells how much drains through a cell before it is drawn as a stream
     */
    public static BufferedImage draw(Drainage p, int px, double streamCells) {
        // For example, n = 128 and px = 4 give a 512 by 512 image.
        int n = p.n, W = n * px;
        BufferedImage img = new BufferedImage(W, W, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();

        for (int j = 0; j < n; j++) {
            for (int i = 0; i < n; i++) {
                int k = i + j * n;
                Color c;
                // Sea is tested first, although findLakes never assigns a lake to a sea cell.
                if (p.sea(k)) c = new Color(28, 62, 110);
                else if (p.lake[k] >= 0) c = new Color(58, 120, 190);
                else {
                    // Land colour uses the sampled height h, not the filled surface.
                    c = land(p.h[k], shade(p, i, j));
                }
                g.setColor(c);
                g.fillRect(i * px, j * px, px, px);
            }
        }

        // The channels on top, so the terrain never hides them.
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(new Color(70, 150, 230));
        for (int k = 0; k < n * n; k++) {
            if (p.acc[k] < streamCells || p.sea(k)) continue;
            int d = p.down(k);
            // down() returns -1 for ocean and for cells with no descent (-2), so those draw
            // nothing.
            if (d < 0) continue;
            // Width grows with log2 of acc over the threshold and never drops below 1; with px =
            // 4, acc equal to the threshold gives 1.4, and four times the threshold gives 4 × 0.35
            // × 3 = 4.2.
            float w = (float) Math.max(1, px * 0.35 * (1 + Math.log(p.acc[k] / streamCells) / Math.log(2)));
            g.setStroke(new BasicStroke(w, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
            int i = k % n, j = k / n, di = d % n, dj = d / n;
            g.drawLine(i * px + px / 2, j * px + px / 2, di * px + px / 2, dj * px + px / 2);
        }

        g.dispose();
        return img;
    }

    /**
     * Slope compares the upper-left and lower-right neighbours, clamped at the edges, per block
     * over two cells. The factor is 1 + 2.5·s, kept within 0.55 to 1.35; for example, a drop of 8
     * with cell 8 gives s = 0.5, so 2.25 is clamped to 1.35.
     */
    private static double shade(Drainage p, int i, int j) {
        int n = p.n;
        int a = Math.max(0, i - 1) + Math.max(0, j - 1) * n;
        int b = Math.min(n - 1, i + 1) + Math.min(n - 1, j + 1) * n;
        double s = (p.h[a] - p.h[b]) / (p.cell * 2.0);
        return Math.max(0.55, Math.min(1.35, 1 + s * 2.5));
    }

    private static Color land(double h, double sh) {
        // Heights from 63 to 203 map to t from 0 to 1. For example, h = 133 gives t = 0.5, in the
        // middle band with u ≈ 0.43, giving the colour (157, 152, 94) after truncation.
        double t = Math.max(0, Math.min(1, (h - 63) / 140));
        int r, g, b;
        if (t < 0.35) {
            double u = t / 0.35;
            r = (int) (96 + 70 * u);
            g = (int) (150 + 20 * u);
            b = (int) (80 + 10 * u);
        } else if (t < 0.7) {
            double u = (t - 0.35) / 0.35;
            r = (int) (166 - 20 * u);
            g = (int) (170 - 40 * u);
            b = (int) (90 + 10 * u);
        } else {
            double u = (t - 0.7) / 0.3;
            r = (int) (146 + 100 * u);
            g = (int) (130 + 116 * u);
            b = (int) (100 + 146 * u);
        }
        // Shading scales each channel before the clamp, so bright slopes can saturate at 255.
        return new Color(clamp(r * sh), clamp(g * sh), clamp(b * sh));
    }

    private static int clamp(double v) {
        return (int) Math.max(0, Math.min(255, v));
    }
}
