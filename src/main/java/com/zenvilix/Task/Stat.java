/*
 * Plain record of one statistic: a text value, its min, max and average, a carrier id, and spread
 * figures.
 */
package com.zenvilix.Task;

public final class Stat
    {
        public String value = "";
        public double min = 0;
        public double max = 0;
        public double avg = 0;
        public String carrierId = "";
        public double meanValue, deviation, userCount;

        public Stat(AntennaInfo info) {
        }
        
    }
