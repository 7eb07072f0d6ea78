/*
 * Describes a commuter bus route as seen from the driver's position. It holds a list of stations,
 * each with its sequence, name, passenger count and the time and distance from the driver, plus
 * two references to the stations on either side of the driver. The list starts empty and can be
 * used at once; the two side stations stay null until set.
 */
package com.garretor.conveniencecardriver.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 班车站点信息：各站点与司机的距离，以及司机所在区间的前后两站
 */
public class CommutingBusMessage {
    // 各站点列表，按stationSequence从1开始连续编号
    private List<DriverDistance> driverDistanceList = new ArrayList<DriverDistance>();
    // 司机经过的上一站
    private DriverDistance sortDriverFirstStation;
    // 司机将到达的下一站
    private DriverDistance sortDriverSecondStation;

    /**
     * Returns the held list itself, so callers that add to it or sort it change this message.
     */
    public List<DriverDistance> getDriverDistanceList() {
        return driverDistanceList;
    }

    public void setDriverDistanceList(List<DriverDistance> driverDistanceList) {
        this.driverDistanceList = driverDistanceList;
    }

    /**
     * Null until set; code reading it must allow for a reply with no previous station.
     */
    public DriverDistance getSortDriverFirstStation() {
        return sortDriverFirstStation;
    }

    public void setSortDriverFirstStation(DriverDistance sortDriverFirstStation) {
        this.sortDriverFirstStation = sortDriverFirstStation;
    }

    /**
     * Also null until set, for example when no next station was given.
     */
    public DriverDistance getSortDriverSecondStation() {
        return sortDriverSecondStation;
    }

    public void setSortDriverSecondStation(DriverDistance sortDriverSecondStation) {
        this.sortDriverSecondStation = sortDriverSecondStation;
    }

    /**
     * 站点与司机的距离
     */
    public static class DriverDistance {
        /**
         * A primitive int, so a station without a sequence in the source data reads as 0, not
         * null.
         */
        private int stationSequence;
        private String stationName;
        /**
         * Like stationSequence, it defaults to 0 when absent.
         */
        private int passengerNumber;
        // 到站所需时间(秒)
        private double duration;
        // 到站距离(米)
        private double distance;

        public int getStationSequence() {
            return stationSequence;
        }

        public void setStationSequence(int stationSequence) {
            this.stationSequence = stationSequence;
        }

        public String getStationName() {
            return stationName;
        }

        public void setStationName(String stationName) {
            this.stationName = stationName;
        }

        public int getPassengerNumber() {
            return passengerNumber;
        }

        public void setPassengerNumber(int passengerNumber) {
            this.passengerNumber = passengerNumber;
        }

        public double getDuration() {
            return duration;
        }

        public void setDuration(double duration) {
            this.duration = duration;
        }

        public double getDistance() {
            return distance;
        }

        public void setDistance(double distance) {
            this.distance = distance;
        }
    }
}
