package com.norridex.common.utils.ui.swing.widgets;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.JSlider;
import javax.swing.plaf.basic.BasicSliderUI;

/**
 * A slider whose values are spread logarithmically along the track: each step of the thumb
 * multiplies the value rather than adding to it, so small values get as much room as large ones.
 * For 1..1600, the middle of the track is 40 and a quarter of the way is about 6.
 * <p>
 * Values, minimum, maximum and change events are those of a plain JSlider; only the mapping
 * between value and thumb position differs. A value v lies at the fraction
 * log(v - min + 1) / log(max - min + 1) of the track.
 */
public class LogarithmicSlider extends JSlider {

    /** Number of position steps a unit or block scroll moves over the whole track. */
    private static final int UNIT_STEPS = 100;
    private static final int BLOCK_STEPS = 10;

    private Image thumb;

    public LogarithmicSlider(int min, int max, int value) {
        super(min, max, value);
    }

    /**
     * Paints the given image as the thumb, at the image's size, instead of the look and feel's
     * thumb. Null restores the normal thumb.
     */
    public void setThumb(Image thumb) {
        this.thumb = thumb;
        // The thumb size feeds into the slider geometry.
        updateUI();
        revalidate();
        repaint();
    }

    @Override
    public void updateUI() {
        setUI(new LogarithmicSliderUI(this));
        updateLabelUIs();
    }

    /**
     * Fraction of the track, 0 to 1, at which the value lies.
     */
    double fractionForValue(int value) {
        int range = getMaximum() - getMinimum();
        if (range <= 0) {
            return 0d;
        }
        int offset = Math.max(0, Math.min(range, value - getMinimum()));
        return Math.log(offset + 1d) / Math.log(range + 1d);
    }

    /**
     * Value that lies at the given fraction of the track.
     */
    int valueForFraction(double fraction) {
        int range = getMaximum() - getMinimum();
        double f = Math.max(0d, Math.min(1d, fraction));
        long offset = Math.round(Math.exp(f * Math.log(range + 1d)) - 1d);
        return getMinimum() + (int) Math.max(0, Math.min(range, offset));
    }

    private class LogarithmicSliderUI extends BasicSliderUI {

        LogarithmicSliderUI(JSlider slider) {
            super(slider);
        }

        @Override
        protected Dimension getThumbSize() {
            if (thumb != null) {
                int w = thumb.getWidth(null);
                int h = thumb.getHeight(null);
                if (w > 0 && h > 0) {
                    return new Dimension(w, h);
                }
            }
            return super.getThumbSize();
        }

        @Override
        public void paintThumb(Graphics g) {
            if (thumb != null) {
                g.drawImage(thumb, thumbRect.x, thumbRect.y, thumbRect.width, thumbRect.height, slider);
            } else {
                super.paintThumb(g);
            }
        }

        @Override
        protected int xPositionForValue(int value) {
            int trackLeft = trackRect.x;
            int trackRight = trackRect.x + (trackRect.width - 1);
            int offset = (int) Math.round(fractionForValue(value) * (trackRight - trackLeft));
            return drawInverted() ? trackRight - offset : trackLeft + offset;
        }

        @Override
        protected int yPositionForValue(int value) {
            return yPositionForValue(value, trackRect.y, trackRect.height);
        }

        @Override
        protected int yPositionForValue(int value, int trackY, int trackHeight) {
            int trackBottom = trackY + (trackHeight - 1);
            int offset = (int) Math.round(fractionForValue(value) * (trackBottom - trackY));
            // Vertical sliders grow upwards unless inverted.
            return drawInverted() ? trackY + offset : trackBottom - offset;
        }

        @Override
        public int valueForXPosition(int xPos) {
            int trackLeft = trackRect.x;
            int trackRight = trackRect.x + (trackRect.width - 1);
            if (trackRight <= trackLeft) {
                return slider.getMinimum();
            }
            double fraction = (xPos - trackLeft) / (double) (trackRight - trackLeft);
            return valueForFraction(drawInverted() ? 1d - fraction : fraction);
        }

        @Override
        public int valueForYPosition(int yPos) {
            int trackTop = trackRect.y;
            int trackBottom = trackRect.y + (trackRect.height - 1);
            if (trackBottom <= trackTop) {
                return slider.getMinimum();
            }
            double fraction = (trackBottom - yPos) / (double) (trackBottom - trackTop);
            return valueForFraction(drawInverted() ? 1d - fraction : fraction);
        }

        /**
         * Steps along the track rather than along the values, so a step near the top of the range
         * moves as far as one near the bottom. The value always moves by at least 1.
         */
        @Override
        public void scrollByBlock(int direction) {
            scrollByFraction(direction, 1d / BLOCK_STEPS);
        }

        @Override
        public void scrollByUnit(int direction) {
            scrollByFraction(direction, 1d / UNIT_STEPS);
        }

        private void scrollByFraction(int direction, double step) {
            int oldValue = slider.getValue();
            int sign = direction > 0 ? 1 : -1;
            int newValue = valueForFraction(fractionForValue(oldValue) + sign * step);
            if (newValue == oldValue) {
                newValue = oldValue + sign;
            }
            slider.setValue(newValue);
        }
    }
}
