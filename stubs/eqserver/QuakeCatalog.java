// Stand-in for the app's API server (quake data part): the catalogue loaded from quakes.json and
// the filtering, sorting and paging behind the list, search, nearby and history answers.
package eqserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Each record of quakes.json is one report of a quake by one source ("type"); reports sharing a
 * "group" are the same event. Times are stored as "minutesAgo" and fixed against the load time.
 * "area" is the finest region code (China, Japan, Asia, Europe, America, Oceania, Africa); China
 * and Japan are also in Asia.
 */
class QuakeCatalog {

    static final long DAY = 24L * 60 * 60 * 1000;

    final List<JSONObject> quakes = new ArrayList<>();

    QuakeCatalog() {
        try (InputStream in = QuakeCatalog.class.getResourceAsStream("/eqserver/quakes.json")) {
            JSONArray list = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8))
                    .getJSONArray("quakes");
            long now = System.currentTimeMillis();
            for (int i = 0; i < list.size(); i++) {
                JSONObject q = list.getJSONObject(i);
                q.put("time", now - q.getLongValue("minutesAgo") * 60000L);
                quakes.add(q);
            }
        } catch (IOException e) {
            throw new IllegalStateException("quakes.json not readable", e);
        }
    }

    JSONObject byId(long id) {
        for (JSONObject q : quakes) {
            if (q.getLongValue("id") == id) {
                return q;
            }
        }
        return null;
    }

    /** One report per event: the first one listed in its group. */
    List<JSONObject> events() {
        List<JSONObject> list = new ArrayList<>();
        Set<Integer> groups = new HashSet<>();
        for (JSONObject q : quakes) {
            if (groups.add(q.getIntValue("group"))) {
                list.add(q);
            }
        }
        return list;
    }

    static boolean inRegion(JSONObject q, String region) {
        if (blank(region) || "World".equalsIgnoreCase(region) || "ALL".equalsIgnoreCase(region)
                || "Worldwide".equalsIgnoreCase(region)) {
            return true;
        }
        String area = q.getString("area");
        return region.equalsIgnoreCase(area)
                || ("Asia".equalsIgnoreCase(region) && ("China".equals(area) || "Japan".equals(area)));
    }

    /** Great-circle distance in km. */
    static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /**
     * Filters by the FilterVo fields the app sends: type ("ALL"/blank = one report per event),
     * mag or else minDisMag (lowest magnitude), region, time (last N days), startDate/endDate
     * ("yyyy-M-d", both inclusive), lat/lon with km (in miles with unit "mi"; defaultKm when km is
     * not sent; no distance filter without a point). Sorted by sortBy ("mg" or dateTime),
     * sortOrder ("ASC" or newest first).
     */
    List<JSONObject> query(Map<String, String> p, Double defaultKm) {
        String type = p.get("type");
        boolean all = blank(type) || "ALL".equalsIgnoreCase(type);
        Double minMg = number(p.get("mag"));
        if (minMg == null) {
            minMg = number(p.get("minDisMag"));
        }
        Double days = number(p.get("time"));
        long now = System.currentTimeMillis();
        Long from = days == null ? null : now - (long) (days * DAY);
        Long start = date(p.get("startDate"));
        Long end = date(p.get("endDate"));
        Double lat = number(p.get("lat"));
        Double lon = number(p.get("lon"));
        Double km = number(p.get("km"));
        if (km == null) {
            km = defaultKm;
        } else if ("mi".equals(p.get("unit"))) {
            km = km / 0.62137;
        }
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject q : all ? events() : quakes) {
            long t = q.getLongValue("time");
            if ((!all && !type.equalsIgnoreCase(q.getString("type")))
                    || (minMg != null && q.getDoubleValue("mg") < minMg)
                    || !inRegion(q, p.get("region"))
                    || (from != null && t < from)
                    || (start != null && t < start)
                    || (end != null && t >= end + DAY)
                    || (lat != null && lon != null && km != null
                    && distance(lat, lon, q.getDoubleValue("lat"), q.getDoubleValue("lon")) > km)) {
                continue;
            }
            list.add(q);
        }
        Comparator<JSONObject> order = "mg".equals(p.get("sortBy"))
                ? Comparator.comparingDouble(q -> q.getDoubleValue("mg"))
                : Comparator.comparingLong(q -> q.getLongValue("time"));
        list.sort("ASC".equalsIgnoreCase(p.get("sortOrder")) ? order : order.reversed());
        return list;
    }

    /**
     * The Page JSON: the requested page of quakes, the total, and attrs "-1" = total plus one
     * count per whole magnitude ("4" = quakes from M4.0 to below M5.0).
     */
    JSONObject page(List<JSONObject> list, Map<String, String> p, String baseUrl) {
        int pageNo = Math.max(1, (int) (double) numberOr(p.get("pageNo"), 1));
        int pageSize = (int) (double) numberOr(p.get("pageSize"), 0);
        if (pageSize <= 0) {
            pageSize = 20;
        }
        JSONArray result = new JSONArray();
        for (int i = (pageNo - 1) * pageSize; i < Math.min(list.size(), pageNo * pageSize); i++) {
            result.add(toEarthQuake(list.get(i), baseUrl));
        }
        Map<String, String> attrs = new TreeMap<>();
        attrs.put("-1", String.valueOf(list.size()));
        for (JSONObject q : list) {
            String key = String.valueOf((int) Math.floor(q.getDoubleValue("mg")));
            attrs.put(key, String.valueOf(Integer.parseInt(attrs.getOrDefault(key, "0")) + 1));
        }
        JSONObject page = new JSONObject(true);
        page.put("status", "success");
        page.put("pageNo", pageNo);
        page.put("pageSize", pageSize);
        page.put("totalCount", list.size());
        page.put("orderBy", "mg".equals(p.get("sortBy")) ? "mg" : "dateTime");
        page.put("order", "ASC".equalsIgnoreCase(p.get("sortOrder")) ? "asc" : "desc");
        page.put("updated", System.currentTimeMillis());
        page.put("content", list.size() + " quakes" + (list.isEmpty() ? ""
                : ", latest M" + list.get(0).getDoubleValue("mg") + " " + list.get(0).getString("regionEn")));
        page.put("attrs", attrs);
        page.put("result", result);
        return page;
    }

    /** The EarthQuake bean JSON of a report, with the other reports of its event as "eqs". */
    JSONObject toEarthQuake(JSONObject q, String baseUrl) {
        JSONObject eq = new JSONObject(true);
        for (String key : new String[]{"id", "sid", "type", "lat", "lon", "depth", "mg", "region", "regionEn"}) {
            eq.put(key, q.get(key));
        }
        eq.put("dateTime", q.getLongValue("time"));
        eq.put("detailUrl", baseUrl + "eq/page.action?id=" + q.get("id"));
        eq.put("shareUrl", baseUrl + "eq/page.action?id=" + q.get("id"));
        JSONArray eqs = new JSONArray();
        for (JSONObject o : quakes) {
            if (o != q && o.getIntValue("group") == q.getIntValue("group")) {
                JSONObject e = new JSONObject(true);
                e.put("id", o.get("id"));
                e.put("eid", o.get("id"));
                for (String key : new String[]{"sid", "type", "lat", "lon", "depth", "mg"}) {
                    e.put(key, o.get(key));
                }
                e.put("url", baseUrl + "eq/page.action?id=" + o.get("id"));
                eqs.add(e);
            }
        }
        eq.put("eqs", eqs);
        return eq;
    }

    static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    static Double number(String s) {
        try {
            return blank(s) ? null : Double.valueOf(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static double numberOr(String s, double def) {
        Double d = number(s);
        return d == null ? def : d;
    }

    /** Start of the day "yyyy-M-d" (also "yyyy-MM-dd"), local time; null when blank or not a date. */
    static Long date(String s) {
        try {
            return blank(s) ? null : new SimpleDateFormat("yyyy-M-d").parse(s.trim()).getTime();
        } catch (ParseException e) {
            return null;
        }
    }
}
