package com.belmedor.cash.carsystem.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.amap.api.navi.model.NaviLatLng;
import com.google.gson.Gson;
import com.supermap.android.maps.Point2D;
import com.supermap.android.maps.Util;
import com.supermap.android.trafficTransferAnalyst.TransferTactic;
import com.belmedor.cash.carsystem.bean.TrafficInfo;
import com.belmedor.cash.carsystem.gaode.GaoDeBasicWalkNaviActivity;

import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Serializable;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 公交换乘分析（地图服务）。坐标均为 Web 墨卡托米（TrafficInfo 的 lng/lat 亦同）。
 */
public class TrafficTransferUtil {
    /** Start and end closer than this (straight line, metres) get a walking suggestion instead of a transfer query. */
    public static final double WALK_SUGGEST_METRES = 800;
    private static final String MY_LOCATION = "我的位置";
    private static final int SOLUTION_COUNT = 6;

    /** 出发时间 "HH:mm" */
    public static String travelTime = new SimpleDateFormat("HH:mm", Locale.CHINA).format(new Date());

    /** One leg of a plan: a walk, or a ride on one line from a boarding to an alighting station. */
    public static class SinglePath implements Serializable {
        private static final long serialVersionUID = 1L;
        public Point2D startPoint;
        public Point2D endPoint;
        public List<Point2D> points = new ArrayList<Point2D>();
        /** 步行: "步行N米"; 乘车: a description of the ride */
        public String path;
        public boolean isWalk;
        public String lineName;
        public String startStopName;
        public String endStopName;
        /** the line's terminal in the ridden direction */
        public String endStation;
        /** 0 bus, otherwise metro */
        public int lineType;
        /** the direction ridden: index into the line's directions */
        public int isUpDown;
        /** the boarding station's 1-based number on the line, as buses report their labelNo */
        public int waitingIndex;
        /** stations from boarding to alighting, both counted */
        public int passStopCount;
        /** 0-based station indexes of boarding and alighting on the line */
        public int startIndex;
        public int endIndex;
    }

    /** The legs of one plan. */
    public static class PathsResult implements Serializable {
        private static final long serialVersionUID = 1L;
        public ArrayList<SinglePath> paths = new ArrayList<SinglePath>();
    }

    /** The plans found, in the tactic's order: groupNames[i] names plan i and keys it in pathsResults. */
    public static class SolutionsResult implements Serializable {
        private static final long serialVersionUID = 1L;
        public TrafficInfo startInfo;
        public TrafficInfo endInfo;
        public List<String> groupNames = new ArrayList<String>();
        public Map<String, PathsResult> pathsResults = new LinkedHashMap<String, PathsResult>();
        public boolean suggestWalking;
    }

    /** The map server's reply to <url>/solutions.json. */
    private static class Reply {
        List<Solution> solutions;
    }

    private static class Solution {
        List<Segment> segments;
    }

    private static class Segment {
        boolean walk;
        int distance;
        List<Point2D> points;
        String lineName;
        int lineType;
        int isUpDown;
        String startStopName;
        String endStopName;
        String endStation;
        int startIndex;
        int endIndex;
    }

    /**
     * Runs the transfer analysis of the map server at url (blocking; call it off the main thread). Null when
     * the query failed. A start or end named "我的位置", or without coordinates, is the current location.
     */
    public static SolutionsResult excuteTransferAnalyst(Context context, String url, TransferTactic tactic,
                                                        TrafficInfo startInfo, TrafficInfo endInfo, boolean subway) {
        try {
            Point2D start = mapPoint(startInfo);
            Point2D end = mapPoint(endInfo);
            if (start == null || end == null) {
                return null;
            }
            SolutionsResult result = new SolutionsResult();
            result.startInfo = startInfo;
            result.endInfo = endInfo;
            if (distance(start, end) < WALK_SUGGEST_METRES) {
                result.suggestWalking = true;
                return result;
            }
            Gson gson = new Gson();
            Point2D[] points = {start, end};
            String query = url + "/solutions.json?points=" + URLEncoder.encode(gson.toJson(points), "UTF-8")
                    + "&transferTactic=" + tactic.name()
                    + "&solutionCount=" + SOLUTION_COUNT
                    + "&subway=" + subway
                    + "&travelTime=" + URLEncoder.encode(travelTime, "UTF-8");
            Reply reply;
            Reader reader = new InputStreamReader(HttpUtil.getJson(query), "UTF-8");
            try {
                reply = gson.fromJson(reader, Reply.class);
            } finally {
                reader.close();
            }
            if (reply == null || reply.solutions == null) {
                return null;
            }
            for (Solution solution : reply.solutions) {
                if (solution.segments == null || solution.segments.isEmpty()) {
                    continue;
                }
                PathsResult pathsResult = new PathsResult();
                StringBuilder name = new StringBuilder();
                for (Segment segment : solution.segments) {
                    SinglePath path = toSinglePath(segment);
                    pathsResult.paths.add(path);
                    if (!path.isWalk) {
                        name.append(name.length() > 0 ? " → " : "").append(path.lineName);
                    }
                }
                String groupName = name.length() > 0 ? name.toString() : "步行";
                // a plan over the same lines as an earlier (better ranked) one is left out
                if (!result.pathsResults.containsKey(groupName)) {
                    result.groupNames.add(groupName);
                    result.pathsResults.put(groupName, pathsResult);
                }
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static SinglePath toSinglePath(Segment segment) {
        SinglePath path = new SinglePath();
        if (segment.points != null) {
            path.points.addAll(segment.points);
        }
        if (!path.points.isEmpty()) {
            path.startPoint = path.points.get(0);
            path.endPoint = path.points.get(path.points.size() - 1);
        }
        path.isWalk = segment.walk;
        if (segment.walk) {
            path.path = "步行" + segment.distance + "米";
            return path;
        }
        path.lineName = segment.lineName;
        path.lineType = segment.lineType;
        path.isUpDown = segment.isUpDown;
        path.startStopName = segment.startStopName;
        path.endStopName = segment.endStopName;
        path.endStation = segment.endStation;
        path.startIndex = segment.startIndex;
        path.endIndex = segment.endIndex;
        path.waitingIndex = segment.startIndex + 1;
        path.passStopCount = segment.endIndex - segment.startIndex + 1;
        path.path = "乘坐" + segment.lineName + "，" + segment.startStopName + "上车，" + segment.endStopName + "下车";
        return path;
    }

    /** The place in map coordinates (Web Mercator); the current location for "我的位置" or a place without them. */
    private static Point2D mapPoint(TrafficInfo info) {
        if (info == null) {
            return null;
        }
        if (MY_LOCATION.equals(info.getName()) || TextUtils.isEmpty(info.getLng()) || TextUtils.isEmpty(info.getLat())) {
            Point2D here = LocationUtil.geoPointGCJ02;
            return here == null ? null : Util.lonLat2Mercator(here.x, here.y);
        }
        return new Point2D(Double.parseDouble(info.getLng()), Double.parseDouble(info.getLat()));
    }

    /** Straight distance in metres between two map points. */
    private static double distance(Point2D a, Point2D b) {
        Point2D p = Util.Mercator2lonLat(a.x, a.y);
        Point2D q = Util.Mercator2lonLat(b.x, b.y);
        return LocationUtil.getDistance(p.x, p.y, q.x, q.y);
    }

    /** Opens walking navigation from start to end. */
    public static void openWalkingMapActivity(Context context, TrafficInfo startInfo, TrafficInfo endInfo) {
        Point2D start = mapPoint(startInfo);
        Point2D end = mapPoint(endInfo);
        if (start == null || end == null) {
            return;
        }
        Point2D startLonLat = Util.Mercator2lonLat(start.x, start.y);
        Point2D endLonLat = Util.Mercator2lonLat(end.x, end.y);
        Intent intent = new Intent(context, GaoDeBasicWalkNaviActivity.class);
        intent.putExtra("mStartLatlng", new NaviLatLng(startLonLat.y, startLonLat.x));
        intent.putExtra("mEndLatlng", new NaviLatLng(endLonLat.y, endLonLat.x));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
