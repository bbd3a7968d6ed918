package eqserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

/**
 * The filtering rules behind the quake lists, checked over HTTP against the shipped catalogue.
 */
public class EqServerTest {

    private static final long DAY = 24L * 60 * 60 * 1000;
    private static EqServer server;

    @BeforeClass
    public static void startServer() throws IOException {
        server = new EqServer(0).start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** POSTs a form ("k1", "v1", "k2", "v2", ...) and parses the JSON answer. */
    private static JSONObject post(String path, String... kv) throws IOException {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < kv.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(kv[i]).append('=')
                    .append(URLEncoder.encode(kv[i + 1], StandardCharsets.UTF_8));
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(server.url() + path).openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = conn.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, conn.getResponseCode());
        try (InputStream in = conn.getInputStream()) {
            return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    private static JSONArray list(String path, String... kv) throws IOException {
        String[] all = new String[kv.length + 2];
        System.arraycopy(kv, 0, all, 0, kv.length);
        all[kv.length] = "pageSize";
        all[kv.length + 1] = "500";
        JSONObject page = post(path, all);
        assertEquals("success", page.getString("status"));
        return page.getJSONArray("result");
    }

    @Test
    public void typeKeepsOneSourceAndAllKeepsOneReportPerEvent() throws IOException {
        JSONArray usgs = list("eq/list.action", "type", "USGS");
        assertTrue(usgs.size() > 0);
        for (int i = 0; i < usgs.size(); i++) {
            assertEquals("USGS", usgs.getJSONObject(i).getString("type"));
        }
        JSONArray all = list("eq/list.action", "type", "ALL");
        Set<Long> ids = new HashSet<>();
        Set<Long> related = new HashSet<>();
        for (int i = 0; i < all.size(); i++) {
            ids.add(all.getJSONObject(i).getLong("id"));
            JSONArray eqs = all.getJSONObject(i).getJSONArray("eqs");
            for (int j = 0; j < eqs.size(); j++) {
                assertNotEquals(all.getJSONObject(i).getString("type"), eqs.getJSONObject(j).getString("type"));
                related.add(eqs.getJSONObject(j).getLong("eid"));
            }
        }
        assertTrue(!related.isEmpty());
        related.retainAll(ids);
        assertTrue("a related report is listed as its own event", related.isEmpty());
    }

    @Test
    public void magnitudeIsALowerBoundAndMagOverridesMinDisMag() throws IOException {
        JSONArray five = list("eq/list.action", "minDisMag", "5");
        assertTrue(five.size() > 0);
        for (int i = 0; i < five.size(); i++) {
            assertTrue(five.getJSONObject(i).getDoubleValue("mg") >= 5);
        }
        JSONArray six = list("eq/list.action", "minDisMag", "3", "mag", "6");
        assertTrue(six.size() > 0 && six.size() < five.size());
        for (int i = 0; i < six.size(); i++) {
            assertTrue(six.getJSONObject(i).getDoubleValue("mg") >= 6);
        }
    }

    @Test
    public void regionMatchesAreaAndAsiaTakesInChinaAndJapan() throws IOException {
        JSONArray japan = list("eq/list.action", "region", "Japan");
        assertTrue(japan.size() > 0);
        for (int i = 0; i < japan.size(); i++) {
            assertTrue(japan.getJSONObject(i).getString("regionEn").endsWith("Japan"));
        }
        JSONArray china = list("eq/list.action", "region", "China");
        JSONArray asia = list("eq/list.action", "region", "Asia");
        JSONArray world = list("eq/list.action", "region", "World");
        assertTrue(asia.size() > japan.size() + china.size());
        assertTrue(world.size() > asia.size());
        assertEquals(list("eq/list.action").size(), world.size());
    }

    @Test
    public void timeSpanAndDateRangeLimitTheQuakeTime() throws IOException {
        long now = System.currentTimeMillis();
        JSONArray week = list("eq/list.action", "time", "7");
        assertTrue(week.size() > 0);
        for (int i = 0; i < week.size(); i++) {
            assertTrue(week.getJSONObject(i).getLongValue("dateTime") >= now - 7 * DAY - 60000);
        }
        assertTrue(list("eq/list.action", "time", "1").size() < week.size());

        JSONArray year = list("eq/search.action", "startDate", "2000-1-1", "endDate", "2999-12-31");
        assertEquals(list("eq/search.action").size(), year.size());
        assertEquals(0, list("eq/search.action", "startDate", "2999-01-01").size());
    }

    /** The search page's dates come unpadded ("yyyy-M-d") and take in the whole of both days. */
    @Test
    public void searchDatesAreWholeDaysInThePickersFormat() throws IOException {
        JSONArray all = list("eq/search.action");
        JSONObject quake = all.getJSONObject(all.size() / 2);
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(quake.getLongValue("dateTime"));
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        long from = day.getTimeInMillis();
        String date = pickerDate(day);
        day.add(Calendar.DAY_OF_MONTH, 1);
        long to = day.getTimeInMillis();
        String next = pickerDate(day);
        day.add(Calendar.DAY_OF_MONTH, -2);
        String before = pickerDate(day);

        JSONArray oneDay = list("eq/search.action", "startDate", date, "endDate", date);
        int sameDay = 0;
        for (int i = 0; i < all.size(); i++) {
            long t = all.getJSONObject(i).getLongValue("dateTime");
            sameDay += t >= from && t < to ? 1 : 0;
        }
        assertEquals(sameDay, oneDay.size());
        assertTrue(ids(oneDay).contains(quake.getLong("id")));
        assertTrue(!ids(list("eq/search.action", "startDate", next)).contains(quake.getLong("id")));
        assertTrue(!ids(list("eq/search.action", "endDate", before)).contains(quake.getLong("id")));
    }

    private static String pickerDate(Calendar day) {
        return day.get(Calendar.YEAR) + "-" + (day.get(Calendar.MONTH) + 1) + "-" + day.get(Calendar.DAY_OF_MONTH);
    }

    private static Set<Long> ids(JSONArray quakes) {
        Set<Long> ids = new HashSet<>();
        for (int i = 0; i < quakes.size(); i++) {
            ids.add(quakes.getJSONObject(i).getLong("id"));
        }
        return ids;
    }

    @Test
    public void nearbyKeepsQuakesWithinKmOfThePoint() throws IOException {
        double lat = 37.8;
        double lon = 142.3;
        JSONArray near = list("eq/nearby.action", "lat", "" + lat, "lon", "" + lon, "km", "300");
        assertTrue(near.size() > 0);
        for (int i = 0; i < near.size(); i++) {
            JSONObject q = near.getJSONObject(i);
            assertTrue(QuakeCatalog.distance(lat, lon, q.getDoubleValue("lat"), q.getDoubleValue("lon")) <= 300);
        }
        assertTrue(list("eq/nearby.action", "lat", "" + lat, "lon", "" + lon, "km", "3000").size() > near.size());
        // history and nearby default to 300 km when no km is sent
        assertEquals(near.size(), list("eq/history.action", "lat", "" + lat, "lon", "" + lon).size());
    }

    @Test
    public void newestFirstUnlessAscendingOrByMagnitude() throws IOException {
        JSONArray desc = list("eq/list.action", "sortBy", "dateTime", "sortOrder", "DESC");
        for (int i = 1; i < desc.size(); i++) {
            assertTrue(desc.getJSONObject(i - 1).getLongValue("dateTime") >= desc.getJSONObject(i).getLongValue("dateTime"));
        }
        JSONArray asc = list("eq/list.action", "sortOrder", "ASC");
        for (int i = 1; i < asc.size(); i++) {
            assertTrue(asc.getJSONObject(i - 1).getLongValue("dateTime") <= asc.getJSONObject(i).getLongValue("dateTime"));
        }
        JSONArray byMg = list("eq/list.action", "sortBy", "mg");
        for (int i = 1; i < byMg.size(); i++) {
            assertTrue(byMg.getJSONObject(i - 1).getDoubleValue("mg") >= byMg.getJSONObject(i).getDoubleValue("mg"));
        }
    }

    @Test
    public void pagesSliceTheSortedListAndCountByMagnitude() throws IOException {
        JSONArray all = list("eq/list.action", "type", "ALL");
        JSONObject page2 = post("eq/list.action", "type", "ALL", "pageNo", "2", "pageSize", "10");
        assertEquals(2, page2.getIntValue("pageNo"));
        assertEquals(all.size(), page2.getIntValue("totalCount"));
        JSONArray result = page2.getJSONArray("result");
        assertEquals(10, result.size());
        for (int i = 0; i < 10; i++) {
            assertEquals(all.getJSONObject(10 + i).getLong("id"), result.getJSONObject(i).getLong("id"));
        }
        assertEquals(20, post("eq/list.action").getJSONArray("result").size());

        JSONObject attrs = page2.getJSONObject("attrs");
        assertEquals(String.valueOf(all.size()), attrs.getString("-1"));
        int sum = 0;
        for (String key : attrs.keySet()) {
            sum += key.equals("-1") ? 0 : Integer.parseInt(attrs.getString(key));
        }
        assertEquals(all.size(), sum);
    }
}
