/*
 * Stand-in for the Slidr swipe-back library (com.r0adkll.slidr), which is not served: the
 * settings of a swipe-back drag.
 */
package com.r0adkll.slidr.model;

public class SlidrConfig {

    private int primaryColor;
    private int secondaryColor;
    private SlidrPosition position = SlidrPosition.LEFT;
    private float velocityThreshold = 5f;
    private float distanceThreshold = 0.25f;
    private boolean edge;
    private float edgeSize = 0.18f;

    public float getVelocityThreshold() {
        return velocityThreshold;
    }

    public float getDistanceThreshold() {
        return distanceThreshold;
    }

    public boolean isEdgeOnly() {
        return edge;
    }

    /**
     * Width of the edge strip in pixels.
     */
    public float getEdgeSize() {
        return edgeSize;
    }

    public static class Builder {
        private final SlidrConfig config = new SlidrConfig();

        public Builder primaryColor(int color) {
            config.primaryColor = color;
            return this;
        }

        public Builder secondaryColor(int color) {
            config.secondaryColor = color;
            return this;
        }

        public Builder position(SlidrPosition position) {
            config.position = position;
            return this;
        }

        public Builder velocityThreshold(float threshold) {
            config.velocityThreshold = threshold;
            return this;
        }

        public Builder distanceThreshold(float threshold) {
            config.distanceThreshold = threshold;
            return this;
        }

        public Builder edge(boolean edgeOnly) {
            config.edge = edgeOnly;
            return this;
        }

        public Builder edgeSize(float size) {
            config.edgeSize = size;
            return this;
        }

        public SlidrConfig build() {
            return config;
        }
    }
}
